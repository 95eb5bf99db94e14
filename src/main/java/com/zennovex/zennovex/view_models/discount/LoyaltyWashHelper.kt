/*
 * Fetches loyalty wash status from the injected service and copies each result into the injected
 * view model's observable fields. The stream passes through lifeCycleResumePause with the activity
 * before it is subscribed. A null result hides the widget and resets the fields to zero or empty.
 */
package com.zennovex.zennovex.view_models.discount

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import timber.log.Timber
import javax.inject.Inject

class LoyaltyWashHelper @Inject constructor() {
    @Inject protected lateinit var loyaltyWashService: LoyaltyWashService
    @Inject lateinit var loyaltyWashViewModel: LoyaltyWashViewModel

    fun updateLoyaltyWash(activity: BaseActivity, screenContext: ScreenContext) {
        loyaltyWashService.getLoyaltyWashStatus(activity, screenContext)
            .lifeCycleResumePause(activity)
            .subscribe {
                loyaltyWashViewModel.isVisible.set(it != null)
                loyaltyWashViewModel.maxProgress.set(it?.maxProgress ?: 0)
                loyaltyWashViewModel.progress.set(it?.progress ?: 0)
                // The progress bar shows only while purchases are still required, and a null
                // result compares unequal, so it hides the bar.
                loyaltyWashViewModel.showProgress.set(it?.status == LoyaltyWashStatus.RequiresPurchases)
                loyaltyWashViewModel.headerText.set(it?.header ?: "")
                loyaltyWashViewModel.infoText.set(it?.info ?: "")
                // Reads back the value just set, which is never null because of the empty fallback
                // above.
                loyaltyWashViewModel.showInfoText.set(loyaltyWashViewModel.infoText.get()!!.isNotEmpty())
                Timber.d("Loyalty wash progress: ${it?.progress}/${it?.maxProgress}")
            }
    }
}
