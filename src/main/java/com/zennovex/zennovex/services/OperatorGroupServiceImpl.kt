/*
 * Forwards operator-group queries to its API. Every call except the public coupon lookup adds the
 * configured operator group id, so they all read the group this build is set up for.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.apis.OperatorGroupApi
import com.zennovex.zennovex.models.PaymentProvider
import javax.inject.Inject

class OperatorGroupServiceImpl @Inject constructor(
    private val api: OperatorGroupApi,
    private val config: Configuration
) : OperatorGroupService {

    override fun publicProperties() = api.publicProperties(config.operatorGroupId)

    override fun coupon(code: String) = api.coupon(code, config.operatorGroupId)

    /**
     * No group id is sent here; the operator and site choose the coupons.
     */
    override fun publicCouponProperties(couponName: String, operatorId: Int, siteId: Int) =
        api.publicCouponProperties(couponName, operatorId, siteId)

    override fun getPaymentProviderToken(provider: PaymentProvider) =
        api.paymentProviderToken(config.operatorGroupId, provider)
}
