package com.zennovex.zennovex.utils

import androidx.databinding.Observable.OnPropertyChangedCallback
import androidx.databinding.ObservableField
import com.zennovex.zennovex.extensions.rxjava.lifeCycle
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * A value that can be read and set directly and observed as [obs].
 */
class ObsField<T>(initial: T) {
    private val subject = BehaviorSubject.create(initial)

    var value: T
        get() = subject.value
        set(value) = subject.onNext(value)

    val obs: Observable<T> get() = subject
}

/**
 * Copies every value of this field into [field] while [lifeCycle] lasts.
 */
fun <T> ObsField<T>.bind(field: ObservableField<T>, lifeCycle: ObservableLifeCycle) {
    lifeCycle(obs, lifeCycle).subscribe { field.set(it) }
}

/**
 * [bind], and copies changes of [field] back into this field while [lifeCycle] lasts.
 */
fun <T> ObsField<T>.twoWayBind(field: ObservableField<T>, lifeCycle: ObservableLifeCycle) {
    bind(field, lifeCycle)
    val callback = object : OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: androidx.databinding.Observable?, propertyId: Int) {
            if (field.get() != value) value = field.get()
        }
    }
    field.addOnPropertyChangedCallback(callback)
    lifeCycle.end.take(1).subscribe { field.removeOnPropertyChangedCallback(callback) }
}
