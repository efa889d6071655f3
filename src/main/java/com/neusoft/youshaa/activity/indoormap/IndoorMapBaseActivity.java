/*
 * Shared base for the indoor map screens. Fragments are shown through showFragment, which replaces
 * a container's content in one FragmentTransaction. The back key is first offered to the
 * MapBaseFragment in the map container, or else in the route container, before normal key
 * handling.
 */
package com.neusoft.youshaa.activity.indoormap;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.map.MapBaseFragment;

public class IndoorMapBaseActivity extends FragmentActivity {
    protected void showFragment(Fragment fragment, int containerId, boolean backstack, String tag) {
        // Shortcut with no animations: 0 is passed for all four animation resources.
        showFragment(fragment, 0, 0, 0, 0, containerId, backstack, tag);
    }

    protected void showFragment(Fragment fragment, int pageEnterAnim, int pageExitAnim, int popEnter, int popEixt, int containerId, boolean backstack, String tag) {
        showFragment(fragment, pageEnterAnim, pageExitAnim, popEnter, popEixt, backstack, containerId, tag);
    }

    /**
     * This private overload takes backstack before containerId, so its signature differs from the
     * protected one with the same parameter types.
     */
    private void showFragment(Fragment fragment, int pageEnterAnim, int pageExitAnim, int popEnter, int popEixt, boolean backstack, int containerId, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(pageEnterAnim, pageExitAnim, popEnter, popEixt);
        // replace removes whatever fragment the container held and registers the new one under the
        // tag.
        ft.replace(containerId, fragment, tag);

        if (backstack) {
            // Adds an unnamed entry, so a back press reverses this transaction.
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Assumes the container (the indoor map's, else the route screen's) always holds a
            // MapBaseFragment. When its onBackPressed returns true, the key is consumed here.
            MapBaseFragment currentFragment = (MapBaseFragment) getSupportFragmentManager().findFragmentById(R.id.aliglmap_container);
            if (currentFragment == null) {
                currentFragment = (MapBaseFragment) getSupportFragmentManager().findFragmentById(R.id.indoorPath_container);
            }
            if (currentFragment != null) {
                if (currentFragment.onBackPressed()) {
                    return true;
                }
            }
        }
        // Reached for every other key, and whenever no fragment consumed the back key.
        return super.onKeyDown(keyCode, event);
    }
}
