package com.neusoft.youshaa;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Alipay's PayTask answering with the status a test sets (the stand-in always answers unpaid). */
@Implements(PayTask.class)
public class ShadowPayTask {
    public static String status = "9000";
    public static String lastOrderInfo;

    @Implementation
    protected String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
