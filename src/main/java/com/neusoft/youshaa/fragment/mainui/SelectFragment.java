/*
 * Shows the boutique tab as an embedded web page under a navigation bar. onCreateView links the
 * bar and the web view, loads the boutique address, and passes each page title to the bar.
 * onResume starts the analytics page timing and shows the city name, and onPause ends that timing.
 * onHiddenChanged restores or reloads the page when the tab becomes visible again. The views are
 * assigned only in onCreateView and used by every later callback.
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

public class SelectFragment extends Fragment {
	private MainNavigation mainNavigation;
	private CustomWebView customWebView;

	public SelectFragment() {
	}

	public MainNavigation getMainNavigation() {
		return mainNavigation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab01, container, false);
		customWebView = (CustomWebView) view
				.findViewById(R.id.select_custom_webview);
		customWebView.setOpenNewWindow(true);
		mainNavigation = (MainNavigation) view
				.findViewById(R.id.main_navigation);
		mainNavigation.setRelativeUrl("/app/boutique");
		// The bar and this fragment share the same web view, and the bar also gets the boutique
		// path and search type.
		mainNavigation.setCustomWebView(customWebView);
		mainNavigation.setSearchType("boutique");
		customWebView.setCustomWebViewListener(new CustomWebView.ICustomWebViewListener() {

			// Every page title the web view reports becomes the bar's title.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mainNavigation.setTitle(title);
			}

			@Override
			public void onOverrideUrlLoading(WebView view, String url) {

			}
		});
		customWebView.getSystemWebView().loadUrl(
				YoushaaUrlHelper.getBoutiqueURL());
		// The back button appears only if the mall id cookie holds a non-empty value.
		mainNavigation.switchBackButton(!TextUtils.isEmpty(CommonUtils
				.getCookieAppMallId()));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 页面统计
		AnalyticsUtil.onPageStart(getActivity(), "SelectFragment");
		YoushaaApplication mainApp = (YoushaaApplication) getActivity()
				.getApplication();
		// Both checks are needed; when either fails, the left text is left unchanged.
		if (mainApp.getCityInfo() != null
				&& !TextUtils.isEmpty(mainApp.getCityInfo().city_name)) {
			mainNavigation.setLeftText(mainApp.getCityInfo().city_name);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面统计
		AnalyticsUtil.onPageEnd(getActivity(), "SelectFragment");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// If the page has left the root URL, the history is cleared so back cannot return to
			// that page, then the boutique page is loaded. Otherwise the page is reloaded only
			// after a reported load error.
			if (!TextUtils.isEmpty(customWebView.getSystemWebView().getUrl())
					&& !customWebView.getSystemWebView().getUrl()
							.startsWith(YoushaaUrlHelper.getRootUrl())) {
				customWebView.getSystemWebView().clearHistory();
				customWebView.getSystemWebView().loadUrl(
						YoushaaUrlHelper.getBoutiqueURL());
			} else if (customWebView.isReceivedError()) {
				customWebView.getSystemWebView().reload();
			}
		}
	}

}
