/*
 * Runs the Swedbank Pay authorization screen for one payment. On creation it shows the payment
 * fragment at once if the payment already has Swedbank details with content; otherwise it first
 * asks the payment method service to attempt the payment and then shows the returned one. The
 * fragment's final state, read from the shared payment view model, decides the outcome: completion
 * captures the payment, cancellation reverts it or simply cancels, and any other final state
 * finishes with an error. shownPayment survives recreation so the same order is reused, and
 * isCapturing decides how back presses are handled.
 */
package com.zennovex.zennovex.activities.payment.swedbank

import android.app.Activity
import android.os.Bundle

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.Observer

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.payment.PaymentAuthorizationActivityBase
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.extensions.rxjava.loadingDialog
import com.zennovex.zennovex.extensions.rxjava.whileSubscribedSetTrue
import com.zennovex.zennovex.fragments.payment.swedbank.SwedbankPaymentFragmentStyle
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.hasContent
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.payment_methods.SwedbankError
import com.zennovex.zennovex.services.payment_methods.SwedbankErrorType
import com.zennovex.zennovex.services.payment_methods.swedbank.SwedbankConfiguration
import com.zennovex.zennovex.services.payment_methods.swedbank.getSwedbankPaymentOrder
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.swedbankpay.mobilesdk.PaymentFragment
import com.swedbankpay.mobilesdk.PaymentViewModel
import com.swedbankpay.mobilesdk.paymentViewModel

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class SwedbankPaymentAuthorizationActivity : PaymentAuthorizationActivityBase() {

	companion object {
		/**
		 * Lets showPaymentFragment find a fragment the fragment manager restored, so it is not
		 * replaced by a new one.
		 */
		private const val PAYMENT_FRAGMENT_TAG = "PaymentFragment"
	}

	override fun createView() {
		setContentView(R.layout.activity_basic_fragment)
	}

	/**
	 * Capture and revert always act on this intent payment, even when a different attempted
	 * payment is shown.
	 */
	@IntentExtra(required = true, value = EXTRA_IN_AUTHORIZING_PAYMENT)
	private lateinit var authorizingPayment: Payment

	/**
	 * The payment whose order the payment fragment shows, kept across recreation so that the
	 * order is neither attempted nor shown anew.
	 */
	@Persistent
	private var shownPayment: Payment? = null

	private val swedbankConfiguration = SwedbankConfiguration()

	/**
	 * Set to true only while the capture request is subscribed, and read by onBackPressed.
	 */
	private var isCapturing = ObservableBoolean(false)

	override fun onCreate(savedInstanceState: Bundle?) {
		// Called before super.onCreate, which can restore a saved PaymentFragment that needs this
		// configuration.
		PaymentFragment.setDefaultConfiguration(swedbankConfiguration)

		super.onCreate(savedInstanceState)
		try {
			// After recreation the persisted payment wins, so its existing order is shown instead
			// of a new attempt being made.
			val payment = shownPayment ?: authorizingPayment
			val paymentDetails = payment.swedbankPaymentDetails
			if(paymentDetails?.hasContent == true) {
				showPaymentFragment(payment)
			} else {
				attemptPayment(payment)
			}
		} catch(e: Exception) {
			// Also catches the SwedbankError that showPaymentFragment throws when the payment has
			// no Swedbank details.
			logException(e)
			defaultErrorHandler(e)
		}
	}

	private fun attemptPayment(payment: Payment) {
		paymentMethodService.attemptPayment(payment, false, null)
				.lifeCycleResumePause(this)
				.subscribe({ attemptedPayment ->
					showPaymentFragment(attemptedPayment)
				}, {
					logException(it)
					defaultErrorHandler(it)
				})
	}


	private fun showPaymentFragment(payment: Payment) {
		Timber.d("showPaymentFragment")

		val paymentDetails = payment.swedbankPaymentDetails

		paymentDetails?.also {

			val params: Bundle = PaymentFragment.ArgumentsBuilder()
					.paymentOrder(it.getSwedbankPaymentOrder())
					.style(SwedbankPaymentFragmentStyle.getStyle())
					.build()

			// The configuration and shownPayment are updated before the fragment is committed, so
			// a restored or new fragment sees the same details.
			swedbankConfiguration.details = it
			shownPayment = payment
			val fragment = PaymentFragment()
			fragment.arguments = params
			// A payment fragment restored with the screen goes on with its order.
			if (supportFragmentManager.findFragmentByTag(PAYMENT_FRAGMENT_TAG) == null) supportFragmentManager.beginTransaction()
					.replace(R.id.fragment, fragment, PAYMENT_FRAGMENT_TAG)
					.commit()

			// Only final states act; earlier states are just logged.
			paymentViewModel.richState.observe(this, Observer {
				Timber.d("PaymentFragment state: " + it.state.name)

				if(it.state.isFinal) {
					// These branches only log the failure; the outcome is chosen by the when
					// below.
					if(it.exception != null) {
						Timber.e(it.exception, "Payment failed")
						logException(it.exception!!)
					} else {
						it.terminalFailure?.also { terminalFailure ->
							Timber.e("Terminal failure: %s", terminalFailure.details)
							logException(SwedbankError(SwedbankErrorType.AuthorizationError, "Terminal failure: ${it.terminalFailure?.details}"))
						}
					}

					// For example, a final state that is neither COMPLETE nor CANCELED and has no
					// exception but a terminal failure finishes with that failure's details as the
					// message.
					when(it.state) {
						PaymentViewModel.State.COMPLETE -> {
							capturePayment()
						}
						PaymentViewModel.State.CANCELED -> {
							revertPendingPayment()
						}
						else -> finishError(it.exception?.localizedMessage
								?: it.terminalFailure?.details
								?: "Payment authorization failed")
					}
				}
			})

		} ?: throw SwedbankError(SwedbankErrorType.AuthorizationError)

	}


	private fun capturePayment() {
			// Capture waits one second on the main thread before it starts.
			Observable.just(Unit)
					.delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
					.subscribe {
						paymentMethodService.capturePayment(payment = authorizingPayment)
								.lifeCycleResumePause(activity = this)
								.loadingDialog(activity = this)
								.whileSubscribedSetTrue(observableBoolean = isCapturing)
								.subscribe({
									finish(resultCode = Activity.RESULT_OK)
								}, {
									logException(it)
									finishError(it.localizedMessage
											?: "Payment capture failed")
								})
					}
	}

	private fun revertPendingPayment() {
		// When reverting is off, cancelling finishes at once without a service call.
		if(revertOnCancel == false) {
			finish(resultCode = Activity.RESULT_CANCELED)
		} else {

			paymentMethodService.revertPendingPayment(payment = authorizingPayment)
					.lifeCycleResumePause(activity = this)
					.loadingDialog(activity = this)
					.subscribe({
						finish(resultCode = Activity.RESULT_CANCELED)
					}, {
						// A failed revert still finishes as cancelled
						logException(it)
						finish(resultCode = Activity.RESULT_CANCELED)
					})
		}
	}

	override fun onBackPressed() {
		// While capturing, back falls through to the default handling; otherwise it counts as a
		// cancel and goes through the revert path.
		if(isCapturing.get() == false) {
			revertPendingPayment()
		} else {
			super.onBackPressed()
		}
	}
}
