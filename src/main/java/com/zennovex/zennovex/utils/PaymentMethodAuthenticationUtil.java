/*
 * Authenticates a payment method through the confirmation screen under request code 9104. start
 * records the method and opens the screen. handleActivityResult later accepts only that code,
 * takes the recorded method back and tells the listener inherited from PaymentMethodUtil of
 * success with the returned nonce, of cancellation, or of failure with a message.
 */
package com.zennovex.zennovex.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.zennovex.zennovex.activities.BaseActivity;
import com.zennovex.zennovex.fragments.BaseFragment;
import com.zennovex.zennovex.models.PaymentMethod;
import com.zennovex.zennovex.reflection.Persistent;

import javax.inject.Inject;

/**
 * 3-D Secure for a new card: BraintreePaymentConfirmationActivity in PaymentMethod mode returns
 * the authenticated nonce, which the listener gets on the payment method.
 */
public class PaymentMethodAuthenticationUtil extends PaymentMethodUtil {

    private static final int REQUEST_CODE = 9104;

    /**
     * Held between start and the matching result, so the result can be tied to its method.
     */
    @Persistent
    private PaymentMethod pendingPaymentMethod;

    @Inject
    public PaymentMethodAuthenticationUtil() {
    }

    public void authenticatePaymentMethod(BaseActivity host, PaymentMethod paymentMethod) {
        start(host, paymentMethod);
    }

    public void authenticatePaymentMethod(BaseFragment host, PaymentMethod paymentMethod) {
        start(host, paymentMethod);
    }

    private void start(Object host, PaymentMethod paymentMethod) {
        pendingPaymentMethod = paymentMethod;
        PaymentConfirmations.startPaymentMethodAuthentication(host, paymentMethod, REQUEST_CODE);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        PaymentMethod paymentMethod = pendingPaymentMethod;
        // Cleared before the listener runs, so each start is matched with its method at most once.
        pendingPaymentMethod = null;
        String nonce = data != null ? data.getStringExtra("nonce") : null;
        // RESULT_OK without a nonce falls through to failure, as does any other code; for example,
        // the timeout code maps to the timeout message.
        if (resultCode == Activity.RESULT_OK && nonce != null) {
            getListener().onPaymentMethodAuthenticationSuccessful(PaymentConfirmations.withNonce(paymentMethod, nonce));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            getListener().onPaymentMethodAuthenticationCancelled();
        } else {
            getListener().onPaymentMethodAuthenticationFailed(paymentMethod, PaymentConfirmations.paymentFailureMessage(resultCode));
        }
        return true;
    }
}
