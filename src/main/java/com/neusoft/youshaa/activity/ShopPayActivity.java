/*
 * Runs an Alipay payment for one order. onCreate reads the order id from the launching intent and
 * asks the server for payment parameters through Alipayparam, then hands the returned parameter
 * string to pay. pay runs the blocking PayTask call on a new thread and posts the raw result
 * string to PayHandler, which handles it on the main thread. The handler reads the result status
 * and shows a toast; on success it also broadcasts close_brower and opens the payment-success page
 * in WebBrowseActivity. Every outcome, including a missing order id or a failed request, ends by
 * finishing this activity.
 */
package com.neusoft.youshaa.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.webapi.Alipayparam;
import com.neusoft.youshaa.webapi.PayResult;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

import java.lang.ref.WeakReference;

public class ShopPayActivity extends BaseActivity {

    /**
     * Message code that marks a payment result; handleMessage ignores any other what value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Alipayparam alipayparam;
    /**
     * Created in onCreate before the request starts, so the worker thread in pay always finds it
     * set.
     */
    private PayHandler payHandler;
    /**
     * Kept after onCreate because the success branch appends it to the payment-success URL.
     */
    private String orderId;
    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payHandler=new PayHandler(this);
        // A missing or empty order id finishes the activity at once, without any request.
        orderId=getIntent().getStringExtra("order_id");
        if(!TextUtils.isEmpty(orderId)){
            // The third argument is the fixed "2"; the version name is empty if getAppVersionName
            // fails.
            alipayparam= new Alipayparam(orderId,getAppVersionName(this),"2");
            alipayparam.asyncRequest(this,new IRestApiListener<Alipayparam.Response>() {
                @Override
                public void onFailure(int statusCode, Throwable throwable, Alipayparam.Response response) {
                    CommonUtils.showWebApiMessage(ShopPayActivity.this, response, "获取订单失败");
                    finish();
                }

                @Override
                public void onSuccess(int statusCode, Alipayparam.Response response) {
                    if (response.isSucceed()) {
                        // Only a succeeded response reaches pay, and its result.param is the order
                        // string passed to the Alipay SDK.
                        pay(response.result.param);
                    } else {
                        CommonUtils.showWebApiMessage(ShopPayActivity.this, response, "获取订单失败");
                        finish();
                    }
                }
            });
        }else{
            finish();
        }
    }
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ShopPayActivity.this);
                // PayTask.pay blocks until the payment flow returns, which is why it runs on its
                // own thread.
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The handler was built on the main thread, so the result is processed there and
                // toasts and activity starts are allowed.
                payHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    private class PayHandler extends Handler {
        public WeakReference<Context> contextWeakReference;

        public PayHandler(Context context) {
            contextWeakReference = new WeakReference<Context>(
                    context);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // "9000" is the only status treated as success; the close_brower broadcast
                    // goes out before the success page starts.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        CommonUtils.ShowToast(ShopPayActivity.this,"支付成功",Toast.LENGTH_SHORT);
                        LocalBroadcastManager.getInstance(ShopPayActivity.this).sendBroadcast(new Intent("close_brower"));
                        Intent intent=new Intent(ShopPayActivity.this, WebBrowseActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The order id is appended with no separator, so the base URL must already
                        // end where the id belongs.
                        intent.putExtra("url", YoushaaUrlHelper.getPaySuccessURL()+ShopPayActivity.this.orderId);
                        ShopPayActivity.this.startActivity(intent);
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CommonUtils.ShowToast(ShopPayActivity.this,"支付结果确认中",Toast.LENGTH_SHORT);
                            finish();

                        } else {
                            // Any other status, including a null one, is reported as failure.
                            CommonUtils.ShowToast(ShopPayActivity.this,"支付失败",Toast.LENGTH_SHORT);
                            finish();
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }
    /**
     * Returns the installed package's versionName, or an empty string when it is null or empty or
     * when the lookup throws; the exception is only logged.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    @Override
    public View getTitleLayout() {
        return null;
    }
}
