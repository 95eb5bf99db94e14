/*
 * Shows one site: the required site extra sets the title, and on first creation a
 * SiteHeaderFragment holding the site and the optional equipment is added to the basic fragment
 * container.
 */
package com.zennovex.zennovex.activities.site

import android.os.Bundle
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.fragments.site.SiteHeaderFragment
import com.zennovex.zennovex.models.Equipment
import com.zennovex.zennovex.models.Site
import com.zennovex.zennovex.reflection.IntentExtra

/**
 * Details of the chosen site (and optionally its equipment) in SiteHeaderFragment.
 */
class SiteDetailsActivity : BaseActivity() {

    @IntentExtra(value = "site", required = true)
    private lateinit var site: Site

    @IntentExtra(value = "equipment", required = false)
    private var equipment: Equipment? = null

    override fun createView() {
        setContentView(R.layout.activity_basic_fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = site.name
        // Skipped on recreation, so the restored fragment is not duplicated; its site and
        // equipment are not set again here.
        if (savedInstanceState == null) {
            val fragment = SiteHeaderFragment().also {
                it.site = site
                it.equipment = equipment
            }
            supportFragmentManager.beginTransaction().add(R.id.fragment, fragment).commit()
        }
    }
}
