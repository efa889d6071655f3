package com.neusoft.youshaa.activity.parking;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.PayResult;
import com.neusoft.youshaa.webapi.SelfPay;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 停车自助缴费: fetches the parking fee of the logged-in user's car (SelfPay), hands the reply to
 * response(), and pays the fee with Alipay (map2Object).
 */
public abstract class PayBaseActivity extends BaseActivity {

    private OnPayResultListener onPayResultListener;
    private Dialog loadingDialog;

    /**
     * Asks the server for the fee in the mall mallId; the reply goes to response().
     */
    public void pay(String mallId, OnPayResultListener onPayResultListener) {
        this.onPayResultListener = onPayResultListener;
        try {
            loadingDialog = CommonUtils.createLoadingDialog(this);
            loadingDialog.show();
        } catch (Exception e) {
        }
        UserSharePrefence userSharePrefence = new UserSharePrefence(this);
        SelfPay selfPay = new SelfPay(userSharePrefence.getResponseToken(), mallId, userSharePrefence.getToken());
        selfPay.asyncRequest(this, new IRestApiListener<SelfPay.Response>() {
            @Override
            public void onSuccess(int statusCode, SelfPay.Response response) {
                if (response.isSucceed()) {
                    response(response);
                } else {
                    loadingDialog.cancel();
                    CommonUtils.showWebApiMessage(PayBaseActivity.this, response, "获取停车费用失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, SelfPay.Response response) {
                loadingDialog.cancel();
                CommonUtils.showWebApiMessage(PayBaseActivity.this, response, "获取停车费用失败");
            }
        });
    }

    /**
     * The fee reply (succeeded). Subclasses show it and call super first.
     */
    protected void response(SelfPay.Response response) {
        loadingDialog.cancel();
    }

    /**
     * Builds the Alipay order string from the payment data and pays it. PayTask.pay blocks, so it
     * runs on its own thread; the result reaches the listener on the UI thread as
     * (resultStatus, text): 9000 paid (the screen then closes), 8000 being confirmed, others failed.
     */
    protected void map2Object(SelfPay.PaymentData data) {
        final String orderInfo = toOrderInfo(data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(PayBaseActivity.this).pay(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payResult(new PayResult(result));
                    }
                });
            }
        }).start();
    }

    private void payResult(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        String msg;
        if (TextUtils.equals(resultStatus, "9000")) {
            msg = "支付成功";
        } else if (TextUtils.equals(resultStatus, "8000")) {
            msg = "支付结果确认中";
        } else {
            msg = "支付失败";
        }
        CommonUtils.ShowToast(this, msg, Toast.LENGTH_SHORT);
        int resultCode;
        try {
            resultCode = Integer.parseInt(resultStatus);
        } catch (NumberFormatException e) {
            resultCode = -1;
        }
        onPayResultListener.onResult(resultCode, msg);
        if (resultCode == 9000) {
            finish();
        }
    }

    /**
     * Alipay order string: key="value" pairs joined with &, then the URL-encoded sign and its type.
     */
    private static String toOrderInfo(SelfPay.PaymentData data) {
        String[][] pairs = {
                {"partner", data.partner},
                {"seller_id", data.seller_id},
                {"out_trade_no", data.out_trade_no},
                {"subject", data.subject},
                {"body", data.body},
                {"total_fee", String.valueOf(data.total_fee)},
                {"notify_url", data.notify_url},
                {"service", data.service},
                {"payment_type", data.payment_type},
                {"_input_charset", data._input_charset},
                {"it_b_pay", data.it_b_pay},
                {"extern_token", data.extern_token},
                {"appenv", data.appenv},
                {"app_id", data.app_id}};
        StringBuilder order = new StringBuilder();
        for (String[] pair : pairs) {
            if (pair[1] != null) {
                if (order.length() > 0) {
                    order.append('&');
                }
                order.append(pair[0]).append("=\"").append(pair[1]).append('"');
            }
        }
        try {
            order.append("&sign=\"").append(URLEncoder.encode(data.sign, "UTF-8")).append('"');
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        order.append("&sign_type=\"").append(data.sign_type).append('"');
        return order.toString();
    }

    @Override
    public View getTitleLayout() {
        return null;
    }

    public interface OnPayResultListener {
        void onResult(int resultCode, String msg);
    }
}
