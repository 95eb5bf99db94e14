/*
 * A fragment with no view of its own that runs account signup as a chain of phases held in the
 * signup view model's currentPhase stream: moveToPhase pushes a phase, and the subscription made
 * in onCreate sends it to onNextPhase, which runs signup, then login, then an optional product
 * purchase or coupon redemption, and finally opens the site list. Two payment helpers report back
 * through listeners set in onCreate. One confirms a pending vehicle payment; the other runs
 * payment method authentication (SCA) and leads to a signup retry. Activity results go to those
 * helpers first, and a loading dialog follows the view model's loading flag while the fragment is
 * resumed.
 */
package com.zennovex.zennovex.fragments.signup

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.MaterialDialog
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.loading
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.extensions.rxjava.loadingDialog
import com.zennovex.zennovex.fragments.BaseFragment
import com.zennovex.zennovex.models.BraintreePaymentMethodDetails
import com.zennovex.zennovex.models.CustomerCoupon
import com.zennovex.zennovex.models.OperatorGroupProperties
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.SignupPaymentMethod
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.models.errorHandling.PaymentMethodAuthenticationError
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.OperatorGroupService
import com.zennovex.zennovex.services.SignupService
import com.zennovex.zennovex.utils.ErrorAction
import com.zennovex.zennovex.utils.ErrorActionButton
import com.zennovex.zennovex.utils.ErrorActionType
import com.zennovex.zennovex.utils.ErrorDialogOptions
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.utils.displayErrorDialog
import com.zennovex.zennovex.utils.showPaymentAuthenticationError
import com.zennovex.zennovex.utils.PaymentMethodAuthenticationUtil
import com.zennovex.zennovex.utils.PaymentMethodUtil
import com.zennovex.zennovex.utils.PaymentUtil
import com.zennovex.zennovex.utils.VehiclePaymentUtil
import com.zennovex.zennovex.view_models.login.SignupViewModel
import com.zennovex.zennovex.view_models.login.SignupViewModel.SignupPhase

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

import timber.log.Timber

class SignupFragment : BaseFragment() {
    companion object {
        fun newInstance() = SignupFragment()

        const val TAG = "SignupFragment"
    }

    /**
     * The host is told through this when the flow reaches ReselectPaymentInstrument; it is the
     * only call the fragment makes on the listener.
     */
    interface SignupListener {
        fun onReselectPaymentInstrument()
    }

    /**
     * If no listener is set, the ReselectPaymentInstrument phase does nothing visible.
     */
    var listener: SignupListener? = null

    @Inject protected lateinit var signupService: SignupService
    @Inject protected lateinit var operatorGroupService: OperatorGroupService
    /**
     * Runs payment method authentication when signup fails with PaymentMethodAuthenticationError;
     * its outcome comes back through the listener set in setPaymentMethodUtilListener.
     */
    @Persistent @Inject protected lateinit var paymentMethodUtil: PaymentMethodAuthenticationUtil
    private var loadingDialog: MaterialDialog? = null

    /**
     * Each resume pushes the latest operator group properties into this subject, and it replays
     * the most recent value to any later subscriber.
     */
    private val ogPublicProperties = BehaviorSubject.create<OperatorGroupProperties>()

    /**
     * Read through signupService on every access, so the phase and loading state belong to the
     * service's signup model rather than to fields of this fragment.
     */
    override val viewModel: SignupViewModel
        get() = signupService.signupModel

    /*==============================================================================================
    **region LIFECYCLE
    **============================================================================================*/

    @Persistent @Inject
    protected lateinit var paymentUtil: VehiclePaymentUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both listeners are set before the phase subscription below, so any phase that starts a
        // payment helper already has its callbacks in place.
        setPaymentUtilListener()
        setPaymentMethodUtilListener()

        // Because of distinctUntilChanged, calling moveToPhase with the phase that is already
        // current does not run its handler again. That is why onNextPressed calls onPhaseLogin
        // directly when the phase is Login.
        viewModel.currentPhase.distinctUntilChanged()
            .lifeCycleCreateDestroy(this)
            .subscribe({ phase ->
                onNextPhase(phase)
            },
                {
                    logException(this, it)
                })
    }

    private fun setPaymentUtilListener() {
        paymentUtil.setListener(object : PaymentUtil.PaymentConfirmationListener<Vehicle> {
            // A confirmed payment ends the flow, while a cancelled one sends the user back to
            // choose another payment instrument.
            override fun onPaymentConfirmationSuccessful(data: Vehicle) {
                moveToPhase(SignupPhase.Complete)
            }

            override fun onPaymentConfirmationCancelled(data: Vehicle) {
                moveToPhase(SignupPhase.ReselectPaymentInstrument)
            }

            override fun onPaymentConfirmationFailed(data: Vehicle, messageId: Int?) {
                // The error is shown first, and the phase changes only from the dialog's callback.
                baseActivity.showPaymentAuthenticationError(messageId) {
                    moveToPhase(SignupPhase.ReselectPaymentInstrument)
                }
            }
        })
    }

    private fun setPaymentMethodUtilListener() {
        paymentMethodUtil.setListener(object : PaymentMethodUtil.PaymentMethodAuthenticationListener {
            override fun onPaymentMethodAuthenticationSuccessful(data: PaymentMethod) {
                // A nonce is passed only when the details are Braintree ones; for any other
                // details the retry goes ahead with a null nonce.
                val paymentMethodNonce = (data.paymentMethodDetails as? BraintreePaymentMethodDetails)?.paymentMethodNonce
                val signupPaymentMethod = SignupPaymentMethod(
                    data.provider,
                    paymentMethodNonce = paymentMethodNonce
                )
                retrySignupAfterSCA(signupPaymentMethod)
            }

            override fun onPaymentMethodAuthenticationCancelled() {
                Timber.d("user cancelled payment method authentication")
                // A cancelled or failed authentication returns the user to UserDetails, where Next
                // starts a new signup.
                moveToPhase(SignupPhase.UserDetails)
            }

            override fun onPaymentMethodAuthenticationFailed(data: PaymentMethod, messageId: Int?) {
                Timber.e("Payment method authentication failed, messageId: %s", messageId)
                moveToPhase(SignupPhase.UserDetails)
                baseActivity.displayErrorDialog(
                    ErrorAction(
                        type = ErrorActionType.ShowDialog,
                        message = R.string.validation_credit_card_declined
                    )
                )
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // This subscription lasts from resume to pause, so the properties are fetched again on
        // every resume.
        operatorGroupService.publicProperties()
            .lifeCycleResumePause(this)
            .subscribe({ ogPublicProperties.onNext(it) },
                { defaultErrorHandler(baseActivity, it) })

        // This is set up on each resume because its subscription ends at pause.
        setupLoadingIndicator()
    }

    private fun onPhaseUserDetails() {
        Timber.d("onPhaseUserDetails")
    }

    fun onNextPressed() {
        // From UserDetails, Next starts signup; from ReselectPaymentInstrument, it retries the
        // purchase; from Login (a login that failed or was dropped at pause), it logs in again.
        // From any other phase it goes to login.
        if (viewModel.currentPhase.value == SignupPhase.UserDetails) {
            moveToPhase(SignupPhase.Signup)
        } else if (viewModel.currentPhase.value == SignupPhase.ReselectPaymentInstrument) {
            moveToPhase(SignupPhase.PurchaseProduct)
        } else if (viewModel.currentPhase.value == SignupPhase.Login) {
            onPhaseLogin()
        } else {
            moveToPhase(SignupPhase.Login)
        }
    }

    private fun onPhaseSignup() {
        Timber.d("onPhaseSignup")

        // Guards against a second signup request while one is still running, for example after a
        // repeated Next press.
        if (viewModel.isLoading) {
            return
        }

        viewModel.signup(baseActivity)
            .lifeCycleCreateDestroy(this)
            .loadingDialog(baseActivity)
            .onErrorResumeNext {
                // On PaymentMethodAuthenticationError a payment method is created and
                // authentication starts. Observable.never keeps this chain from completing or
                // failing, so the next step comes only from the authentication listener, which
                // calls retrySignupAfterSCA or returns to UserDetails. Any other error is rethrown
                // to the error branch below.
                when (it) {
                    is PaymentMethodAuthenticationError -> {
                        viewModel.createPaymentMethod(baseActivity).flatMap { braintree ->
                            paymentMethodUtil.authenticatePaymentMethod(
                                this,
                                PaymentMethod(
                                    provider = braintree!!.provider,
                                    paymentMethodNonce = braintree.token
                                )
                            )
                            Observable.never()
                        }
                    }
                    else -> throw it
                }
            }
            .subscribe({
                moveToPhase(SignupPhase.Login)
            },
                {
                    // On failure the user goes back to the details step, and a dialog is shown
                    // only for ShowDialog actions, without a secondary button.
                    moveToPhase(SignupPhase.UserDetails)
                    val action = defaultErrorHandler(baseActivity, it)
                    if (action?.type == ErrorActionType.ShowDialog) {
                        baseActivity.displayErrorDialog(action.copy(secondaryButton = null))
                    }
                })
    }

    private fun retrySignupAfterSCA(signupPaymentMethod: SignupPaymentMethod) {
        if (viewModel.isLoading) {
            return
        }

        // Retries signup with the authenticated method, and its results go to the same phases as
        // onPhaseSignup: Login on success, UserDetails with an error dialog on failure.
        viewModel.retrySignupAfterSCA(baseActivity, signupPaymentMethod)
            .lifeCycleCreateDestroy(this)
            .loadingDialog(baseActivity)
            .subscribe({
                moveToPhase(SignupPhase.Login)
            },
                {
                    moveToPhase(SignupPhase.UserDetails)
                    val action = defaultErrorHandler(baseActivity, it)
                    if (action?.type == ErrorActionType.ShowDialog) {
                        baseActivity.displayErrorDialog(action.copy(secondaryButton = null))
                    }
                })
    }

    private fun onPhaseLogin() {
        Timber.d("onPhaseLogin")

        // Kept until destroy, as the login code works once: a login still in flight when the
        // fragment pauses goes on to the next phase.
        viewModel.login()
            .lifeCycleCreateDestroy(this)
            .subscribe({
                moveToPhase(SignupPhase.PurchaseProduct)
            },
                {
                    // On failure the phase stays Login, so a later Next press runs this method
                    // again instead of pushing a phase that is already current.
                    val action = defaultErrorHandler(baseActivity, it)
                    if (action?.type == ErrorActionType.ShowDialog) {
                        baseActivity.displayErrorDialog(action.copy(secondaryButton = null))
                    }
                })
    }

    private fun onPhasePurchaseProduct() {
        Timber.d("onPhasePurchaseProduct")

        // When no purchase is needed, a flagged coupon is redeemed if one exists; otherwise signup
        // completes at once.
        if (!viewModel.isPurchaseRequired()) {
            Timber.d("No purchase required")

            val customerCoupon = viewModel.getCustomerCoupon()
            if (viewModel.getShouldRedeemCustomerCoupon() && customerCoupon != null) {
                redeemCustomerCoupon(customerCoupon)
            } else {
                moveToPhase(SignupPhase.Complete)
            }
        } else {
            // The vehicle is paired with the purchase permission so that the subscriber receives
            // both.
            viewModel.createdVehicle
                .flatMap { vehicle ->

                    val productId = signupService.vehicleModel.productId!!
                    // These values must already be set by an earlier step. A missing one throws
                    // inside flatMap, and RxJava turns that into an error that reaches the error
                    // branch below.
                    val productSiteId = signupService.vehicleModel.productSiteId!!
                    val couponProperties = signupService.couponFeature.couponProperties
                    val autoRenewSubscription = signupService.vehicleModel.autoRenewSubscription.value!!

                    viewModel.purchaseProduct(vehicle!!, productId, productSiteId, couponProperties, autoRenewSubscription)
                        .map { permission -> Pair(vehicle, permission) }
                }
                .lifeCycleCreateDestroy(this)
                .subscribe({ (vehicle, permission) ->
                    paymentUtil.handlePendingPayment(this, permission, vehicle)
                },
                    {
                        log(this, "Error when purchasing vehicle during registration", it)
                        logException(this, it)
                        // A failed purchase still ends in Complete, because the account already
                        // exists at this point.
                        displayErrorAndComplete(it)
                    })
        }
    }

    private fun redeemCustomerCoupon(coupon: CustomerCoupon) {
        Timber.d("Redeem coupon for customer")

        // Like a failed purchase, a failed redemption still leads to Complete through
        // displayErrorAndComplete.
        userService.redeemCouponForCustomer(coupon)
            .lifeCycleCreateDestroy(this)
            .subscribe({ moveToPhase(SignupPhase.Complete) },
                {
                    log(this, "Error when redeeming coupon for customer during registration", it)
                    logException(this, it)
                    displayErrorAndComplete(it)
                })
    }

    private fun displayErrorAndComplete(throwable: Throwable) {
        // If the handler returns an action, the dialog's OK button is the only path to Complete.
        // Otherwise two delayed posts finish the flow with no dialog.
        val action = defaultErrorHandler(baseActivity, throwable, ErrorDialogOptions(reportError = false, logError = false))
        if (action != null) {
            baseActivity.displayErrorDialog(action.copy(secondaryButton = null, button = ErrorActionButton(R.string.common_ok) {
                moveToPhase(SignupPhase.Complete)
            }))
        } else {
            val handler = Handler(Looper.getMainLooper())
            // Loading is turned on after 10 ms and Complete follows at 3500 ms. This is longer
            // than the 500 ms debounce in setupLoadingIndicator, so the please-wait dialog has
            // time to appear first.
            handler.postDelayed({
                viewModel.setLoading(true) // set loading before we go to the next phase
            }, 10)

            handler.postDelayed({
                moveToPhase(SignupPhase.Complete)
            }, 3500)
        }
    }

    private fun onPhaseReselectPaymentInstrument() {
        // The host takes over from here; Next in this phase moves to PurchaseProduct.
        listener?.onReselectPaymentInstrument()
    }

    private fun onPhaseComplete() {
        Timber.d("onPhaseComplete")
        // Loading stays on while the site list activity starts.
        viewModel.setLoading(true)
        startSiteListActivity()
    }

    override fun onStop() {
        super.onStop()
        destroyLoadingIndicator()
        // Models are cleared only after Complete, so stopping partway through keeps the entered
        // signup data.
        if (viewModel.currentPhase.value == SignupPhase.Complete) {
            signupService.clearModels()
        }
    }

    /*==============================================================================================
    **region PHASES
    **============================================================================================*/

    internal fun moveToPhase(phase: SignupPhase) {
        // The matching handler runs through the subscription made in onCreate, which lasts only
        // until destroy.
        viewModel.currentPhase.onNext(phase)
    }

    private fun onNextPhase(phase: SignupPhase) {
        when (phase) {
            SignupPhase.UserDetails -> onPhaseUserDetails()
            SignupPhase.Signup -> onPhaseSignup()
            SignupPhase.Login -> onPhaseLogin()
            SignupPhase.PurchaseProduct -> onPhasePurchaseProduct()
            SignupPhase.ReselectPaymentInstrument -> onPhaseReselectPaymentInstrument()
            SignupPhase.Complete -> onPhaseComplete()
        }
    }

    /*==============================================================================================
    **region ROUTING
    **============================================================================================*/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The vehicle payment helper is asked first, then the authentication helper; only a result
        // that neither helper claims reaches super.
        val handled = paymentUtil.handleActivityResult(requestCode, resultCode, data)
        if (handled) {
            return
        }

        val handledScaActivity = paymentMethodUtil.handleActivityResult(requestCode, resultCode, data)
        if (handledScaActivity) {
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startSiteListActivity() {
        this.startActivity(SiteListActivity::class) {
            // Clearing the task means Back from the site list cannot return to signup.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }

    private fun setupLoadingIndicator() {
        viewModel.loading
            .lifeCycleResumePause(this)
            .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .filter { isAdded }
            .subscribe {
                if (it) {
                    showLoadingIndicator()
                } else {
                    hideLoadingIndicator()
                }
            }
    }

    private fun showLoadingIndicator() {
        // The dialog is built once and reused across show and hide; destroyLoadingIndicator
        // dismisses it and drops it, so the next show builds a new one.
        if (loadingDialog == null) {
            loadingDialog = DialogBuilder(requireContext()).loading(R.string.common_please_wait).build()
        }
        loadingDialog?.show()
    }

    private fun hideLoadingIndicator() {
        loadingDialog?.hide()
    }

    private fun destroyLoadingIndicator() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Returning null leaves this fragment without a view; the host draws the signup screens.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }
}
