package com.neusoft.youshaa.webapi;

/**
 * Alipay payment result, read from the string PayTask.pay returns:
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String raw) {
        resultStatus = getValue(raw, "resultStatus");
        result = getValue(raw, "result");
    }

    /**
     * The text between "key={" and the "}" that closes it (before the next ";" or at the end).
     */
    private static String getValue(String raw, String key) {
        if (raw == null) {
            return null;
        }
        String prefix = key + "={";
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        return end < start ? null : raw.substring(start, end);
    }

    /** 9000 paid, 8000 being confirmed, anything else not paid */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
