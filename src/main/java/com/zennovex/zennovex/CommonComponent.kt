/*
 * Declares the member-injection methods that Injector finds by reflection. Injector walks from the
 * target's class up its superclasses and calls the first inject overload whose single parameter
 * type equals that class exactly. A type with its own entry gets all its @Inject fields set. A
 * type without one is injected as its nearest listed ancestor, so only that ancestor's fields and
 * those above it are filled. The entries fall into activities, fragments and view models, followed
 * by two provision methods for shared services.
 */
package com.zennovex.zennovex

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.activities.login.SignupAddCreditCardActivity
import com.zennovex.zennovex.activities.login.SignupFlowActivity
import com.zennovex.zennovex.activities.payment.OffersActivity
import com.zennovex.zennovex.activities.payment.PaymentAuthorizationActivityBase
import com.zennovex.zennovex.activities.payment.swedbank.SwedbankAddPaymentInstrumentActivity
import com.zennovex.zennovex.activities.payment.swedbank.SwedbankSignupAddPaymentInstrumentActivity
import com.zennovex.zennovex.activities.payment.vipps.VippsPaymentAuthorizationActivity
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.activities.user.AddCreditCardActivity
import com.zennovex.zennovex.activities.user.AddVehicleActivity
import com.zennovex.zennovex.activities.user.ManageCreditCardActivity
import com.zennovex.zennovex.activities.user.ManageVehicleActivityBase
import com.zennovex.zennovex.activities.user.NotificationsActivity
import com.zennovex.zennovex.activities.user.PaymentConfirmationActivityBase
import com.zennovex.zennovex.activities.user.PaymentHistoryActivity
import com.zennovex.zennovex.activities.vehicle.AddVehicleFlowActivity
import com.zennovex.zennovex.fragments.BaseFragment
import com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentFragment
import com.zennovex.zennovex.fragments.payment.swedbank.SwedbankVerificationFragment
import com.zennovex.zennovex.fragments.product.PurchaseProductFragment
import com.zennovex.zennovex.fragments.product.SelectProductFragment
import com.zennovex.zennovex.fragments.signup.SignupFragment
import com.zennovex.zennovex.fragments.site.SiteHeaderFragment
import com.zennovex.zennovex.fragments.site.SiteListFragment
import com.zennovex.zennovex.view_models.ViewModel
import com.zennovex.zennovex.view_models.login.LoginViewModel
import com.zennovex.zennovex.view_models.login.SignupViewModel
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import com.zennovex.zennovex.view_models.user.AccountViewModel
import com.zennovex.zennovex.view_models.user.CreditCardViewModel
import com.zennovex.zennovex.view_models.user.PaymentHistoryViewModel
import com.zennovex.zennovex.view_models.user.VehicleViewModel

/**
 * Members injection of the objects Android or the code creates (see Injector).
 */
interface CommonComponent {
    /**
     * The fallback for any screen with no nearer entry; such a screen gets only userService,
     * uiService, appUpdateService and configuration.
     */
    fun inject(x: BaseActivity)
    fun inject(x: EntryActivity)
    fun inject(x: SiteListActivity)
    fun inject(x: SignupFlowActivity)
    fun inject(x: SignupAddCreditCardActivity)
    fun inject(x: com.zennovex.zennovex.activities.login.SignupAddVehicleActivity)
    fun inject(x: OffersActivity)
    /**
     * A base class listed here serves its subclasses: an unlisted subclass stops at this entry, so
     * fields declared in the subclass itself stay unset.
     */
    fun inject(x: PaymentAuthorizationActivityBase)
    fun inject(x: SwedbankAddPaymentInstrumentActivity)
    fun inject(x: SwedbankSignupAddPaymentInstrumentActivity)
    fun inject(x: VippsPaymentAuthorizationActivity)
    fun inject(x: ManageCreditCardActivity)
    fun inject(x: AddCreditCardActivity)
    fun inject(x: ManageVehicleActivityBase)
    fun inject(x: AddVehicleActivity)
    fun inject(x: AddVehicleFlowActivity)
    fun inject(x: com.zennovex.zennovex.activities.user.VehicleListActivity)
    fun inject(x: com.zennovex.zennovex.activities.user.RemoveVehicleActivity)
    fun inject(x: NotificationsActivity)
    fun inject(x: PaymentConfirmationActivityBase)
    fun inject(x: PaymentHistoryActivity)

    /**
     * Fragments follow the same rule, with BaseFragment as the fallback for any unlisted fragment.
     */
    fun inject(x: BaseFragment)
    fun inject(x: SwedbankSelectPaymentInstrumentFragment)
    fun inject(x: SwedbankVerificationFragment)
    fun inject(x: PurchaseProductFragment)
    fun inject(x: SelectProductFragment)
    fun inject(x: SignupFragment)
    fun inject(x: SiteHeaderFragment)
    fun inject(x: SiteListFragment)

    /**
     * View models are injected through the same lookup, with ViewModel as the fallback for an
     * unlisted model.
     */
    fun inject(x: ViewModel)
    fun inject(x: LoginViewModel)
    fun inject(x: SignupViewModel)
    fun inject(x: ProductSelectorViewModel)
    fun inject(x: AccountViewModel)
    fun inject(x: CreditCardViewModel)
    fun inject(x: PaymentHistoryViewModel)
    fun inject(x: VehicleViewModel)

    /** The sign-up flow's models and the coupon brought into a flow (singletons). */
    fun signupService(): com.zennovex.zennovex.services.SignupService
    /**
     * Injector never calls these, as their name is not inject; they return the instances to code
     * that asks the component for them directly.
     */
    fun couponFeature(): com.zennovex.zennovex.services.CouponFeature
}
