/*
 * Shows the user's payments in a RecyclerView and routes payment confirmation results through
 * paymentUtil. The list is fetched again through the view model on every resume. If a fetch fails,
 * the list is cleared before the default error handler runs. PaymentItemBinder reads
 * dateFormatter, formatItemDescription, getRequiresAction and canRetryPayment from this activity
 * to fill and flag each row.
 */
package com.zennovex.zennovex.activities.user

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.adapters.generic_recycler_adapter.GenericRecyclerAdapter
import com.zennovex.zennovex.adapters.generic_recycler_adapter.adapter
import com.zennovex.zennovex.extensions.rxjava.delayedLoadingDialog
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.PaymentPaymentUtil
import com.zennovex.zennovex.utils.PaymentUtil
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.utils.showPaymentAuthenticationError
import com.zennovex.zennovex.view_models.user.PaymentHistoryViewModel

import java.text.DateFormat
import java.text.SimpleDateFormat

import javax.inject.Inject

class PaymentHistoryActivity : BaseActivity() {

    override val viewModel = PaymentHistoryViewModel()

    @Inject @Persistent protected lateinit var paymentUtil: PaymentPaymentUtil
    @Inject protected lateinit var paymentMethodService: PaymentMethodService

    private val list: RecyclerView by bindView(R.id.recycler_view)

    /**
     * Only admins get the retry chevron, and the binder also needs getRequiresAction to be true
     * before it shows it.
     */
    internal val canRetryPayment: Boolean
        get() = userService.isAdmin()

    /**
     * True when either flag is set.
     */
    internal fun getRequiresAction(payment: Payment): Boolean {
        return payment.requiresAuthentication || payment.requiresAuthorization
    }

    /**
     * Built when the activity is constructed, from one item provider and two item types; the
     * payment item type receives this activity.
     */
    private val adapter: GenericRecyclerAdapter = adapter {
        onSetItems(PaymentItemsProvider(-1))
        simpleItemType(PaymentItemType(-1, this@PaymentHistoryActivity))
        simpleItemType(PaymentFooterType(-1))
    }

    override fun createView() {
        setContentView(R.layout.activity_recycler)
        setPaymentListener()
        setupList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen reloads the list.
        fetchPayments()
    }

    private fun fetchPayments() {
        viewModel
            .fetchPayments()
            .lifeCycleResumePause(this)
            .delayedLoadingDialog(this)
            .subscribe({ payments ->
                adapter.setItems(payments)
            },   {
                // Clears old rows so a failed reload leaves no outdated payments on screen.
                adapter.setItems(emptyList())
                defaultErrorHandler(this, it)
            })
    }

    private fun setPaymentListener() {
        paymentUtil.setListener(object: PaymentUtil.PaymentConfirmationListener<Payment> {
            // Nothing to do on success; the next onResume fetches the list again.
            override fun onPaymentConfirmationSuccessful(data: Payment) { }
            override fun onPaymentConfirmationFailed(data: Payment, messageId: Int?) {
                showPaymentAuthenticationError(this@PaymentHistoryActivity, messageId)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // paymentUtil handles the result first, and the superclass sees only results for which it
        // returns false.
        if(!paymentUtil.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Formats dates only, with no time, in the default style and locale.
     */
    internal val dateFormatter: DateFormat = SimpleDateFormat.getDateInstance()

    private fun setupList() {
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    /**
     * Returns "" when there are no items or the first item has no description. With 3 items, the
     * resource receives the first description and 2; with exactly one item, the bare description
     * is returned.
     */
    internal fun formatItemDescription(payment: Payment): String {
        val orderItem = payment.items?.firstOrNull()
        val description = orderItem?.description ?: return ""
        val itemsCount = payment.items?.size ?: 0
        return if (itemsCount != 1) {
            getString(R.string.notification_payment_multiple, description, itemsCount - 1)
        } else {
            description
        }
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager
            .title(R.string.activity_settings_payment_history)
            .elevation(0)
    }
}
