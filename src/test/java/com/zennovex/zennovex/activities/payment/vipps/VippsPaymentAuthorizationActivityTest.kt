/*
 * Tests the Vipps authorization screen for a customer signed up with a Vipps method. In each case
 * a payment is created and the screen opened, which first starts the store page. The screen is
 * then paused and resumed as if the user came back from the app, and the payment is changed on the
 * backend. The test checks the result code the screen finishes with. The last test checks which
 * URLs VippsLauncher starts with its request code.
 */
package com.zennovex.zennovex.activities.payment.vipps

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleFor
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.SignupPaymentMethod
import com.zennovex.zennovex.newCustomer
import com.zennovex.zennovex.newPayment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VippsPaymentAuthorizationActivityTest {

    /**
     * The store page the screen is expected to start first.
     */
    private val store = "https://play.google.com/store/apps/details?id=no.dnb.vipps"
    private lateinit var app: BaseActivity

    @Before
    fun signUp() {
        app = newCustomer(SignupPaymentMethod(PaymentProvider.Vipps, true, phoneNumber = "+4791000001"))
        // Waits until the backend's latest socket token is this session's token before any test
        // creates a payment.
        idleUntil { backend.socketTokens().lastOrNull() == app.userService.session!!.tokens.jwtToken }
    }

    /** Opens the screen for a new payment, leaves for Vipps, comes back, then [whileWaiting] (the payment's id). */
    private fun authorize(whileWaiting: (Int) -> Unit): Int {
        val payment = app.newPayment()
        val controller = Robolectric.buildActivity(VippsPaymentAuthorizationActivity::class.java,
            Intent().putExtra("authorizingPayment", payment.toString())).setup()
        val screen = controller.get()
        assertEquals(store, shadowOf(screen).nextStartedActivity.dataString)
        // Pause and resume stand for leaving for the app and coming back; idleFor(500) then runs
        // before the backend change.
        controller.pause().resume()
        idleFor(500)
        whileWaiting(payment["id"].asInt)
        idleUntil { screen.isFinishing }
        return shadowOf(screen).resultCode
    }

    @Test
    fun opensTheStorePageThenTheSocketStateFinishes() {
        assertEquals(RESULT_OK, authorize { backend.setPaymentState(it, "Captured", null) })
    }

    @Test
    fun failedPaymentsMapToResultCodes() {
        // A close with PaymentCancelledByUser gives RESULT_CANCELED, and the other two errors map
        // to the negative codes listed.
        for ((error, code) in listOf("PaymentCancelledByUser" to RESULT_CANCELED, "CardExpired" to -20002, "Declined" to -20001))
            assertEquals(error, code, authorize { backend.setPaymentState(it, "Closed", error) })
        // The socket said nothing in 20 s: the payment is fetched.
        assertEquals(-20002, authorize {
            backend.setPaymentState(it, "Authorizing", "CardExpired")
            // Advancing the main looper 21 seconds passes that wait. The fetched payment is still
            // Authorizing but carries CardExpired, and it is expected to give -20002.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        })
        assertEquals(-20003, authorize {
            backend.revokeTokens()
            // With the tokens revoked, the fetch after the wait is expected to end with -20003.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        })
    }

    @Test
    fun onlyVippsSchemesOpenTheApp() {
        val launcher = VippsLauncher(app.configuration)
        // The package is installed so openVipps can start the app. Earlier starts are cleared so
        // each loop pops this launch.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "no.dnb.vipps" })
        shadowOf(app).clearNextStartedActivities()
        for (url in listOf("vipps://pay?id=1", "vippsMT://pay?id=1", "VIPPS://pay?id=1", "https://example.com/pay", "no scheme")) {
            launcher.openVipps(app, url)
            val started = shadowOf(app).nextStartedActivityForResult
            // Only URLs starting with lower-case vipps, including vippsMT, get the request code.
            // VIPPS, https and the plain text are expected with -1, and every URL is passed as the
            // intent data.
            assertEquals(url, if (url.startsWith("vipps")) VippsLauncher.VIPPS_REQUEST_CODE else -1, started.requestCode)
            assertEquals(url, started.intent.dataString)
        }
    }
}
