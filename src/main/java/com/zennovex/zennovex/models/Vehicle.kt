package com.zennovex.zennovex.models

import java.io.Serializable

/**
 * A customer's vehicle. To create or update one, [productId] (bought at [siteId], with [coupon]
 * and [cancelAutoRenew]) starts a subscription; [automaticPurchaseProductId] makes it pay as you
 * go.
 */
data class Vehicle(
    val id: Int? = null,
    val license: String = "",
    val customerId: Int? = null,
    val isPayAsYouGo: Boolean = false,
    val productId: Int? = null,
    val name: String? = null,
    val coupon: String? = null,
    val subscription: OperationPermission? = null,
    val automaticPurchaseProductId: Int? = null,
    val automaticPurchaseProductOperationId: Int? = null,
    val siteId: Int? = null,
    val cancelAutoRenew: Boolean? = null
) : Serializable
