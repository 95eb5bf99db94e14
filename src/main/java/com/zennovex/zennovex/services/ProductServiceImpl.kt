/*
 * Forwards product queries and purchases to the site API. operatorId is not forwarded. A purchase
 * packs vehicle, site, coupon and the auto-renew flag into one request body.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.apis.PurchaseBody
import com.zennovex.zennovex.apis.SiteApi
import javax.inject.Inject

class ProductServiceImpl @Inject constructor(private val api: SiteApi) : ProductService {

    // The operator is implied by the site.
    override fun products(siteId: Int, operatorId: Int, upgradeSubscriptionId: Int?, couponName: String?) =
        api.products(siteId, upgradeSubscriptionId, couponName)

    override fun purchase(productId: Int, vehicleId: Int, coupon: String?, siteId: Int?, cancelAutoRenew: Boolean) =
        api.purchase(productId, PurchaseBody(vehicleId, siteId, coupon, cancelAutoRenew))
}
