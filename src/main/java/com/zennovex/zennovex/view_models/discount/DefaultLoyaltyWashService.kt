/*
 * Supplies a loyalty wash service that has no status to report and emits a single null for every
 * request.
 */
package com.zennovex.zennovex.view_models.discount

import com.zennovex.zennovex.activities.BaseActivity
import rx.Observable

class DefaultLoyaltyWashService : LoyaltyWashService {
    override fun getLoyaltyWashStatus(activity: BaseActivity, screenContext: ScreenContext): Observable<LoyaltyWashData?> {
        return Observable.just(null)
    }
}
