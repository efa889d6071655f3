/*
 * Base class for the app's activities. Each resume and pause is reported to analytics as a page
 * start or end, keyed by the activity's local class name, and the soft keyboard is hidden on
 * pause. The title bar is hidden while a contextual action mode is active and shown again when it
 * ends. Subclasses provide initView, initEvent and getTitleLayout, and call init after
 * setContentView.
 */
package com.neusoft.youshaa.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.neusoft.youshaa.common.analytics.AnalyticsUtil;

/**
 * @ClassName: BaseActivity
 * @Description: The abstract activity
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @Method: init
     * @return void
     */
    public void init() {
        // initView must run first, because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();
    }

    protected void onResume() {
        super.onResume();
        AnalyticsUtil.onPageStart(this, this.getLocalClassName());
        AnalyticsUtil.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        AnalyticsUtil.onPageEnd(this, this.getLocalClassName());
        AnalyticsUtil.onPause(this);
        hideIMEWindow();
    }

    protected void hideIMEWindow() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The title layout supplies the window token. If it is still null, for example when
            // init has not run yet, the keyboard is left as it is.
            if (imm != null && getTitleLayout() != null) {
                imm.hideSoftInputFromWindow(getTitleLayout().getWindowToken(), 0);
            }
        } catch (Exception ex) {
        }
    }

    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        try {
            // Hiding the title here is undone in onActionModeFinished, which makes it VISIBLE
            // again.
            View view = getTitleLayout();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        try {
            View view = getTitleLayout();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * @Method: initEvent
     * @return void
     */
    public abstract void initEvent();

    /**
     * @Method: initView
     * @return void
     */
    public abstract void initView();

    public abstract View getTitleLayout();

}
