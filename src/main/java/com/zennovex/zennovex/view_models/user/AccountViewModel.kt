/*
 * Backs an account-editing screen: each editable field is a BehaviorSubject filled from origUser,
 * which also serves as the baseline for change detection. onResume sets the visibility flags,
 * wires every field into validate and checkChanges, resolves the receipt delivery method, and then
 * copies origUser into the fields. save clones origUser, writes the fields into the clone, sends
 * it through userService, and pushes the response back into origUser, which refills the fields and
 * resets hasChanges. What counts toward validity, changes and saving depends on isAdmin
 * (CustomerAdmin role) and isBusinessAccount.
 */
package com.zennovex.zennovex.view_models.user

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.BillingAddress
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.models.PaymentCustomer
import com.zennovex.zennovex.models.ReceiptDeliveryMethod
import com.zennovex.zennovex.models.Role
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.OperatorGroupService
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.utils.StringUtils
import com.zennovex.zennovex.utils.clone
import com.zennovex.zennovex.view_models.ViewModel
import javax.inject.Inject
import rx.Observable
import rx.subjects.BehaviorSubject

class AccountViewModel() : ViewModel() {

    @Inject
    protected lateinit var config: Configuration

    @Inject
    protected lateinit var operatorGroupService: OperatorGroupService

    @Inject
    protected lateinit var userService: UserService

    /**
     * Starts as an empty User until a loaded user is pushed in; save replaces it with the server's
     * response.
     */
    @Persistent
    val origUser = BehaviorSubject.create<User>(User())

    @Persistent
    val showBusinessStuff = BehaviorSubject.create(false)

    @Persistent
    val showCustomerStuff = BehaviorSubject.create(true)

    @Persistent
    val emailMarketingEnabled = BehaviorSubject.create(false)

    @Persistent
    val smsMarketingEnabled = BehaviorSubject.create(false)

    @Persistent
    val firstName = BehaviorSubject.create("")

    @Persistent
    val lastName = BehaviorSubject.create("")

    @Persistent
    val email = BehaviorSubject.create("")

    @Persistent
    val postalCode = BehaviorSubject.create("")

    @Persistent
    val phoneNumber = BehaviorSubject.create("")

    @Persistent
    val companyName = BehaviorSubject.create("")

    @Persistent
    val businessId = BehaviorSubject.create("")

    @Persistent
    val billingEmail = BehaviorSubject.create("")

    @Persistent
    val emailReceipts = BehaviorSubject.create(true)

    /**
     * Resolved baseline method that checkChanges compares against; it only leaves PlatformDefault
     * once the resolution below emits.
     */
    @Persistent
    private val origReceiptDeliveryMethod = BehaviorSubject.create(ReceiptDeliveryMethod.PlatformDefault)

    val showReceiptDeliveryMethod = BehaviorSubject.create(false)

    val isValid = BehaviorSubject.create(true)

    val showPostalCode = BehaviorSubject.create(false)

    val hasChanges = BehaviorSubject.create(false)

    private fun getOrigPaymentCustomer(): Observable<PaymentCustomer?> =
            origUser.map { it.customer?.payment }

    /**
     * Always yields Email or Manual, so the switch can never express PlatformDefault.
     */
    private fun getCurrentReceiptDeliveryMethod() =
        if (emailReceipts.value == true) ReceiptDeliveryMethod.Email else ReceiptDeliveryMethod.Manual

    override fun onResume() {
        super.onResume()

        // Both flags are computed once per resume from the role of origUser at that moment.
        showPostalCode.onNext(config.requireZipCodeOnSignup && isAdmin)
        showReceiptDeliveryMethod.onNext(config.supportReceiptDeliveryMethod && isAdmin)

        // BehaviorSubjects replay their current value on subscribe, so this fires once per subject
        // right away, and again on every later edit or new origUser.
        Observable.merge(listOf(
                origUser,
                firstName,
                lastName,
                email,
                phoneNumber,
                billingEmail,
                businessId,
                companyName,
                emailMarketingEnabled,
                smsMarketingEnabled,
                postalCode,
                emailReceipts
        )).lifeCycleResumePause(this).subscribe {
            this.validate()
            this.checkChanges()
        }

        // PlatformDefault resolves to the operator group's default delivery method, or to none
        // when those properties can't be had.
        Observable.combineLatest(getOrigPaymentCustomer(), operatorGroupService.publicProperties().onErrorReturn { null }) { customer, props ->
                    customer?.details?.receiptDeliveryMethod?.let {
                        if (it == ReceiptDeliveryMethod.PlatformDefault)
                            props?.defaultReceiptDeliveryMethod
                        else
                            customer.details?.receiptDeliveryMethod
                    }
                }
                .lifeCycleResumePause(this)
                .subscribe({
                    // A missing customer, missing details or unavailable properties all give null
                    // here, which falls back to Email; errors are swallowed by the empty handler.
                    origReceiptDeliveryMethod.onNext(it ?: ReceiptDeliveryMethod.Email)
                }, {})

        // origReceiptDeliveryMethod already holds a value, so this fires immediately and again
        // once the method is resolved; each emission overwrites every field, discarding edits
        // typed in between.
        Observable.combineLatest(origUser, origReceiptDeliveryMethod) { user, receiptDeliveryMethod ->
            Pair(user, receiptDeliveryMethod)
        }.lifeCycleResumePause(this).subscribe { (user, receiptDeliveryMethod) ->
            firstName.onNext(user.firstName)
            lastName.onNext(user.lastName)
            email.onNext(user.username)
            phoneNumber.onNext(user.phoneNumber)
            companyName.onNext(user.customer?.companyName ?: "")
            businessId.onNext(user.customer?.businessId ?: "")
            billingEmail.onNext(user.customer?.billingEmail ?: "")
            showBusinessStuff.onNext(isAdmin && isBusinessAccount)
            showCustomerStuff.onNext(isAdmin)
            // Null marketing flags show as enabled, the same default checkChanges uses, so a fresh
            // load does not count as a change.
            emailMarketingEnabled.onNext(user.emailMarketingEnabled ?: true)
            smsMarketingEnabled.onNext(user.smsMarketingEnabled ?: true)

            if(config.supportReceiptDeliveryMethod)
                // Without receipt support, emailReceipts keeps its previous value.
                emailReceipts.onNext(receiptDeliveryMethod == ReceiptDeliveryMethod.Email)

            if(config.requireZipCodeOnSignup && isAdmin)
                postalCode.onNext(user.customer?.payment?.address?.postalCode ?: "")
        }
    }

    /**
     * Mutates the passed user in place; save hands it a clone so origUser stays untouched until
     * the server answers.
     */
    private fun copyTo(user: User) {
        user.firstName = this.firstName.value
        user.lastName = this.lastName.value
        user.username = this.email.value
        user.phoneNumber = this.phoneNumber.value
        user.emailMarketingEnabled = this.emailMarketingEnabled.value
        user.smsMarketingEnabled = this.smsMarketingEnabled.value

        if (isAdmin) {
            // When the user has no customer, the safe calls make every customer write below a
            // no-op.
            user.customer?.billingEmail = this.billingEmail.value

            if (config.requireZipCodeOnSignup) {
                // An empty postal code leaves the stored address as it is, and a new address is
                // only attached when a payment record already exists.
                if (postalCode.value.isNotEmpty()) {
                    if (user.customer?.payment?.address != null) {
                        user.customer?.payment?.address!!.postalCode = postalCode.value
                    } else {
                        user.customer?.payment?.address = BillingAddress(postalCode = postalCode.value)
                    }
                }
            }

            if (config.supportReceiptDeliveryMethod) {
                // Replaces payment with a copy; if details is null it stays null, so no delivery
                // method is written.
                val currentPayment = user.customer?.payment
                user.customer?.payment =
                    currentPayment?.copy(
                        details = currentPayment.details?.copy(
                            receiptDeliveryMethod = getCurrentReceiptDeliveryMethod()
                        )
                    )
            }

            if (isBusinessAccount) {
                user.customer?.companyName = this.companyName.value
                user.customer?.businessId = this.businessId.value
            }
        }
    }

    fun save(): Observable<User> {
        // Cloning keeps origUser intact if the update fails.
        val user = origUser.value!!.clone()
        copyTo(user)

        // Plain customers are updated without the customer record
        if (user.role == Role.Customer) {
            user.customer = null
        }

        // doOnEach also sees error and completion, so loading is cleared even when no user comes
        // back.
        setLoading(true)
        return userService.update(user)
                .doOnNext {
                    setLoading(false)
                    // The new baseline flows through the subscriptions in onResume, refilling the
                    // fields and making hasChanges false again.
                    origUser.onNext(it)
                }
                .doOnEach {
                    setLoading(false)
                }.lifeCycleResumePause(this)
    }

    private fun validate() {
        // For example, firstName "Ann", an empty lastName and a valid email give false, because
        // any single failed check clears the flag.
        var isValid = !(firstName.value.isBlank() or lastName.value.isBlank() or !StringUtils.isValidEmail(email.value))

        if (isAdmin) {
            // Admins must also give a phone number and, when required, a numeric postal code.
            isValid = isValid and !phoneNumber.value.isBlank() and isPostalCodeValid

            if (isBusinessAccount) {
                isValid = isValid and !companyName.value.isBlank() and !businessId.value.isBlank() and !billingEmail.value.isBlank()
            }
        }

        this.isValid.onNext(isValid)
    }

    /**
     * Only a value that parses as an Int passes: "01234" is accepted, while "" or "1234A" are
     * rejected.
     */
    val isPostalCodeValid: Boolean get() = !config.requireZipCodeOnSignup || postalCode.value.toIntOrNull() != null

    private fun checkChanges() {
        // Each field is compared against the same defaults the fill in onResume uses, so an
        // untouched form reports no changes.
        hasChanges.onNext(
            (firstName.value != origUser.value!!.firstName
                    || lastName.value != origUser.value!!.lastName
                    || email.value != origUser.value!!.username
                    || phoneNumber.value != origUser.value!!.phoneNumber
                    || companyName.value != (origUser.value!!.customer?.companyName ?: "")
                    || businessId.value != (origUser.value!!.customer?.businessId ?: "")
                    || billingEmail.value != (origUser.value!!.customer?.billingEmail ?: "")
                    || emailMarketingEnabled.value != (origUser.value!!.emailMarketingEnabled ?: true)
                    || smsMarketingEnabled.value != (origUser.value!!.smsMarketingEnabled ?: true))
                    || (config.requireZipCodeOnSignup && isAdmin && postalCode.value != null && !postalCode.value.contentEquals(origUser.value!!.customer?.payment?.address?.postalCode ?: ""))
                    || (config.supportReceiptDeliveryMethod && getCurrentReceiptDeliveryMethod() != origReceiptDeliveryMethod.value)
        )

    }

    private val isAdmin: Boolean
        get() = origUser.value?.role == Role.CustomerAdmin

    /**
     * A user with no customer also counts as a business account, since null differs from
     * PrivatePerson.
     */
    private val isBusinessAccount: Boolean
        get() = origUser.value?.customer?.type != CustomerType.PrivatePerson

}
