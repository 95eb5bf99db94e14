/*
 * Signs in through EntryActivity against the test backend, then expires or revokes the backend's
 * tokens and watches the UserService session and the socket. The waits compare the backend's last
 * socket token with the session's current JWT. A refused refresh must fail the request and clear
 * the session.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.await
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleFor
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class SessionUpkeepTest {

    private fun signedIn(): UserService {
        backend
        val activity = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        signIn(activity, "petr@example.com")
        return activity.userService
    }

    private fun token(users: UserService) = users.session!!.tokens.jwtToken

    @Test
    fun expiredTokenIsRefreshedOnceAndTheRequestRetriedAndTheSocketFollows() {
        val users = signedIn()
        val first = token(users)
        idleUntil { backend.socketTokens().lastOrNull() == first }

        backend.expireTokens()
        // The call meets the expired token yet must return the user, so the refresh and the retry
        // happen inside it.
        assertEquals("petr@example.com", users.self().await().username)

        val refreshed = token(users)
        assertNotEquals(first, refreshed)
        idleUntil { backend.socketTokens().lastOrNull() == refreshed }
    }

    @Test
    fun socketWhoseConnectFailedIsBuiltAgain() {
        backend
        val activity = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        val url = System.getProperty("zennovex.backend.url")
        try {
            // The socket's first connect finds nothing listening (the REST client already has its address).
            System.setProperty("zennovex.backend.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
            signIn(activity, "petr@example.com")
            // Lets the failed connect happen while the property still names the dead port.
            idleFor(1500)
        } finally {
            System.setProperty("zennovex.backend.url", url)
        }
        idleUntil { backend.socketTokens().lastOrNull() == token(activity.userService) }
    }

    @Test
    fun refusedRefreshEndsTheSession() {
        val users = signedIn()
        backend.revokeTokens()

        assertTrue(runCatching { users.self().await() }.isFailure)
        assertNull(users.session)
    }
}
