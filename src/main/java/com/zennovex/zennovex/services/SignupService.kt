package com.zennovex.zennovex.services

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.view_models.PageIndicatorViewModel
import com.zennovex.zennovex.view_models.login.SignupViewModel
import com.zennovex.zennovex.view_models.login.UserDetailsViewModel
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import com.zennovex.zennovex.view_models.user.CreditCardViewModel
import com.zennovex.zennovex.view_models.user.VehicleViewModel
import javax.inject.Inject
import com.zennovex.zennovex.views.PageIndicator
import javax.inject.Singleton

/**
 * Holds the sign-up flow's models across its screens until clearModels. They are created on first
 * use, after this singleton exists, since their own injection needs it.
 */
@Singleton
class SignupService @Inject constructor(private val coupon: CouponFeature) : UiFlowViewModels() {

    private companion object {
        const val SIGNUP_PAGE_COUNT = 6
    }

    private class Models {
        val signupTypeModel = SignupTypeModel()
        val userDetailsModel = UserDetailsViewModel()
        val vehicleModel = VehicleViewModel()
        val creditCardModel = CreditCardViewModel()
        val productViewModel = ProductSelectorViewModel()
        val pageIndicatorViewModel = PageIndicatorViewModel(SIGNUP_PAGE_COUNT)
        val signupModel = SignupViewModel()
    }

    private var models: Models? = null
    private val m get() = models ?: Models().also { models = it }

    val signupTypeModel get() = m.signupTypeModel
    val userDetailsModel get() = m.userDetailsModel
    val signupModel get() = m.signupModel

    override fun getVehicleModel() = m.vehicleModel
    override fun getCreditCardModel() = m.creditCardModel
    override fun getCouponFeature() = coupon
    override fun getProductViewModel() = m.productViewModel
    override fun getPageIndicatorViewModel() = m.pageIndicatorViewModel

    /** Drops the flow's state; the next use starts with fresh models. */
    fun clearModels() {
        models = null
    }
}

/**
 * Shows the flow's page on the screen's page indicator (R.id.page_indicator), if it has one.
 */
fun SignupService.bindPageIndicator(activity: BaseActivity) {
    val indicator = activity.findViewById<PageIndicator?>(R.id.page_indicator) ?: return
    pageIndicatorViewModel.pageCount.lifeCycleResumePause(activity).subscribe { indicator.setPageCount(it) }
    pageIndicatorViewModel.currentPage.lifeCycleResumePause(activity).subscribe { indicator.setSelectedPage(it) }
}
