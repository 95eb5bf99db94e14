/*
 * Opens screens under Robolectric and checks their action bar styling: a white title span on
 * settings, a transparent bar with content padded by the bar height on sign-up, the equipment
 * background colour with a plain title on service, and plain styling on login. Three helpers read
 * the title colour, bar colour and top padding.
 */
package com.zennovex.zennovex.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import androidx.appcompat.widget.ActionBarContainer
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.activities.login.SignupFlowActivity
import com.zennovex.zennovex.activities.site.ServiceActivity
import com.zennovex.zennovex.activities.user.SettingsActivity
import com.zennovex.zennovex.backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenLookTest {

    private fun open(screen: Class<out BaseActivity>) = Robolectric.buildActivity(screen).setup().get()

    /**
     * Null when the title is not a Spanned; otherwise exactly one ForegroundColorSpan is expected,
     * and single throws on zero or several.
     */
    private fun titleColor(a: BaseActivity) = (a.supportActionBar!!.title as? Spanned)
        ?.let { it.getSpans(0, it.length, ForegroundColorSpan::class.java).single().foregroundColor }

    /**
     * Reads ActionBarContainer's private mBackground field by reflection and expects a
     * ColorDrawable; any other drawable fails the cast.
     */
    private fun barColor(a: BaseActivity) = ActionBarContainer::class.java.getDeclaredField("mBackground")
        .apply { isAccessible = true }.get(a.findViewById(androidx.appcompat.R.id.action_bar_container)).let { (it as ColorDrawable).color }

    private fun topPadding(a: BaseActivity) = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).paddingTop

    @Test
    fun listedScreensGetTheirHooksAndOthersNone() {
        backend
        assertEquals(Color.WHITE, titleColor(open(SettingsActivity::class.java)))

        val signup = open(SignupFlowActivity::class.java)
        assertEquals(Color.TRANSPARENT, barColor(signup))
        // takeIf turns a zero padding into null, so a zero padding can never count as a match.
        assertEquals(signup.actionBarHeight(), topPadding(signup).takeIf { it > 0 })

        val service = open(ServiceActivity::class.java)
        assertEquals(service.getColor(R.color.colorEquipmentBackground), barColor(service))
        assertNull(titleColor(service))

        val login = open(LoginActivity::class.java)
        assertNull(titleColor(login))
        assertNotEquals(Color.TRANSPARENT, barColor(login))
        assertEquals(0, topPadding(login))
    }
}
