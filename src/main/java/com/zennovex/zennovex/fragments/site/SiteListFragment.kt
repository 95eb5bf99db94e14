/*
 * Shows a tappable list of sites from the site service, requested again on every resume and
 * narrowed by a filter the host may supply. The header and background options arrive as arguments
 * read into @IntentExtra fields, while the host sets the listener and the filter in code.
 */
package com.zennovex.zennovex.fragments.site

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.zennovex.zennovex.R
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.BaseFragment
import com.zennovex.zennovex.models.Site
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.services.SiteService
import com.zennovex.zennovex.utils.defaultErrorHandler
import javax.inject.Inject

/**
 * Lists the backend's sites that pass the filter; a tap reports the site to the listener.
 */
class SiteListFragment : BaseFragment() {

    interface SiteListListener {
        fun onSiteSelected(site: Site)
    }

    companion object {
        private const val EXTRA_IN_SHOW_HEADER = "showHeader"
        private const val EXTRA_IN_BACKGROUND = "backgroundRes"

        fun newInstance(showHeader: Boolean, @DrawableRes backgroundRes: Int) = SiteListFragment().apply {
            arguments = Bundle().apply {
                putBoolean(EXTRA_IN_SHOW_HEADER, showHeader)
                putInt(EXTRA_IN_BACKGROUND, backgroundRes)
            }
        }
    }

    @Inject protected lateinit var siteService: SiteService

    @IntentExtra(value = EXTRA_IN_SHOW_HEADER, required = false)
    private var showHeader = false

    @IntentExtra(value = EXTRA_IN_BACKGROUND, required = false)
    private var backgroundRes = 0

    private var listener: SiteListListener? = null
    /**
     * The default accepts every site; it is not saved, so a recreated fragment shows the
     * unfiltered list until the host sets it again.
     */
    private var siteFilter: (Site) -> Boolean = { true }

    fun setListener(listener: SiteListListener?) {
        this.listener = listener
    }

    /**
     * To apply to the first load, call this before resume; a later call takes effect on the next
     * resume.
     */
    fun setSiteFilter(filter: (Site) -> Boolean) {
        siteFilter = filter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host recreated by the system gets the listener back without a setListener call.
        if (listener == null) listener = (parentFragment ?: activity) as? SiteListListener
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.fragment_site_list, container, false).apply {
            // 0 keeps the layout's own background.
            if (backgroundRes != 0) setBackgroundResource(backgroundRes)
            findViewById<View>(R.id.site_list_header).visibility = if (showHeader) View.VISIBLE else View.GONE
        }

    override fun onResume() {
        super.onResume()
        // Requested on each resume and cancelled on pause, so the list is refreshed whenever the
        // screen comes back.
        siteService.list()
            .lifeCycleResumePause(this)
            .subscribe({ showSites(it.filter(siteFilter)) }, { defaultErrorHandler(baseActivity, it) })
    }

    fun onSiteSelected(site: Site) {
        listener?.onSiteSelected(site)
    }

    private fun showSites(sites: List<Site>) {
        // A reply that arrives when there is no view is dropped.
        val list = view?.findViewById<ViewGroup>(R.id.site_list) ?: return
        // Rows are rebuilt from scratch each time, so repeated resumes don't duplicate entries.
        list.removeAllViews()
        sites.forEach { site ->
            layoutInflater.inflate(R.layout.fragment_site_list_item, list, false).apply {
                findViewById<TextView>(R.id.site_name).text = site.name
                findViewById<TextView>(R.id.site_address).text = site.address(context)
                // Each row captures its own site, so a tap reports exactly that entry.
                setOnClickListener { onSiteSelected(site) }
                list.addView(this)
            }
        }
    }
}
