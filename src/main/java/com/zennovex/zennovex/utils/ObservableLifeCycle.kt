package com.zennovex.zennovex.utils

import rx.Observable
import rx.subjects.PublishSubject

/**
 * A span of a screen's life (create to destroy, resume to pause): streams bound to it end with it.
 */
class ObservableLifeCycle(val end: Observable<Unit>) {

    /**
     * A screen, fragment or view model whose create/destroy and resume/pause spans streams can be
     * bound to.
     */
    interface Owner {
        val createDestroyLifeCycle: ObservableLifeCycle
        val resumePauseLifeCycle: ObservableLifeCycle
    }

    /**
     * The ends of an owner's spans, fired by the owner.
     */
    class Events : Owner {
        val pause: PublishSubject<Unit> = PublishSubject.create()
        val destroy: PublishSubject<Unit> = PublishSubject.create()
        override val createDestroyLifeCycle = ObservableLifeCycle(destroy)
        override val resumePauseLifeCycle = ObservableLifeCycle(pause)
    }
}
