package com.zennovex.zennovex.utils

import android.app.Activity
import android.content.Intent
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.any.logException
import java.util.WeakHashMap
import retrofit2.HttpException

enum class ErrorActionType { ShowDialog, Login }

class ErrorActionButton(@StringRes val text: Int, val action: () -> Unit = {})

/**
 * What to do about an error: the dialog's [message] (or [messageText]), its buttons and retry.
 */
data class ErrorAction(
    val type: ErrorActionType,
    @StringRes val message: Int = R.string.error_generic,
    val messageText: String? = null,
    val retryAction: (() -> Unit)? = null,
    val button: ErrorActionButton? = null,
    val secondaryButton: ErrorActionButton? = null
)

data class ErrorDialogOptions(
    val showOkOnly: Boolean = false,
    val finishOnDismiss: Boolean = false,
    val reportError: Boolean = true,
    val logError: Boolean = true
)

/**
 * The backend's error body carried by [error] (or one of its causes), or null.
 */
fun errorJsonFromThrowable(error: Throwable): String? =
    generateSequence(error) { it.cause }.filterIsInstance<HttpException>().firstOrNull()
        ?.response()?.errorBody()?.source()?.peek()?.readUtf8()

/**
 * Logs the error, then sends the user to sign in when the session is gone (HTTP 401) or shows an
 * error dialog with the backend's message, else the generic one. Returns the action taken.
 */
fun defaultErrorHandler(activity: Activity, error: Throwable, options: ErrorDialogOptions = ErrorDialogOptions()): ErrorAction? {
    if (options.logError) activity.log("Error", error)
    if (options.reportError) activity.logException(error)
    val http = generateSequence(error) { it.cause }.filterIsInstance<HttpException>().firstOrNull()
    if (http?.code() == 401) {
        activity.startActivity(Intent(activity, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        return ErrorAction(ErrorActionType.Login)
    }
    val message = try {
        errorJsonFromThrowable(error)?.let { Json.gson.fromJson(it, JsonObject::class.java)?.get("message")?.asString }
    } catch (e: Exception) {
        null
    }
    val action = ErrorAction(ErrorActionType.ShowDialog, messageText = message)
    displayErrorDialog(activity, action, options)
    return action
}

fun BaseActivity.defaultErrorHandler(error: Throwable, options: ErrorDialogOptions = ErrorDialogOptions()) =
    defaultErrorHandler(this, error, options)

private val errorDialogs = WeakHashMap<Activity, MaterialDialog>()

/**
 * Shows [action] as the screen's one error dialog (replacing one already shown): OK or the
 * action's button, and its secondary button unless [options] say OK only.
 */
fun displayErrorDialog(activity: Activity, action: ErrorAction, options: ErrorDialogOptions = ErrorDialogOptions()) {
    errorDialogs.remove(activity)?.dismiss()
    if (activity.isFinishing) return
    val builder = DialogBuilder(activity)
        .content(action.messageText ?: activity.getString(action.message))
        .positiveText(action.button?.text ?: R.string.common_ok)
        .onPositive { _, _ -> action.button?.action?.invoke() }
    action.secondaryButton?.takeIf { !options.showOkOnly }?.let { button ->
        builder.negativeText(button.text).onNegative { _, _ -> button.action() }
    }
    if (options.finishOnDismiss) builder.dismissListener { activity.finish() }
    errorDialogs[activity] = builder.show()
}

fun BaseActivity.displayErrorDialog(action: ErrorAction, options: ErrorDialogOptions = ErrorDialogOptions()) =
    displayErrorDialog(this, action, options)
