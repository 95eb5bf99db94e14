package com.zennovex.zennovex.utils;

import com.zennovex.zennovex.activities.BaseActivity;
import com.zennovex.zennovex.models.Payment;

import javax.inject.Inject;

/**
 * Confirms a payment that is still pending, such as one retried from the payment history.
 */
public class PaymentPaymentUtil extends PaymentUtil<Payment> {
    @Inject
    public PaymentPaymentUtil() {
        super(9103);
    }

    public void handlePayment(BaseActivity host, Payment payment) {
        confirm(host, payment, payment);
    }
}
