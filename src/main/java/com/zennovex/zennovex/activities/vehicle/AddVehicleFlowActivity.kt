/*
 * Runs the screen flow for adding a new vehicle or for viewing and editing an existing one. It
 * swaps ManageVehicleFragment and PurchaseProductFragment in a single container and receives their
 * callbacks through the listener interfaces wired in onFragmentAttached. The mode is fixed in
 * createView from the vehicle extra and the user's role, and the matching payment-confirmation
 * listener is installed on paymentUtil at that point. In add mode, creating the vehicle ends in
 * that listener, which finishes the activity. In edit mode, saving goes through
 * updateVehicleToBackend and then the same listener. The fragments share vehicleViewModel and
 * productViewModel with this activity through uiFlowViewModels.
 */
package com.zennovex.zennovex.activities.vehicle

import android.app.Activity
import android.content.Intent
import android.util.TypedValue

import androidx.fragment.app.Fragment

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseFragmentActivity
import com.zennovex.zennovex.activities.product.ProductDialogs
import com.zennovex.zennovex.activities.user.AddCreditCardActivity
import com.zennovex.zennovex.activities.user.newVehiclePaymentConfirmation
import com.zennovex.zennovex.activities.user.RemoveVehicleActivity
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.asObservable
import com.zennovex.zennovex.extensions.setTransitions
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.extensions.number.idOrNull
import com.zennovex.zennovex.extensions.rxjava.delayedLoadingDialog
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.UiFlowFragment
import com.zennovex.zennovex.fragments.UiFlowFragmentConfiguration
import com.zennovex.zennovex.fragments.product.PurchaseProductFragment
import com.zennovex.zennovex.fragments.user.ManageVehicleFragment
import com.zennovex.zennovex.models.OperationPermission
import com.zennovex.zennovex.models.Role
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.CouponFeature
import com.zennovex.zennovex.services.OperationPermissionService
import com.zennovex.zennovex.services.ProductService
import com.zennovex.zennovex.services.UiFlowViewModels
import com.zennovex.zennovex.services.VehicleService
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.ErrorDialogOptions
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.utils.showPaymentAuthenticationError
import com.zennovex.zennovex.utils.PaymentUtil
import com.zennovex.zennovex.utils.Transition
import com.zennovex.zennovex.utils.Transitions
import com.zennovex.zennovex.utils.VehiclePaymentUtil
import com.zennovex.zennovex.view_models.PageIndicatorViewModel
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import com.zennovex.zennovex.view_models.user.CreditCardViewModel
import com.zennovex.zennovex.view_models.user.VehicleViewModel
import com.zennovex.zennovex.view_models.user.VehicleViewModel.Mode

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

import com.afollestad.materialdialogs.DialogAction

/**
 * Contains the logic of ManageVehicleFragment and PurchaseProductFragment flows for both
 * add and edit contexts
 * States:
 * AddVehicle:
 *      ManageVehicleFragment
 *          In add context:
 *              - onVehicleEdited: creates vehicle or moves to next state
 *              - onVehicleSelectProductClicked is not applicable
 *          In edit context:
 *              - form handles edits
 *              - onVehicleEdited: updates the vehicle to the backend
 *              - onVehicleSelectProductClicked: moves to next state
 *
 * AddProductForVehicle:
 *      PurchaseProductFragment
 *          In add context:
 *              - onProductSelectedOrPurchased: creates vehicle and purchase
 *              - onProductSelectionSkipped: creates vehicle without product
 *          In edit context:
 *              - form handles product and subscription
 *              - onProductSubscriptionCancelled: removes product and goes back
 *
 * AddPaymentMethod:
 *      AddCreditCardActivity
 *          - activity result: creates vehicle
 *
 */
class AddVehicleFlowActivity : BaseFragmentActivity(),
    UiFlowFragment.UiFlowViewModelProvider,
    ManageVehicleFragment.ManageVehicleListener,
    PurchaseProductFragment.PurchaseProductListener {

    /**
     * When true, the add flow creates the vehicle straight from the vehicle form and skips product
     * selection. createView also forces it on when configuration.noSubscriptions is set.
     */
    @IntentExtra(required = false, value = EXTRA_IN_JUST_ADD_VEHICLE)
    private var justAddVehicle = false

    /**
     * Payment confirmation helper. createView installs the mode-specific listener on it, and
     * createVehicle and updateVehicleToBackend pass their results to it.
     */
    @Persistent
    @Inject protected lateinit var paymentUtil: VehiclePaymentUtil

    @Inject protected lateinit var couponFeature: CouponFeature
    @Inject protected lateinit var productService: ProductService
    @Inject protected lateinit var operationPermissionService: OperationPermissionService
    @Inject protected lateinit var vehicleService: VehicleService

    /**
     * A non-null extra puts the flow into edit or view mode in createView; null means add mode.
     */
    @IntentExtra(required = false, value = "vehicle")
    private var vehicleToEdit: Vehicle? = null

    /**
     * Exposed as the activity's viewModel and handed to the fragments through uiFlowViewModels, so
     * the form and the activity read and write the same vehicle state.
     */
    private val vehicleViewModel = VehicleViewModel()
    private val creditCardViewModel = addVm(CreditCardViewModel())
    private val productViewModel = addVm(ProductSelectorViewModel())

    override val viewModel: VehicleViewModel = vehicleViewModel

    /**
     * Fragments reach the activity's models through this lookup. No page indicator model is
     * supplied.
     */
    override val uiFlowViewModels: UiFlowViewModels = object : UiFlowViewModels() {
        override fun getVehicleModel(): VehicleViewModel = vehicleViewModel
        override fun getCreditCardModel(): CreditCardViewModel = creditCardViewModel
        override fun getCouponFeature(): CouponFeature = this@AddVehicleFlowActivity.couponFeature
        override fun getProductViewModel(): ProductSelectorViewModel = this@AddVehicleFlowActivity.productViewModel
        override fun getPageIndicatorViewModel(): PageIndicatorViewModel? = null
    }

    /**
     * Forward transitions slide the new screen in from the right; the back transitions reverse
     * that when the back stack pops.
     */
    private val stateForwardTransitions = Transitions().enter(Transition.EnterFromRight)
        .exit(Transition.ExitToLeft)
    private val stateBackTransitions = Transitions().enter(Transition.EnterFromLeft)
        .exit(Transition.ExitToRight)

    /**
     * Built on first use, when a subscription-cancel or pay-as-you-go confirmation is first
     * needed.
     */
    private val productDialogs by lazy { ProductDialogs(this) }

    private fun isAddMode(): Boolean = viewModel.isAddMode

    /**
     * Add-mode outcomes. Success returns the created vehicle to the caller with RESULT_OK.
     * Cancelling archives the vehicle that createVehicle already created, so data.id is expected
     * to be set. Failure shows the error and offers to restart confirmation.
     */
    private fun setAddModePaymentUtilListener() {
        paymentUtil.setListener(object : PaymentUtil.PaymentConfirmationListener<Vehicle> {
            override fun onPaymentConfirmationSuccessful(data: Vehicle) {
                finish(Activity.RESULT_OK) {
                    putObjectExtra("vehicle", data)
                }
            }

            override fun onPaymentConfirmationCancelled(data: Vehicle) {
                // The vehicle already exists on the backend when confirmation runs, so a cancelled
                // authorization archives it; the activity stays open so the user can continue.
                vehicleService.archive(data.id!!)
                    .lifeCycleResumePause(this@AddVehicleFlowActivity)
                    .subscribe(
                        { Timber.d("User cancelled payment authorization") },
                        { error -> defaultErrorHandler(this@AddVehicleFlowActivity, error) }
                    )
            }

            override fun onPaymentConfirmationFailed(data: Vehicle, messageId: Int?) {
                showPaymentAuthenticationError(this@AddVehicleFlowActivity, messageId) {
                    // The callback handed to the error dialog restarts confirmation for the same
                    // vehicle.
                    newVehiclePaymentConfirmation(paymentUtil, this@AddVehicleFlowActivity, data)
                }
            }
        })
    }

    /**
     * Edit-mode outcomes. Success saves the edits, shows a message and closes; failure only shows
     * the error and keeps the form open.
     */
    private fun setEditModePaymentUtilListener() {
        paymentUtil.setListener(object : PaymentUtil.PaymentConfirmationListener<Vehicle> {
            override fun onPaymentConfirmationSuccessful(data: Vehicle) {
                // Also reached directly from updateVehicleToBackend when no payment is pending, so
                // both save paths end in the same update, message and finish.
                viewModel.updateVehicleToBackend()
                    .lifeCycleCreateDestroy(this@AddVehicleFlowActivity)
                    .subscribe({ vehicle ->
                        showMessage(R.string.activity_manage_vehicle_edited_format,
                            vehicle.license)
                        // Waits two seconds on the main thread before finishing so the edited
                        // message stays visible.
                        Observable.timer(2, TimeUnit.SECONDS,
                            AndroidSchedulers.mainThread())
                            .lifeCycleCreateDestroy(this@AddVehicleFlowActivity)
                            .subscribe { finish() }
                    }, {
                        error -> defaultErrorHandler(this@AddVehicleFlowActivity, error)
                    })
            }

            override fun onPaymentConfirmationFailed(data: Vehicle, messageId: Int?) {
                showPaymentAuthenticationError(this@AddVehicleFlowActivity, messageId)
            }
        })
    }

    /**
     * The flow always starts at the vehicle form.
     */
    override fun createFragments() {
        stateAddVehicle()
    }

    override fun onFragmentAttached(fragment: Fragment) {
        super.onFragmentAttached(fragment)
        // Each attaching fragment of these two types gets this activity as its listener; other
        // fragment types are left untouched.
        when (fragment) {
            is ManageVehicleFragment -> fragment.listener = this
            is PurchaseProductFragment -> fragment.listener = this
        }
    }

    override fun onResumeFragment(fragment: Fragment) {
        super.onResumeFragment(fragment)
        // The title and menu depend on which fragment is resumed, so they are recomputed whenever
        // one resumes.
        refreshActionBar(viewModel.hasChanges.value)
    }

    override fun createView() {
        // The order matters: the mode is set first, then the payment listener is chosen from
        // isAddMode(), which reads that mode.
        justAddVehicle = justAddVehicle || configuration.noSubscriptions
        uiFlowViewModels.vehicleModel?.let {
            if (vehicleToEdit != null) {
                // Only a CustomerAdmin can edit an existing vehicle; other roles get the read-only
                // View mode.
                it.mode = if (userService.session?.user?.role == Role.CustomerAdmin) Mode.Edit else
                    Mode.View
                it.subTitle = "" // remove subtitle, not needed
            } else {
                it.mode = Mode.Add
                it.subTitle = getString(R.string.activity_add_vehicle_subtitle)
            }
        }
        // The customer type feeds product selection. The double-bang requires a logged-in user
        // with a customer.
        uiFlowViewModels.productViewModel?.customerType?.value = userService.user!!.customer!!.type
        // have to know what status now
        if (isAddMode()) {
            // Chosen once here, so later confirmations in this activity use the listener matching
            // the mode set above.
            setAddModePaymentUtilListener()
        } else {
            setEditModePaymentUtilListener()
        }

        // The layout provides the R.id.fragment container that the state methods replace.
        setContentView(R.layout.activity_basic_fragment)
    }

    override fun onActionBarConfigure(actionBarManager: ActionBarManager) {
        super.onActionBarConfigure(actionBarManager)
        // Save and remove menu items exist only outside add mode; refreshActionBar later decides
        // which of them are visible.
        if (!isAddMode()) {
            actionBarManager
                .menu(R.menu.save_remove)
                .menuItemAction(R.id.action_save) { updateVehicleToBackend() }
                .menuItemAction(R.id.action_remove) { removeVehicle() }
                .menuItemAction(android.R.id.home) { onBackPressed() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Seeding runs once: origVehicle is non-null after the first resume, so later resumes keep
        // product choices made inside the flow.
        if (!isAddMode() && viewModel.origVehicle == null && vehicleToEdit != null) {
            viewModel.origVehicle = vehicleToEdit
            productViewModel.let {
                it.originalVehicle.value = vehicleToEdit
                it.selectedVehicle.value = vehicleToEdit
                it.selectedProduct.value = viewModel.product
                it.currentSubscription.value = vehicleToEdit?.subscription
                // The site loads asynchronously. A failure is only logged, leaving selectedSite
                // unset.
                viewModel.productSiteId?.let { productSiteId ->
                    it.getSite(productSiteId)
                        .lifeCycleResumePause(this)
                        .subscribe({ site ->
                            it.selectedSite.value = site
                        }, { error -> logException(this, error) })
                }
            }
        }
        // Emits the current hasChanges whenever either source emits; the coupon value is dropped
        // and only retriggers the refresh, because the title depends on the coupon. For example,
        // applying a coupon with no other edits calls refreshActionBar(false) again and switches
        // the product title. combineLatest emits only after both sources have produced a value.
        Observable.combineLatest<Boolean, Boolean, Boolean>(
            viewModel.hasChanges.obs,
            productViewModel.hasCoupon.distinctUntilChanged()) { a, _ -> a }
            .lifeCycleResumePause(this)
            .subscribe { hasChanges -> refreshActionBar(hasChanges) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The payment helper consumes its own request codes first; everything else is acted on
        // only for RESULT_OK.
        if (paymentUtil.handleActivityResult(requestCode, resultCode, data)) return
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Resumes the add flow after the user added a card for a purchase that needed one.
            REQUEST_CODE_ADD_CREDIT_CARD -> createVehicle()
            // RemoveVehicleActivity finished the removal, so close with the deleted status.
            REQUEST_CODE_REMOVE_VEHICLE -> finishWithVehicleDeleteStatus()
        }
    }

    override fun onBackPressed() {
        // In add mode, or while a product screen is on the back stack, back simply pops or leaves.
        // Only leaving the edit form itself checks for unsaved changes.
        if (isAddMode() || hasFragmentInBackStack) {
            super.onBackPressed()
            return
        }
        checkUnsavedChanges {
            super.onBackPressed()
        }
    }

    private fun stateAddVehicle() {
        log(this, "stateAddVehicle")
        viewModel.let {
            // Prefills the coupon from a stored gift card, or an empty string when there is none.
            it.coupon = couponFeature.giftCard ?: ""
            it.showCoupon = true
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransitions(stateForwardTransitions, stateBackTransitions)
        // The form is not added to the back stack, so back from it leaves the activity. The button
        // reads "add" when the flow ends at the form and "next" when product selection follows.
        transaction.replace(R.id.fragment, ManageVehicleFragment.newInstance(!isAddMode(), false,
            if (justAddVehicle) R.string.activity_add_vehicle_add else R.string.common_next),
            "ManageVehicleFragment")
        transaction.commit()
    }

    override fun onVehicleEdited(vehicle: Vehicle) {
        if (isAddMode()) {
            // create vehicle or go to product selection
            if (justAddVehicle) {
                createVehicle()
            } else {
                stateAddProductForVehicle()
            }
        } else {
            // need to update the vehicle
            updateVehicleToBackend()
        }
    }

    override fun onVehicleRemoved(vehicle: Vehicle) {
    }

    override fun onVehicleSelectProductClicked() {
        // Only existing vehicles have a product screen reachable from the form; in add mode this
        // callback does nothing.
        if (!isAddMode()) {
            stateManageProductForVehicle()
        }
    }

    private fun stateAddProductForVehicle() {
        log(this, "stateAddProductForVehicle")
        val backgroundValue = TypedValue()
        // The theme's activity background resource is resolved and passed to the fragment as its
        // background.
        theme.resolveAttribute(R.attr.themeActivityBackground, backgroundValue, true)
        val backgroundColor = idOrNull(backgroundValue.resourceId)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransitions(stateForwardTransitions, stateBackTransitions)
        transaction.replace(R.id.fragment, PurchaseProductFragment.newInstance(false,
            PurchaseProductFragment.UiConfiguration(false, true, false, true,
                UiFlowFragmentConfiguration(backgroundColor = backgroundColor, showTitle = true))),
            "PurchaseProductFragment")
        // Added to the back stack so back returns to the vehicle form.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun stateManageProductForVehicle() {
        log(this, "stateSelectManageProductForVehicle")
        val backgroundValue = TypedValue()
        theme.resolveAttribute(R.attr.themeActivityBackground, backgroundValue, true)
        val backgroundColor = idOrNull(backgroundValue.resourceId)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransitions(stateForwardTransitions, stateBackTransitions)
        // Edit variant: passes the current subscription so the fragment can show and manage it,
        // and hides the title.
        transaction.replace(R.id.fragment,
            PurchaseProductFragment.newInstance(false, PurchaseProductFragment.UiConfiguration(
                false, true, true, false, UiFlowFragmentConfiguration(
                titleRes = 0, backgroundColor = backgroundColor, showTitle = false)),
                productViewModel.currentSubscription.value),
            "PurchaseProductFragment")
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onProductSelectedOrPurchased(
        purchase: PurchaseProductFragment.ProductPurchase) {
        // In add mode choosing a product finishes the flow. In edit mode it only updates the local
        // models, which are saved later with the vehicle, and back returns to the form.
        if (isAddMode()) {
            createVehicleAndPurchase(purchase)
        } else {
            updateModelsForPurchase(purchase)
            onBackPressed() // go back to add/edit vehicle screen
        }
    }

    private fun createVehicleAndPurchase(purchase: PurchaseProductFragment.ProductPurchase) {
        Timber.d("Creating vehicle with product")
        updateModelsForPurchase(purchase)
        // The vehicle is not created yet; onActivityResult calls createVehicle once a card is
        // added with RESULT_OK, and any other result leaves the user on the product screen.
        if (productViewModel.isPaymentMethodRequiredForPurchase) { // go to add payment method
            Timber.d("Payment method required but user doesn't have one")
            startActivity(AddCreditCardActivity::class) {
                forResult(REQUEST_CODE_ADD_CREDIT_CARD)
            }
        } else {
            createVehicle()
        }
    }

    private fun updateModelsForPurchase(purchase: PurchaseProductFragment.ProductPurchase) {
        viewModel.takePurchase(purchase, productViewModel)
    }

    override fun onProductSelectionSkipped() {
        Timber.d("Creating vehicle without product")
        // Drops any product chosen earlier in the flow so the vehicle is created without one.
        viewModel.clearProduct()
        createVehicle()
    }

    override fun onProductSubscriptionCancelled() {
        Timber.d("onProductSubscriptionCancelled")
        // Clears the product on both models so the form shows no product; the change reaches the
        // backend only when the vehicle is saved.
        viewModel.productId = null
        viewModel.product = null
        productViewModel.selectedProduct.value = null

        onBackPressed()
    }

    private fun createVehicle() {
        // isLoading stays true for the request. doOnUnsubscribe clears it on success, on error, or
        // when the lifecycle binding unsubscribes.
        productViewModel.isLoading = true
        viewModel.createVehicle(viewModel.coupon, true)
            .delayedLoadingDialog(this)
            .lifeCycleResumePause(this)
            .doOnUnsubscribe { productViewModel.isLoading = false }
            .subscribe({ vehicle ->
                newVehiclePaymentConfirmation(paymentUtil, this, vehicle)
            }, { error -> defaultErrorHandler(this, error, ErrorDialogOptions(true)) })
    }

    private fun stateAddPaymentMethod() {
        log(this, "stateAddPaymentMethod")
    }

    private fun refreshActionBar(hasChanges: Boolean) {
        val vehicleFragment = supportFragmentManager.findFragmentByTag("ManageVehicleFragment")
        // The form counts as shown only if it exists and is resumed; while a product screen
        // replaces it, showAction is false.
        val showAction = if (vehicleFragment != null) vehicleFragment.isResumed else false

        Timber.d("refreshActionBar: hasChanges = %s, showAction = %s", hasChanges, showAction)
        if (showAction) { // manage/add vehicle fragment
            if (isAddMode()) {
                actionBarManager.title(R.string.activity_add_vehicle_title)
            } else {
                // Uses the original license when editing and falls back to the plate typed into
                // the form.
                actionBarManager.title(vehicleToEdit?.license ?: viewModel.plateNumber)
            }
        } else {
            if (productViewModel.coupon.value?.name != null) {
                actionBarManager.title(R.string.activity_purchase_product_title_with_coupon)
            } else {
                actionBarManager.title(R.string.activity_purchase_product_title)
            }
        }

        // Menu rules: on a product screen or in view mode both items are hidden; with unsaved
        // changes only save shows; otherwise only remove shows. For example, editing the plate
        // turns hasChanges true, which hides remove and shows save.
        if (!showAction) {
            actionBarManager.menuItemVisible(R.id.action_save, false)
            actionBarManager.menuItemVisible(R.id.action_remove, false)
        } else if (viewModel.isViewMode) {
            actionBarManager.menuItemVisible(R.id.action_save, false)
            actionBarManager.menuItemVisible(R.id.action_remove, false)
        } else if (hasChanges) {
            actionBarManager.menuItemVisible(R.id.action_save, true)
            actionBarManager.menuItemVisible(R.id.action_remove, false)
        } else {
            actionBarManager.menuItemVisible(R.id.action_save, false)
            actionBarManager.menuItemVisible(R.id.action_remove, true)
        }
        actionBarManager.refresh()
    }

    private fun removeVehicle() {
        // An active subscription that may be moved goes to RemoveVehicleActivity. One that cannot
        // be moved is cancelled first and the vehicle is then deleted. Without a subscription the
        // vehicle is deleted after confirmation.
        viewModel.hasActiveSubscription()
            .lifeCycleResumePause(this)
            .subscribe({ hasActiveSubscription ->
                if (hasActiveSubscription) {
                    if (viewModel.getSubscriptionMoveAllowed()) {
                        startRemoveVehicleActivity()
                    } else {
                        unsubscribeAndRemoveVehicle()
                    }
                } else {
                    doRemoveVehicle()
                }
            }, { error ->
                defaultErrorHandler(this, error)
            })
    }

    private fun startRemoveVehicleActivity() {
        // The result comes back in onActivityResult under REQUEST_CODE_REMOVE_VEHICLE.
        startActivity(RemoveVehicleActivity::class) {
            forResult(REQUEST_CODE_REMOVE_VEHICLE)
            putObjectExtra("vehicle", vehicleToEdit)
        }
    }

    private fun unsubscribeAndRemoveVehicle() {
        productDialogs.confirmSubscriptionCancel()
            .filter { it }
            .flatMap {
                // The product is cleared before the cancel request, so the view model no longer
                // holds it once the subscription is gone.
                viewModel.productId = null
                viewModel.cancelSubscription().lifeCycleResumePause(this)
            }
            .subscribe({
                doRemoveVehicle()
            }, { error ->
                defaultErrorHandler(this, error, ErrorDialogOptions(true))
            })
    }

    private fun doRemoveVehicle() {
        // Deletion happens only on a positive answer. Cancelling or dismissing the dialog emits
        // nothing further.
        DialogBuilder(this)
            .title(R.string.activity_manage_vehicle_confirm_delete_dialog_title)
            .content(R.string.activity_manage_vehicle_confirm_delete_dialog_content_format,
                vehicleToEdit?.license ?: "")
            .positiveText(R.string.common_ok)
            .negativeText(R.string.common_cancel)
            .asObservable()
            .filter { it.isPositiveAction }
            .flatMap { viewModel.deleteVehicle() }
            .lifeCycleResumePause(this)
            .subscribe({
                finishWithVehicleDeleteStatus()
            }, { error ->
                defaultErrorHandler(this, error)
            })
    }

    private fun updateVehicleToBackend() {
        // Ignores a second save while a request is running.
        if (viewModel.isLoading) return
        // The two factories supply the confirmation dialogs the view model may need: cancelling a
        // subscription, or switching to pay-as-you-go.
        viewModel.getUpdateSubscriptionObs({
            productDialogs.confirmSubscriptionCancel()
        }, {
            productDialogs.confirmChangeToPayg()
        }).lifeCycleResumePause(this)
            .subscribe({ result ->
                if (result is OperationPermission) {
                    // A pending payment permission goes to the payment helper, whose listener
                    // finishes the save after confirmation.
                    paymentUtil.handlePendingPayment(this, result, viewModel.origVehicle!!)
                } else { // updated vehicle
                    // With nothing to pay, the listener is called directly so the same
                    // update-and-finish path runs.
                    paymentUtil.listener.onPaymentConfirmationSuccessful(viewModel.origVehicle!!)
                }
            }, { error ->
                defaultErrorHandler(this, error, ErrorDialogOptions(true))
            })
    }

    private fun finishWithVehicleDeleteStatus() {
        finish(Activity.RESULT_OK) {
            putExtra(EXTRA_OUT_VEHICLE_DELETED, true)
            // The caller receives the deleted flag and the vehicle built from the view model.
            putObjectExtra("vehicle", viewModel.toUpdateModel())
        }
    }

    private fun checkUnsavedChanges(callback: () -> Unit) {
        // Asks only when there are edits and the vehicle is editable; otherwise the callback runs
        // at once.
        if (viewModel.hasChanges.value && !viewModel.isViewMode) {
            DialogBuilder(this)
                .title(R.string.activity_manage_vehicle_confirm_exit_dialog_title)
                .content(R.string.activity_manage_vehicle_confirm_exit_dialog_content)
                .positiveText(R.string.common_save)
                .negativeText(R.string.common_continue)
                .asObservable().map { result ->
                when (result.action) {
                    DialogAction.POSITIVE -> {
                        // Save starts the update and does not run the callback; the edit listener
                        // closes the activity if the update succeeds.
                        updateVehicleToBackend()
                        false
                    }
                    // Continue discards the edits and runs the callback. Any other action, such as
                    // dismissing the dialog, keeps the user on the form.
                    DialogAction.NEGATIVE -> true
                    else -> false
                }
            }
                .lifeCycleResumePause(this)
                .subscribe({ doCallback -> if (doCallback) callback() }, { error ->
                    defaultErrorHandler(this, error)
                })
        } else {
            callback()
        }
    }

    companion object {
        /**
         * Request codes tell the card result and the removal result apart in onActivityResult.
         */
        private const val REQUEST_CODE_ADD_CREDIT_CARD = 1
        private const val REQUEST_CODE_REMOVE_VEHICLE = 2

        /**
         * Intent keys: one read as input through the IntentExtra field above, one written on the
         * result when the vehicle is deleted.
         */
        const val EXTRA_IN_JUST_ADD_VEHICLE = "justAddVehicle"
        const val EXTRA_OUT_VEHICLE_DELETED = "vehicleDeleted"
    }
}
