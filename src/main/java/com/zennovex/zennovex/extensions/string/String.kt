package com.zennovex.zennovex.extensions.string

import android.content.Context
import java.util.Currency

/**
 * The symbol of this ISO currency code, or the code itself when it is not one.
 */
fun String.currencySymbol(): String = try {
    Currency.getInstance(this).symbol
} catch (e: IllegalArgumentException) {
    this
}

/**
 * This formatted amount followed by the symbol of [currency].
 */
fun String.formatPriceWithCurrency(context: Context, currency: String): String = "$this ${currency.currencySymbol()}".trim()
