/*
 * Tests the payment confirmation screen by starting it with a payment serialised as JSON under
 * authenticatingPayment, waiting for it to finish and reading its result code, then checking the
 * payment's state in the backend. Each payment belongs to a fresh customer, and only the card
 * ending differs between the cases.
 */
package com.zennovex.zennovex.activities.user

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import com.google.gson.JsonObject
import com.zennovex.zennovex.R
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.card
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.newCustomer
import com.zennovex.zennovex.newPayment
import com.zennovex.zennovex.stateOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BraintreePaymentConfirmationActivityTest {

    /**
     * Returns the result code the screen set before finishing. The tests compare it with
     * RESULT_OK, RESULT_CANCELED or the two negative codes.
     */
    private fun confirm(payment: JsonObject): Int {
        val screen = Robolectric.buildActivity(BraintreePaymentConfirmationActivity::class.java,
            Intent().putExtra("authenticatingPayment", payment.toString())).setup().get()
        idleUntil { screen.isFinishing }
        return shadowOf(screen).resultCode
    }

    @Test
    fun verifiesThenAttemptsAuthenticatedAndTheFirstPaymentIsCaptured() {
        val payment = newCustomer(card("3220")).newPayment()
        assertEquals("Authenticating", stateOf(payment))

        assertEquals(RESULT_OK, confirm(payment))
        assertEquals("Captured", stateOf(payment))
    }

    @Test
    fun liabilityNotShiftedFailsCancelRevertsAndAStartFailureIsAGenericError() {
        val notShifted = newCustomer(card("0003")).newPayment()
        // When liability is not shifted, the screen returns -20001 and the payment stays
        // Authenticating. A cancelled one returns RESULT_CANCELED and is Closed.
        assertEquals(-20001, confirm(notShifted))
        assertEquals("Authenticating", stateOf(notShifted))

        val cancelled = newCustomer(card("0002")).newPayment()
        assertEquals(RESULT_CANCELED, confirm(cancelled))
        assertEquals("Closed", stateOf(cancelled))

        val done = newCustomer(card("3220")).newPayment()
        // The payment is already Captured before the screen starts. That start failure returns
        // -20000 and shows the generic error toast.
        backend.setPaymentState(done["id"].asInt, "Captured", null)
        assertEquals(-20000, confirm(done))
        assertEquals(ShadowToast.getTextOfLatestToast(), org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.error_generic))
    }
}
