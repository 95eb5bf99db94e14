package com.zennovex.zennovex

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import backend.Backend
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.EntryActivity
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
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
