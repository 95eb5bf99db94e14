/*
 * Drives the login screen under Robolectric against the test backend. The first test requests a
 * code, types in the code the backend hands out for that address, and expects a session for that
 * user and a start of the site list. The second test checks two things: a deeplink extra or the
 * sign-up button starts the sign-up flow, and the username typed before leaving shows again on a
 * later login screen.
 */
package com.zennovex.zennovex.activities.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * Builds a new activity instance with an optional intent and runs it through setup, so its
     * views exist before a test touches them.
     */
    private fun open(intent: Intent? = null) = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()

    @Test
    fun requestsCodeThenLogsInAndOpensSiteList() {
        // Evaluated only for its side effect, before any screen is built.
        backend
        val activity = open().get()
        val code = activity.findViewById<View>(R.id.code_container)

        activity.findViewById<EditText>(R.id.username).setText("petr@example.com")
        activity.findViewById<View>(R.id.request_code_button).performClick()
        // The code field shows only after the request has been handled, so the test waits on its
        // visibility rather than on a fixed delay.
        idleUntil { code.visibility == View.VISIBLE }

        activity.findViewById<EditText>(R.id.code).setText(backend.loginCode("petr@example.com"))
        activity.findViewById<View>(R.id.login_button).performClick()
        idleUntil { activity.userService.session != null }

        assertEquals("petr@example.com", activity.userService.session!!.user.username)
        assertStarted(SiteListActivity::class.java, activity)
    }

    @Test
    fun deeplinkOrSignupButtonOpensSignupAndTheUsernameCarriesOver() {
        backend
        // A deeplink extra alone is enough for the screen to start the sign-up flow at once.
        assertStarted(SignupFlowActivity::class.java, open(Intent().putExtra("deeplink", "https://example.com/activate")).get())

        val login = open()
        // Without the extra, nothing is started on open.
        assertNull(shadowOf(login.get()).nextStartedActivity)
        login.get().findViewById<EditText>(R.id.username).setText("jan@example.com")
        login.get().findViewById<View>(R.id.signup_button).performClick()
        assertStarted(SignupFlowActivity::class.java, login.pause().stop().get())

        // The previous screen was paused and stopped after the click, and a new login screen is
        // expected to show the username typed there.
        assertEquals("jan@example.com", open().get().findViewById<EditText>(R.id.username).text.toString())
    }
}
