package com.zennovex.zennovex.models

/**
 * A coupon code's rules: where ([siteIds], missing = everywhere) and on what ([products]) it can
 * be used.
 */
data class CouponProperties(
    val name: String = "",
    val siteIds: List<Int>? = null,
    val products: List<Product>? = null,
    val canUseWithoutPaymentMethod: Boolean = false,
    val canOptOutOfAutoRenew: Boolean = false
)

/**
 * A coupon entered in a purchase flow, with its properties once validated.
 */
data class CouponData(val name: String? = null, val properties: CouponProperties? = null) {
    fun canUseOnSite(siteId: Int): Boolean = properties?.siteIds?.contains(siteId) ?: true
}

fun CouponProperties.toCouponData() = CouponData(name, this)
