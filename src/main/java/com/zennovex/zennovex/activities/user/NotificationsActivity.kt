/*
 * Each time the screen resumes, it asks the notification service for its notifications and turns
 * each one into a view model. Notifications for which create returns null are dropped. The list is
 * then redrawn with one row per model, and the subscription follows the resume and pause
 * lifecycle.
 */
package com.zennovex.zennovex.activities.user

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.notifications.NotificationService
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.view_models.notifications.NotificationViewModel
import javax.inject.Inject

/**
 * Lists the pending notifications of every source; a tap runs the notification's click target.
 */
class NotificationsActivity : BaseActivity() {

    @Inject protected lateinit var notificationService: NotificationService

    private val list by bindView<ViewGroup>(R.id.notification_list)

    override fun createView() {
        setContentView(R.layout.activity_notifications)
    }

    override fun onResume() {
        super.onResume()
        // Loading here instead of in createView means the list is fetched again each time the
        // screen comes back to the foreground.
        notificationService.listNotifications()
            .map { list -> list.mapNotNull { NotificationViewModel.create(this, it) } }
            .lifeCycleResumePause(this)
            .subscribe({ show(it) }, { defaultErrorHandler(this, it) })
    }

    private fun show(notifications: List<NotificationViewModel>) {
        // Clearing first stops rows from piling up, because show runs again on every resume.
        list.removeAllViews()
        notifications.forEach { vm ->
            layoutInflater.inflate(R.layout.activity_notifications_item, list, false).apply {
                findViewById<TextView>(R.id.title).text = vm.title
                findViewById<TextView>(R.id.message).text = vm.message
                // vm.urgent is read once, when the row is built. GONE means the marker takes no
                // space on a row that is not urgent.
                findViewById<View>(R.id.urgent).visibility = if (vm.urgent.value) View.VISIBLE else View.GONE
                setOnClickListener { vm.onClick() }
                list.addView(this)
            }
        }
    }
}
