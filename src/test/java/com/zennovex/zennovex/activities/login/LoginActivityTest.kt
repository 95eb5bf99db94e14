package com.zennovex.zennovex.activities.login

import android.view.View
import android.widget.EditText
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun requestsCodeThenLogsInAndOpensSiteList() {
        backend
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val code = activity.findViewById<View>(R.id.code_container)

        activity.findViewById<EditText>(R.id.username).setText("petr@example.com")
        activity.findViewById<View>(R.id.request_code_button).performClick()
        idleUntil { code.visibility == View.VISIBLE }

        activity.findViewById<EditText>(R.id.code).setText(backend.loginCode("petr@example.com"))
        activity.findViewById<View>(R.id.login_button).performClick()
        idleUntil { activity.userService.session != null }

        assertEquals("petr@example.com", activity.userService.session!!.user.username)
        assertStarted(SiteListActivity::class.java, activity)
    }
}
