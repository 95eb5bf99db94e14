package com.zennovex.zennovex.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.zennovex.zennovex.activities.BaseActivity;
import com.zennovex.zennovex.fragments.BaseFragment;
import com.zennovex.zennovex.models.Payment;
import com.zennovex.zennovex.models.PendingPayment;
import com.zennovex.zennovex.reflection.Persistent;

/**
 * Confirms the pending payment of an operation on the screen of the payment's provider and tells
 * the listener the outcome, together with the data the confirmation was started for. Each
 * subclass has its own request code, so a screen can hold several of these.
 */
public abstract class PaymentUtil<T> {

    public interface PaymentConfirmationListener<T> {
        void onPaymentConfirmationSuccessful(T data);

        default void onPaymentConfirmationCancelled(T data) {
        }

        void onPaymentConfirmationFailed(T data, @Nullable Integer messageId);
    }

    private final int requestCode;

    private PaymentConfirmationListener<T> listener;

    /**
     * The data of the confirmation in progress, handed back with its result. Kept when the screen
     * is recreated; the listener is set again by the new screen.
     */
    @Persistent
    private T pendingData;

    protected PaymentUtil(int requestCode) {
        this.requestCode = requestCode;
    }

    public PaymentConfirmationListener<T> getListener() {
        return listener;
    }

    public void setListener(PaymentConfirmationListener<T> listener) {
        this.listener = listener;
    }

    /**
     * With nothing to confirm the listener hears of success at once.
     */
    public void handlePendingPayment(BaseActivity host, @Nullable PendingPayment pendingPayment, T data) {
        confirm(host, PaymentConfirmations.paymentToConfirm(pendingPayment), data);
    }

    public void handlePendingPayment(BaseFragment host, @Nullable PendingPayment pendingPayment, T data) {
        confirm(host, PaymentConfirmations.paymentToConfirm(pendingPayment), data);
    }

    protected void confirm(Object host, @Nullable Payment payment, T data) {
        if (payment == null) {
            listener.onPaymentConfirmationSuccessful(data);
            return;
        }
        pendingData = data;
        PaymentConfirmations.startPaymentConfirmation(host, payment, requestCode);
    }

    /**
     * Returns false for any request code but this util's own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        T confirmed = pendingData;
        pendingData = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onPaymentConfirmationSuccessful(confirmed);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPaymentConfirmationCancelled(confirmed);
        } else {
            listener.onPaymentConfirmationFailed(confirmed, PaymentConfirmations.paymentFailureMessage(resultCode));
        }
        return true;
    }
}
