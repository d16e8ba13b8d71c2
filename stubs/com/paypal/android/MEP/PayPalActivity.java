// Stand-in for the PayPal MPL checkout screen (billing, not rebuilt): it answers unpaid at once,
// with PayPal's failure result.
package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayPalActivity extends Activity {

    public static final int RESULT_FAILURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_FAILURE, new Intent()
                .putExtra("com.paypal.android.ERROR_ID", "unavailable")
                .putExtra("com.paypal.android.ERROR_MESSAGE", "Payments are not available"));
        finish();
    }
}
