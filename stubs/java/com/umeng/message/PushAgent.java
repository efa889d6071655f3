// Stand-in for the Umeng push SDK (a push server): keeps the enabled state and the aliases in its own SharedPreferences; messages reach the service set with setPushIntentServiceClass.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Aliases are kept as "type:alias" strings. addAlias/removeAlias answer whether the set changed.
 */
public final class PushAgent {
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ALIASES = "aliases";
    private static PushAgent instance;

    private Context context;
    private boolean debugMode;
    private Class<? extends UmengBaseIntentService> pushIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** Nothing to report on app start: no server. */
    public void onAppStart() {
    }

    public void enable() {
        prefs().edit().putBoolean(KEY_ENABLED, true).commit();
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
        this.pushIntentServiceClass = serviceClass;
    }

    /** Messages are handled by the service set with setPushIntentServiceClass. */
    public Class<? extends UmengBaseIntentService> getMessageHandler() {
        return pushIntentServiceClass;
    }

    public synchronized boolean addAlias(String alias, String type) throws Exception {
        SharedPreferences prefs = prefs();
        Set<String> aliases = new HashSet<String>(prefs.getStringSet(KEY_ALIASES, new HashSet<String>()));
        boolean changed = aliases.add(type + ":" + alias);
        prefs.edit().putStringSet(KEY_ALIASES, aliases).commit();
        return changed;
    }

    public synchronized boolean removeAlias(String alias, String type) throws Exception {
        SharedPreferences prefs = prefs();
        Set<String> aliases = new HashSet<String>(prefs.getStringSet(KEY_ALIASES, new HashSet<String>()));
        boolean changed = aliases.remove(type + ":" + alias);
        prefs.edit().putStringSet(KEY_ALIASES, aliases).commit();
        return changed;
    }
}
