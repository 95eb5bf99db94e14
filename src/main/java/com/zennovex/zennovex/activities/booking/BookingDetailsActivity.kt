/*
 * Shows one booking passed in the required "booking" extra. createView fills the date, time and
 * product from it, and onResume loads the site's name by id. The start string is parsed and
 * formatted in the JVM's default time zone, and the site row is hidden when the booking has no
 * site.
 */
package com.zennovex.zennovex.activities.booking

import android.widget.TextView
import androidx.core.view.isVisible
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Booking
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.services.SiteService
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.DateTimeConverter
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler
import java.util.TimeZone
import javax.inject.Inject

/**
 * A booking: its date and time (as its notification shows them), its product and its site.
 */
class BookingDetailsActivity : BaseActivity() {

    /**
     * Used in onResume to load the booking's site.
     */
    @Inject protected lateinit var siteService: SiteService

    /**
     * Marked required, since createView reads it as soon as the screen is built.
     */
    @IntentExtra(value = "booking", required = true)
    private lateinit var booking: Booking

    private val date by bindView<TextView>(R.id.date)
    private val time by bindView<TextView>(R.id.time)
    private val product by bindView<TextView>(R.id.product)
    private val site by bindView<TextView>(R.id.site)

    override fun createView() {
        setContentView(R.layout.activity_booking_details)
        with(DateTimeConverter()) {
            // The start is parsed once and feeds both the date and the time text.
            val start = booking.start.fromZeroDateTimeStringToDate()
            date.text = start.fromDateToShortDateString(TimeZone.getDefault())
            time.text = start.fromDateToTime(TimeZone.getDefault())
        }
        product.text = booking.bookingProduct.product.name
        // Hidden when there is no site id; the name itself arrives from onResume.
        site.isVisible = booking.siteId != null
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager.title(R.string.activity_booking_details_title)
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each resume and ended at pause; load errors go to defaultErrorHandler.
        booking.siteId?.let { siteId ->
            siteService.get(siteId)
                .lifeCycleResumePause(this)
                .subscribe({ site.text = it.name }, { defaultErrorHandler(this, it) })
        }
    }
}
