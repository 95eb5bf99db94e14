package com.zennovex.zennovex.extensions.rxjava

import android.app.Activity
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.zennovex.zennovex.R
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.loading
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * Shows a loading dialog from subscription until the stream ends or is unsubscribed.
 */
fun <T> Observable<T>.loadingDialog(activity: Activity): Observable<T> = delayedLoadingDialog(activity, 0)

/**
 * Shows a loading dialog only when the stream is still running after [delayMillis].
 */
fun <T> Observable<T>.delayedLoadingDialog(activity: Activity, delayMillis: Long = 500): Observable<T> = Observable.defer {
    var dialog: MaterialDialog? = null
    val timer = com.zennovex.zennovex.utils.delay(delayMillis).subscribe {
        dialog = DialogBuilder(activity).loading(R.string.common_please_wait).show()
    }
    doOnUnsubscribe {
        timer.unsubscribe()
        dialog?.dismiss()
    }
}

fun <T> Observable<T>.delayedLoadingDialog(fragment: Fragment) = delayedLoadingDialog(fragment.requireActivity())

/**
 * Holds [subject] true while this stream is subscribed.
 */
fun <T> Observable<T>.whileSubscribedSetTrue(subject: BehaviorSubject<Boolean>): Observable<T> =
    doOnSubscribe { subject.onNext(true) }.doOnUnsubscribe { subject.onNext(false) }

fun <T> Observable<T>.whileSubscribedSetTrue(observableBoolean: ObservableBoolean): Observable<T> =
    doOnSubscribe { observableBoolean.set(true) }.doOnUnsubscribe { observableBoolean.set(false) }
