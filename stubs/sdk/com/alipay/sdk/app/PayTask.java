/*
 * Stand-in for Alipay's PayTask. Paying needs Alipay's app or servers, neither of which is here:
 * every payment answers unpaid (resultStatus 6001, the payer left without paying).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
