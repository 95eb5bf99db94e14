package com.zennovex.zennovex.services

import com.zennovex.zennovex.models.OperationPermission
import com.zennovex.zennovex.models.Product
import rx.Observable

interface ProductService {
    /** The products of a site, priced for the coupon when one is given. */
    fun products(siteId: Int, operatorId: Int, upgradeSubscriptionId: Int? = null, couponName: String? = null): Observable<List<Product>>

    /** Buys the product for the vehicle; the permission may carry a payment still to confirm. */
    fun purchase(productId: Int, vehicleId: Int, coupon: String?, siteId: Int?, cancelAutoRenew: Boolean): Observable<OperationPermission>
}
