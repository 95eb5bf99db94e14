/*
 * Checks EntryActivity's routing: to LoginActivity without a session and to SiteListActivity with
 * one, when an activation link is handed on, what a relaunch over a running task does, and that a
 * screen needing a session sends to login. All tests share the lazily started backend.
 */
package com.zennovex.zennovex.activities

import android.content.Intent
import android.net.Uri
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.activities.user.SettingsActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EntryActivityTest {

    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    private val activation = "https://example.com/app/activate"

    /**
     * Touching backend starts it before any activity in a test is built.
     */
    @Before
    fun startBackend() {
        backend
    }

    private fun launch(intent: Intent = launcher) = Robolectric.buildActivity(EntryActivity::class.java, intent).setup().get()

    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun routesToLoginWithoutSessionAndToSiteListWithOne() {
        val first = launch()
        assertStarted(LoginActivity::class.java, first)

        // Signing in through the first activity stores a session that the next launch reads.
        signIn(first, "petr@example.com")
        assertNotNull(first.userService.session)

        assertStarted(SiteListActivity::class.java, launch())
    }

    @Test
    fun activationLinkOpensLoginWithTheLinkOnlyWithoutSession() {
        val first = launch(link(activation))
        val next = shadowOf(first).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Only the activation link is handed on as the deeplink extra; another link on the same
        // host gets none.
        assertEquals(activation, next.getStringExtra("deeplink"))
        assertNull(shadowOf(launch(link("https://example.com/app/other"))).nextStartedActivity.getStringExtra("deeplink"))

        signIn(first, "petr@example.com")
        assertStarted(SiteListActivity::class.java, launch(link(activation)))
    }

    @Test
    fun relaunchOverRunningTaskFinishesAndEveryDestroyClearsFirstLaunch() {
        // Run once not as task root, where EntryActivity must finish without starting anything,
        // and once as task root, where it must not.
        for (taskRoot in listOf(false, true)) {
            val entry = Robolectric.buildActivity(EntryActivity::class.java, launcher)
                .also { shadowOf(it.get()).setIsTaskRoot(taskRoot) }.setup()
            assertEquals(!taskRoot, entry.get().isFinishing && shadowOf(entry.get()).nextStartedActivity == null)
            entry.get().preferences.setFirstLaunch(true)
            // Destroying the activity must clear the first-launch flag that was just set.
            assertFalse(entry.destroy().get().preferences.isFirstLaunch)
        }
    }

    @Test
    fun screenRequiringSessionSendsToLoginWithoutOne() {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertStarted(LoginActivity::class.java, screen)
        assertTrue(screen.isFinishing)
    }
}
