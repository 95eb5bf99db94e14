/*
 * Shows the customer's payment method in a text view, refreshed on every resume, and opens the add
 * screen that matches the configured provider. Swedbank gets its own screen; any other provider
 * gets AddCreditCardActivity.
 */
package com.zennovex.zennovex.activities.user

import android.view.View
import android.widget.TextView
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.payment.swedbank.SwedbankAddPaymentInstrumentActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler

/**
 * The customer's payment method, and a way to add one through the configured provider's screen.
 */
class ManageBillingActivity : BaseActivity() {

    private val paymentMethod by bindView<TextView>(R.id.payment_method)
    private val addButton by bindView<View>(R.id.add_payment_method_button)

    override fun createView() {
        setContentView(R.layout.activity_manage_billing)
        addButton.setOnClickListener {
            // The screen refreshes the method on resume, once the added one is stored.
            if (configuration.paymentProvider == PaymentProvider.Swedbank) {
                startActivity<SwedbankAddPaymentInstrumentActivity>()
            } else {
                startActivity<AddCreditCardActivity>()
            }
        }
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager.title(R.string.activity_manage_billing_title)
    }

    override fun onResume() {
        super.onResume()
        showPaymentMethod()
    }

    private fun showPaymentMethod() {
        // Fetched with self() and bound to resume/pause; a null customer, payment, method or
        // description falls back to the no-method string.
        userService.self()
            .lifeCycleResumePause(this)
            .subscribe({ user ->
                paymentMethod.text = user.customer?.payment?.paymentMethod?.description
                    ?: getString(R.string.activity_manage_billing_no_payment_method)
            }, { defaultErrorHandler(this, it) })
    }
}
