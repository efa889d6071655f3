package com.neusoft.youshaa.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.customview.CustomWebView;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;

/**
 * 网页浏览: a title bar over a CustomWebView showing the "url" extra.
 * Extras: title (else the page's title), url, btntext and openClassName (the activity the right
 * control opens: the right button when isshow, else the right text), right_vis (close button shown),
 * mapSearch (opened from a page link: its own links open new windows too), enabledSwipeRefresh
 * (default true). Closes on the local broadcast "close_brower", and when its page hands a map
 * search result to the indoor map (setMapSearchResult), so the map underneath shows it.
 */
public class WebBrowseActivity extends BaseActivity {
    private static final String ACTION_CLOSE_BROWSER = "close_brower";

    private TitleLayout titleLayout;
    private CustomWebView customWebView;

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private YoushaaNativeApi.YoushaaNativeApiListener jsListener = new YoushaaNativeApi.YoushaaNativeApiListener() {
        @Override
        public void onOpenMall() {
        }

        @Override
        public void onMapSearchResult(String sid, String mallPID, String mallName, String shopID, String shopName,
                                      Integer floorID, Double longitude, Double latitude) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browse);
        init();
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE_BROWSER));
        customWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        titleLayout = (TitleLayout) findViewById(R.id.web_browse_title);
        customWebView = (CustomWebView) findViewById(R.id.web_browse_webview);

        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setTitleText(title);
        }
        boolean isShow = intent.getBooleanExtra("isshow", false);
        titleLayout.setRightBtnVisible(isShow);
        if (!isShow && !TextUtils.isEmpty(intent.getStringExtra("openClassName"))) {
            titleLayout.getRightTextView().setVisibility(View.VISIBLE);
        }
        String btnText = intent.getStringExtra("btntext");
        if (btnText != null) {
            titleLayout.setBtnText(btnText);
            titleLayout.getRightTextView().setText(btnText);
        }
        if (intent.getBooleanExtra("right_vis", false)) {
            titleLayout.getTitleCloseLayout().setVisibility(View.VISIBLE);
        }
        customWebView.setOpenNewWindow(intent.getBooleanExtra("mapSearch", false));
        customWebView.enabledSwipeRefresh(intent.getBooleanExtra("enabledSwipeRefresh", true));
    }

    @Override
    public void initEvent() {
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleLayout.getTitleCloseLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setButtonClickListener(new TitleLayout.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                String openClassName = getIntent().getStringExtra("openClassName");
                if (!TextUtils.isEmpty(openClassName)) {
                    startActivity(new Intent().setClassName(WebBrowseActivity.this, openClassName));
                }
            }
        });
        // Without a title extra the bar follows the page's title.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            customWebView.setCustomWebViewListener(new CustomWebView.ICustomWebViewListener() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    titleLayout.setTitleText(title);
                }

                @Override
                public void onOverrideUrlLoading(WebView view, String url) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the window in front listens: its page is the one that hands over the result.
        YoushaaNativeApi.getInstance().addYoushaaNativeApiListener(jsListener);
    }

    @Override
    protected void onPause() {
        YoushaaNativeApi.getInstance().removeYoushaaNativeApiListener(jsListener);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first.
        if (customWebView.getSystemWebView().canGoBack()) {
            customWebView.getSystemWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }
}
