/*
 * Top navigation bar of the main screens, inflated from main_navigation_layout. Its left slot
 * holds either a city picker or a back button, and it also has a search entry, a scan entry and a
 * title. One click listener routes taps to the city selection screen, the search web page or the
 * scanner, or clears the mall from the cookie and calls openMall. Outside the layout editor, each
 * instance also registers a JSListener with the YoushaaNativeApi singleton and unregisters it on
 * detach. On onOpenMall, that listener switches the left slot and reloads or re-navigates the
 * CustomWebView set through setCustomWebView.
 */
package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.activity.SelectCityActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.ViewOnTouchListener;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;

/**
 * Custom class for View Navigation
 */
public class MainNavigation extends RelativeLayout {

    private TextView navigationTitleLeftText;

    private Button navigationTitleLeftBtn;

    private RelativeLayout navigationBackLayout;

    private LinearLayout navigationSearchLayout;

    private LinearLayout navigationScanLayout;

    private TextView navigationTitleTxt;


    /**
     * One touch listener shared by every tappable area of the bar.
     */
    private ViewOnTouchListener viewOnTouchListener;

    /**
     * Created in init and removed from the singleton in onDetachedFromWindow.
     */
    private JSListener jsListener;

    /**
     * Page that onOpenMall refreshes. While it is null, onOpenMall does nothing.
     */
    private CustomWebView customWebView;

    /**
     * Relative path that onOpenMall passes to CommonUtils.mergeYoushaaUrl when it must leave a
     * page outside the root URL.
     */
    private String relativeUrl;

    /**
     * Appended as-is to the search URL when search is tapped.
     */
    private String searchType;

    /**
     * Dispatches by view id, so the same listener serves every registered area.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The left layout and its text share one branch and both open city selection.
                case R.id.navigation_title_left_layout:
                case R.id.navigation_title_left_text:
                    Intent leftTitleIntent = new Intent(v.getContext(), SelectCityActivity.class);
                    v.getContext().startActivity(leftTitleIntent);
                    break;
                case R.id.navigation_back_layout:
                case R.id.navigation_back_btn:
                    // 清除商场ID后重新打开商圈
                    UserSharePrefence sharePrefence = new UserSharePrefence(v.getContext());
                    // Passes null as the mall id, keeping the current token and city id.
                    CommonUtils.setCookie(sharePrefence.getResponseToken(), CommonUtils.getCookieAppCityId(), null);
                    YoushaaNativeApi.getInstance().openMall();
                    break;
                case R.id.navigation_search_layout:
                    // 手机搜索
                    Intent intentSearch = new Intent(v.getContext(), WebBrowseActivity.class);
                    intentSearch.putExtra("title", "搜索");
                    // If setSearchType was never called, Java string concatenation appends the
                    // text "null".
                    intentSearch.putExtra("url", YoushaaUrlHelper.getSearch_URL() + getSearchType());
                    v.getContext().startActivity(intentSearch);
                    break;
                case R.id.navigation_scan_layout:
                    // 手机扫描
                    Intent intentScan = new Intent(v.getContext(), MipcaActivityCapture.class);
                    // Extra read by the scan screen; its key and value are the same string.
                    intentScan.putExtra("sweep_right", "sweep_right");
                    v.getContext().startActivity(intentScan);
                    break;
            }
        }
    };

    /**
     * Inflation has to come before init, because init finds every child by id.
     */
    public MainNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(
                R.layout.main_navigation_layout, this, true);

        init(context, attrs);

    }

    public MainNavigation(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(
                R.layout.main_navigation_layout, this, true);

        init(context, attrs);

    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    /**
     * 获取WebView
     */
    public CustomWebView getCustomWebView() {
        return customWebView;
    }

    /**
     * 设置WebView
     */
    public void setCustomWebView(CustomWebView customWebView) {
        this.customWebView = customWebView;
    }

    /**
     * Set the top navigation title
     *
     * @param title 顶部导航栏标题
     */
    public void setTitle(String title) {
        this.navigationTitleTxt.setText(title);
    }


    /**
     * Returns the title as currently displayed.
     */
    public CharSequence getTile() {
        return navigationTitleTxt.getText();
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * Switches between the back button and the left city button
     *
     * @param backButtonShow true shows the back button and hides the left city button
     */
    public void switchBackButton(boolean backButtonShow) {
        // INVISIBLE keeps each hidden view's space in the layout, so the title doesn't shift when
        // the slots swap. switchBackButton(true) shows the back layout and hides the left layout,
        // text and button.
        if (backButtonShow) {
            navigationBackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.navigation_title_left_layout).setVisibility(View.INVISIBLE);
            navigationTitleLeftText.setVisibility(View.INVISIBLE);
            navigationTitleLeftBtn.setVisibility(View.INVISIBLE);
        } else {
            navigationBackLayout.setVisibility(View.INVISIBLE);
            navigationTitleLeftText.setVisibility(View.VISIBLE);
            navigationTitleLeftBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.navigation_title_left_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the cookie holds a non-empty mall id; null and "" both give false.
     */
    public boolean canBack() {
        return !TextUtils.isEmpty(CommonUtils.getCookieAppMallId());
    }


    /**
     * Initialize the view items
     */
    private void init(Context context, AttributeSet attrs) {

        navigationTitleLeftText = (TextView) findViewById(R.id.navigation_title_left_text);
        navigationTitleLeftBtn = (Button) findViewById(R.id.navigation_title_left_btn);
        navigationBackLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        navigationSearchLayout = (LinearLayout) findViewById(R.id.navigation_search_layout);
        navigationScanLayout = (LinearLayout) findViewById(R.id.navigation_scan_layout);
        navigationTitleTxt = (TextView) findViewById(R.id.navigation_title_txt);

        // In the layout editor, listeners and singleton registration are skipped so the preview
        // can render.
        if (!navigationTitleLeftText.isInEditMode()) {
            findViewById(R.id.navigation_title_left_layout).setOnClickListener(onClickListener);
            findViewById(R.id.navigation_back_btn).setOnClickListener(onClickListener);
            navigationBackLayout.setOnClickListener(onClickListener);
            navigationSearchLayout.setOnClickListener(onClickListener);
            navigationScanLayout.setOnClickListener(onClickListener);

            viewOnTouchListener = new ViewOnTouchListener();

            findViewById(R.id.navigation_title_left_layout).setOnTouchListener(viewOnTouchListener);
            navigationBackLayout.setOnTouchListener(viewOnTouchListener);
            findViewById(R.id.navigation_back_btn).setOnTouchListener(viewOnTouchListener);
            navigationSearchLayout.setOnTouchListener(viewOnTouchListener);
            navigationScanLayout.setOnTouchListener(viewOnTouchListener);

            jsListener = new JSListener();
            // Every instance adds its own listener to the singleton. Each one will receive
            // onOpenMall until the bar leaves its window.
            YoushaaNativeApi.getInstance().addYoushaaNativeApiListener(jsListener);
        }

    }

    /**
     * The singleton keeps its listeners; this bar's one goes with the screen that showed it.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the listener that init added, so a bar that has left its window gets no more
        // onOpenMall calls.
        super.onDetachedFromWindow();
        YoushaaNativeApi.getInstance().removeYoushaaNativeApiListener(jsListener);
    }

    /**
     * 设置左边城市名
     *
     * @param city
     */
    public void setLeftText(String city) {
        navigationTitleLeftText.setText(city);
    }

    /**
     * Reacts only to onOpenMall. Map search results are ignored.
     */
    private class JSListener implements YoushaaNativeApi.YoushaaNativeApiListener {

        @Override
        public void onMapSearchResult(String sid, String mallPID, String mallName, String shopID, String shopName,
                                      Integer floorID, Double longitude, Double latitude) {
            // do nothing
        }

        @Override
        public void onOpenMall() {
            // Nothing is done until setCustomWebView has supplied a page.
            if (customWebView != null) {
                // The work is posted to the web view's message queue, so the WebView is touched on
                // its own thread.
                customWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The back button shows when a mall id is in the cookie, and the city
                        // picker shows when it isn't.
                        switchBackButton(!TextUtils.isEmpty(CommonUtils.getCookieAppMallId()));
                        //当前页面不是商圈主页时清除历史并重新load商圈，否则刷新
                        if (!TextUtils.isEmpty(customWebView.getSystemWebView().getUrl()) && !customWebView.getSystemWebView()
                                .getUrl().startsWith(YoushaaUrlHelper.getRootUrl())) {
                            customWebView.getSystemWebView().clearHistory();
                            // History is cleared first so that back navigation can't return to the
                            // page being left.
                            customWebView.getSystemWebView().loadUrl(CommonUtils.mergeYoushaaUrl(getRelativeUrl()));
                        } else {
                            // Also reached when the current URL is empty or null, so a page that
                            // has loaded nothing is reloaded rather than re-navigated.
                            customWebView.getSystemWebView().reload();
                        }
                    }
                });
            }
        }
    }

    public interface OnButtonClickListener {
        void onClick(View v);
    }

    public interface OnBackListener {
        void onClick(View v);
    }

}
