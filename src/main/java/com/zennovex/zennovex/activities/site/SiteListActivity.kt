/*
 * Builds the home screen with data binding: createView sets the layout, binds the loyalty view
 * model, wires the loyalty and notification entry points and adds SiteListFragment once. Each
 * resume refreshes the loyalty state and reloads notifications. The notifications are turned into
 * view models, and their count and first message are shown in a banner that hides when the list is
 * empty. Selecting a site opens SiteDetailsActivity with the site as an object extra, and the
 * settings item opens SettingsActivity.
 */
package com.zennovex.zennovex.activities.site

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.databinding.DataBindingUtil
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.payment.OffersActivity
import com.zennovex.zennovex.activities.user.NotificationsActivity
import com.zennovex.zennovex.activities.user.SettingsActivity
import com.zennovex.zennovex.databinding.ActivitySiteListBinding
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.site.SiteListFragment
import com.zennovex.zennovex.models.Site
import com.zennovex.zennovex.notifications.NotificationService
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.view_models.discount.LoyaltyWashHelper
import com.zennovex.zennovex.view_models.discount.ScreenContext
import com.zennovex.zennovex.view_models.notifications.NotificationViewModel
import javax.inject.Inject

/**
 * Home screen: the loyalty widget, the pending-notifications banner and the list of sites.
 */
class SiteListActivity : BaseActivity(), SiteListFragment.SiteListListener {

    @Inject protected lateinit var loyaltyWashHelper: LoyaltyWashHelper
    @Inject protected lateinit var notificationService: NotificationService

    /**
     * Lazy, so the first access in createView is what sets the content view; later accesses reuse
     * the same binding.
     */
    private val binding: ActivitySiteListBinding by lazy { DataBindingUtil.setContentView<ActivitySiteListBinding>(this, R.layout.activity_site_list) }

    override fun createView() {
        binding.loyaltyVm = loyaltyWashHelper.loyaltyWashViewModel
        binding.loyaltyWashContainer.setOnClickListener { startActivity<OffersActivity>() }
        binding.notificationBanner.setOnClickListener { startActivity<NotificationsActivity>() }
        // All three start hidden; the notification banner is shown again only by
        // showNotifications.
        binding.notificationBannerLayout.visibility = View.GONE
        binding.bookingBanner.visibility = View.GONE
        binding.scanQrContainer.visibility = View.GONE
        // Checked by container id, so after recreation the restored fragment is kept and a second
        // one is not added.
        if (supportFragmentManager.findFragmentById(R.id.site_list_fragment) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.site_list_fragment, SiteListFragment.newInstance(true, R.drawable.activity_site_list_background))
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        loyaltyWashHelper.updateLoyaltyWash(this, ScreenContext.SiteList)
        notificationService.listNotifications()
            .map { list -> list.mapNotNull { NotificationViewModel.create(this, it) } }
            .lifeCycleResumePause(this)
            .subscribe({ showNotifications(it) }, { defaultErrorHandler(this, it) })
    }

    private fun showNotifications(notifications: List<NotificationViewModel>) {
        // An empty list hides the banner, and its count and message are still written; firstOrNull
        // gives a null message then.
        binding.notificationBannerLayout.visibility = if (notifications.isEmpty()) View.GONE else View.VISIBLE
        binding.notificationCountIndicator.text = notifications.size.toString()
        binding.notificationContent.text = notifications.firstOrNull()?.message
    }

    override fun onSiteSelected(site: Site) {
        startActivity(SiteDetailsActivity::class) { putObjectExtra("site", site) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Added in code with id MENU_SETTINGS; onOptionsItemSelected handles it and passes other
        // items to the base class.
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.activity_site_list_settings)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_SETTINGS) {
            startActivity<SettingsActivity>()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val MENU_SETTINGS = 1
    }
}
