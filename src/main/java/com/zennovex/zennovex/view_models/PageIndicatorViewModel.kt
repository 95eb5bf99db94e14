package com.zennovex.zennovex.view_models

import rx.subjects.BehaviorSubject

/**
 * The page of a multi-screen flow shown by a PageIndicator.
 */
class PageIndicatorViewModel(pageCount: Int = 0) : ViewModel() {
    val pageCount: BehaviorSubject<Int> = BehaviorSubject.create(pageCount)
    val currentPage: BehaviorSubject<Int> = BehaviorSubject.create(0)

    fun setCurrentPage(page: Int) = currentPage.onNext(page)
}
