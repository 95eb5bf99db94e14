package com.zennovex.zennovex.activities

import android.content.Intent
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.await
import com.zennovex.zennovex.backend
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntryActivityTest {

    @Before
    fun startBackend() {
        backend
    }

    private fun launch() = Robolectric.buildActivity(EntryActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    @Test
    fun routesToLoginWithoutSessionAndToSiteListWithOne() {
        val first = launch()
        assertStarted(LoginActivity::class.java, first)

        val users = first.userService
        val token = users.requestLoginCode("petr@example.com").await()
        users.login("petr@example.com", backend.loginCode("petr@example.com"), token.token).await()
        assertNotNull(users.session)

        assertStarted(SiteListActivity::class.java, launch())
    }
}
