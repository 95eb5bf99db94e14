package com.zennovex.zennovex.fragments.payment.swedbank

import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import javax.inject.Inject
import rx.Observable
import rx.subjects.PublishSubject

/**
 * The instrument choice on the selection screen: each choice is emitted once, null for a skip.
 */
class SwedbankSelectPaymentInstrumentViewModel @Inject constructor() {
    private val selection = PublishSubject.create<SwedbankPaymentInstrumentType?>()

    val selectedInstrument: Observable<SwedbankPaymentInstrumentType?> get() = selection

    fun onSelect(instrumentType: SwedbankPaymentInstrumentType) = selection.onNext(instrumentType)

    fun onSkip() = selection.onNext(null)
}
