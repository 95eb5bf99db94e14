package com.zennovex.zennovex.fragments.payment.swedbank

import android.os.Bundle

/**
 * The style handed to the Swedbank Pay payment fragment; null keeps the SDK's own look, which
 * this app uses unchanged.
 */
object SwedbankPaymentFragmentStyle {
    fun getStyle(): Bundle? = null
}
