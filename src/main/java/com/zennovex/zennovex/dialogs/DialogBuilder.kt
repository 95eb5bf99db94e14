package com.zennovex.zennovex.dialogs

import android.content.Context
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zennovex.zennovex.R
import rx.Observable
import rx.subscriptions.Subscriptions

/**
 * The app's dialogs: a MaterialDialog builder, with the extensions below.
 */
open class DialogBuilder(context: Context) : MaterialDialog.Builder(context)

/**
 * An indeterminate progress dialog with [content], not cancelable.
 */
fun MaterialDialog.Builder.loading(@StringRes content: Int): MaterialDialog.Builder =
    content(content).progress(true, 0).cancelable(false)

/**
 * A yes/no question: [content] formatted with [args], OK and Cancel.
 */
fun MaterialDialog.Builder.question(@StringRes content: Int, vararg args: Any): MaterialDialog.Builder =
    content(content, *args).positiveText(R.string.common_ok).negativeText(R.string.common_cancel)

/**
 * How a dialog was closed: the button pressed, or a null [action] when it was dismissed otherwise.
 */
data class DialogResult(val dialog: MaterialDialog, val action: DialogAction?) {
    val isPositiveAction get() = action == DialogAction.POSITIVE
}

/**
 * Shows the dialog on subscription and emits once how it was closed; unsubscribing dismisses it.
 */
fun MaterialDialog.Builder.asObservable(): Observable<DialogResult> = Observable.create { subscriber ->
    var done = false
    fun emit(result: DialogResult) {
        if (done) return
        done = true
        subscriber.onNext(result)
        subscriber.onCompleted()
    }
    val dialog = onAny { dialog, action -> emit(DialogResult(dialog, action)) }
        .dismissListener { emit(DialogResult(it as MaterialDialog, null)) }
        .show()
    subscriber.add(Subscriptions.create { dialog.dismiss() })
}
