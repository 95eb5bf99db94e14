/*
 * Shows the Swedbank payment instrument choices and forwards the user's pick to a listener.
 * newInstance stores the customer type and skip flag in the arguments, and onCreate turns the type
 * name back into a CustomerType. createView then uses the type and canSkip to show or hide the
 * skip, carpay and card sections and to build their texts. The view model's selectedInstrument
 * stream is bound to the layout and observed from onResume: a non-null value means a chosen
 * instrument and a null value means a skip. The host must set listener for these events to reach
 * anything.
 */
package com.zennovex.zennovex.fragments.payment.swedbank

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zennovex.zennovex.R
import com.zennovex.zennovex.databinding.FragmentSwedbankSelectPaymentInstrumentBinding
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.BaseFragment
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.utils.BulletTextUtil

import javax.inject.Inject

import rx.lang.kotlin.filterNotNull

import timber.log.Timber

class SwedbankSelectPaymentInstrumentFragment : BaseFragment() {

    companion object {
        const val TAG = "SwedbankSelectPaymentInstrumentFragment"

        private const val EXTRA_IN_CUSTOMER_TYPE = "customerType"
        private const val EXTRA_IN_CAN_SKIP = "canSkip"

        /**
         * The enum's name is stored rather than the value, so onCreate must parse it back; canSkip
         * decides whether the skip controls appear.
         */
        fun newInstance(customerType: CustomerType, canSkip: Boolean): SwedbankSelectPaymentInstrumentFragment {
            return SwedbankSelectPaymentInstrumentFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_IN_CAN_SKIP, canSkip)
                    putString(EXTRA_IN_CUSTOMER_TYPE, customerType.name)
                }
            }
        }
    }

    private lateinit var binding: FragmentSwedbankSelectPaymentInstrumentBinding

    @field:IntentExtra(value = EXTRA_IN_CAN_SKIP, required = true)
    @field:Persistent
    private var canSkip = false

    @Inject
    protected lateinit var vm: SwedbankSelectPaymentInstrumentViewModel

    private lateinit var customerType: CustomerType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is required, so a missing string fails at the !!, while a name that matches
        // no CustomerType falls back to PrivatePerson instead of throwing.
        customerType = requireArguments().getString(EXTRA_IN_CUSTOMER_TYPE)!!.let {
            try {
                CustomerType.valueOf(it)
            } catch (e: IllegalArgumentException) {
                CustomerType.PrivatePerson
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentSwedbankSelectPaymentInstrumentBinding.inflate(inflater, container, false)
        binding.vm = vm
        binding.skipButton.visibility = if (canSkip) View.VISIBLE else View.GONE
        binding.skipDetails.visibility = if (canSkip) View.VISIBLE else View.GONE
        // Carpay is offered to every customer type except Company.
        binding.carpay.visibility = if (customerType != CustomerType.Company) View.VISIBLE else View.GONE

        val bulletMargin = resources.getDimensionPixelOffset(R.dimen.margin_small)

        binding.carpayDetails.text = BulletTextUtil.makeBulletListFromStringArrayResource(
            leadingMargin = bulletMargin,
            context = requireContext(),
            arrayRes = R.array.swedbank_payment_instrument_carpay_details
        )
        binding.cardDetails.let {
            it.text = createCardDescription(customerType)
            // Hides the card section when the built description is empty or whitespace, for
            // example if the resources behind it are blank.
            it.visibility = if (it.text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        return binding.root
    }

    /**
     * Companies get a title followed by a bullet list from an array resource, and every other type
     * gets a single plain string.
     */
    private fun createCardDescription(customerType: CustomerType): CharSequence {
        return if (customerType == CustomerType.Company) {
            val title = requireContext().getText(R.string.swedbank_payment_instrument_card_details_company)
            val bullets = BulletTextUtil.makeBulletListFromStringArrayResource(
                leadingMargin = resources.getDimensionPixelOffset(R.dimen.margin_small),
                context = requireContext(),
                arrayRes = R.array.swedbank_payment_instrument_card_details_company_list
            )

            SpannableStringBuilder().apply {
                append(title)
                // Two line breaks leave one empty line between the title and the bullets. They are
                // added only when both parts are non-blank, so a missing part leaves no stray
                // spacing.
                if (!title.isBlank() && !bullets.isBlank()) {
                    appendLine()
                    appendLine()
                }
                append(bullets)
            }
        } else {
            requireContext().getString(R.string.swedbank_payment_instrument_card_details)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both subscriptions are made through lifeCycleResumePause(this) on each resume. Each
        // event reaches listener only if one is set, because the safe call drops it otherwise.
        vm.selectedInstrument.lifeCycleResumePause(this)
                .filterNotNull()
                .subscribe {
                    Timber.d("Selected instrument: %s", it.name)
                    listener?.onInstrumentSelected(it)
                }
        // A null selection means the user chose to skip
        vm.selectedInstrument.lifeCycleResumePause(this)
                .filter { it == null }
                .subscribe {
                    Timber.d("Instrument selection skipped")
                    listener?.onInstrumentSkipped()
                }
    }

    /**
     * Implemented by the host. For each value emitted by selectedInstrument, exactly one of these
     * two methods is called, depending on whether the value is null.
     */
    interface SwedbankSelectPaymentInstrumentListener {
        fun onInstrumentSelected(instrumentType: SwedbankPaymentInstrumentType)
        fun onInstrumentSkipped()
    }

    var listener: SwedbankSelectPaymentInstrumentListener? = null
}
