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
     * Pays the server's signed order text with its sign and sign type, as handed. PayTask.pay
     * blocks, so it runs on its own thread; the result reaches the listener on the UI thread as
     * (resultStatus, text): 9000 paid (the screen then closes), 8000 being confirmed, others failed.
     */
    protected void map2Object(SelfPay.PaymentData data) {
        final String orderInfo = data.orderInfo + "&sign=\"" + data.sign + "\"&sign_type=\"" + data.sign_type + "\"";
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

    @Override
    public View getTitleLayout() {
        return null;
    }

    public interface OnPayResultListener {
        void onResult(int resultCode, String msg);
    }
}
