package com.zennovex.zennovex.extensions.context

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import java.util.Locale

fun Context.currentLocale(): Locale = resources.configuration.locales[0]

/**
 * The string resource named [name], or null when there is none.
 */
fun Context.getStringByName(name: String): String? =
    resources.getIdentifier(name, "string", packageName).takeIf { it != 0 }?.let { getString(it) }

/**
 * The string [id] formatted with [args], its HTML markup applied.
 */
fun Context.getText(@StringRes id: Int, vararg args: Any): CharSequence =
    HtmlCompat.fromHtml(getString(id, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Opens the e-mail app with a message to [address].
 */
fun Fragment.sendEmail(address: String) = startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)))

/**
 * Shows the soft keyboard for the focused view.
 */
fun Activity.showKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(currentFocus, InputMethodManager.SHOW_IMPLICIT)
}
