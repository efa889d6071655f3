/*
 * Connects the device to one Wi-Fi network whose name, password and encryption type arrive as
 * intent extras, and shows progress while it does. Tapping the connect button turns Wi-Fi on,
 * builds a configuration through WifiAdminUtils and adds it, while three icons blink in a
 * staggered pattern. A receiver, registered in onResume and removed in onStop, reacts to Wi-Fi
 * state and connectivity broadcasts by calling checkWifiConnect. That method stops the blinking
 * once any Wi-Fi is connected, and labels the button connected only when the network name matches
 * the requested one.
 */
package com.neusoft.youshaa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.WifiAdminUtils;

/**
 * 优啥吧wifi页面
 */
public class FreeWIFIActivity extends BaseActivity {

	private TitleLayout titleLayout;
	private Button freeWifiConnectBtn;// 连接按钮

	/**
	 * Rebuilt on every connect tap. stopAnimation clears the animations through the views, not
	 * through these sets.
	 */
	private AnimationSet animationSet3;
	private AnimationSet animationSet4;
	private AnimationSet animationSet5;

	private WifiAdminUtils wifiAdminUtils;// 开启wifi工具类
	private NetworkConnectChangedReceiver networkConnectChangedReceiver;// 监听wifi链接状态

	private String ssid;// WIFI名称
	private String password;// 密码
	/**
	 * Parsed from the encryption extra and passed unchanged to CreateWifiInfo.
	 */
	private int type;// 加密参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载布局文件
		setContentView(R.layout.activity_free_wifi);

		// 初始化
		init();

		// 获取值
		Intent mIntent = getIntent();
		ssid = mIntent.getStringExtra("ssid");
		password = mIntent.getStringExtra("password");
		// The extra must be a decimal integer string. A missing or non-numeric value makes
		// Integer.valueOf throw, and onCreate then fails.
		type = Integer.valueOf(mIntent.getStringExtra("encryption"));

		wifiAdminUtils = new WifiAdminUtils(FreeWIFIActivity.this);// 初始化wifi
		// Created once here. The same instance is registered and unregistered across resume and
		// stop cycles.
		networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 注册监听wifi是否连接上网络的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered on every resume, so the button label follows broadcasts while the screen is
		// shown.
		registerReceiver(networkConnectChangedReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// 取消监听wifi是否连接上网络的广播
		unregisterReceiver(networkConnectChangedReceiver);
	}

	@Override
	public void initView() {

		titleLayout = (TitleLayout) findViewById(R.id.free_wifi_title);
		freeWifiConnectBtn = (Button) findViewById(R.id.free_wifi_connect_btn);// 连接按钮

		titleLayout.getBackLayout().setVisibility(View.GONE);// 隐藏头标题栏左边返回按钮
		titleLayout.getTitleCloseBtn().setVisibility(View.VISIBLE);// 显示头标题栏右边关闭按钮
	}

	@Override
	public void initEvent() {

		// wifi关闭按钮点击事件
		titleLayout.getTitleCloseBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeWIFIActivity.this.finish();
			}
		});

		// 连接WIFI按钮点击事件
		freeWifiConnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This label holds only until the next broadcast, when checkWifiConnect replaces
				// it.
				freeWifiConnectBtn.setText("连接中");

				// 开启动画
				startAnimation();

				// 开启wifi
				wifiAdminUtils.openWifi();

				// 连接WIFI所需要的本地变量
				WifiConfiguration mWifiConfiguration = wifiAdminUtils
						.CreateWifiInfo(ssid, password, type);
				// The outcome is not read here. It comes back through the broadcasts handled by
				// NetworkConnectChangedReceiver.
				wifiAdminUtils.addNetwork(mWifiConfiguration);// 连接WIFI
			}
		});
	}

	@Override
	public View getTitleLayout() {
		return titleLayout;
	}

	/**
	 * 监听wifi连接广播
	 */
	private class NetworkConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// 监听wifi是否连接网络
			if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())
					|| "android.net.conn.CONNECTIVITY_CHANGE".equals(intent
							.getAction())) {
				// Both actions lead to the same check, which reads the current connection state
				// rather than the intent's extras.
				checkWifiConnect(context);
			}
		}
	}

	/**
	 * 检查wifi连接状态并更新按钮
	 */
	private void checkWifiConnect(Context context) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The animation stops for any connected Wi-Fi, even one other than ssid. The name
		// comparison below then decides the label.
		if (wifi != null && wifi.isConnected()) {// wifi已打开，且处于连接状态
			// 结束动画
			stopAnimation();

			String mWiFiName = wifi.getExtraInfo();
			// The length check leaves at least one char after stripping the surrounding quotes.
			// For example, "Shop" (six chars) becomes Shop via substring(1, 5), while a bare pair
			// of quotes counts as no name.
			if (ssid != null && !TextUtils.isEmpty(mWiFiName)
					&& mWiFiName.length() > 2) {
				// 去掉名称两端的引号后比较
				if (ssid.equals(mWiFiName.substring(1, mWiFiName.length() - 1))) {
					freeWifiConnectBtn.setText("已连接");
				} else {
					freeWifiConnectBtn.setText("连接");
				}
			} else {
				freeWifiConnectBtn.setText("连接");
			}

		} else {// wifi断开，或不可用
			freeWifiConnectBtn.setText("连接");
		}
	}

	/**
	 * 开始动画
	 */
	private void startAnimation() {

		// 第一个WiFi图标
		animationSet3 = new AnimationSet(true);
		// Fade-ins start at offsets of 0, 400 and 800 ms and fade-outs at 2000, 1600 and 1200 ms
		// across the three icons. They light up in order and go dark in reverse within each 2400
		// ms set.
		AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
		aa.setDuration(400);
		aa.setRepeatCount(100);
		animationSet3.addAnimation(aa);

		AlphaAnimation aa1 = new AlphaAnimation(1.0f, 0f);
		aa1.setStartOffset(2000);
		aa1.setDuration(400);
		aa1.setRepeatCount(100);
		animationSet3.addAnimation(aa1);

		animationSet3.setDuration(2400);
		animationSet3.setRepeatCount(100);
		findViewById(R.id.free_wifi_img3).startAnimation(animationSet3);

		// 第二个WiFi图标
		animationSet4 = new AnimationSet(true);
		AlphaAnimation aa2 = new AlphaAnimation(0f, 1.0f);
		aa2.setStartOffset(400);
		aa2.setDuration(400);
		aa2.setRepeatCount(100);
		animationSet4.addAnimation(aa2);

		AlphaAnimation aa3 = new AlphaAnimation(1.0f, 0f);
		aa3.setStartOffset(1600);
		aa3.setDuration(400);
		aa3.setRepeatCount(100);
		animationSet4.addAnimation(aa3);

		animationSet4.setRepeatCount(100);
		animationSet4.setDuration(2400);
		findViewById(R.id.free_wifi_img4).startAnimation(animationSet4);

		// 第三个WiFi图标
		animationSet5 = new AnimationSet(true);
		AlphaAnimation aa4 = new AlphaAnimation(0f, 1.0f);
		aa4.setStartOffset(800);
		aa4.setDuration(400);
		aa4.setRepeatCount(100);
		animationSet5.addAnimation(aa4);

		AlphaAnimation aa5 = new AlphaAnimation(1.0f, 0f);
		aa5.setStartOffset(1200);
		aa5.setDuration(400);
		aa5.setRepeatCount(100);
		animationSet5.addAnimation(aa5);

		animationSet5.setRepeatCount(100);
		animationSet5.setDuration(2400);
		findViewById(R.id.free_wifi_img5).startAnimation(animationSet5);
	}

	/**
	 * 结束动画
	 */
	private void stopAnimation() {

		// 第一个WiFi图标
		findViewById(R.id.free_wifi_img3).clearAnimation();

		// 第二个WiFi图标
		findViewById(R.id.free_wifi_img4).clearAnimation();

		// 第三个WiFi图标
		findViewById(R.id.free_wifi_img5).clearAnimation();
	}
}
