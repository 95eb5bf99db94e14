package com.zennovex.zennovex.utils;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.zennovex.zennovex.models.PaymentMethod;

/**
 * Authenticates a payment method before it is stored and tells the listener the outcome.
 */
public abstract class PaymentMethodUtil {

    public interface PaymentMethodAuthenticationListener {
        void onPaymentMethodAuthenticationSuccessful(PaymentMethod data);

        default void onPaymentMethodAuthenticationCancelled() {
        }

        void onPaymentMethodAuthenticationFailed(PaymentMethod data, @Nullable Integer messageId);
    }

    private PaymentMethodAuthenticationListener listener;

    public PaymentMethodAuthenticationListener getListener() {
        return listener;
    }

    public void setListener(PaymentMethodAuthenticationListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false for results this util did not ask for.
     */
    public abstract boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data);
}
