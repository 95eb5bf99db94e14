/*
 * Text and intent helpers: a bulleted spannable built from a string array, a coloured clickable
 * span, opening the dialer, and an email check against the platform's pattern.
 */
package com.zennovex.zennovex.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object BulletTextUtil {
    /**
     * The items of the string array [arrayRes] as a bulleted list, one item a line.
     */
    fun makeBulletListFromStringArrayResource(leadingMargin: Int, context: Context, @ArrayRes arrayRes: Int): CharSequence {
        val builder = SpannableStringBuilder()
        context.resources.getTextArray(arrayRes).forEachIndexed { i, item ->
            if (i > 0) builder.append('\n')
            // Start is taken after the newline, so each bullet covers only its item; an empty
            // array yields an empty builder.
            val start = builder.length
            builder.append(item)
            // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join the bullet, while
            // text inserted at its end stays outside it.
            builder.setSpan(BulletSpan(leadingMargin), start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}

/**
 * A clickable span in the colour [colorRes] (and [typeface] when given) that runs [onClick].
 */
class ClickableSpanHelper(
    context: Context,
    private val typeface: Typeface?,
    @ColorRes colorRes: Int,
    private val onClick: () -> Unit
) : ClickableSpan() {
    private val color = ContextCompat.getColor(context, colorRes)

    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        // The superclass sets the link colour and underline first; these lines then override the
        // colour and, when given, the typeface, keeping the underline.
        super.updateDrawState(ds)
        ds.color = color
        typeface?.let { ds.typeface = it }
    }
}

object PhoneCallHelper {
    /**
     * Opens the dialer with [phoneNumber].
     */
    fun call(activity: Activity, phoneNumber: String) =
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)))
}

object StringUtils {
    /**
     * Null or blank input returns false before the pattern runs.
     */
    fun isValidEmail(email: String?) = !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
