/*
 * Shows a site header as a three-page pager: a cover page with address, distance, operator logo
 * and photo, an info page with contact details, open hours and equipment dimensions, and a map
 * page. The info page, map and pager are set up once when the view is created. The cover page and
 * the map's my-location layer are started on each resume, and their subscriptions end at pause
 * through lifeCycleResumePause. The pager adapter does not inflate anything; it hands back page
 * views that already sit in the fragment layout. site must be assigned before the view is created,
 * because every setup step reads it.
 */
package com.zennovex.zennovex.fragments.site

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.picasso.Picasso
import com.zennovex.zennovex.R
import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.asObservable
import com.zennovex.zennovex.dialogs.question
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.context.sendEmail
import com.zennovex.zennovex.extensions.googlemap.setLocationSourceObservable
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.extensions.viewPager.observePage
import com.zennovex.zennovex.fragments.BaseFragment
import com.zennovex.zennovex.models.Equipment
import com.zennovex.zennovex.models.Site
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.LocationService
import com.zennovex.zennovex.utils.DateTimeConverter
import com.zennovex.zennovex.utils.PhoneCallHelper
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.views.PageIndicator
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class SiteHeaderFragment : BaseFragment() {

    @Inject
    protected lateinit var config: Configuration

    @Inject
    protected lateinit var picasso: Picasso

    @Inject
    protected lateinit var locationService: LocationService

    /**
     * Read by every setup method; if it has not been assigned, the first read throws
     * UninitializedPropertyAccessException.
     */
    @Persistent
    lateinit var site: Site

    /**
     * When null, the cover photo has no queue camera fallback and the dimensions section stays
     * hidden.
     */
    @Persistent
    var equipment: Equipment? = null

    private val pager: ViewPager by bindView(R.id.pager)
    private val openHours: ViewGroup by bindView(R.id.open_hours)
    private val dimensions: ViewGroup by bindView(R.id.dimensions)
    private val dimensionsTitle: View by bindView(R.id.dimensions_title)
    private val background: View by bindView(R.id.background)
    private val headerImage: ImageView by bindView(R.id.header_image)
    private val operatorImage: ImageView by bindView(R.id.operator_image)
    private val pageIndicator: PageIndicator by bindView(R.id.page_indicator)
    private val coverPageCallButton: View by bindView(R.id.cover_page_call_button)

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_site_header, container, false)
    }

    /**
     * setupPager must run before setupPageIndicator, because the indicator reads
     * pager.adapter!!.count, which would throw if no adapter were set yet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupInfoPage()
        setupMapPage()
        setupPager()
        setupPageIndicator()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume because the subscriptions made here end at pause and must be
        // created again.
        setupCoverPage()
        enableMapLocation()
    }

    override fun onPause() {
        super.onPause()
        disableMapLocation()
    }

    private fun setupCoverPage() {
        val context = requireContext()

        address.text = site.address(context)

        coverPageCallButton.setOnClickListener {
            callSite()
        }

        // Each location update rewrites the distance; a null location leaves the text empty
        // instead of showing a stale value.
        locationService.locationOrNull(baseActivity).lifeCycleResumePause(this).subscribe({ location ->
            distance.text = location?.let {
                site.localizedDistanceTo(location, requireContext())
            }.orEmpty()
        }, {
            log("error", it)
        })

        // A null logoUrl falls to false through the elvis, so the icon needs both the config flag
        // and a non-empty URL.
        val displayOperatorIcon = config.showOperatorIcon
                && site.logoUrl?.isNotEmpty() ?: false

        operatorImage.visibility = if (displayOperatorIcon) View.VISIBLE else View.GONE

        if (displayOperatorIcon) {
            picasso.load(site.logoUrl).into(operatorImage);
        }

        // Infix and on Booleans does not short-circuit, so both sides are always evaluated.
        clubTag.visibility = if (config.showClubIcon and site.availablePlanIds.isNotEmpty()) View.VISIBLE else View.GONE

        setupCoverPhoto()
    }

    /**
     * The site's own photo wins; the queue camera image is used only when the site photo is null
     * or blank, and with neither the header image is left unchanged.
     */
    private fun setupCoverPhoto() {
        val siteImageUrl = site.coverPhotoUrl
        val queueImageUrl = equipment?.queueCameraUrl(config)

        when {
            siteImageUrl.isNullOrBlank().not() -> picasso.load(siteImageUrl).into(headerImage)
            queueImageUrl.isNullOrBlank().not() -> {
                picasso.load(queueImageUrl).into(headerImage)
                // Reload the queue camera image once its cache expires, at most every 10 seconds
                val expiry = Math.max(equipment?.queueCameraImageCacheExpirySeconds ?: 10, 10)
                // This runs on the main thread and stops at pause; setupCoverPage starts it again on
                // resume.
                Observable.interval(expiry.toLong(), TimeUnit.SECONDS, AndroidSchedulers.mainThread()).lifeCycleResumePause(this).subscribe {
                    // Invalidating drops Picasso's cached copy so the next load fetches a fresh
                    // frame. Using the current drawable as the placeholder keeps the old frame on
                    // screen until the new one arrives. The period is clamped as in these
                    // examples: a null expiry gives 10, 4 gives 10 and 30 gives 30.
                    picasso.invalidate(queueImageUrl)
                    picasso.load(queueImageUrl).placeholder(headerImage.drawable).into(headerImage)
                }
            }
        }
    }

    private fun setupPager() {
        pager.adapter = PageAdapter()
        // With a limit of 3 and only 3 pages, every page stays attached, which matches the empty
        // destroyItem below.
        pager.offscreenPageLimit = 3
    }

    private fun setupInfoPage() {
        contactName.text = site.contactInfo.name
        contactTitle.text = site.contactInfo.title

        callButton.setOnClickListener {
            callSite()
        }

        emailButton.setOnClickListener {
            emailSite()
        }

        setupOpenHours()
        setupDimensions()
    }

    /**
     * Day names come from shortWeekdays, and hours are formatted in the site's time zone. Each
     * open-hours entry becomes one row with a fixed height; old rows are removed first so that a
     * repeat call does not duplicate them.
     */
    private fun setupOpenHours() {
        DateFormatSymbols.getInstance().shortWeekdays.run {
            val hourFormat = when (DateFormat.is24HourFormat(requireContext())) {
                // H gives "17", while "h a" gives "5 PM" for the same time.
                true -> SimpleDateFormat("H")
                false -> SimpleDateFormat("h a")
            }.apply { timeZone = TimeZone.getTimeZone(site.timeZone) }

            openHours.removeAllViews()

            val converter = DateTimeConverter()
            val itemHeight = resources.getDimensionPixelSize(R.dimen.site_header_hours_item_height);

            site.openHours.forEach {
                val itemView: View = LayoutInflater.from(requireContext()).inflate(R.layout.list_item_open_hours, openHours, false)
                itemView.run {
                    // shortWeekdays is indexed by Calendar day constants, from 1 for Sunday to 7
                    // for Saturday, so calendarDay must hold one of those values.
                    val fromDay = get(it.fromDay.calendarDay)
                    val toDay = get(it.toDay.calendarDay)
                    val fromTime = converter.from24HourTimeStringToCalendar(it.fromHour, TimeZone.getTimeZone(site.timeZone))
                    val fromHour = hourFormat.format(fromTime.time)
                    val toTime = converter.from24HourTimeStringToCalendar(it.toHour, TimeZone.getTimeZone(site.timeZone))
                    val toHour = hourFormat.format(toTime.time)

                    // A one-day range shows a single name, and a span shows both names joined by a
                    // dash, for example "Mon-Fri".
                    findViewById<TextView>(R.id.days).text = if (fromDay == toDay) fromDay else "$fromDay-$toDay"
                    // Only the hour of day is compared; when both ends fall in the same hour, as
                    // when both are 00 for a 24-hour entry, the all-day string is shown instead of
                    // a range.
                    findViewById<TextView>(R.id.hours).text = if (fromTime.get(Calendar.HOUR_OF_DAY) == toTime.get(Calendar.HOUR_OF_DAY)) {
                        getString(R.string.fragment_site_header_all_day)
                    } else {
                        getString(R.string.fragment_site_header_hour_to_hour, fromHour, toHour)
                    }

                    openHours.addView(this, LinearLayout.LayoutParams(MATCH_PARENT, itemHeight))
                }
            }
        }
    }

    /**
     * Hides the title and list together when equipment is null or its details are empty, then adds
     * one row for each width, height or length that is present.
     */
    private fun setupDimensions() {
        val equipmentDetails = equipment?.details

        val hasDimensions = equipmentDetails?.isNotEmpty() ?: false

        dimensionsTitle.visibility = if (hasDimensions) View.VISIBLE else View.GONE
        dimensions.visibility = if (hasDimensions) View.VISIBLE else View.GONE

        val itemHeight = resources.getDimensionPixelSize(R.dimen.site_header_hours_item_height)

        fun addDimension(@StringRes stringRes: Int, dimension: String) {
            val itemView: View = LayoutInflater.from(requireContext()).inflate(R.layout.list_item_equipment_dimension, dimensions, false)
            itemView.run {
                findViewById<TextView>(R.id.title).text = getString(stringRes)
                findViewById<TextView>(R.id.dimension).text = dimension

                dimensions.addView(this, LinearLayout.LayoutParams(MATCH_PARENT, itemHeight))
            }
        }

        dimensions.removeAllViews()

        equipmentDetails?.let {
            // Destructuring is positional through component1 to component3, so the order of the
            // details' components decides which value becomes width, height and length.
            val (width, height, length) = it

            // A blank or null value gets no row; the isNullOrBlank check guarantees the value is
            // not null when it reaches the !! call.
            if (width.isNullOrBlank().not()) {
                addDimension(R.string.common_width, width!!)
            }
            if (height.isNullOrBlank().not()) {
                addDimension(R.string.common_height, height!!)
            }
            if (length.isNullOrBlank().not()) {
                addDimension(R.string.common_length, length!!)
            }
        }

        dimensions.requestLayout()
    }

    private fun setupMapPage() {
        setupMap()
    }

    private var map: GoogleMap? = null

    /**
     * The map arrives asynchronously and is stored in map, which enableMapLocation and
     * disableMapLocation then use. Gestures, the my-location layer, the click handler and the site
     * marker are set only after the first location emission. The marker and camera move wait for
     * the map-loaded callback. Errors are only printed.
     */
    private fun setupMap() {
        mapFragment.getMapAsync { googleMap ->
            map = googleMap
            googleMap.setLocationSourceObservable(locationService.locationOrNull(baseActivity))

            locationService.locationOrNull(baseActivity).take(1)
                    .lifeCycleCreateDestroy(this)
                    .subscribe({
                        googleMap.isMyLocationEnabled = true

                        googleMap.uiSettings.isRotateGesturesEnabled = false
                        googleMap.uiSettings.isScrollGesturesEnabled = false
                        googleMap.uiSettings.isMyLocationButtonEnabled = false

                        googleMap.setOnMapClickListener {
                            showOnGoogleMaps()
                        }

                        googleMap.setOnMapLoadedCallback {

                            val sitePin = MarkerOptions()
                                    .position(site.location)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))

                            googleMap.addMarker(sitePin)

                            zoomToLocation(googleMap, site.location)
                        }
                    }, {
                        it.printStackTrace()
                    })
        }
    }

    private fun zoomToLocation(map: GoogleMap, loc: LatLng) {
        // moveCamera jumps without animation, using the zoom level from config.
        val update = CameraUpdateFactory.newLatLngZoom(loc, config.initialMapZoomLevel)
        map.moveCamera(update)
    }

    private fun setupPageIndicator() {
        // The page count comes from the adapter, which is fixed at 3.
        pageIndicator.setPageCount(pager.adapter!!.count)

        pager.observePage().lifeCycleCreateDestroy(this).subscribe {
            pageIndicator.setSelectedPage(it)
        }
    }

    /**
     * Builds a geo URI with the site as the query label. For example, lat 59.3, lng 18.0 and the
     * name "My Site" give geo:59.3,18.0?q=59.3,18.0(My%20Site). The intent is limited to the
     * Google Maps package, and if it does not resolve, nothing happens.
     */
    private fun showOnGoogleMaps() {
        val lat = site.latitude
        val lng = site.longitude
        val latLng = "$lat,$lng"

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latLng?q=$latLng(${Uri.encode(site.name)})"))
        intent.setPackage("com.google.android.apps.maps")

        if (intent.resolveActivity(baseActivity.packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * On the first resume, getMapAsync may not have delivered the map yet. The safe call then does
     * nothing, and setupMap's own subscription enables the layer later.
     */
    private fun enableMapLocation() {
        locationService.locationOrNull(baseActivity).take(1)
                .lifeCycleResumePause(this)
                .subscribe {
                    map?.isMyLocationEnabled = true
                }
    }

    private fun disableMapLocation() {
        map?.isMyLocationEnabled = false
    }

    private fun callSite() {
        // A site with no phone number makes the call button do nothing.
        val phoneNumber = site.contactInfo.phoneNumber ?: return
        PhoneCallHelper.call(baseActivity, phoneNumber)
    }

    private fun emailSite() {
        // Sends mail only after the user confirms the question dialog with the positive action.
        // The subscription ends at pause, so a dialog answered after pause sends nothing.
        val email = site.contactInfo.email ?: return

        requireContext().run {
            DialogBuilder(this)
                    .question(R.string.fragment_site_header_email_format, email)
                    .asObservable()
                    .filter { it.isPositiveAction }
                    .lifeCycleResumePause(this@SiteHeaderFragment)
                    .subscribe {
                        this@SiteHeaderFragment.sendEmail(email)
                    }
        }
    }

    // The pages are static views already present in the fragment layout
    private inner class PageAdapter : PagerAdapter() {

        /**
         * getCount limits positions to 0 to 2, each mapped to a page already in the layout; view!!
         * requires the fragment view to exist.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemId = when (position) {
                0 -> R.id.page_cover
                1 -> R.id.page_info
                2 -> R.id.page_map
                else -> 0
            }

            return view!!.findViewById<View>(itemId)
        }

        /**
         * Left empty because the pages belong to the fragment layout; removing them would lose
         * them for good.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        }

        override fun getCount(): Int {
            return 3
        }

        /**
         * instantiateItem returns the page view itself, so identity is the correct match.
         */
        override fun isViewFromObject(view: View, item: Any): Boolean = view === item
    }

    /**
     * Touches bound views, so it must be called only while the fragment's view exists.
     */
    fun setIntegrationColors(colors: SiteIntegrationColors) {
        pageIndicator.activeColorRes = colors.pageIndicatorActiveColorResId
        pageIndicator.inactiveColorRes = colors.pageIndicatorInactiveColorResId

        background.setBackgroundColor(
                ContextCompat.getColor(requireContext(), colors.footerColorResId)
        )
    }

    /**
     * Looked up again on each access; the cast throws if R.id.map is missing or is not a
     * SupportMapFragment.
     */
    private val mapFragment: SupportMapFragment
        get() = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

    private val contactTitle: TextView by bindView(R.id.contact_title)
    private val contactName: TextView by bindView(R.id.contact_name)
    private val emailButton: View by bindView(R.id.email_button)
    private val callButton: View by bindView(R.id.call_button)

    private val distance: TextView by bindView(R.id.distance)
    private val address: TextView by bindView(R.id.address)

    private val clubTag: TextView by bindView(R.id.club)
}
