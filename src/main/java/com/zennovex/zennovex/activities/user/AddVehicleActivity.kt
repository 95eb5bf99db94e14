/*
 * Creates a new vehicle, first sending the user to AddCreditCardActivity when a payment method is
 * needed. okClicked decides this through isPaymentMethodRequired. createVehicle runs either
 * directly or after that activity returns RESULT_OK for REQUEST_CODE_ADD_CREDIT_CARD, and it hands
 * the created vehicle to payment confirmation. The paymentUtil listener, set in onCreate, finishes
 * with RESULT_OK and the vehicle as an extra whether confirmation succeeds or fails.
 */
package com.zennovex.zennovex.activities.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.zennovex.zennovex.R
import com.zennovex.zennovex.extensions.rxjava.delayedLoadingDialog
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.services.CouponFeature
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.ErrorDialogOptions
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.utils.showPaymentAuthenticationError
import com.zennovex.zennovex.utils.PaymentUtil
import com.zennovex.zennovex.view_models.user.VehicleViewModel

import javax.inject.Inject

open class AddVehicleActivity : ManageVehicleActivityBase() {

    @Inject
    protected lateinit var couponFeature : CouponFeature

    companion object {
        private const val REQUEST_CODE_ADD_CREDIT_CARD = 1

        /**
         * Result extra key under which callers receive the created Vehicle.
         */
        const val EXTRA_OUT_CREATED_VEHICLE = "vehicle"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setPaymentUtilListener()

        // Puts the shared vehicle form into add mode, with product editing and subscription
        // cancelling disallowed.
        viewModel.mode = VehicleViewModel.Mode.Add
        viewModel.productEditAllowed = false
        viewModel.subTitle = getString(R.string.activity_add_vehicle_subtitle)
        viewModel.okButtonText = getString(R.string.activity_add_vehicle_add)
        viewModel.subscriptionCancelAllowed = false
    }

    private fun setPaymentUtilListener() {
        paymentUtil.listener =
            object : PaymentUtil.PaymentConfirmationListener<Vehicle> {
                override fun onPaymentConfirmationSuccessful(data: Vehicle) {
                    finish(Activity.RESULT_OK) { it.putExtra(EXTRA_OUT_CREATED_VEHICLE, data) }
                }

                override fun onPaymentConfirmationFailed(data: Vehicle, messageId: Int?) {
                    showPaymentAuthenticationError(
                        this@AddVehicleActivity,
                        messageId) {
                        // The vehicle was already created before confirmation, so the callback
                        // given to the error display still returns it with RESULT_OK.
                        this@AddVehicleActivity.finish(Activity.RESULT_OK) {
                            it.putExtra(EXTRA_OUT_CREATED_VEHICLE, data)
                        }
                    }
                }
            }
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager.title(R.string.activity_add_vehicle_title)
    }

    override fun okClicked() {
        if (isPaymentMethodRequired()) {
            startActivity(AddCreditCardActivity::class) { it.requestCode = REQUEST_CODE_ADD_CREDIT_CARD }
        } else {
            createVehicle()
        }
    }

    private fun isPaymentMethodRequired(): Boolean {
        // True only when a product is set, its auto-renew needs a payment method, the user has no
        // default one, and coupon properties exist and forbid use without one. For example, null
        // couponProperties gives false, so the vehicle is created without asking for a card.
        viewModel.product?.takeIf { viewModel.autoRenewRequiresPaymentMethod() }
            ?.let {
                if (!userService.hasDefaultPaymentMethod) {
                    couponFeature.couponProperties?.let { couponProperties ->
                        if (!couponProperties.canUseWithoutPaymentMethod) {
                            return true
                        }
                    }
                }
            }
        return false
    }

    private fun createVehicle() {
        // Prevents a second create request while one is still loading, such as from a repeated
        // tap.
        if (viewModel.isLoading) return

        viewModel.createVehicle()
            .delayedLoadingDialog(this)
            .lifeCycleResumePause(this)
            .subscribe({ vehicle ->
                newVehiclePaymentConfirmation(paymentUtil, this, vehicle)
            }, { error ->
                defaultErrorHandler(this, error, ErrorDialogOptions(showOkOnly = true))
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result, such as an abandoned card entry, leaves the screen open and creates
        // nothing.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == REQUEST_CODE_ADD_CREDIT_CARD) createVehicle()
    }

}
