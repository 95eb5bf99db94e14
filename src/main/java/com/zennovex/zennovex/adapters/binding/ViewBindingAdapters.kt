package com.zennovex.zennovex.adapters.binding

import android.view.View

/**
 * Binding adapter for app:isVisible: VISIBLE or GONE.
 */
fun setIsVisible(view: View, isVisible: Boolean) {
    view.visibility = if (isVisible) View.VISIBLE else View.GONE
}
