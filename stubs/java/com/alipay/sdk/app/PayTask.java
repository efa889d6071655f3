// Stand-in for the Alipay SDK (billing): every payment answers unpaid, as if the user cancelled (resultStatus 6001); never 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
