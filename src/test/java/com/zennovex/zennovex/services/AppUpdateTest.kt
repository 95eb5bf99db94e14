/*
 * Checks the app-update gate against the minimum app version set on the test backend. overlay
 * looks through an activity's window for a shown Button carrying the update button's text. The
 * tests expect that overlay on LoginActivity but not on EntryActivity, and map version strings to
 * appUpdateAvailable.
 */
package com.zennovex.zennovex.services

import android.view.View
import android.widget.Button
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.utils.ObservableLifeCycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    @After
    fun noUpdate() = backend.setMinimumAppVersion("")

    private fun overlay(a: BaseActivity) = ArrayList<View>()
        .also { a.window.decorView.findViewsWithText(it, a.getString(R.string.app_update_button), View.FIND_VIEWS_WITH_TEXT) }
        .firstOrNull { it.isShown && it is Button }

    @Test
    fun requiredUpdateShowsTheOverlayWhereAllowed() {
        backend.setMinimumAppVersion("1.7.0 (170)")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil { overlay(login) != null }
        overlay(login)!!.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=${login.packageName}", shadowOf(login).nextStartedActivity.dataString)

        assertEquals(null, overlay(Robolectric.buildActivity(EntryActivity::class.java).setup().get()))
    }

    @Test
    fun isUpdateRequiredRules() {
        val updates = Robolectric.buildActivity(LoginActivity::class.java).setup().destroy().get().appUpdateService
        assertFalse(updates.appUpdateAvailable.toBlocking().first())
        // As these cases expect, the number in parentheses decides when it differs: "2.0 (160)" is
        // not required, but "1.6.8 (168)" is. The version name decides when that number matches:
        // "1.6.9 (167)" is required, "1.6.8 (167)" is not. An empty string or a non-numeric number
        // requires nothing.
        listOf("1.6.9 (167)" to true, "2.0 (160)" to false, "168" to true, "" to false, "1.7" to true,
            "1.6.8 (167)" to false, "1.6.8 (168)" to true, "1.6.9 (x)" to false).forEach { (version, required) ->
            backend.setMinimumAppVersion(version)
            updates.checkForAppUpdates(ObservableLifeCycle(Observable.never()))
            // If idleUntil never sees the expected value, runCatching turns its failure into an
            // assertion labelled with the version string.
            assertTrue(version, runCatching { idleUntil { updates.appUpdateAvailable.toBlocking().first() == required } }.isSuccess)
        }
    }
}
