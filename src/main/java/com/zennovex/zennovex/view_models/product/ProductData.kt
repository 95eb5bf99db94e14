package com.zennovex.zennovex.view_models.product

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.models.Product

/**
 * A product as listed for a site, with its coupon-priced variant when a coupon applies.
 */
data class ProductData(val productWithCoupon: Product?, val productWithoutCoupon: Product) {

    /**
     * The product to show and buy: the coupon-priced one when there is one.
     */
    fun primaryProduct(): Product = productWithCoupon ?: productWithoutCoupon

    fun couponAffectsPrice(): Boolean =
        productWithCoupon != null && productWithCoupon.price.compareTo(productWithoutCoupon.price) != 0

    /**
     * The monthly price without the coupon, as shown for plans.
     */
    fun normalPriceForShowing(config: Configuration) = productWithoutCoupon.monthlyPriceForShowing(config)

    fun normalSinglePriceShowing(config: Configuration) = productWithoutCoupon.priceForShowing(config)
}
