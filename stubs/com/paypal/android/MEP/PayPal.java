// Stand-in for the PayPal MPL library (billing, not rebuilt): checkout opens PayPalActivity,
// which never pays.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

    private static PayPal instance;

    public static PayPal getInstance() {
        return instance;
    }

    public static PayPal initWithAppID(Context context, String appId, int environment) {
        instance = new PayPal();
        return instance;
    }

    public Intent checkout(PayPalPayment payment, Context context) {
        return new Intent(context, PayPalActivity.class);
    }
}
