/*
 * Builds a fixed menu of five entries, each a row inflated from the same layout that starts
 * another screen when tapped.
 */
package com.zennovex.zennovex.activities.user

import android.widget.LinearLayout
import android.widget.TextView
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.payment.OffersActivity
import com.zennovex.zennovex.utils.bindView

/**
 * The ways on to the account, billing, vehicles, payment history and offers screens.
 */
class SettingsActivity : BaseActivity() {

    private val list by bindView<LinearLayout>(R.id.settings_list)

    /**
     * Rows appear in the order of these calls, so reordering the calls reorders the menu.
     */
    override fun createView() {
        setContentView(R.layout.activity_settings)
        addItem(R.string.activity_settings_account) { startActivity<ManageAccountActivity>() }
        addItem(R.string.activity_settings_billing) { startActivity<ManageBillingActivity>() }
        addItem(R.string.activity_settings_vehicles) { startActivity<VehicleListActivity>() }
        addItem(R.string.activity_settings_payment_history) { startActivity<PaymentHistoryActivity>() }
        addItem(R.string.activity_settings_offers) { startActivity<OffersActivity>() }
    }

    private fun addItem(text: Int, onClick: () -> Unit) {
        // The item layout's root must be a TextView, or this cast throws.
        val item = layoutInflater.inflate(R.layout.activity_settings_item, list, false) as TextView
        item.setText(text)
        item.setOnClickListener { onClick() }
        list.addView(item)
    }
}
