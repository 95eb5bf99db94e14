/*
 * Runs one payment-instrument verification inside a host screen: it asks the backend for a
 * verification, then either reports it at once when it is already verified, or embeds the Swedbank
 * Pay PaymentFragment as a child and waits for the activity-scoped payment view model to reach a
 * final state. The verification is @Persistent, and the payment order details live in a
 * SwedbankConfiguration that must be installed as the PaymentFragment default before restoration.
 * On recreation, the child fragment's tag decides whether a new verification is started.
 */
package com.zennovex.zennovex.fragments.payment.swedbank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.swedbankpay.mobilesdk.PaymentFragment
import com.swedbankpay.mobilesdk.PaymentViewModel
import com.swedbankpay.mobilesdk.paymentViewModel
import com.zennovex.zennovex.R
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.fragments.BaseFragment
import com.zennovex.zennovex.models.PaymentMethodVerification
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.services.payment_methods.SwedbankError
import com.zennovex.zennovex.services.payment_methods.SwedbankErrorType
import com.zennovex.zennovex.services.payment_methods.swedbank.SwedbankConfiguration
import com.zennovex.zennovex.services.payment_methods.swedbank.getSwedbankPaymentOrder
import javax.inject.Inject

/**
 * Verifies a Swedbank payment instrument: the backend opens a verification, whose order the
 * Swedbank payment fragment shows; a completed order reports the verification, anything else but
 * a cancel the error, and the fragment then closes.
 */
class SwedbankVerificationFragment : BaseFragment() {

    interface SwedbankVerificationListener {
        fun onVerifiedSuccessfully(verification: PaymentMethodVerification)
        fun onVerificationFailed(error: Throwable)
    }

    companion object {
        private const val EXTRA_IN_INSTRUMENT_TYPE = "instrumentType"
        private const val PAYMENT_FRAGMENT_TAG = "PaymentFragment"

        fun newInstance(instrumentType: SwedbankPaymentInstrumentType) = SwedbankVerificationFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_IN_INSTRUMENT_TYPE, instrumentType.name) }
        }
    }

    var listener: SwedbankVerificationListener? = null

    @Inject protected lateinit var paymentMethodService: PaymentMethodService

    @Persistent
    private var verification: PaymentMethodVerification? = null

    /**
     * Handed to PaymentFragment as its default configuration in onCreate; its details are filled
     * from the verification in onCreate and in showPaymentFragment.
     */
    private val swedbankConfiguration = SwedbankConfiguration()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, so a payment fragment restored with this one finds it.
        PaymentFragment.setDefaultConfiguration(swedbankConfiguration)
        super.onCreate(savedInstanceState)
        // The configuration object is created anew with each fragment instance, so after
        // recreation the restored verification must refill its details.
        verification?.swedbankPaymentDetails?.let { swedbankConfiguration.details = it }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.fragment_swedbank_verification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed before any verify call, so the snapshot of the earlier state is taken before
        // this verification can change it.
        observePaymentState()
        // A tagged payment fragment means one was restored along with this one, so that
        // verification is resumed instead of starting another.
        if (childFragmentManager.findFragmentByTag(PAYMENT_FRAGMENT_TAG) == null) {
            verify()
        }
    }

    private fun verify() {
        // The type was stored by its name in newInstance; valueOf throws if the name matches no
        // constant.
        val instrumentType = SwedbankPaymentInstrumentType.valueOf(requireArguments().getString(EXTRA_IN_INSTRUMENT_TYPE)!!)
        paymentMethodService.verifyPaymentInstrument(instrumentType)
            .lifeCycleCreateDestroy(this)
            .subscribe({
                verification = it
                // An instrument that is already verified needs no payment page, so the listener is
                // told directly.
                if (it.verified) {
                    listener?.onVerifiedSuccessfully(it)
                } else {
                    showPaymentFragment(it)
                }
            }, { close(it) })
    }

    private fun showPaymentFragment(verification: PaymentMethodVerification) {
        val details = verification.swedbankPaymentDetails
        if (details == null) {
            // Without an order there is nothing to show, so this fails as an authorization error.
            close(SwedbankError(SwedbankErrorType.AuthorizationError, "No verification order"))
            return
        }
        swedbankConfiguration.details = details
        val fragment = PaymentFragment()
        fragment.arguments = PaymentFragment.ArgumentsBuilder()
            .paymentOrder(details.getSwedbankPaymentOrder())
            .style(SwedbankPaymentFragmentStyle.getStyle())
            .build()
        childFragmentManager.beginTransaction()
            .replace(R.id.payment_fragment_container, fragment, PAYMENT_FRAGMENT_TAG)
            .commit()
    }

    private fun observePaymentState() {
        val paymentViewModel = requireActivity().paymentViewModel
        // The state is kept by the activity, so a final state left by an earlier payment is
        // ignored.
        val previous = paymentViewModel.richState.value
        paymentViewModel.richState.observe(viewLifecycleOwner) {
            val verification = verification
            // Only final states count, and only once a verification exists; the very state object
            // seen at setup is skipped.
            if (it === previous || !it.state.isFinal || verification == null) return@observe
            when (it.state) {
                PaymentViewModel.State.COMPLETE -> listener?.onVerifiedSuccessfully(verification)
                PaymentViewModel.State.CANCELED -> close(null)
                else -> close(it.exception ?: SwedbankError(SwedbankErrorType.AuthorizationError,
                    it.terminalFailure?.details ?: "Verification ${it.state.name.lowercase()}"))
            }
        }
    }

    /**
     * Leaves the instrument choice underneath to the user again; a cancel by the user ([error]
     * null) is no error.
     */
    private fun close(error: Throwable?) {
        // The removal is requested before the listener is told, but commit applies it later on the
        // main thread.
        parentFragmentManager.beginTransaction().remove(this).commit()
        error?.let { listener?.onVerificationFailed(it) }
    }
}
