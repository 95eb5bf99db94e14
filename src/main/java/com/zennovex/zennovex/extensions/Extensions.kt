package com.zennovex.zennovex.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ObservableField
import androidx.fragment.app.FragmentTransaction
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.utils.Transitions
import rx.Observable
import rx.subscriptions.Subscriptions

fun Context.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/**
 * [openUrl], logging instead of failing when no app can open it.
 */
fun Context.openUrlSafe(url: String) = try {
    openUrl(url)
} catch (e: ActivityNotFoundException) {
    logException(e)
}

/**
 * Animations of this change ([forward]) and of going back from it ([back]).
 */
fun FragmentTransaction.setTransitions(forward: Transitions, back: Transitions): FragmentTransaction =
    setCustomAnimations(forward.enter.anim ?: 0, forward.exit.anim ?: 0, back.enter.anim ?: 0, back.exit.anim ?: 0)

/**
 * Every view below this one, depth first.
 */
fun View.allChildren(): List<View> =
    if (this !is ViewGroup) emptyList() else (0 until childCount).flatMap { listOf(getChildAt(it)) + getChildAt(it).allChildren() }

/**
 * The field's value, then each change.
 */
fun <T> ObservableField<T>.asObservable(): Observable<T?> = Observable.create { subscriber ->
    val callback = object : androidx.databinding.Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: androidx.databinding.Observable?, propertyId: Int) = subscriber.onNext(get())
    }
    subscriber.onNext(get())
    addOnPropertyChangedCallback(callback)
    subscriber.add(Subscriptions.create { removeOnPropertyChangedCallback(callback) })
}
