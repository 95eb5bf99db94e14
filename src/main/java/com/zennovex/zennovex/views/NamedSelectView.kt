/*
 * A vertical LinearLayout with a label TextView above a clickable TextView exposed as select; the
 * label is read from the standard text attribute when the view is built.
 */
package com.zennovex.zennovex.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A [name] above a tappable [select] field; the name comes from android:text or from code.
 */
class NamedSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val nameView = TextView(context)
    val select = TextView(context).apply { isClickable = true }

    var name: CharSequence?
        get() = nameView.text
        set(value) {
            nameView.text = value
        }

    init {
        orientation = VERTICAL
        addView(nameView)
        addView(select)
        // The only attribute asked for is android:text, at index 0; getText gives null when it is
        // absent, which leaves the label empty.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            name = getText(0)
            recycle()
        }
    }
}
