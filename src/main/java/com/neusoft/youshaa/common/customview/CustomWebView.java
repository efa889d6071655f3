/*
 * Wraps a WebView in a pull-to-refresh container, with an error panel and a panel for blocked
 * links. Each URL passed to loadUrl or followed inside a page is checked against a host allow
 * list, and a disallowed URL shows the blocked-link panel instead of loading. The outcome of a
 * load is tracked across callbacks: onPageStarted and onReceivedError set flags, and
 * onProgressChanged at 100 turns them into isReceivedError, switches between the page and the
 * error panel, notifies the ICustomWebViewListener and resets the flags for the next load. Phone,
 * mail, map and login links are handed off to other activities rather than loaded.
 */
package com.neusoft.youshaa.common.customview;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.ViewOnTouchListener;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;

import java.net.URL;
import java.util.Locale;

/**
 * 自定义WebView,集成下拉刷新和加载失败时点击重新加载
 */
public class CustomWebView extends LinearLayout {
    private static final String TAG = "CustomWebView";
    private WebView systemWebView;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout customWebViewErrorLayout;
    private Button customWebViewReloadBtn;
    private LinearLayout urlPermissionLayout;//链接未注册提示面板
    private TextView urlPermissionText;
    private ICustomWebViewListener customWebViewListener;

    /**
     * Set only when a load reaches 100 percent, copied from callReceivedError; it keeps its value
     * until the next completed load and decides what hideUrlPermissionLayout restores.
     */
    private volatile boolean isReceivedError;// 是否加载异常
    /**
     * Cleared together with callReceivedError when progress reaches 100, so each flag covers only
     * the load in progress.
     */
    private volatile boolean callStartPageOrReceivedError;// 调用过onPageStarted或onReceivedError
    private volatile boolean callReceivedError;// 调用过onReceivedError

    /**
     * 是否允许加载过程中出现错误时显示错误界面(默认允许,如果设为false,则继续显示WebView)
     */
    private boolean allowShowErrorUi = true;

    /**
     * 打开新窗口
     */
    private boolean openNewWindow;

    /**
     * 加载Url,检查URL地址是否合法
     * @param url
     */
    public void loadUrl(String url) {
        // A rejected URL is never given to the WebView; the panel shows the URL text so the user
        // sees what was blocked.
        if (checkUrlPermission(url)) {
            systemWebView.loadUrl(url);
        } else {
            urlPermissionText.setText(url);
            showUrlPermissionLayout();
        }
    }

    public boolean isAllowShowErrorUi() {
        return allowShowErrorUi;
    }

    public void setAllowShowErrorUi(boolean allowShowErrorUi) {
        this.allowShowErrorUi = allowShowErrorUi;
    }

    public boolean isOpenNewWindow() {
        return openNewWindow;
    }

    public void setOpenNewWindow(boolean openNewWindow) {
        this.openNewWindow = openNewWindow;
    }

    public void setCustomWebViewListener(ICustomWebViewListener customWebViewListener) {
        this.customWebViewListener = customWebViewListener;
    }

    public WebView getSystemWebView() {
        return systemWebView;
    }

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view with attachToRoot true, so the findViewById calls in initView
        // search this layout.
        LayoutInflater.from(context).inflate(R.layout.customwebview, this, true);
        initView(context);
    }

    /**
     * 是否加载异常
     *
     * @return
     */
    public boolean isReceivedError() {
        return isReceivedError;
    }

    /**
     * 是否允许下拉刷新
     * @param enabled
     */
    public void enabledSwipeRefresh(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }

    /**
     * 检查Url权限,对URL做拦截处理,白名单内的pass
     *
     * @param url
     * @return
     */
    private boolean checkUrlPermission(String url) {
        // Returns false for any URL that cannot be parsed or has no host, because host stays null
        // or empty and the allow-list test is skipped.
        boolean blnRet = false;
        String host = null;

        try {
            URL url_page = new URL(url);
            host = url_page.getHost();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //判断域名是否在白名单内
        if (TextUtils.isEmpty(host) == false) {
            host = host.toLowerCase(Locale.US);
            // Only the root URL's host must match exactly, and the last test accepts only
            // subdomains, so a bare "amap.com" is rejected while "x.amap.com" passes.
            if (isHostOrSubdomain(host, "wapage.com")
                    || isHostOrSubdomain(host, "vendorsite.example")
                    || isHostOrSubdomain(host, "vendorsite-cn.example")
                    || isHostOrSubdomain(host, "map.baidu.com")
                    || isHostOrSubdomain(host, "receipt-points.example")
                    || host.equals(Uri.parse(YoushaaUrlHelper.getRootUrl()).getHost())
                    || host.endsWith(".amap.com")) {
                blnRet = true;
            }
        }

        return blnRet;
    }

    private static boolean isHostOrSubdomain(String host, String domain) {
        // Requiring the dot keeps look-alike hosts out: for "wapage.com", "m.wapage.com" matches
        // but "evilwapage.com" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Shown when the reload button is tapped and cancelled once progress reaches 100.
     */
    private Dialog loadingDialog;

    /**
     * 初始化
     *
     * @param context
     */
    private void initView(Context context) {

        systemWebView = (WebView) findViewById(R.id.systemWebView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        customWebViewErrorLayout = (LinearLayout) findViewById(R.id.custom_webview_error_layout);
        customWebViewReloadBtn = (Button) findViewById(R.id.custom_webview_reload_btn);
        urlPermissionLayout = (LinearLayout) findViewById(R.id.url_permission_layout);
        urlPermissionText = (TextView) findViewById(R.id.url_permission_text);
        // In the layout editor preview this whole setup is skipped, leaving only the inflated
        // views.
        if (!systemWebView.isInEditMode()) {
            // Any exception from the settings calls is swallowed, so the view still gets its
            // clients and listeners below.
            try {
                WebSettings webSettings = systemWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // 不支持缩放
                webSettings.setSupportZoom(false);
                // 调整到适合webview大小
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(false);
                // 设置页面可缩放
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                // 不要上来就获取焦点
                webSettings.setNeedInitialFocus(false);
                // 禁用保存表单
                webSettings.setSaveFormData(false);
                // 默认使用缓存
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                // 默认开启本地存储
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setAllowFileAccess(true);
                systemWebView.setHorizontalScrollBarEnabled(false);
                systemWebView.setVerticalScrollBarEnabled(false);
                systemWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            } catch (Exception ex) {

            }
            // 屏蔽长按编辑
            systemWebView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the WebView's own selection menu
                    // does not open.
                    return true;
                }
            });

            // 设置WebViewClient
            systemWebView.setWebViewClient(new WebViewClientEx());

            // WebChromeClient
            systemWebView.setWebChromeClient(new WebChromeClientEx());

            // 添加原生JS接口
            // Only from API 17, where page script reaches just the @JavascriptInterface methods.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                systemWebView.addJavascriptInterface(YoushaaNativeApi.getInstance(), "youshaaNative");
            }

            // 设置下拉刷新监听器
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Pull to refresh reloads the current page; progress updates then drive the
                    // refresh spinner.
                    systemWebView.reload();
                }
            });

            // 加载异常点击重新加载时默认重新加载当前页面(外部也可以控制往回往前退)
            customWebViewReloadBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isFastDoubleClick drops rapid repeat taps, so one tap starts one reload and
                    // one dialog.
                    if (!CommonUtils.isFastDoubleClick()) {
                        try {
                            loadingDialog = CommonUtils.createLoadingDialog(v.getContext());
                            loadingDialog.show();
                        } catch (Exception ex) {
                        }
                        // In new-window mode the current URL is loaded again by address instead of
                        // calling reload.
                        if (isOpenNewWindow()) {
                            systemWebView.loadUrl(systemWebView.getUrl());
                        } else {
                            systemWebView.reload();
                        }
                    }
                }
            });

            // 设置触摸时的透明度
            customWebViewReloadBtn.setOnTouchListener(new ViewOnTouchListener(ViewOnTouchListener.TYPE_BACKGROUND));

            // Clears the back history so that the first page loaded starts the navigation.
            systemWebView.clearHistory();

            ((SwipeLayoutView) swipeLayout).setChildViewGroup(systemWebView);

            //解决searchBoxJavaBridge_漏洞，低于4.2版本执行这段代码
            try {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    systemWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断权限面板是否显示
     *
     * @return
     */
    public boolean isUrlPermissionLayoutVisible() {
        return urlPermissionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示URL权限错误面板
     */
    public void showUrlPermissionLayout() {
        // Hides both the page container and the error panel, so only the blocked-link message
        // remains.
        urlPermissionLayout.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
        customWebViewErrorLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏URL权限错误面板
     */
    public void hideUrlPermissionLayout() {
        // Restores whichever view matches the last completed load: the error panel if it failed,
        // otherwise the page.
        if (isReceivedError()) {
            customWebViewErrorLayout.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
            systemWebView.setVisibility(View.GONE);
        } else {
            swipeLayout.setVisibility(View.VISIBLE);
            systemWebView.setVisibility(View.VISIBLE);

            customWebViewErrorLayout.setVisibility(View.GONE);
        }

        urlPermissionLayout.setVisibility(View.GONE);
    }

    /**
     * WebChromeClient
     */
    public class WebChromeClientEx extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.i(TAG,"onReceivedTitle:" + title);
            super.onReceivedTitle(view, title);
            if (customWebViewListener != null && !TextUtils.isEmpty(view.getUrl()) && !view.getUrl().endsWith("//" + title)) {
                if (isReceivedError || callReceivedError) {
                    customWebViewListener.onReceivedTitle(view, "有啥啊");
                } else {
                    customWebViewListener.onReceivedTitle(view, title);
                }
            }
        }

        /**
         * 获取加载进度,小于50%强制显示SwipeRefresh刷新,当大于等于50%时关闭,100%强制关闭
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.i(TAG,"onProgressChanged" + view.getUrl() + ":" + newProgress);
            // Progress 30 turns the spinner on if it is not already on, while 60 or 100 turns it
            // off; the isRefreshing check avoids restarting it on each update below 50.
            if (newProgress < 50) {
                if (!swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
            } else {
                swipeLayout.setRefreshing(false);
            }
            if (newProgress == 100) {

                // The outcome is settled only if a non-blank onPageStarted has occurred since the
                // last reset; otherwise the layout is left as it is.
                if (callStartPageOrReceivedError) {
                    isReceivedError = callReceivedError;

                    Log.i(TAG,isReceivedError?"加载异常":"加载正常");

                    // With allowShowErrorUi false, the page stays visible even after an error.
                    if (isReceivedError && isAllowShowErrorUi()) {
                        customWebViewErrorLayout.setVisibility(View.VISIBLE);
                        systemWebView.setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.GONE);
                    }

                    // Brings the page back after an earlier error panel once a load succeeds, for
                    // example after the reload button.
                    if (!isReceivedError && swipeLayout.getVisibility() != View.VISIBLE) {
                        swipeLayout.setVisibility(View.VISIBLE);
                        swipeLayout.invalidate();
                        customWebViewErrorLayout.setVisibility(View.GONE);
                        systemWebView.setVisibility(View.VISIBLE);
                    }

                    // After a successful load the listener gets the final URL.
                    if (!isReceivedError && customWebViewListener != null && !TextUtils.isEmpty(systemWebView.getUrl())) {
                        customWebViewListener.onOverrideUrlLoading(view, systemWebView.getUrl());
                    }
                }

                try {
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                        loadingDialog = null;
                    }
                } catch (Exception ex) {
                }

                // Reset last, so the next load starts with clear flags whatever the outcome of
                // this one.
                callReceivedError = false;
                callStartPageOrReceivedError = false;
            }
        }

    }

    /**
     * WebViewClient
     */
    private class WebViewClientEx extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG,"onPageStarted:" + url);
            // about:blank does not count as a page start, so loading it alone does not mark a load
            // to be settled.
            if (!"about:blank".equals(url)) {
                callStartPageOrReceivedError = true;
            }

            // On KitKat and later images load at once; on older versions they start off, and
            // onPageFinished turns them back on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                systemWebView.getSettings().setLoadsImagesAutomatically(true);
            } else {
                systemWebView.getSettings().setLoadsImagesAutomatically(false);
            }


            //解决注入对象漏洞
            try {
                // These names are removed on every page start, and a failing call is ignored.
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception ex) {

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!systemWebView.getSettings().getLoadsImagesAutomatically()) {
                systemWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG,"onReceivedError2 start" + errorCode + ":" + description + " : " + failingUrl);

            // Replaces the failing page with an empty document under the failing URL, then marks
            // the error so onProgressChanged acts on it at 100.
            view.loadDataWithBaseURL(null, "", "text/html", "UTF-8", failingUrl);
            callReceivedError = true;
        }

        /**
         * 处理拨打电话呼叫等意图
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG,url);

            // Returning true stops the WebView from loading the URL; the branches are tried in
            // order, so a login link is handled before the allow-list check.
            boolean blnRet = false;
            if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
                blnRet = true;

                // tel, mailto and geo links open in another app through ACTION_VIEW and are never
                // loaded here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No app on the device handles this scheme; the link does nothing.
                }
            } else if (url.contains("passport/login")) {//如果跳转链接带有登录字段，跳转到登录页面
                //执行登出操作
                blnRet = true;
                // Logs out before opening the login screen, and the WebView stays on its current
                // page.
                CommonUtils.logout();
                Intent intent = new Intent(view.getContext(),LoginActivity.class);
                view.getContext().startActivity(intent);

            } else if (checkUrlPermission(url) == false) {
                // Same result as loadUrl with a blocked address: the blocked-link panel shows it.
                blnRet = true;
                urlPermissionText.setText(url);
                showUrlPermissionLayout();
            } else if (isOpenNewWindow() && !TextUtils.isEmpty(view.getUrl()) && url.compareTo(view.getUrl()) != 0) {
                // Only in new-window mode, and only for a URL different from the current one, does
                // the link open in WebBrowseActivity; otherwise false lets the WebView load it in
                // place.
                if (isOpenNewWindow()) {
                    Log.e("devuser", "新页面");
                    blnRet = true;
                    Intent intent = new Intent(view.getContext(), WebBrowseActivity.class);
                    intent.putExtra("mapSearch", true);
                    intent.putExtra("url", url);
                    view.getContext().startActivity(intent);

                }
            }

            return blnRet;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the base WebViewClient, which cancels the request on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }

    }

    /**
     * Callbacks for the host screen: page titles through onReceivedTitle, and the final URL after
     * each successful load through onOverrideUrlLoading.
     */
    public interface ICustomWebViewListener {
        public void onReceivedTitle(WebView view, String title);

        public void onOverrideUrlLoading(WebView view, String url);
    }
}
