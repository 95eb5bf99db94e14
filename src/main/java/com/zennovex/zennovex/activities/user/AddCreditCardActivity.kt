/*
 * Adds a credit card for the user, with a detour for payment-method authentication. On OK, the
 * view model's add call runs behind a delayed loading dialog. If that call fails with
 * PaymentMethodAuthenticationError, a payment method is created and handed to the injected util,
 * and the stream is parked with Observable.never. The util's listener, installed in onCreate, then
 * either retries the add or shows a declined dialog. Activity results go to the util first so it
 * can finish that flow.
 */
package com.zennovex.zennovex.activities.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.zennovex.zennovex.R
import com.zennovex.zennovex.extensions.rxjava.delayedLoadingDialog
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.models.errorHandling.PaymentMethodAuthenticationError
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.ErrorAction
import com.zennovex.zennovex.utils.ErrorActionType
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.utils.displayErrorDialog
import com.zennovex.zennovex.utils.PaymentMethodAuthenticationUtil
import com.zennovex.zennovex.utils.PaymentMethodUtil
import com.zennovex.zennovex.view_models.user.CreditCardViewModel

import javax.inject.Inject

import rx.Observable

import timber.log.Timber

class AddCreditCardActivity: ManageCreditCardActivity() {

    /**
     * The listener on this util is set in onCreate, and onOk's authentication branch depends on
     * it, so it must be in place before any OK press.
     */
    @Persistent
    @Inject
    protected lateinit var paymentMethodUtil: PaymentMethodAuthenticationUtil

    override val viewModel = CreditCardViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onOk can be triggered; otherwise a started authentication would
        // have no callback to continue the add.
        setPaymentMethodUtilListener()
        viewModel.hasNextView.onNext(false)
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager.title(R.string.activity_add_credit_card_title)
    }

    override fun onOk() {
        viewModel.addPaymentMethodToUser(this)
            .delayedLoadingDialog(this)
            .onErrorResumeNext({ error ->
                if (error is PaymentMethodAuthenticationError) {
                    // Authentication continues via the listener; this stream never emits
                    viewModel.createPaymentMethod(this)
                        .flatMap {
                            paymentMethodUtil.authenticatePaymentMethod(this, it)
                            Observable.never<User>()
                        }
                } else {
                    // Any other error is rethrown so it reaches the subscribe error handler below.
                    throw error
                }
            })
            .subscribe({
                finish(Activity.RESULT_OK)
            }, { error ->
                defaultErrorHandler(this, error)?.takeIf { it.type == ErrorActionType.ShowDialog }?.let {
                    // Only errors mapped to a dialog are shown, and their retry action is dropped
                    // so the dialog cannot rerun the add.
                    displayErrorDialog(this, it.copy(retryAction = null))
                }
            })
    }

    private fun retryCreatePaymentMethodAfterSCA(paymentMethod: PaymentMethod) {
        // Reached only from the authentication success callback; it finishes with RESULT_OK once
        // the retried add succeeds and reports errors the same way onOk does.
        viewModel.retryAddPaymentMethodAfterSCA(paymentMethod)
                .delayedLoadingDialog(this)
                .subscribe({
                    finish(Activity.RESULT_OK)
                }, { error ->
                    defaultErrorHandler(this, error)?.takeIf { it.type == ErrorActionType.ShowDialog }?.let {
                        displayErrorDialog(this, it.copy(retryAction = null))
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The util gets first claim on every result; only results it does not consume reach the
        // base class.
        if (!paymentMethodUtil.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setPaymentMethodUtilListener() {
        paymentMethodUtil.listener =
            object: PaymentMethodUtil.PaymentMethodAuthenticationListener {
                override fun onPaymentMethodAuthenticationSuccessful(data: PaymentMethod) {
                    retryCreatePaymentMethodAfterSCA(data)
                }

                override fun onPaymentMethodAuthenticationFailed(data: PaymentMethod, messageId: Int?) {
                    // The messageId is only logged; the user always sees the generic declined
                    // message.
                    Timber.e("Payment method authentication failed, messageId: %s", messageId)
                    displayErrorDialog(this@AddCreditCardActivity,
                        ErrorAction(
                            ErrorActionType.ShowDialog,
                            R.string.validation_credit_card_declined))
                }
            }
    }
}
