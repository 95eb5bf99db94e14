/*
 * Runs a screen where the user picks a site, optionally a vehicle, and a product, optionally with
 * a coupon. It then either buys the product, activates pay-as-you-go on the vehicle, or hands the
 * selection to a listener. All choices live in the flow-wide ProductSelectorViewModel (sharedVm)
 * and are mirrored into the fragment's own PurchaseProductViewModel for data binding. Site,
 * product and coupon pickers are child fragments shown in R.id.fragment and report back through
 * listener interfaces. onResume re-subscribes the auto-selection, bindings and action-button logic
 * on every resume. A purchase goes through productService and then paymentUtil, whose listener
 * (set in createView) finishes the flow once payment is confirmed.
 */
package com.zennovex.zennovex.fragments.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.equipment.*
import com.zennovex.zennovex.databinding.FragmentPurchaseProductBinding
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.DialogResult
import com.zennovex.zennovex.dialogs.asObservable
import com.zennovex.zennovex.extensions.asObservable
import com.zennovex.zennovex.extensions.openUrl
import com.zennovex.zennovex.extensions.setTransitions
import com.zennovex.zennovex.extensions.bundle.putNullableObject
import com.zennovex.zennovex.extensions.bundle.putObject
import com.zennovex.zennovex.extensions.context.getText
import com.zennovex.zennovex.extensions.intent.getObjectExtra
import com.zennovex.zennovex.extensions.rxjava.delayedLoadingDialog
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.extensions.view.observeClick
import com.zennovex.zennovex.fragments.UiFlowFragment
import com.zennovex.zennovex.fragments.UiFlowFragmentConfiguration
import com.zennovex.zennovex.fragments.coupon.CouponFragment
import com.zennovex.zennovex.fragments.site.SiteListFragment
import com.zennovex.zennovex.models.CouponData
import com.zennovex.zennovex.models.CouponProperties
import com.zennovex.zennovex.models.CustomerCoupon
import com.zennovex.zennovex.models.OperationPermission
import com.zennovex.zennovex.models.OperatorGroupProperties
import com.zennovex.zennovex.models.Product
import com.zennovex.zennovex.models.Site
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.models.getNameWithType
import com.zennovex.zennovex.models.toCouponData
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.OperatorGroupService
import com.zennovex.zennovex.services.ProductService
import com.zennovex.zennovex.services.VehicleService
import com.zennovex.zennovex.utils.ErrorDialogOptions
import com.zennovex.zennovex.utils.PaymentUtil
import com.zennovex.zennovex.utils.ProductPaymentUtil
import com.zennovex.zennovex.utils.bind
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.utils.delay
import com.zennovex.zennovex.utils.showPaymentAuthenticationError
import com.zennovex.zennovex.utils.twoWayBind
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import com.zennovex.zennovex.views.NamedSelectView
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import rx.Observable
import rx.subjects.BehaviorSubject
import timber.log.Timber

/**
 * Implements the listener interfaces of its three child screens, and onAttachFragment registers
 * this fragment with each child as it attaches.
 */
class PurchaseProductFragment : UiFlowFragment(),
    SelectProductFragment.SelectProductListener,
    SiteListFragment.SiteListListener,
    CouponFragment.CouponListener {

    /**
     * Fragment-local view model that is bound into the layout in createView; it only receives the
     * site, product and vehicle values copied over from sharedVm in onResume.
     */
    @Inject
    protected lateinit var vm: PurchaseProductViewModel

    @Inject protected lateinit var config: Configuration

    /**
     * Its listener is assigned in createView, and onActivityResult offers every result to it
     * before any other handling.
     */
    @Persistent @Inject
    protected lateinit var paymentUtil: ProductPaymentUtil

    @Inject protected lateinit var productService: ProductService
    @Inject protected lateinit var vehicleService: VehicleService
    @Inject protected lateinit var operatorGroupService: OperatorGroupService

    /**
     * Receives the outcome of the flow; every call goes through ?., so with no listener set, the
     * results are dropped.
     */
    var listener: PurchaseProductListener? = null

    private val purchaseInfo by bindView<TextView>(R.id.info)
    private val actionButton by bindView<Button>(R.id.action_button)
    private val skipButton by bindView<Button>(R.id.skip_button)

    private val selectSiteButton by bindView<NamedSelectView>(R.id.select_site)
    private val selectVehicleButton by bindView<NamedSelectView>(R.id.select_vehicle)
    private val selectProductButton by bindView<NamedSelectView>(R.id.select_product)
    private val cancelInfoText by bindView<TextView>(R.id.cancel_info)
    private val termsAndConditionsText by bindView<TextView>(R.id.terms_and_conditions)

    private lateinit var binding: FragmentPurchaseProductBinding

    /**
     * When true and a vehicle with a non-null id is selected, finishWithSelection performs the
     * purchase or pay-as-you-go activation itself; otherwise it only reports the selection.
     */
    @IntentExtra(value = EXTRA_IN_PURCHASE_PRODUCT, required = false)
    @Persistent
    private var purchaseProduct = false

    /**
     * Used only by canCancelSubscription: cancelling is offered when the selected product's id
     * equals this permission's productId.
     */
    @IntentExtra(value = EXTRA_IN_CURRENT_SUBSCRIPTION, required = false)
    @Persistent
    private var currentSubscription: OperationPermission? = null

    /**
     * Declared required, and the getters below dereference it with !!, so a missing argument
     * throws on first access.
     */
    @IntentExtra(value = EXTRA_IN_UI_CONFIGURATION, required = true)
    private var uiConfiguration: UiConfiguration? = null

    private val selectVehicle: Boolean get() = uiConfiguration!!.selectVehicle
    private val allowCancel: Boolean get() = uiConfiguration!!.allowCancel
    private val allowCouponCode: Boolean get() = uiConfiguration!!.allowCoupon
    /**
     * Needs both common and common.allowSkip to be non-null; common defaults to null in
     * UiConfiguration, so such a configuration throws when setupSkipButton runs in onResume.
     */
    private val allowSkip: Boolean get() = uiConfiguration!!.common!!.allowSkip!!

    /**
     * isReadyForPurchase is true when the listener still has to buy the product, and false when
     * the purchase or pay-as-you-go activation already finished here.
     */
    data class ProductPurchase(
        val vehicle: Vehicle?,
        val site: Site?,
        val product: Product,
        val isReadyForPurchase: Boolean
    )

    data class UiConfiguration(
        val selectVehicle: Boolean,
        val allowCoupon: Boolean,
        val allowCancel: Boolean,
        val confirmPurchase: Boolean,
        val common: UiFlowFragmentConfiguration? = null
    )

    /**
     * Only the main callback must be implemented; cancel and skip have empty defaults.
     */
    interface PurchaseProductListener {
        fun onProductSelectedOrPurchased(purchase: ProductPurchase)

        fun onProductSubscriptionCancelled() {}

        fun onProductSelectionSkipped() {}
    }

    /**
     * Looked up on every access rather than cached; it throws if viewModelProvider or its
     * productViewModel is null.
     */
    private val sharedVm: ProductSelectorViewModel
        get() = viewModelProvider!!.uiFlowViewModels.productViewModel!!

    private val selectedVehicle: Vehicle? get() = sharedVm.selectedVehicle.value
    private val selectedSite: Site? get() = sharedVm.selectedSite.value
    private val selectedProduct: Product? get() = sharedVm.selectedProduct.value

    /**
     * True when either cancel case applies; when it does, updateActionButton turns the action
     * button into a cancel button and updatePurchaseInfo hides the info text.
     */
    private val canCancel: Boolean get() = canCancelSubscription || canCancelPayg

    /**
     * Example: with allowCancel true and sub.productId 7, selecting product 7 gives true, while
     * product 8 or no product gives false.
     */
    private val canCancelSubscription: Boolean get() {
        val sub = currentSubscription
        if (!allowCancel || sub == null) return false
        val p = sharedVm.selectedProduct.value ?: return false
        return p.id == sub.productId
    }

    /**
     * Compares against originalVehicle, not the currently selected vehicle: cancel is offered when
     * that vehicle is pay-as-you-go and the selected product id equals its
     * automaticPurchaseProductId.
     */
    private val canCancelPayg: Boolean get() {
        if (!allowCancel) return false
        val v = sharedVm.originalVehicle.value
        if (v?.isPayAsYouGo != true) return false
        val p = sharedVm.selectedProduct.value?.id
        return p == sharedVm.originalVehicle.value?.automaticPurchaseProductId
    }

    /**
     * Set to true by purchaseProduct and back to false on unsubscribe; confirmPurchase drops
     * positive dialog results while it is true.
     */
    private val purchasing = BehaviorSubject.create(false)

    companion object {
        const val TAG = "PurchaseProductFragment"

        private const val EXTRA_IN_PURCHASE_PRODUCT = "purchaseProduct"
        private const val EXTRA_IN_CURRENT_SUBSCRIPTION = "currentSubscription"
        private const val EXTRA_IN_UI_CONFIGURATION = "uiConfiguration"

        // Request code of SelectVehicleActivity; its result is picked up in onActivityResult only
        // after paymentUtil declines the result.
        private const val REQUEST_CODE_SELECT_VEHICLE = 2

        // Writes the arguments under the same keys that the @IntentExtra fields above read.
        fun newInstance(
            purchaseProduct: Boolean,
            configuration: UiConfiguration,
            currentSubscription: OperationPermission? = null
        ): PurchaseProductFragment {
            return PurchaseProductFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_IN_PURCHASE_PRODUCT, purchaseProduct)
                    putNullableObject(EXTRA_IN_CURRENT_SUBSCRIPTION, currentSubscription)
                    putNullableObject(EXTRA_IN_UI_CONFIGURATION, configuration)
                }
            }
        }
    }

    /**
     * Sets the payment listener while the view is built, so it is in place before any purchase can
     * start from this view.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPurchaseProductBinding.inflate(inflater, container, false).apply {
            vm = this@PurchaseProductFragment.vm
        }
        setPaymentUtilListener()

        uiConfiguration?.common?.backgroundDrawable?.also {
            binding.rootLayout.setBackgroundResource(it)
        }

        return binding.root
    }

    /**
     * Only installs one-time click handlers; all observable-driven state is set up in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSelectSiteButton()
        setupSelectVehicleButton()
        setupSelectProductButton()
        setupBanner()
    }

    /**
     * Handling order: paymentUtil first, then any non-OK result is dropped, then the vehicle
     * picker result; everything else goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult")
        // Payment results are handled by the payment util
        if (paymentUtil.handleActivityResult(requestCode, resultCode, data)) return
        // If there is an error with the result code, there is no need to pass it to the parent manager
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == REQUEST_CODE_SELECT_VEHICLE) {
            // If data is null the ?. yields null, which clears the vehicle selection instead of
            // keeping the old one.
            sharedVm.selectedVehicle.value =
                data?.getObjectExtra("selectedVehicle", Vehicle::class)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Refreshed from the first vehicle list emitted on each resume.
     */
    @Persistent
    private var vehicles: List<Vehicle> = ArrayList()

    /**
     * When vehicle selection is disabled, it emits an empty list, so vehicle auto-selection in
     * onResume never fires.
     */
    private fun getVehiclesObs(): Observable<List<Vehicle>> {
        return if (selectVehicle) {
            // Only vehicles without a subscription can be selected
            vehicleService.list().map { it.filter { it.subscription == null } }
        } else {
            Observable.just(arrayListOf())
        }
    }

    /**
     * Product auto-selection fires only for a product list of exactly one item and no current
     * choice: a list [X] selects X's primaryProduct(), while a list of two leaves the choice
     * alone. Vehicle auto-selection uses only the first list (take(1)) and picks its single entry
     * if there is exactly one.
     */
    override fun onResume() {
        super.onResume()

        // Automatically select the site
        autoSelectSite()

        // Automatically select the product if there is only one
        sharedVm.allProducts.lifeCycleResumePause(this)
            .filter { it.size == 1 }
            .filter { sharedVm.selectedProduct.value == null }
            .subscribe(
                { products ->
                    sharedVm.selectedProduct.value = products.firstOrNull()?.primaryProduct()
                    Timber.d("Auto-select product: %s", sharedVm.selectedProduct.value?.name)
                },
                { baseActivity.defaultErrorHandler(it) }
            )

        // Automatically select the vehicle if there is only one
        getVehiclesObs().lifeCycleResumePause(this)
            .take(1)
            .doOnNext { vehicles = it }
            .filter { it.size == 1 }
            .subscribe(
                { sharedVm.selectedVehicle.value = it.first() },
                { baseActivity.defaultErrorHandler(it) }
            )

        // Open the terms url
        termsAndConditionsText.observeClick().lifeCycleResumePause(this).subscribe {
            // The selected site's operator EULA takes precedence; a missing or blank one falls
            // back to the operator group's public properties.
            val eulaUrl = selectedSite?.operator?.eulaUrl
            if(!eulaUrl.isNullOrBlank()) {
                baseActivity.openUrl(eulaUrl)
            } else {
                showUrl(OperatorGroupProperties::eulaUrl)
            }
        }

        // Ties vm's fields to the shared selections for the resume-pause lifetime, so the layout
        // shows the flow-wide choices.
        sharedVm.selectedSite.bind(vm.selectedSite, resumePauseLifeCycle)
        sharedVm.selectedProduct.bind(vm.selectedProduct, resumePauseLifeCycle)
        sharedVm.selectedVehicle.bind(vm.selectedVehicle, resumePauseLifeCycle)

        // With no product selected, the displayed name is the empty string.
        vm.selectedProduct.asObservable().lifeCycleResumePause(this)
            .subscribe { selectedProduct ->
                vm.selectedProductName.set(selectedProduct?.getNameWithType(requireContext()) ?: "")
            }

        // The coupon value is discarded and serves only as a trigger, so a coupon change re-runs
        // updateActionButton, which then reads sharedVm.coupon.value for the purchase info.
        // Nothing fires until all four sources have emitted.
        Observable.combineLatest(
            sharedVm.selectedProduct.obs,
            sharedVm.currentSubscription.obs,
            sharedVm.loading,
            sharedVm.coupon.obs
        ) { product, sub, loading, _ -> Triple(product, sub, loading) }
            .lifeCycleResumePause(this)
            .subscribe { (product, sub, loading) ->
                updateActionButton(product, sub, loading)
            }

        // Whether a coupon is present switches both the subtitle and the product selector label to
        // their coupon variants.
        sharedVm.hasCoupon.lifeCycleResumePause(this).subscribe {
            updateSubtitle(it)
            updateSelectProductButtonLabel(it)
        }

        // The coupon row's visibility is computed here from canCancelSubscription, so it reflects
        // the selection as of this resume.
        setupCoupon()

        setupAutoRenew()

        setupSkipButton()
    }

    /**
     * A coupon overrides any configured title. A configured titleRes of 0 fails the subtitle > 0
     * check and leaves the subtitle unchanged.
     */
    private fun updateSubtitle(hasCoupon: Boolean) {
        val titleRes =
            uiConfiguration?.common
                ?.titleRes
                ?: R.string.purchase_product_subtitle

        val subtitle = if (hasCoupon) R.string.purchase_product_subtitle_with_coupon else titleRes
        if (subtitle > 0) {
            vm.subtitle.set(getString(subtitle))
        }
    }

    private fun updateSelectProductButtonLabel(hasCoupon: Boolean) {
        val name = if (hasCoupon)
            R.string.activity_purchase_product_product_with_coupon
        else
            R.string.activity_purchase_product_product

        selectProductButton.name = requireContext().getString(name)
    }

    /**
     * Uses only the first site list; it runs on every resume and again after a coupon is
     * validated.
     */
    private fun autoSelectSite() {
        sharedVm.sites
            .take(1)
            .lifeCycleResumePause(this)
            .subscribe(
                { autoSelectSiteFrom(it) },
                { baseActivity.defaultErrorHandler(it) }
            )
    }

    /**
     * A single site is always selected, replacing any current choice. Otherwise a site is picked
     * only when none is chosen: with sites A(id 3) and B(id 5), a primarySiteId of 5 selects B,
     * while 9 or null leaves it null.
     */
    private fun autoSelectSiteFrom(sites: List<Site>) {
        if (sites.size == 1) {
            sharedVm.selectedSite.value = sites.first()
        } else if (sharedVm.selectedSite.value == null) {
            val primarySiteId = userService.user?.customer?.primarySiteId
            sharedVm.selectedSite.value = primarySiteId?.let { id ->
                sites.firstOrNull { it.id == id }
            }
        }
    }

    /**
     * pickUrl reads one field of the group's public properties; if it returns null, nothing opens.
     */
    private fun showUrl(pickUrl: OperatorGroupProperties.() -> String?) {
        operatorGroupService.publicProperties()
            .take(1)
            .lifeCycleResumePause(this)
            .subscribe(
                {
                    pickUrl(it)?.let { url -> baseActivity.openUrl(url) }
                },
                { baseActivity.defaultErrorHandler(it) }
            )
    }

    /**
     * On success the purchase is already done, so the listener is told with isReadyForPurchase
     * false; on failure an error is shown and the screen stays.
     */
    private fun setPaymentUtilListener() {
        paymentUtil.listener = object : PaymentUtil.PaymentConfirmationListener<Product> {
            override fun onPaymentConfirmationSuccessful(data: Product) {
                Timber.d("onPaymentConfirmationSuccessful")
                doFinishWithSelection(data, isReadyForPurchase = false)
            }

            override fun onPaymentConfirmationFailed(data: Product, messageId: Int?) {
                Timber.e("onPaymentConfirmationFailed")
                baseActivity.showPaymentAuthenticationError(messageId)
            }
        }
    }

    /**
     * The auto-renew toggle is shown only for a plan product combined with a coupon whose
     * properties allow opting out; both sources must emit before it updates.
     */
    private fun setupAutoRenew() {
        Observable.combineLatest(
            sharedVm.coupon.obs,
            sharedVm.selectedProduct.obs,
        ) { coupon, product ->
            product?.isPlan == true &&
                    coupon?.properties?.canOptOutOfAutoRenew == true
        }
            .lifeCycleResumePause(this)
            .subscribe { vm.showAutoRenewSubscription.set(it) }

        sharedVm.autoRenewSubscription
            .twoWayBind(vm.autoRenewSubscription, resumePauseLifeCycle)
    }

    /**
     * Always true, so the site selector is always shown.
     */
    private val selectSite get() = true

    /**
     * The site list is pushed onto the back stack so that onSiteSelected can return to this screen
     * with popBackStack.
     */
    private fun setupSelectSiteButton() {
        vm.showSelectSite.set(selectSite)
        selectSiteButton.select.setOnClickListener {
            childFragmentManager.beginTransaction().apply {
                setTransitions(stateForwardTransitions, stateBackTransitions)
                replace(R.id.fragment,
                    SiteListFragment.newInstance(false, R.drawable.activity_site_list_background),
                    "SiteListFragment")
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * Without coupon properties every site passes the filter; with them, only sites the coupon can
     * be used on are listed.
     */
    private fun initSiteListFragment(siteListFragment: SiteListFragment) {
        siteListFragment.setListener(this)
        siteListFragment.setSiteFilter {
            if (sharedVm.coupon.value?.properties == null) {
                true
            } else {
                sharedVm.coupon.value?.canUseOnSite(it.id) == true
            }
        }
    }

    /**
     * The chosen vehicle comes back through onActivityResult under REQUEST_CODE_SELECT_VEHICLE.
     */
    private fun setupSelectVehicleButton() {
        vm.showSelectVehicle.set(selectVehicle)
        selectVehicleButton.select.setOnClickListener {
            startActivity(SelectVehicleActivity::class) {
                forResult(REQUEST_CODE_SELECT_VEHICLE)
                anonymousSignUp = false
                replaceCurrentActivity = false
            }
        }
    }

    /**
     * The product list opens only after a site is chosen; a click with no site does nothing.
     */
    private fun setupSelectProductButton() {
        vm.showSelectProduct.set(true)
        selectProductButton.select.setOnClickListener {
            if (sharedVm.selectedSite.value != null) {
                childFragmentManager.beginTransaction().apply {
                    setTransitions(stateForwardTransitions, stateBackTransitions)
                    replace(R.id.fragment, SelectProductFragment.newInstance(SelectProductInput(null)), "SelectProduct")
                    addToBackStack(null)
                    commit()
                }
            }
        }
    }

    /**
     * The visibility is reapplied on every resume from uiConfiguration.
     */
    private fun setupSkipButton() {
        skipButton.visibility = if (allowSkip) View.VISIBLE else View.GONE

        skipButton.setOnClickListener { onSkipProductSelection() }
    }

    /**
     * Clears the product and site before notifying the listener; the vehicle and coupon selections
     * are kept.
     */
    private fun onSkipProductSelection() {
        sharedVm.selectedProduct.value = null
        sharedVm.selectedSite.value = null

        listener?.onProductSelectionSkipped()
    }

    /**
     * Runs for each child attach, including children the fragment manager restores, so listeners
     * and the site filter are re-installed after recreation.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        when (childFragment) {
            is SelectProductFragment -> childFragment.listener = this
            is SiteListFragment -> initSiteListFragment(childFragment)
            is CouponFragment -> childFragment.listener = this
        }
    }

    /**
     * Banner flags are set once, when the view is created, from the configuration and the current
     * session.
     */
    private fun setupBanner() {
        vm.showClubBanner.set(config.advertiseSubscription(userService.session))
        vm.showClubIcon.set(config.showClubIcon)
    }

    /**
     * The coupon entry is hidden while the current subscription can be cancelled; the shown coupon
     * name follows sharedVm.coupon.
     */
    private fun setupCoupon() {
        vm.showCoupon.set(allowCouponCode && !canCancelSubscription)
        sharedVm.coupon.obs.lifeCycleResumePause(this).subscribe {
            vm.coupon.set(it?.name)
        }
        binding.couponContainer.setOnClickListener {
            childFragmentManager.beginTransaction().apply {
                setTransitions(stateForwardTransitions, stateBackTransitions)

                replace(
                    R.id.fragment,
                    CouponFragment.newInstance(
                        initialCouponCode = sharedVm.coupon.value?.name,
                        allowSkip = false,
                        nextButtonText = R.string.common_ok,
                        backgroundDrawable = uiConfiguration?.common?.backgroundDrawable
                    ),
                    "CouponFragment"
                )

                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * A new coupon can restrict sites (see initSiteListFragment), so the site and product are
     * cleared and the site is re-picked before the coupon screen closes.
     */
    override fun onCouponValidated(couponProperties: CouponProperties) {
        Timber.d("onCouponValidated: %s", couponProperties.name)

        sharedVm.coupon.value = couponProperties.toCouponData()
        sharedVm.selectedSite.value = null
        sharedVm.selectedProduct.value = null
        autoSelectSite()
        childFragmentManager.popBackStack()
    }

    /**
     * Three paths: a real purchase (purchaseProduct flag set and a vehicle with an id), a confirm
     * dialog followed by a hand-off, or a short delay followed by a hand-off.
     */
    private fun finishWithSelection(product: Product) {
        val vehicle = selectedVehicle
        // The pay-as-you-go branch dereferences selectedSite with !!, so it throws if no site is
        // selected.
        if (purchaseProduct && vehicle?.id != null) {
            if (product.isPayAsYouGo) {
                activatePaygWithCouponAndFinish(product, vehicle, selectedSite!!)
            } else {
                purchaseProductAndFinish(product, vehicle.id)
            }
        } else if (uiConfiguration!!.confirmPurchase && !product.isPayAsYouGo) {
            confirmPurchase(product)
                .lifeCycleResumePause(this)
                .subscribe(
                    { doFinishWithSelection(product) },
                    { baseActivity.defaultErrorHandler(it, ErrorDialogOptions(finishOnDismiss = true)) }
                )
        } else {
            // Short delay before finishing
            delay(200).lifeCycleResumePause(this).subscribe(
                { doFinishWithSelection(product) },
                { baseActivity.defaultErrorHandler(it, ErrorDialogOptions(finishOnDismiss = true)) }
            )
        }
    }

    /**
     * Emits only a positive answer given while no purchase is running; cancelling emits nothing,
     * so subscribers take no action. The positive label reuses the action button's current text.
     */
    private fun confirmPurchase(product: Product): Observable<DialogResult> {
        return DialogBuilder(requireContext())
            .title(R.string.activity_purchase_product_confirm_purchase_title)
            .content(
                requireContext().getText(
                    R.string.activity_purchase_product_confirm_purchase_format,
                    product.getNameWithType(requireContext())
                )
            )
            .positiveText(actionButton.text)
            .negativeText(R.string.common_cancel)
            .asObservable()
            .filter { it.isPositiveAction }
            .filter { !purchasing.value!! } // Ignore while a purchase is in progress
    }

    /**
     * isReadyForPurchase defaults to true for hand-offs where nothing has been bought yet.
     */
    private fun doFinishWithSelection(product: Product, isReadyForPurchase: Boolean = true) {
        Timber.d("doFinishWithSelection, has listener: %s", listener != null)
        listener?.onProductSelectedOrPurchased(
            ProductPurchase(
                selectedVehicle,
                selectedSite,
                product,
                isReadyForPurchase
            )
        )
    }

    /**
     * Informs the listener only; the cancellation itself is left to the listener.
     */
    private fun finishWithCancelSubscription() {
        listener?.onProductSubscriptionCancelled()
    }

    /**
     * Dialog first, then the purchase, then paymentUtil handles the returned permission;
     * completion reaches the listener through the callback set in setPaymentUtilListener. Errors
     * show a dialog created with finishOnDismiss.
     */
    private fun purchaseProductAndFinish(product: Product, vehicleId: Int) {
        confirmPurchase(product)
            .flatMap { purchaseProduct(product, vehicleId) }
            .lifeCycleResumePause(this)
            .subscribe(
                { paymentUtil.handlePendingPayment(this, it, product) },
                { baseActivity.defaultErrorHandler(it, ErrorDialogOptions(finishOnDismiss = true)) }
            )
    }

    /**
     * Its side effects run when flatMap calls it, which is after a positive dialog answer: the
     * button is disabled and purchasing is set. Both are restored on unsubscribe, which covers
     * success, error and pause, and the button gets back its earlier enabled state rather than
     * simply true.
     */
    private fun purchaseProduct(
        product: Product, vehicleId: Int
    ): Observable<OperationPermission> {
        val shouldEnable = actionButton.isEnabled
        actionButton.isEnabled = false
        purchasing.onNext(true)

        return productService.purchase(
            productId = product.id,
            vehicleId = vehicleId,
            coupon = sharedVm.coupon.value?.name,
            siteId = sharedVm.selectedSite.value?.id,
            // If it is enabled, the value should be false!
            cancelAutoRenew = !sharedVm.autoRenewSubscription.value
        )
            .delayedLoadingDialog(this)
            .doOnUnsubscribe {
                purchasing.onNext(false)
                actionButton.isEnabled = shouldEnable
            }
    }

    /**
     * Updates the vehicle, then redeems the coupon if it applies to the product, then reports with
     * isReadyForPurchase false because activation already happened.
     */
    private fun activatePaygWithCouponAndFinish(product: Product, vehicle: Vehicle, site: Site) {
        activatePayg(product, vehicle, site)
            .flatMap { redeemCouponForCustomer(product, sharedVm.coupon.value) }
            .lifeCycleResumePause(this)
            .delayedLoadingDialog(this)
            .subscribe(
                { doFinishWithSelection(product, isReadyForPurchase = false) },
                { baseActivity.defaultErrorHandler(it, ErrorDialogOptions(finishOnDismiss = true)) }
            )
    }

    /**
     * The new vehicle value is sent with vehicleService.update, which the returned observable
     * wraps.
     */
    private fun activatePayg(
        product: Product, vehicle: Vehicle, site: Site
    ): Observable<Vehicle> {
        // The vehicle keeps its own values, except its product, coupon and subscription, which
        // are cleared.
        val updatedVehicle = vehicle.copy(
            productId = null,
            coupon = null,
            subscription = null,
            automaticPurchaseProductId = product.id,
            automaticPurchaseProductOperationId = product.paygOperationId,
            siteId = site.id
        )
        return vehicleService.update(updatedVehicle)
    }

    /**
     * Redeems only when the coupon lists this product: with coupon products [4, 9], product 9
     * redeems and product 5 just emits Unit so the chain continues. The redeem path dereferences
     * the coupon name and selected site with !!.
     */
    private fun redeemCouponForCustomer(
        product: Product,
        couponData: CouponData?
    ): Observable<Unit> {
        return if (couponData?.properties?.products?.any { it.id == product.id } == true) {
            userService.redeemCouponForCustomer(
                CustomerCoupon(couponData!!.name!!, sharedVm.selectedSite.value!!.operatorId)
            ).map { }
        } else {
            Observable.just(Unit)
        }
    }

    private val isSignUp: Boolean? get() = baseActivity.isSignUp

    /**
     * Two modes: a cancel button when canCancel holds, otherwise a purchase/done button chosen by
     * the product type. Both modes end by refreshing the purchase info.
     */
    private fun updateActionButton(
        product: Product?,
        subscription: OperationPermission?,
        loading: Boolean
    ) {
        Timber.d("updateActionButton")
        cancelInfoText.visibility = View.GONE
        if (config.showTermsInPurchase) {
            termsAndConditionsText.visibility = View.VISIBLE
        } else {
            termsAndConditionsText.visibility = View.GONE
        }

        if (canCancel) {
            actionButton.isEnabled = !loading
            actionButton.text = getString(R.string.activity_purchase_product_cancel_subscription)
            actionButton.setOnClickListener { finishWithCancelSubscription() }

            termsAndConditionsText.visibility = View.GONE
            // A fixed term that ends in the future blocks cancelling: the end date is shown and
            // the button is disabled; a term already ended leaves the button governed by loading.
            if (subscription != null
                && subscription.fixedTermEnd != null
                && subscription.fixedTermEnd.after(Date())) {
                cancelInfoText.text = String.format(
                    resources.getString(R.string.activity_remove_vehicle_fixed_term_cancel_info),
                    SimpleDateFormat.getDateInstance().format(subscription.fixedTermEnd)
                )
                cancelInfoText.visibility = View.VISIBLE
                actionButton.isEnabled = false
            }
        } else {
            Timber.d(
                "selectedProduct: %s, selectedVehicle: %s",
                product?.name,
                selectedVehicle?.license
            )
            val hasSelection = product != null
            val isPayg = product?.isPayAsYouGo == true
            // A configured label replaces the defaults only if its string resource is not blank.
            val buttonText: String? = uiConfiguration?.common?.nextButtonText?.let {
                getString(it).takeIf { it.isNotBlank() }
            }
            when {
                // A regular product: the button starts finishWithSelection on click, and it is
                // disabled while sharedVm reports loading.
                hasSelection && !isPayg -> {
                    actionButton.text = buttonText ?: getString(R.string.activity_purchase_product_purchase)
                    actionButton.isEnabled = !loading
                    actionButton.setOnClickListener { updateActionButtonPurchase() }
                }
                // A pay-as-you-go product uses the same handler with a different default label.
                hasSelection && isPayg -> {
                    actionButton.text = buttonText ?: getString(R.string.common_done)
                    actionButton.isEnabled = !loading
                    actionButton.setOnClickListener { updateActionButtonPurchase() }
                }
                else -> {
                    // With no product selected the button is disabled, and no new click listener
                    // is installed.
                    actionButton.text = buttonText ?: getString(R.string.purchase_product_done_button)
                    actionButton.isEnabled = false
                }
            }
            // The terms text refers to the button by name, so it is rebuilt from the label just
            // set.
            updateTermsAndConditions(actionButton.text.toString())
        }
        // Reads the coupon directly from sharedVm rather than from the combined emission.
        updatePurchaseInfo(actionButton.text.toString(), subscription != null, sharedVm.coupon.value != null)
    }

    private fun updateActionButtonPurchase() {
        selectedProduct
            ?.let { finishWithSelection(it) }
    }

    /**
     * Replaces the default purchase label inside the terms string with the real button label; for
     * example, a button reading "Done" turns each occurrence of the purchase label into "Done".
     * The result is parsed as HTML.
     */
    private fun updateTermsAndConditions(buttonText: String) {
        var text = getString(R.string.activity_purchase_product_terms_and_conditions)
        val purchase = getString(R.string.activity_purchase_product_purchase)
        if (buttonText != purchase) {
            text = text.replace(purchase, buttonText)
        }
        @Suppress("DEPRECATION")
        termsAndConditionsText.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Uses the same label substitution as the terms text. The info is hidden when cancelling is
     * offered, a subscription exists or the text is blank.
     */
    private fun updatePurchaseInfo(actionButtonText: String, hasSubscription: Boolean, hasCoupon: Boolean) {
        var purchaseInfoText = getString(
            if (hasCoupon)
                R.string.activity_purchase_product_with_coupon_info
            else
                R.string.activity_purchase_product_info
        )
        val purchase = getString(R.string.activity_purchase_product_purchase)
        if (actionButtonText != purchase) {
            purchaseInfoText = purchaseInfoText.replace(
                purchase,
                actionButtonText
            )
        }

        purchaseInfo.visibility =
            if (canCancel || hasSubscription || purchaseInfoText.isBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        purchaseInfo.text = purchaseInfoText
    }

    /**
     * The product argument is not stored here; this only closes the child screen, and the
     * displayed choice comes from sharedVm.selectedProduct.
     */
    override fun onProductSelected(product: Product) {
        childFragmentManager.popBackStack()
    }

    /**
     * The product is cleared before the new site is stored, so a product chosen for the previous
     * site does not carry over.
     */
    override fun onSiteSelected(site: Site) {
        sharedVm.selectedProduct.value = null
        sharedVm.selectedSite.value = site
        childFragmentManager.popBackStack()
    }
}
