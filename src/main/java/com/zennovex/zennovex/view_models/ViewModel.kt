package com.zennovex.zennovex.view_models

import com.zennovex.zennovex.Injector
import com.zennovex.zennovex.utils.ObservableLifeCycle
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * Base of the view models: gets its @Inject fields at construction, hears the lifecycle of the
 * screen (or fragment) it serves, and has a loading state.
 */
abstract class ViewModel : ObservableLifeCycle.Owner {
    private val events = ObservableLifeCycle.Events()
    override val createDestroyLifeCycle get() = events.createDestroyLifeCycle
    override val resumePauseLifeCycle get() = events.resumePauseLifeCycle

    val loadingSubject: BehaviorSubject<Boolean> = BehaviorSubject.create(false)
    val loading: Observable<Boolean> = loadingSubject.distinctUntilChanged()

    var isLoading: Boolean
        get() = loadingSubject.value
        @JvmName("setIsLoading") set(value) = loadingSubject.onNext(value)

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    init {
        Injector.inject(this)
    }

    open fun onCreate() {}

    open fun onResume() {}

    open fun onPause() = events.pause.onNext(Unit)

    open fun onDestroy() = events.destroy.onNext(Unit)
}
