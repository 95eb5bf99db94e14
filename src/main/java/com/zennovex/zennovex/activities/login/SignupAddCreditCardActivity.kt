/*
 * Provides the card step of sign-up by reusing ManageCreditCardActivity on the card view model
 * that SignupService shares between steps. onCreate works out whether a card is needed and adds a
 * headless SignupFragment once. The OK action then hands control to that fragment. While the
 * sign-up phase is ReselectPaymentInstrument, the card is added to the user first, back is
 * ignored, and the fragment's callback has made the card mandatory.
 */
package com.zennovex.zennovex.activities.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.user.ManageCreditCardActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.signup.SignupFragment
import com.zennovex.zennovex.services.SignupService
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.view_models.login.SignupViewModel.SignupPhase
import com.zennovex.zennovex.view_models.user.CreditCardViewModel
import javax.inject.Inject

/**
 * The card step of sign-up: the card (optional when nothing needs paying) goes to SignupFragment,
 * which runs the sign-up phases.
 */
class SignupAddCreditCardActivity : ManageCreditCardActivity(), SignupFragment.SignupListener {

    @Inject protected lateinit var signupService: SignupService

    override val viewModel: CreditCardViewModel get() = signupService.creditCardModel

    private val signupFragment: SignupFragment? get() = supportFragmentManager.findFragmentByTag(SignupFragment.TAG) as SignupFragment?

    /** After a failed payment the new card is stored on the user before the purchase is retried. */
    private val reselecting get() = signupService.signupModel.currentPhase.value == SignupPhase.ReselectPaymentInstrument

    override fun onCreate(savedInstanceState: Bundle?) {
        requiresSession = false
        super.onCreate(savedInstanceState)
        val coupon = signupService.couponFeature
        val vehicle = signupService.vehicleModel
        // A gift card needs payment unless its coupon properties allow use without a payment
        // method; a null couponProperties counts as needing payment, because null != true. For
        // example, a gift card with no properties gives true.
        val giftCardNeedsPayment = coupon.giftCard != null && coupon.couponProperties?.canUseWithoutPaymentMethod != true
        val autoRenewNeedsPayment = vehicle.isValid && vehicle.autoRenewRequiresPaymentMethod() && vehicle.product?.isPlan == true
        // The card is optional only when neither case needs payment; for example, no gift card and
        // a product whose isPlan is false gives true.
        viewModel.isCardOptional = !giftCardNeedsPayment && !autoRenewNeedsPayment
        viewModel.hasNextView.onNext(viewModel.isCardOptional)
        // Looked up by tag, so after recreation the restored fragment is reused and a second one
        // is not added.
        if (signupFragment == null) {
            supportFragmentManager.beginTransaction().add(SignupFragment.newInstance(), SignupFragment.TAG).commit()
        }
    }

    /**
     * The listener is set on every attach, which also covers a fragment restored after recreation.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? SignupFragment)?.listener = this
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager
            .title(R.string.activity_add_credit_card_title)
            .menu(R.menu.close)
            .menuItemAction(R.id.action_close) { SignupHelper.cancelSignup(this) { finish() } }
    }

    override fun onOk() {
        if (reselecting) {
            viewModel.addPaymentMethodToUser(this)
                .lifeCycleResumePause(this)
                .subscribe({ signupFragment?.onNextPressed() }, { defaultErrorHandler(this, it) })
        } else {
            signupFragment?.onNextPressed()
        }
    }

    /**
     * Back is ignored while reselecting, keeping the user here until a new card is stored.
     */
    override fun onBackPressed() {
        if (!reselecting) super.onBackPressed()
    }

    /**
     * Overrides the optional-card decision made in onCreate once a payment has failed, so next
     * needs a card.
     */
    override fun onReselectPaymentInstrument() {
        viewModel.isCardOptional = false
        viewModel.hasNextView.onNext(false)
    }
}
