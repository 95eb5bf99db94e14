/*
 * Runs the vehicle step of sign-up by swapping fragments in R.id.fragment over models shared
 * through SignupService. ManageVehicleFragment collects the vehicle first, and its edit callback
 * replaces it with PurchaseProductFragment on the back stack, unless the configuration has no
 * subscriptions. Choosing or skipping a product writes the product and coupon properties into the
 * service's models. startPaymentStep then opens the payment screen for the configured provider.
 * The skip button shows only while the vehicle form is the resumed fragment.
 */
package com.zennovex.zennovex.activities.login

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseFragmentActivity
import com.zennovex.zennovex.activities.payment.swedbank.SwedbankSignupAddPaymentInstrumentActivity
import com.zennovex.zennovex.fragments.UiFlowFragment
import com.zennovex.zennovex.fragments.UiFlowFragmentConfiguration
import com.zennovex.zennovex.fragments.product.PurchaseProductFragment
import com.zennovex.zennovex.fragments.user.ManageVehicleFragment
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.services.SignupService
import com.zennovex.zennovex.services.UiFlowViewModels
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.bindView
import javax.inject.Inject

/**
 * The optional vehicle step of sign-up, on SignupService's models: the plate number (skip: no
 * vehicle), then a product for it (skip: the vehicle without one), then the payment step of the
 * configured provider.
 */
class SignupAddVehicleActivity : BaseFragmentActivity(),
    UiFlowFragment.UiFlowViewModelProvider,
    ManageVehicleFragment.ManageVehicleListener,
    PurchaseProductFragment.PurchaseProductListener {

    @Inject protected lateinit var signupService: SignupService

    /**
     * Fragments take their view models from the shared sign-up service, so
     * SignupAddCreditCardActivity later reads the same vehicle and coupon state.
     */
    override val uiFlowViewModels: UiFlowViewModels get() = signupService

    private val skipButton by bindView<View>(R.id.vehicle_skip_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        requiresSession = false
        super.onCreate(savedInstanceState)
    }

    override fun createView() {
        setContentView(R.layout.activity_signup_add_vehicle)
        signupService.vehicleModel.subTitle = getString(R.string.activity_add_vehicle_subtitle)
        // Copies the customer type chosen in SignupFlowActivity into the product selector's model.
        signupService.productViewModel.customerType.value = signupService.signupTypeModel.customerType
        skipButton.setOnClickListener {
            // Skipping the vehicle clears the plate number and then takes the same path as
            // skipping a product, so no product or coupon carries over.
            signupService.vehicleModel.plateNumber = ""
            onProductSelectionSkipped()
        }
    }

    override fun createFragments() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment, ManageVehicleFragment.newInstance(false, false, R.string.common_next))
            .commit()
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager
            .title(R.string.activity_add_vehicle_title)
            .menu(R.menu.close)
            .menuItemAction(R.id.action_close) { SignupHelper.cancelSignup(this) { finish() } }
    }

    override fun onFragmentAttached(fragment: Fragment) {
        when (fragment) {
            is ManageVehicleFragment -> fragment.listener = this
            is PurchaseProductFragment -> fragment.listener = this
        }
    }

    /**
     * Runs for each resumed fragment, so going back from the product step shows the skip button
     * again.
     */
    override fun onResumeFragment(fragment: Fragment) {
        skipButton.isVisible = fragment is ManageVehicleFragment
    }

    override fun onVehicleEdited(vehicle: Vehicle) {
        // Without subscriptions there is no product to choose.
        if (configuration.noSubscriptions) return onProductSelectionSkipped()
        // Added to the back stack, so back returns to the vehicle form.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment, PurchaseProductFragment.newInstance(false, PurchaseProductFragment.UiConfiguration(
                false, true, false, false, UiFlowFragmentConfiguration(allowSkip = true))), PurchaseProductFragment.TAG)
            .addToBackStack(null)
            .commit()
    }

    override fun onVehicleRemoved(vehicle: Vehicle) = Unit

    override fun onVehicleSelectProductClicked() = Unit

    override fun onProductSelectedOrPurchased(purchase: PurchaseProductFragment.ProductPurchase) {
        signupService.vehicleModel.takePurchase(purchase, signupService.productViewModel)
        // Sign-up buys (or redeems) with the coupon feature's coupon.
        signupService.couponFeature.couponProperties = signupService.productViewModel.coupon.value?.properties
        startPaymentStep()
    }

    override fun onProductSelectionSkipped() {
        // Clearing both the product and the coupon properties stops an earlier pick (for example
        // choosing, going back, then skipping) from reaching the payment step.
        signupService.vehicleModel.clearProduct()
        signupService.couponFeature.couponProperties = null
        startPaymentStep()
    }

    private fun startPaymentStep() {
        // Every provider other than Swedbank uses the card screen.
        if (configuration.paymentProvider == PaymentProvider.Swedbank) {
            startActivity<SwedbankSignupAddPaymentInstrumentActivity>()
        } else {
            startActivity<SignupAddCreditCardActivity>()
        }
    }
}
