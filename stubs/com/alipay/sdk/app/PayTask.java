// Stand-in for the Alipay SDK, which no registry serves: no payment can be made, so every pay
// call answers unpaid, with status 6001 (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
