/*
 * Exercises the site list home screen and the site details screen it opens, under Robolectric.
 * Each test signs in, waits until the list shows three rows, and then clicks the banner, the
 * loyalty card, the options menu and the rows, checking which screen each click starts. A details
 * screen is built from the intent that a row click left behind, so the click always has to come
 * before nextStartedActivity is read. Location is exercised by granting the permission, feeding a
 * fix through the shadow LocationManager and reporting the permission result to the screen.
 */
package com.zennovex.zennovex.activities.site

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.payment.OffersActivity
import com.zennovex.zennovex.activities.user.NotificationsActivity
import com.zennovex.zennovex.activities.user.SettingsActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.signedIn
import com.zennovex.zennovex.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SiteListActivityTest {

    /**
     * JUnit builds a new instance for each test, so this holds the zone that was in force before
     * the current test. restoreZone puts it back, which keeps the New York zone from leaking into
     * later tests.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Signs [username] in on the site list and waits for exactly three rows. Tests click rows 0
     * and 1 by position and expect Praha Centrum first, so they rely on this count and order.
     */
    private fun home(username: String) = signedIn(username, SiteListActivity::class.java).also { a ->
        idleUntil { a.findViewById<ViewGroup>(R.id.site_list).childCount == 3 }
    }

    @Test
    fun showsSitesLoyaltyAndThePendingPaymentBannerAndLeadsOn() {
        val a = home("+420602000002")
        // The banner appears only once loading is done, so the test waits for it before reading
        // its count of 1 and its text, Fleet.
        idleUntil { a.findViewById<View>(R.id.notification_banner_layout).visibility == View.VISIBLE }
        assertEquals("1", a.text(R.id.notification_count_indicator))
        assertEquals("Fleet", a.text(R.id.notification_content))
        // A progress max of 10 marks that the loyalty data has arrived, and only then is the
        // loyalty container checked.
        idleUntil { a.findViewById<ProgressBar>(R.id.progress).max == 10 }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loyalty_wash_container).visibility)
        assertEquals(a.getString(R.string.loyalty_wash_header), a.text(R.id.header))

        // Each click is checked with assertStarted immediately, before the next click, so every
        // check pairs one click with the screen it opened.
        a.findViewById<View>(R.id.notification_banner).performClick()
        assertStarted(NotificationsActivity::class.java, a)
        a.findViewById<View>(R.id.loyalty_wash_container).performClick()
        assertStarted(OffersActivity::class.java, a)
        // Selecting the options item with id 1 is expected to open Settings.
        a.onOptionsItemSelected(RoboMenuItem(1))
        assertStarted(SettingsActivity::class.java, a)
        a.findViewById<ViewGroup>(R.id.site_list).getChildAt(0).performClick()
        assertStarted(SiteDetailsActivity::class.java, a)
    }

    @Test
    fun siteDetailsShowContactHoursDistanceAfterThePermissionAndTheMapPage() {
        // The device is elsewhere than the sites (Europe/Prague): their hours show as the sites keep them.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val a = home("petr@example.com")
        // With the 24-hour setting, hours render as 7–21, and the asserted strings depend on that
        // format.
        Settings.System.putString(a.contentResolver, Settings.System.TIME_12_24, "24")
        // Clicks a row and then builds the details screen from the intent that click started.
        // Reversing the two steps would read no intent, or an older one.
        fun details(row: Int): SiteDetailsActivity {
            a.findViewById<ViewGroup>(R.id.site_list).getChildAt(row).performClick()
            return Robolectric.buildActivity(SiteDetailsActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        }
        // Joins each open-hours row's days and hours with a space, so Mon-Fri and 7–21 become
        // "Mon-Fri 7–21".
        fun hours(d: SiteDetailsActivity) = d.findViewById<ViewGroup>(R.id.open_hours).run {
            (0 until childCount).map { getChildAt(it).run { "${findViewById<android.widget.TextView>(R.id.days).text} " +
                findViewById<android.widget.TextView>(R.id.hours).text } }
        }

        val d = details(0)
        assertEquals("Praha Centrum", d.title)
        assertEquals("Jana Nováková", d.text(R.id.contact_name))
        assertEquals(listOf("Mon-Fri 7–21", "Sat-Sun 8–20"), hours(d))
        // For this site the pager holds three pages and the dimensions section stays hidden.
        assertEquals(3, d.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        assertEquals(View.GONE, d.findViewById<View>(R.id.dimensions_title).visibility)

        // Opening details requests only the fine location permission. Until a fix is processed the
        // distance text is empty.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(d).lastRequestedPermission.requestedPermissions.single())
        assertEquals("", d.text(R.id.distance))
        shadowOf(d.application).grantPermissions(ACCESS_FINE_LOCATION)
        // The fix is simulated before onRequestPermissionsResult is called, and the grant itself
        // happens before the result is reported.
        shadowOf(d.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0803; longitude = 14.4334; time = System.currentTimeMillis()
        })
        d.onRequestPermissionsResult(542, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        // The distance is expected as a three-digit metre value starting with 7, for example "742
        // m".
        idleUntil { d.text(R.id.distance).matches(Regex("7\\d\\d m")) }

        // The second site is open all day, every day, so its hours collapse to a single Mon-Sun
        // row that uses the all-day string.
        assertEquals(listOf("Mon-Sun ${a.getString(R.string.fragment_site_header_all_day)}"), hours(details(1)))
    }

    @Test
    fun closingTheDetailsBeforeTheFirstFixLeavesNoLocationUpdatesRunning() {
        val a = home("petr@example.com")
        a.findViewById<ViewGroup>(R.id.site_list).getChildAt(0).performClick()
        // setup takes the details screen through create, start and resume. After the grant it is
        // destroyed before any fix arrives.
        val details = Robolectric.buildActivity(SiteDetailsActivity::class.java, shadowOf(a).nextStartedActivity).setup()
        shadowOf(a.application).grantPermissions(ACCESS_FINE_LOCATION)
        details.get().onRequestPermissionsResult(542, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        details.pause().stop().destroy()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // After destroy, the main looper is drained and the shadow LocationManager must hold no
        // listeners. Any updates started by the grant are therefore expected to be removed when
        // the screen goes away.
        assertEquals(0, shadowOf(a.getSystemService(LocationManager::class.java)).locationUpdateListeners.size)
    }
}
