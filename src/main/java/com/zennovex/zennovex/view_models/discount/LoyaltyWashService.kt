package com.zennovex.zennovex.view_models.discount

import com.zennovex.zennovex.activities.BaseActivity
import rx.Observable

/**
 * Emits the loyalty widget's data for a screen, or null to hide the widget.
 */
interface LoyaltyWashService {
    fun getLoyaltyWashStatus(activity: BaseActivity, screenContext: ScreenContext): Observable<LoyaltyWashData?>
}
