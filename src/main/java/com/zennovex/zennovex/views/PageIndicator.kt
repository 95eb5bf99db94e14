/*
 * Draws a centred horizontal row of pageCount dots, painting the one at selectedPage with the
 * active colour resource and the rest with the inactive one; every setter invalidates so the next
 * draw shows the change.
 */
package com.zennovex.zennovex.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A row of dots, one a page, the selected one in [activeColorRes].
 */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pageCount = 0
    private var selectedPage = 0

    var activeColorRes = android.R.color.white
        set(value) {
            field = value
            invalidate()
        }
    var inactiveColorRes = android.R.color.darker_gray
        set(value) {
            field = value
            invalidate()
        }

    fun setPageCount(count: Int) {
        pageCount = count
        invalidate()
    }

    fun setSelectedPage(page: Int) {
        selectedPage = page
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Dot size and spacing follow the view height: at height 40 the radius is 10 and centres
        // are 40 apart, so 3 dots in width 200 sit at x 60, 100 and 140.
        val radius = height / 4f
        val step = radius * 4
        val start = (width - step * (pageCount - 1)) / 2
        for (i in 0 until pageCount) {
            paint.color = ContextCompat.getColor(context, if (i == selectedPage) activeColorRes else inactiveColorRes)
            canvas.drawCircle(start + i * step, height / 2f, radius, paint)
        }
    }
}
