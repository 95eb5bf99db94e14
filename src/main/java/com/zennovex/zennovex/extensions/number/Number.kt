package com.zennovex.zennovex.extensions.number

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat

/**
 * The amount in the default locale, with decimals only when it has cents.
 */
fun BigDecimal.formatPrice(): String = NumberFormat.getNumberInstance().apply {
    val decimals = if (stripTrailingZeros().scale() > 0) 2 else 0
    minimumFractionDigits = decimals
    maximumFractionDigits = decimals
    roundingMode = RoundingMode.HALF_UP
}.format(this)

/**
 * Null for 0, the "no resource" id.
 */
fun idOrNull(id: Int): Int? = id.takeIf { it != 0 }
