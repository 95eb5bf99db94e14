/*
 * Runs the payment-instrument step of a signup flow by extending
 * SwedbankAddPaymentInstrumentActivity. It hosts a view-less SignupFragment, found by tag, next to
 * an instrument-selection fragment. Selection, skip and verification callbacks record the outcome
 * in the injected view model and then call the SignupFragment's onNextPressed to move the signup
 * forward. The signup vehicle model's product and the coupon's gift card decide two things:
 * whether the step may be skipped, and whether a chosen instrument is stored here or handed to the
 * base flow. Reselecting rebuilds the fragments and locks the back button.
 */
package com.zennovex.zennovex.activities.payment.swedbank

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.login.SignupHelper
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentFragment
import com.zennovex.zennovex.fragments.signup.SignupFragment
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.PaymentMethodVerification
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import com.zennovex.zennovex.services.CouponFeature
import com.zennovex.zennovex.services.SignupService
import com.zennovex.zennovex.services.bindPageIndicator
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.view_models.login.SignupViewModel
import com.zennovex.zennovex.view_models.login.SwedbankSignupAddPaymentInstrumentViewModel

import java.math.BigDecimal

import javax.inject.Inject

import timber.log.Timber

class SwedbankSignupAddPaymentInstrumentActivity : SwedbankAddPaymentInstrumentActivity(), SignupFragment.SignupListener {

    @Inject
    protected lateinit var couponFeature: CouponFeature

    @Inject
    protected lateinit var signupService: SignupService

    @Inject
    protected lateinit var vm: SwedbankSignupAddPaymentInstrumentViewModel

    /**
     * Looked up by tag on every access, so it is null until the add transaction in createFragments
     * has been committed.
     */
    private val signupFragment: SignupFragment? get() = supportFragmentManager.findFragmentByTag("SignupFragment") as SignupFragment?

    private val signupPageIndex = 5

    /**
     * Only disableBackButton sets this to false, and nothing sets it back to true.
     */
    private var backEnabled: Boolean = true

    override fun createView() {
        setContentView(R.layout.activity_basic_fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Assigned before super.onCreate, so the value is already in place when the base class's
        // creation code runs.
        requiresSession = false

        super.onCreate(savedInstanceState)

        // A restored activity keeps the instrument and verification already held in the view
        // model; only a fresh start clears them.
        if (savedInstanceState == null) {
            vm.instrumentType = null
            vm.verification.value = null
        }
    }

    /**
     * A null product counts as false here.
     */
    private val autoRenewRequiresPaymentMethod: Boolean
        get() {
            val v = signupService.vehicleModel
            return if (v.isValid && v.autoRenewRequiresPaymentMethod()) {
                v.product?.isPlan ?: false
            } else
                false
        }

    /**
     * compareTo is used so that a price of 0.00 counts as zero, since BigDecimal.equals also
     * compares scale. A null price gives false; an invalid model gives false.
     */
    private val isFree: Boolean
        get() {
            val v = signupService.vehicleModel
            if (v.isValid) {
                if (v.product == null) {
                    return true
                }
                if (v.product?.isPayAsYouGo ?: false) {
                    return true
                }
                return v.product?.priceForShowing(configuration)?.compareTo(BigDecimal.ZERO)?.equals(0) ?: false
            }
            return false
        }

    /**
     * True when there is no gift card. A gift card gives true only if its coupon properties allow
     * use without a payment method, and null properties count as not allowing it.
     */
    private val giftCardDoesNotRequirePaymentMethod: Boolean
        get() {
            val giftCard = couponFeature.giftCard
            if (giftCard != null) {
                val couponProps = couponFeature.couponProperties
                if (couponProps?.canUseWithoutPaymentMethod != true) {
                    return false
                }
            }
            return true
        }

    /**
     * Example: a plan whose auto-renew needs a payment method gives true even if the gift card
     * needs none.
     */
    private val purchaseRequiresPaymentMethod: Boolean
        get() = autoRenewRequiresPaymentMethod || !giftCardDoesNotRequirePaymentMethod

    override fun createFragments() {

        // This guard keeps a single SignupFragment when onReselectPaymentInstrument calls this
        // method again.
        if (signupFragment == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(SignupFragment.newInstance(), "SignupFragment")
            ft.commit()
        }

        // The instrument step may be skipped when nothing has to be charged
        val optional = (configuration.creditCardOptionalOnSignup || giftCardDoesNotRequirePaymentMethod) && !autoRenewRequiresPaymentMethod && isFree

        // replace swaps out any earlier selection fragment so repeated calls do not stack.
        // Example: optional signup, no auto-renew requirement and price 0 make the step skippable;
        // a price of 10 does not.
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment, SwedbankSelectPaymentInstrumentFragment.newInstance(signupService.signupTypeModel.customerType, optional),
            "SwedbankSelectPaymentInstrumentFragment")
        ft.commit()
    }

    override fun onFragmentAttached(fragment: Fragment) {
        super.onFragmentAttached(fragment)

        (fragment as? SignupFragment)?.listener = this
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        // Closing finishes the activity only through the callback that cancelSignup invokes.
        abManager
            .title(signupService.signupTypeModel.title)
            .menu(R.menu.close)
            .menuItemAction(R.id.action_close) { SignupHelper.cancelSignup(this) { finish() } }
    }

    override fun onResume() {
        super.onResume()
        signupService.pageIndicatorViewModel?.setCurrentPage(signupPageIndex)
        signupService.bindPageIndicator(this)
    }

    /**
     * In the ReselectPaymentInstrument phase, the signup advances only after a partial payment
     * method is created. On failure the error handler runs and the user stays on this step.
     */
    override fun onInstrumentSelected(instrumentType: SwedbankPaymentInstrumentType) {

        if (purchaseRequiresPaymentMethod) {
            vm.instrumentType = instrumentType

            if (signupFragment?.viewModel?.currentPhase?.value == SignupViewModel.SignupPhase.ReselectPaymentInstrument) {
                userService.createPaymentMethod(PaymentMethod.createPartialPaymentMethod(instrumentType))
                    .lifeCycleResumePause(this)
                    .subscribe(
                        { finishSignup() },
                        { defaultErrorHandler(this, it) }
                    )
            } else {
                finishSignup()
            }
        } else {
            super.onInstrumentSelected(instrumentType)
        }
    }

    override fun onInstrumentSkipped() {
        vm.instrumentType = null
        vm.verification.value = null
        finishSignup()
    }

    /**
     * error throws IllegalStateException, so a verification is only stored when no payment method
     * is required.
     */
    override fun onVerifiedSuccessfully(verification: PaymentMethodVerification) {
        if (purchaseRequiresPaymentMethod) {
            error("No verification is required in this step")
        }
        vm.verification.value = verification
        finishSignup()
    }

    /**
     * No state changes here, so the user can choose an instrument again.
     */
    override fun onVerificationFailed(error: Throwable) {
        Timber.e(error, "Instrument verification failed")
        defaultErrorHandler(this, error)
    }

    private fun finishSignup() {
        signupFragment?.onNextPressed()
    }

    /**
     * The view model is cleared before createFragments rebuilds the selection screen.
     */
    override fun onReselectPaymentInstrument() {
        vm.instrumentType = null
        vm.verification.value = null
        disableBackButton()
        createFragments()
    }

    private fun disableBackButton() {
        backEnabled = false
        supportActionBar?.setHomeButtonEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // Both the support and the platform action bar are updated.
        actionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun onBackPressed() {
        if (backEnabled) {
            super.onBackPressed()
        }
    }
}
