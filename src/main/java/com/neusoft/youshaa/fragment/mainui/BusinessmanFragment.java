/*
 * Shows the shop tab as a web page inside a custom web view, with a navigation bar above it that
 * mirrors the page title and shows the city name. onCreateView links the bar to the web view and
 * loads the shop URL. onResume and onPause report page start and end to analytics. onHiddenChanged
 * runs when the tab is shown again and either returns to the shop page or reloads after an error.
 */
package com.neusoft.youshaa.fragment.mainui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.common.analytics.AnalyticsUtil;
import com.neusoft.youshaa.common.customview.CustomWebView;
import com.neusoft.youshaa.common.customview.MainNavigation;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;

public class BusinessmanFragment extends Fragment {
    private CustomWebView customWebView;
    private MainNavigation mainNavigation;

    public MainNavigation getMainNavigation() {
        return mainNavigation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab03, container, false);

        customWebView = (CustomWebView) v.findViewById(R.id.businessman_custom_webview);
        customWebView.setOpenNewWindow(true);
        mainNavigation = (MainNavigation) v.findViewById(R.id.main_navigation);
        mainNavigation.setRelativeUrl("/app/shop");
        mainNavigation.setCustomWebView(customWebView);
        mainNavigation.setSearchType("shop");

        // Only the title callback does work: each page title received is copied into the
        // navigation bar, while URL overrides are left unhandled here.
        customWebView.setCustomWebViewListener(new CustomWebView.ICustomWebViewListener() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mainNavigation.setTitle(title);
            }

            @Override
            public void onOverrideUrlLoading(WebView view, String url) {

            }

        });

        customWebView.getSystemWebView().loadUrl(YoushaaUrlHelper.getShopURL());
        // The back button is shown only when the app mall ID read from the cookie is non-empty.
        mainNavigation.switchBackButton(!TextUtils.isEmpty(CommonUtils.getCookieAppMallId()));

        return v;
    }

    public void onResume() {
        super.onResume();
        AnalyticsUtil.onPageStart(getActivity(), "BusinessmanFragment");

        YoushaaApplication application = (YoushaaApplication) getActivity().getApplication();
        // Both checks guard the label: with no city info or an empty city name, the bar keeps
        // whatever left text it already had.
        if (application.getCityInfo() != null && !TextUtils.isEmpty(application.getCityInfo().city_name)) {
            mainNavigation.setLeftText(application.getCityInfo().city_name);
        }

    }

    public void onPause() {
        super.onPause();
        // This must use the same page name as onPageStart in onResume so the start and end events
        // match.
        AnalyticsUtil.onPageEnd(getActivity(), "BusinessmanFragment");
    }

    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            // Back on the shop page when the web view has left the app's own site, otherwise retry after a load error
            if (! TextUtils.isEmpty(customWebView.getSystemWebView().getUrl())
                    && ! customWebView.getSystemWebView().getUrl().startsWith(YoushaaUrlHelper.getRootUrl())) {
                // History is cleared first, so pressing back cannot lead to the outside page
                // again.
                customWebView.getSystemWebView().clearHistory();
                customWebView.getSystemWebView().loadUrl(YoushaaUrlHelper.getShopURL());
            } else if (customWebView.isReceivedError()) {
                customWebView.getSystemWebView().reload();
            }
        }

    }
}
