/*
 * Receives push messages through the Umeng base intent service and turns each one into a system
 * notification. onMessage parses the "body" extra as JSON into a UMessage and posts it to
 * PushHandler, so showNotify runs on the looper of the thread that ran onCreate. showNotify sends
 * an in-package broadcast, then posts a notification whose tap opens the message web page.
 * Notification ids come from a static counter shared by all instances. getMessage copies known
 * keys from a map into instance fields, skipping any key it cannot read.
 */
package com.neusoft.youshaa.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.activity.setting.SettingPushActivity;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PushIntentService extends UmengBaseIntentService {

    private static final String TAG = PushIntentService.class.getName();
    private PushHandler pushHandler;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;
    private SimpleDateFormat format;//消息的日期
    /**
     * Action of the broadcast that showNotify sends just before posting each notification.
     */
    private String action = "new_msg";
    /**
     * Static, so the count outlives a single service instance within the process; it serves as
     * both the notification id and the PendingIntent request code, cycling through 1 to 9999.
     */
    private static int notifyId = 1;
    //在发送通知时，必须提供一个 唯一的通知ID 来区分通知
    private long id;
    /**
     * This and the following fields are set only by getMessage; each keeps its previous value
     * (initially 0 or null) when its key is missing or cannot be parsed.
     */
    private int type;
    private String title;
    private String content;
    private long addTime;
    private String x_access_token;
    private String order_type;
    private int type_code;
    private String activity_url;
    private long order_id;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("su", "onPushIntentServiceStart");
        // The handler binds to the looper of the calling thread and keeps the service only through
        // a weak reference.
        pushHandler = new PushHandler(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder serves every notification, so auto-cancel and the default sound, vibration
        // and light set here apply to all, while showNotify overwrites the per-message fields each
        // time.
        builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true).setOngoing(false)//是否单击通知随之消失
                .setDefaults(Notification.DEFAULT_ALL);//默认震动,闪灯，有声音

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }


    //客户端接受推送消息的入口
    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        Log.e("su", "onMessageStart");
        try {
            // A missing extra or text that is not valid JSON throws into the catch below, so that
            // message is logged and no notification is shown.
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            Log.e(TAG, "message=" + message);
            Log.e(TAG, "custom=" + msg.custom);
            Log.e(TAG, "title=" + msg.title);
            Log.e(TAG, "text=" + msg.text);
            Message mmMessage = new Message();
            // What code 1 is the only one PushHandler acts on.
            mmMessage.what = 1;
            mmMessage.obj = msg;
            pushHandler.sendMessage(mmMessage);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.e("su", "onMessageEnd");
    }

    /**
     * Static with a weak reference, so queued messages do not keep the service alive; once the
     * service is collected, messages are dropped.
     */
    private static class PushHandler extends Handler {
        private WeakReference<PushIntentService> serviceReference;

        public PushHandler(PushIntentService service) {
            this.serviceReference = new WeakReference<PushIntentService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PushIntentService service = serviceReference.get();
            if (service != null && msg.what == 1 && msg.obj != null) {
                UMessage uMessage = (UMessage) msg.obj;
                service.showNotify(uMessage);
            }
        }
    }

    private void showNotify(UMessage message) {
        Intent newMsgIntent = new Intent(action);
        // Limiting the broadcast to this package keeps other apps from receiving it.
        newMsgIntent.setPackage("com.neusoft.youshaa");
        sendBroadcast(newMsgIntent);

        Intent intent = new Intent(this, WebBrowseActivity.class).putExtra("title", "我的消息")
                .putExtra("url", YoushaaUrlHelper.getMsgURL())
                .putExtra("isshow", true)
                .putExtra("btntext", "设置")
                .putExtra("openClassName", SettingPushActivity.class.getName());


        // Using the id as request code gives each notification its own PendingIntent; when an id
        // comes round again, FLAG_UPDATE_CURRENT replaces that intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(message.title)
                .setContentText(message.text)
                .setContentIntent(pendingIntent)
                .setTicker(message.title)
                .setSmallIcon(R.mipmap.ic_notification);
        mNotificationManager.notify(notifyId, builder.build());
        notifyId++;
        // After posting id 9999 the counter reaches 10000 and resets, so the next notification
        // reuses id 1 and replaces any notification with that id still on screen.
        if (notifyId == 10000) {
            notifyId = 1;
        }
    }

    /**
     * Each key is read in its own try block, so a missing key (toString on null) or a bad number
     * fails only that field; a null map leaves every field unchanged.
     */
    private void getMessage(Map<String, Object> paramsMap) {
        //消息实体类型
        try {
            Log.d("push-Exception", "id--" + paramsMap.get("id"));
            id = Long.parseLong(paramsMap.get("id").toString());
        } catch (Exception e) {
        }
        try {
            Log.d("push-Exception", "type--" + paramsMap.get("type"));
            type = Integer.parseInt(paramsMap.get("type").toString());
        } catch (Exception e) {
        }


        //公共的内容
        try {
            Log.d("push-Exception", "title--" + paramsMap.get("title"));
            title = paramsMap.get("title").toString();
        } catch (Exception e) {
        }
        try {
            Log.d("push-Exception", "content--" + paramsMap.get("content"));
            content = paramsMap.get("content").toString();
        } catch (Exception e) {
        }
        try {
            Log.d("push-Exception", "addTime--" + paramsMap.get("addTime"));
            addTime = Long.parseLong(paramsMap.get("addTime").toString());
        } catch (Exception e) {
        }
        try {
            // only log whether a token is present, never its value
            Log.d("push-Exception", "token--" + (paramsMap.get("token") != null));
            x_access_token = paramsMap.get("token").toString();
        } catch (Exception e) {
        }

        //判断是消息实体是order
        try {
            Log.d("push-Exception", "order_type--" + paramsMap.get("order_type"));
            order_type = paramsMap.get("order_type").toString();
        } catch (Exception e) {
        }


        //判断消息实体是活动
        try {
            Log.d("push-Exception", "type_code--" + paramsMap.get("type_code"));
            type_code = Integer.parseInt(paramsMap.get("type_code").toString());
        } catch (Exception e) {
        }
        try {
            Log.d("push-Exception", "activity_url--" + paramsMap.get("activity_url"));
            activity_url = paramsMap.get("activity_url").toString();
        } catch (Exception e) {
        }


        //判断消息实体是订单
        try {
            Log.d("push-Exception", "order_id--" + paramsMap.get("order_id"));
            // For example, an "order_id" of "abc" throws NumberFormatException, and order_id keeps
            // its previous value.
            order_id = Long.parseLong(paramsMap.get("order_id").toString());
        } catch (Exception e) {
        }

    }

}
