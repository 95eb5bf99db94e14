/*
 * Holds card form state and turns it into a payment method attached to the current user. Card
 * fields live in an immutable CreditCard that is replaced as a whole, while validity and whether a
 * next view exists are kept in BehaviorSubjects. Adding a card first creates a payment method from
 * the card data and then registers it through the user service. The retry-after-SCA path skips
 * creation and registers a payment method that was already made. Both paths switch loading on
 * before the request and off when it ends.
 */
package com.zennovex.zennovex.view_models.user

import com.braintreepayments.api.Card as BraintreeCard
import com.stripe.android.model.Card
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.services.asPaymentMethodData
import com.zennovex.zennovex.view_models.ViewModel
import javax.inject.Inject
import rx.Observable
import rx.subjects.BehaviorSubject

class CreditCardViewModel : ViewModel () {

    var isCardOptional : Boolean = false

    @Inject protected lateinit var paymentMethodService : PaymentMethodService
    @Inject protected lateinit var userService : UserService

    @Persistent var creditCard = CreditCard()

    /**
     * Starts as true, so new subscribers receive true at once.
     */
    @Persistent var hasNextView: BehaviorSubject<Boolean> = BehaviorSubject.create(true)

    /**
     * Created with no initial value, so isValidObs emits nothing until isValid is first set; until
     * then isValid reads false.
     */
    @Persistent private val _isValid: BehaviorSubject<Boolean> = BehaviorSubject.create()
    var isValid: Boolean
        get() = _isValid.value ?: false
        set(value) = _isValid.onNext(value)

    fun isValidObs(): Observable<Boolean> = _isValid

    /**
     * Swaps in an empty card instead of clearing fields, since all fields except zipCode are
     * read-only.
     */
    fun clearCardValues() {
        creditCard = CreditCard()
    }

    fun createPaymentMethod(activity: BaseActivity): Observable<PaymentMethod> =
            paymentMethodService.createPaymentMethod(creditCard.asPaymentMethodData(), activity)

    /**
     * Loading turns on as soon as this method is called, not when the result is subscribed to. It
     * turns off on the first emitted user or on an error.
     */
    fun addPaymentMethodToUser(activity: BaseActivity): Observable<User> {
        setLoading(true)

        return createPaymentMethod(activity)
                .flatMap { userService.createPaymentMethod(it) }
                .lifeCycleResumePause(this)
                .doOnNext { setLoading(false) }
                .doOnError { setLoading(false) }
    }

    fun retryAddPaymentMethodAfterSCA(paymentMethod: PaymentMethod): Observable<User> {
        setLoading(true)

        return userService.createPaymentMethod(paymentMethod)
                .lifeCycleResumePause(this)
                .doOnNext { setLoading(false) }
                .doOnError { setLoading(false) }
    }
    /**
     * Only zipCode is var. The other fields change only through copy or a new instance.
     */
    data class CreditCard(val cardNumber: String? = null,
                          val expMonth: Int? = null,
                          val expYear: Int? = null,
                          val securityCode: String? = null,
                          var zipCode: String? = null) {

        /**
         * The zip code is not required. A card with a non-blank number and security code plus both
         * expiry values counts as filled even with no zip.
         */
        val hasValues: Boolean
            get() = !cardNumber.isNullOrBlank() &&
                    expMonth != null &&
                    expYear != null &&
                    !securityCode.isNullOrBlank()

        fun toStripeCard(): Card = Card.Builder(cardNumber, expMonth, expYear, securityCode)
                .addressZip(zipCode)
                .build()

        fun toBraintreeCard(): BraintreeCard {
            val card = BraintreeCard()
            card.number = cardNumber
            // Calling toString on a null Int yields the text "null", so an unset month or year is
            // passed on as that text.
            card.expirationMonth = expMonth.toString()
            card.expirationYear = expYear.toString()
            card.cvv = securityCode
            card.postalCode = zipCode
            return card
        }

        companion object {
            fun fromStripe(card: Card) =
                    CreditCard(card.number, card.expMonth, card.expYear, card.cvc, card.addressZip)
        }
    }
}
