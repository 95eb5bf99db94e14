/*
 * Fetches the customer's payments for a screen through PaymentMethodService, with loadingSubject
 * tied to the request by whileSubscribedSetTrue.
 */
package com.zennovex.zennovex.view_models.user

import com.zennovex.zennovex.extensions.rxjava.whileSubscribedSetTrue
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.view_models.ViewModel
import javax.inject.Inject
import rx.Observable

class PaymentHistoryViewModel : ViewModel() {
    /**
     * Set by injection; calling fetchPayments before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject protected lateinit var paymentMethodService: PaymentMethodService

    /**
     * All of the customer's payments.
     */
    fun fetchPayments(): Observable<List<Payment>> =
        paymentMethodService.listPayments()
            .whileSubscribedSetTrue(loadingSubject)
}
