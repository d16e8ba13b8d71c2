// Stand-in for the PayPal MPL payment (billing, not rebuilt).
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {

    public void setSubtotal(BigDecimal subtotal) {
    }

    public void setCurrencyType(String currency) {
    }

    public void setRecipient(String recipient) {
    }

    public void setMerchantName(String name) {
    }

    public void setMemo(String memo) {
    }
}
