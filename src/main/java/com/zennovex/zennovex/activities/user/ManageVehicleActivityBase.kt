/*
 * Serves as the base for single-vehicle screens: it shows ManageVehicleFragment in the basic
 * fragment layout. It offers the fragment a UiFlowViewModels that supplies this screen's
 * VehicleViewModel and null for every other model. An edit reported by the fragment runs the
 * subclass's okClicked, while removal and product selection are ignored. Activity results go to
 * paymentUtil first and reach the base class only when it does not handle them.
 */
package com.zennovex.zennovex.activities.user

import android.content.Intent
import androidx.fragment.app.Fragment
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseFragmentActivity
import com.zennovex.zennovex.fragments.UiFlowFragment
import com.zennovex.zennovex.fragments.user.ManageVehicleFragment
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.CouponFeature
import com.zennovex.zennovex.services.UiFlowViewModels
import com.zennovex.zennovex.utils.VehiclePaymentUtil
import com.zennovex.zennovex.view_models.PageIndicatorViewModel
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import com.zennovex.zennovex.view_models.user.CreditCardViewModel
import com.zennovex.zennovex.view_models.user.VehicleViewModel
import javax.inject.Inject

/**
 * A screen showing the vehicle form (ManageVehicleFragment) on its own VehicleViewModel; the
 * form's OK button calls [okClicked]. Results of the payment confirmation go to [paymentUtil].
 */
abstract class ManageVehicleActivityBase : BaseFragmentActivity(),
    UiFlowFragment.UiFlowViewModelProvider,
    ManageVehicleFragment.ManageVehicleListener {

    @Persistent
    @Inject protected lateinit var paymentUtil: VehiclePaymentUtil

    override val viewModel = VehicleViewModel()

    /**
     * Only the vehicle model is supplied; fragments asking for the credit card, coupon, product or
     * page indicator model get null.
     */
    override val uiFlowViewModels: UiFlowViewModels = object : UiFlowViewModels() {
        override fun getVehicleModel(): VehicleViewModel = viewModel
        override fun getCreditCardModel(): CreditCardViewModel? = null
        override fun getCouponFeature(): CouponFeature? = null
        override fun getProductViewModel(): ProductSelectorViewModel? = null
        override fun getPageIndicatorViewModel(): PageIndicatorViewModel? = null
    }

    abstract fun okClicked()

    override fun createView() {
        setContentView(R.layout.activity_basic_fragment)
    }

    override fun createFragments() {
        // Passes !viewModel.isAddMode, so isAddMode must be set before fragments are created; the
        // tag lets the fragment be found by name.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment, ManageVehicleFragment.newInstance(!viewModel.isAddMode, false, 0), "ManageVehicleFragment")
            .commit()
    }

    override fun onFragmentAttached(fragment: Fragment) {
        // The listener is set on every attach, so a recreated fragment still reports to this
        // activity.
        super.onFragmentAttached(fragment)
        (fragment as? ManageVehicleFragment)?.listener = this
    }

    override fun onVehicleEdited(vehicle: Vehicle) = okClicked()

    override fun onVehicleRemoved(vehicle: Vehicle) {}

    override fun onVehicleSelectProductClicked() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // handleActivityResult returns whether it took the result; only results it did not take go
        // to the base implementation.
        if (!paymentUtil.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
