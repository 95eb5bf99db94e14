package com.zennovex.zennovex

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.views.NamedSelectView
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import rx.Observable

/** The backend stand-in, started once per test JVM on 127.0.0.1 at the port the app is pointed at (pom.xml). */
val backend: Backend by lazy { Backend.start(Integer.getInteger("backend.httpPort")) }

/**
 * Runs the main looper, its clock moving on with real time, until [done] holds (network replies arrive on the
 * main thread), at most 10 s.
 */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
    }
}

/** Runs the main looper as [idleUntil] does for [ms] of real time. */
fun idleFor(ms: Long) = System.currentTimeMillis().let { start -> idleUntil { System.currentTimeMillis() - start > ms } }

/** Subscribes and waits for the first item, rethrowing an error. */
fun <T> Observable<T>.await(): T {
    var result: Result<T>? = null
    take(1).subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
    idleUntil { result != null }
    return result!!.getOrThrow()
}

/** Signs [username] in through the app's own UserService, with the code the stand-in "sent". */
fun signIn(from: BaseActivity, username: String) {
    val token = from.userService.requestLoginCode(username).await()
    from.userService.login(username, backend.loginCode(username), token.token).await()
}

fun assertStarted(expected: Class<*>, from: Activity) =
    assertEquals(expected.name, shadowOf(from).nextStartedActivity?.component?.className)

/** Signs [username] in from the launcher screen, then opens [screen] (with the caller's [intent], if given). */
fun <T : Activity> signedIn(username: String, screen: Class<T>, intent: android.content.Intent? = null): T {
    backend
    signIn(Robolectric.buildActivity(EntryActivity::class.java).setup().get(), username)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

private fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Taps the row of the list [listId] that shows [text] (the tappable view around the text), scrolling down to it. */
fun tapRow(host: Activity, listId: Int, text: String) {
    var found: View? = null
    idleUntil {
        val list = host.findViewById<View?>(listId)
        found = list?.withText(text)
        if (found == null && list?.canScrollVertically(1) == true) list.scrollBy(0, list.height / 2)
        found != null
    }
    generateSequence(found) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
}

/**
 * On the product step shown in [host]: taps the site field and [site] in the site list, the product field (and
 * the switch to the other of plans and pay as you go, with [otherOption]) and [product] in the list, then Choose.
 */
fun pickProduct(host: Activity, site: String, product: String, otherOption: Boolean = false) {
    host.findViewById<NamedSelectView>(R.id.select_site).select.performClick()
    tapRow(host, R.id.site_list, site)
    host.findViewById<NamedSelectView>(R.id.select_product).select.performClick()
    if (otherOption) {
        idleUntil { (host.findViewById<ViewGroup?>(R.id.list)?.childCount ?: 0) > 0 }
        host.findViewById<View>(R.id.option_selector_layout).performClick()
    }
    tapRow(host, R.id.list, product)
    val choose = host.findViewById<View>(R.id.confirm_button)
    assertTrue("$product chosen", choose.isEnabled)
    choose.performClick()
}
