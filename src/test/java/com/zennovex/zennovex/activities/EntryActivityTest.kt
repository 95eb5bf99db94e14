package com.zennovex.zennovex.activities

import android.content.Intent
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.signIn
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

        signIn(first, "petr@example.com")
        assertNotNull(first.userService.session)

        assertStarted(SiteListActivity::class.java, launch())
    }
}
