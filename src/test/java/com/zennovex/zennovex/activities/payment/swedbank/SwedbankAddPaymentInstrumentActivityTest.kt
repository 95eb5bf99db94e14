package com.zennovex.zennovex.activities.payment.swedbank

import android.app.Activity.RESULT_OK
import android.view.View
import com.swedbankpay.mobilesdk.PaymentViewModel.State
import com.swedbankpay.mobilesdk.PaymentViewModel.TerminalFailure
import com.swedbankpay.mobilesdk.paymentViewModel
import com.zennovex.zennovex.R
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.latestDialogText
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.newCustomer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SwedbankAddPaymentInstrumentActivityTest {

    /** A new customer of [type] opens the screen; CarPay's visibility; the card chosen, its verification order shown. */
    private fun chooseCard(type: CustomerType, carPay: Int): SwedbankAddPaymentInstrumentActivity {
        newCustomer(type = type)
        val screen = Robolectric.buildActivity(SwedbankAddPaymentInstrumentActivity::class.java).setup().get()
        assertEquals(carPay, screen.findViewById<View>(R.id.carpay).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.skip_button).visibility)
        screen.findViewById<View>(R.id.card).performClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("SwedbankVerificationFragment")?.childFragmentManager?.findFragmentByTag("PaymentFragment") != null }
        return screen
    }

    @Test
    fun verifiedCardBecomesTheCustomersPaymentMethod() {
        val screen = chooseCard(CustomerType.PrivatePerson, View.VISIBLE)
        screen.paymentViewModel.setState(State.COMPLETE)
        idleUntil { screen.isFinishing }

        assertEquals(RESULT_OK, shadowOf(screen).resultCode)
        val method = backend.get("customers", screen.userService.session!!.user.customerId!!)["payment"].asJsonObject["paymentMethod"].asJsonObject
        assertEquals("Swedbank CreditCard true", "${method["provider"].asString} ${method["instrumentType"].asString} ${method["verified"].asBoolean}")
    }

    @Test
    fun companiesGetNoCarPayAndAFailedVerificationStays() {
        val screen = chooseCard(CustomerType.Company, View.GONE)
        screen.paymentViewModel.setState(State.FAILURE, terminalFailure = TerminalFailure("Card declined"))
        idleUntil { ShadowDialog.getLatestDialog() != null }

        assertEquals(screen.getString(R.string.error_generic), latestDialogText())
        assertFalse(screen.isFinishing)
    }
}
