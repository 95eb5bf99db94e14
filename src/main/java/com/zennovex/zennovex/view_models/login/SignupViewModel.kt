/*
 * Drives account creation for the signup flow. A payment method is built first (Vipps from the
 * phone number, otherwise a Swedbank instrument type, card or verification data through the
 * payment service, or none), then merged with the user details into a Signup model that the user
 * service registers. The returned user is kept in registeredUser, which login later reads for its
 * login code and token, so signup or retrySignupAfterSCA must have emitted before login is called.
 * Each network call marks loadingSubject true while subscribed, and currentPhase and
 * registeredUser are persisted across recreation.
 */
package com.zennovex.zennovex.view_models.login

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.context.currentLocale
import com.zennovex.zennovex.extensions.rxjava.whileSubscribedSetTrue
import com.zennovex.zennovex.models.BillingAddress
import com.zennovex.zennovex.models.CouponProperties
import com.zennovex.zennovex.models.Customer
import com.zennovex.zennovex.models.CustomerCoupon
import com.zennovex.zennovex.models.OperationPermission
import com.zennovex.zennovex.models.PaymentCustomer
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.Signup
import com.zennovex.zennovex.models.SignupPaymentMethod
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.PaymentMethodData
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.services.ProductService
import com.zennovex.zennovex.services.SignupService
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.services.VehicleService
import com.zennovex.zennovex.view_models.ViewModel
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import java.util.Locale
import javax.inject.Inject
import rx.Observable
import rx.subjects.BehaviorSubject

class SignupViewModel : ViewModel() {

    /**
     * This class only ever sets currentPhase to UserDetails, both as the initial value and in
     * clearUserValues.
     */
    enum class SignupPhase {
        UserDetails, Signup, Login, PurchaseProduct, ReselectPaymentInstrument, Complete
    }

    @Inject protected lateinit var config: Configuration
    @Inject protected lateinit var paymentMethodService: PaymentMethodService
    @Inject protected lateinit var productService: ProductService
    @Inject protected lateinit var signupService: SignupService
    @Inject protected lateinit var swedbankVm: SwedbankSignupAddPaymentInstrumentViewModel
    @Inject protected lateinit var userService: UserService
    @Inject protected lateinit var vehicleService: VehicleService


    @Persistent val currentPhase = BehaviorSubject.create(SignupPhase.UserDetails)
    /**
     * Holds the latest user from signup, retry or login; login replaces the signed-up user with
     * the logged-in one.
     */
    @Persistent private val registeredUser = BehaviorSubject.create<User>()
    /**
     * The !! throws if the signup service has no product view model; only getCustomerCoupon reads
     * this.
     */
    private val productSelectorViewModel: ProductSelectorViewModel get() = signupService.productViewModel!!


    /**
     * A valid vehicle with a null product gives false, because null == false is false.
     */
    fun isPurchaseRequired(): Boolean =
        signupService.vehicleModel.let { model ->
            model.isValid && (model.product?.isPayAsYouGo == false)
        }


    /**
     * Mirrors isPurchaseRequired: a valid vehicle with a pay-as-you-go product and a non-empty
     * coupon name, so for a valid vehicle with a product, at most one of the two is true.
     */
    fun getShouldRedeemCustomerCoupon(): Boolean {
        val couponName = signupService.couponFeature.couponProperties?.name
        val needsCoupon = couponName != null && couponName.isNotEmpty()
        return needsCoupon && signupService.vehicleModel.let { model ->
            model.isValid && (model.product?.isPayAsYouGo == true)
        }
    }


    /**
     * Unlike getShouldRedeemCustomerCoupon, an empty coupon name still yields a coupon here; only
     * missing values give null.
     */
    fun getCustomerCoupon(): CustomerCoupon? {
        val operatorId = productSelectorViewModel.selectedSite.value?.operatorId
        val customerCouponName = signupService.couponFeature.couponProperties?.name

        return if (operatorId != null && customerCouponName != null) {
            CustomerCoupon(customerCouponName, operatorId)
        } else {
            null
        }
    }


    /**
     * take(1) keeps only the first payment method; a null one still reaches createSignupModel and
     * produces a customer without payment.
     */
    fun signup(activity: BaseActivity): Observable<User> {
        return createPaymentMethod(activity)
            .take(1)
            .map { createSignupModel(activity, it) }
            .flatMap { userService.signup(it) }
            .doOnNext { registeredUser.onNext(it) }
            .whileSubscribedSetTrue(loadingSubject)
    }


    /**
     * Reuses the given payment method instead of creating one, and without take(1) every emitted
     * user is stored.
     */
    fun retrySignupAfterSCA(activity: BaseActivity, updatedPaymentMethod: SignupPaymentMethod): Observable<User> {
        val signupModel = createSignupModel(activity, updatedPaymentMethod)
        return userService.signup(signupModel)
            .doOnNext { registeredUser.onNext(it) }
            .whileSubscribedSetTrue(loadingSubject)
    }


    fun createPaymentMethod(activity: BaseActivity): Observable<SignupPaymentMethod?> {
        return when (config.paymentProvider) {
            PaymentProvider.Vipps -> createVippsPaymentMethod(activity)
            else -> createCommonPaymentMethod(activity)
        }
    }


    private fun createCommonPaymentMethod(activity: BaseActivity): Observable<SignupPaymentMethod?> {
        val creditCard = signupService.creditCardModel.creditCard
        val vehicleModel = signupService.vehicleModel
        val couponFeature = signupService.couponFeature
        val instrumentType = swedbankVm.instrumentType
        val instrumentVerification = swedbankVm.verification.value

        // Example: a gift card whose coupon allows use without a payment method does not by itself
        // require a payment method.
        val giftCardNeedsPayment = couponFeature.giftCard != null &&
            couponFeature.couponProperties?.canUseWithoutPaymentMethod != true
        val autoRenewNeedsPayment = vehicleModel.autoRenewRequiresPaymentMethod() &&
            vehicleModel.product?.isPlan == true

        // With no card values, no gift card or auto-renew plan needing payment and no Swedbank
        // state, the result is just(null) and signup proceeds without a payment method.
        return if (
            creditCard.hasValues ||
            giftCardNeedsPayment ||
            autoRenewNeedsPayment ||
            instrumentType != null ||
            instrumentVerification != null
        ) {
            // A chosen Swedbank instrument type wins over card data and skips the payment service
            // call.
            if (instrumentType != null) {
                Observable.just(SignupPaymentMethod(
                    PaymentProvider.Swedbank,
                    instrumentType = instrumentType
                ))
            } else {
                paymentMethodService.createSignupPaymentMethod(
                    PaymentMethodData(creditCard, instrumentVerification),
                    activity
                )
            }
        } else {
            Observable.just(null)
        }
    }


    /**
     * Only the phone number is passed; card and verification stay null.
     */
    private fun createVippsPaymentMethod(activity: BaseActivity): Observable<SignupPaymentMethod?> {
        return paymentMethodService.createSignupPaymentMethod(
            PaymentMethodData(null, null, signupService.userDetailsModel.phoneNumber.value),
            activity
        )
    }


    /**
     * registeredUser must hold a user with a non-null loginCode and loginCodeToken, otherwise this
     * throws before any request.
     */
    fun login(): Observable<User> {
        val user = registeredUser.value
        return userService.login(user.username, user.loginCode!!, user.loginCodeToken!!)
            .doOnNext { this.registeredUser.onNext(it) }
            .whileSubscribedSetTrue(loadingSubject)
    }


    private fun createSignupModel(activity: BaseActivity, paymentMethod: SignupPaymentMethod?): Signup {
        val locale = activity.currentLocale()
        val vehicle = signupService.vehicleModel
        val siteId = vehicle.productSiteId
        val email = signupService.userDetailsModel.email.value
        val firstName = signupService.userDetailsModel.firstName.value
        val lastName = signupService.userDetailsModel.lastName.value
        val phoneNumber = signupService.userDetailsModel.phoneNumber.value
        // Example: language "sv" and country "se" give "sv-SE"; an empty country gives "sv-".
        val language = locale.language.lowercase(Locale.ROOT) + "-" + locale.country.uppercase(Locale.ROOT)
        val emailMarketing = signupService.userDetailsModel.emailMarketingEnabled.value
        val smsMarketing = signupService.userDetailsModel.smsMarketingEnabled.value
        val companyName = signupService.userDetailsModel.companyName.value
        val businessId = signupService.userDetailsModel.businessId.value
        val customerEmail = signupService.userDetailsModel.email.value
        val customerType = signupService.signupTypeModel.customerType

        // An invalid vehicle model sends an empty vehicle list rather than a partial vehicle.
        val vehicles = if (vehicle.isValid) listOf(vehicle.toUpdateModel()) else emptyList()
        val customer = Customer(customerEmail, customerType, null, null, companyName, businessId, paymentMethod, null, vehicles, null, siteId)
        val registrationData = Signup(email, language, firstName, lastName, phoneNumber, emailMarketing, smsMarketing, customer)

        // The payment data set here carries only the postal code, with every other address field
        // null.
        if (config.requireZipCodeOnSignup) {
            val zipCode = signupService.userDetailsModel.postalCode.value
            registrationData.customer.payment = PaymentCustomer(BillingAddress(null, null, null, null, zipCode))
        }

        return registrationData
    }


    /**
     * Each access builds a new Observable that emits the first listed vehicle, or null when the
     * list is empty.
     */
    val createdVehicle get() =
        vehicleService.list()
            .whileSubscribedSetTrue(loadingSubject)
            .map { it.firstOrNull() }


    /**
     * vehicle.id must be non-null, and the last argument passed is the inverse of autoRenew.
     */
    fun purchaseProduct(vehicle: Vehicle, productId: Int, siteId: Int, couponProperties: CouponProperties?, autoRenew: Boolean): Observable<OperationPermission> {
        return productService.purchase(productId, vehicle.id!!, couponProperties?.name, siteId, !autoRenew)
            .whileSubscribedSetTrue(loadingSubject)
    }


    /**
     * Only the phase and loading flag are reset; registeredUser and the signup service's details
     * keep their values.
     */
    fun clearUserValues() {
        currentPhase.onNext(SignupPhase.UserDetails)
        isLoading = false
    }
}
