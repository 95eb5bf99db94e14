/*
 * Adds a Swedbank payment instrument in two steps hosted in one fragment container. First the
 * selection fragment is shown for the signed-in customer's type. When an instrument is picked, a
 * verification fragment is added on top of it. A successful verification creates the payment
 * method through the payment service and then registers it with the user service, and the activity
 * finishes with RESULT_OK. The activity makes itself the listener of both fragments as they
 * attach, and it reports errors through the default error handler.
 */
package com.zennovex.zennovex.activities.payment.swedbank

import android.app.Activity
import androidx.fragment.app.Fragment
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseFragmentActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentFragment
import com.zennovex.zennovex.fragments.payment.swedbank.SwedbankVerificationFragment
import com.zennovex.zennovex.models.PaymentMethodVerification
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.services.asPaymentMethodData
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.defaultErrorHandler
import javax.inject.Inject
import rx.Observable
import timber.log.Timber

open class SwedbankAddPaymentInstrumentActivity : BaseFragmentActivity(),
SwedbankSelectPaymentInstrumentFragment.SwedbankSelectPaymentInstrumentListener,
SwedbankVerificationFragment.SwedbankVerificationListener {
	@Inject protected lateinit var paymentMethodService: PaymentMethodService

	override fun createView() {
		setContentView(R.layout.activity_basic_fragment)
	}

	override fun createFragments() {
		supportFragmentManager.beginTransaction().apply {
			// The !! operators throw if there is no session or the user has no customer, so this
			// screen needs a signed-in customer.
			replace(R.id.fragment, SwedbankSelectPaymentInstrumentFragment.newInstance(userService.session!!.user.customer!!.type, false), "SwedbankSelectPaymentInstrumentFragment")
			commit()
		}
	}

	override fun onFragmentAttached(fragment: Fragment) {
		super.onFragmentAttached(fragment)
		when(fragment) {
			is SwedbankSelectPaymentInstrumentFragment -> {
				// The listener is set on every attach, so a fragment that the fragment manager
				// re-creates is wired up again as well.
				fragment.listener = this
			}
			is SwedbankVerificationFragment -> {
				fragment.listener = this
			}
		}
	}

	override fun onActionBarConfigure(abManager: ActionBarManager) {
		super.onActionBarConfigure(abManager)
		abManager.title(R.string.activity_add_credit_card_title)
	}

	override fun onInstrumentSelected(instrumentType: SwedbankPaymentInstrumentType) {
		// Any earlier verification fragment is removed first, so the tag refers to one fragment at
		// a time. add rather than replace keeps the selection fragment in the container
		// underneath.
		val existingFragment = supportFragmentManager.findFragmentByTag("SwedbankVerificationFragment")
		supportFragmentManager.beginTransaction().apply {
			existingFragment ?.let { remove(it) }
			add(R.id.fragment, SwedbankVerificationFragment.newInstance(instrumentType), "SwedbankVerificationFragment")
			commit()
		}
	}

	/**
	 * Skipping does nothing here; the selection screen stays open.
	 */
	override fun onInstrumentSkipped() {
	}

	override fun onVerifiedSuccessfully(verification: PaymentMethodVerification) {
		createPaymentMethods(verification)
	}

	/**
	 * The activity is not finished, so the user can pick or verify again after the error is shown.
	 */
	override fun onVerificationFailed(error: Throwable) {
		Timber.e(error, "Instrument verification failed")
		defaultErrorHandler(this, error)
	}

	private fun createPaymentMethods(paymentMethodVerification: PaymentMethodVerification) {
		Timber.d("Create payment method")
		createPaymentMethod(paymentMethodVerification)
		.lifeCycleResumePause(this)
		.subscribe(
			{ user -> finish(Activity.RESULT_OK) },
			{ e ->
				defaultErrorHandler(this, e)
			}
		)
	}

	private fun createPaymentMethod(paymentMethodVerification: PaymentMethodVerification): Observable<User> {
		Timber.d("Create payment method")
		// flatMap starts the user service call only after the payment method exists, and a failure
		// in either step ends in the subscriber's error handler.
		return paymentMethodService.createPaymentMethod(paymentMethodVerification.asPaymentMethodData(), this)
		.flatMap { paymentMethod -> userService.createPaymentMethod(paymentMethod) }
	}
}
