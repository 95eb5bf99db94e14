/*
 * Optionally signs in through LoginActivity, then builds each screen with the current intent and
 * waits until no network request is in progress. It prints the screen, and takes the intent that
 * screen started as the next one, for at most 8 screens.
 */
package com.zennovex.zennovex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.activities.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): the Application and the launcher intent on EntryActivity under Robolectric, against the
 * backend stand-in, following each screen the app opens by itself and printing its class and visible texts.
 * -Dapp.session=admin|customer|none picks the stored session, -Dapp.deeplink=URL a launch link.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        backend
        // Any other session value, including the default none, maps to null, so no one is signed
        // in.
        val user = mapOf("admin" to "+420602000002", "customer" to "petr@example.com")[System.getProperty("app.session", "none")]
        if (user != null) signIn(Robolectric.buildActivity(LoginActivity::class.java).create().get(), user)

        val link = System.getProperty("app.deeplink")
        var intent = if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                     else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        var screen: Class<out Activity> = EntryActivity::class.java
        // Capped at 8 screens, so screens that keep starting each other still end.
        repeat(8) {
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            // Activities that are not a BaseActivity give null here, which is not true, so they
            // pass at once.
            idleUntil { (activity as? BaseActivity)?.userService?.isNetworkBusy()?.toBlocking()?.first() != true }
            println("== ${screen.name}")
            texts(activity.window.decorView).forEach { println("   $it") }
            // When nothing more was started, this return leaves start itself, not just the repeat
            // block.
            intent = shadowOf(activity).nextStartedActivity ?: return
            @Suppress("UNCHECKED_CAST")
            screen = Class.forName(intent.component!!.className) as Class<out Activity>
        }
    }

    /**
     * Collects non-blank TextView texts depth first in child order; a hidden view drops its whole
     * subtree.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
