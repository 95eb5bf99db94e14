package com.zennovex.zennovex.models

import android.content.Context
import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.R
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date

enum class ProductType { Plan, OperationProduct }

/**
 * [price] is per [periodMonths] for a plan, per wash otherwise. [allowedCustomerTypes] empty or
 * missing means every type.
 */
data class Product(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val productType: ProductType? = null,
    val isPayAsYouGo: Boolean = false,
    val paygOperationId: Int? = null,
    val currency: String = "",
    val price: BigDecimal = BigDecimal.ZERO,
    val periodMonths: Int = 1,
    val allowedCustomerTypes: List<CustomerType>? = null
) : Serializable {
    val isPlan: Boolean get() = productType == ProductType.Plan

    fun allowedFor(customerType: CustomerType?): Boolean =
        allowedCustomerTypes.isNullOrEmpty() || allowedCustomerTypes.contains(customerType)

    fun priceForShowing(config: Configuration): BigDecimal = price

    fun monthlyPriceForShowing(config: Configuration): BigDecimal =
        priceForShowing(config).divide(BigDecimal(maxOf(periodMonths, 1)), 2, RoundingMode.HALF_UP)
}

/**
 * For example "Gold (Monthly plan)".
 */
fun Product.getNameWithType(context: Context): String {
    val type = when {
        isPayAsYouGo -> R.string.product_type_pay_as_you_go
        isPlan -> R.string.product_type_plan
        else -> R.string.product_type_single
    }
    return "$name (${context.getString(type)})"
}

/**
 * A vehicle's subscription, or an operation bought for it; [payment] is what it left to pay.
 */
data class OperationPermission(
    val id: Int = 0,
    val productId: Int? = null,
    val product: Product? = null,
    val vehicleId: Int? = null,
    val siteId: Int? = null,
    val fixedTermEnd: Date? = null,
    val cancelAutoRenew: Boolean = false,
    val moveAllowed: Boolean = false,
    override val payment: Payment? = null
) : PendingPayment, Serializable
