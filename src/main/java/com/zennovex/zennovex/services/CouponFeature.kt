package com.zennovex.zennovex.services

import com.zennovex.zennovex.models.CouponProperties
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The coupon (or gift card code) the user brought into the current flow.
 */
@Singleton
class CouponFeature @Inject constructor() {
    var couponProperties: CouponProperties? = null
    var giftCard: String? = null
}
