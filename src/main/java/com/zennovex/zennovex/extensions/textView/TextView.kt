package com.zennovex.zennovex.extensions.textView

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

/**
 * Makes clickable spans (links) in the text react to taps.
 */
fun TextView.enableLinkSpans() {
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Sets [text] and hides the view while it is empty.
 */
fun TextView.setVisibleText(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
