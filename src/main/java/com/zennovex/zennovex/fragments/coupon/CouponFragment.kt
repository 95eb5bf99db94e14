/*
 * Lets the user type a coupon code, checks it through the operator group service and hands the
 * result to the host through the listener; the host can prefill the code, offer a skip button, and
 * change the next button's text and the background. These options travel as fragment arguments
 * written by newInstance and read back into @IntentExtra fields by BaseFragment on attach.
 */
package com.zennovex.zennovex.fragments.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zennovex.zennovex.R
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.BaseFragment
import com.zennovex.zennovex.models.CouponProperties
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.services.OperatorGroupService
import com.zennovex.zennovex.utils.defaultErrorHandler
import javax.inject.Inject

/**
 * Enter a coupon code; the backend validates it and the listener gets its properties.
 */
class CouponFragment : BaseFragment() {

    interface CouponListener {
        fun onCouponValidated(couponProperties: CouponProperties)

        /**
         * Has an empty default body, so hosts that never allow skipping need not implement it.
         */
        fun onCouponSkipped() {}
    }

    companion object {
        private const val EXTRA_IN_CODE = "initialCouponCode"
        private const val EXTRA_IN_ALLOW_SKIP = "allowSkip"
        private const val EXTRA_IN_NEXT_TEXT = "nextButtonText"
        private const val EXTRA_IN_BACKGROUND = "backgroundDrawable"

        fun newInstance(
            initialCouponCode: String?,
            allowSkip: Boolean,
            @StringRes nextButtonText: Int,
            @DrawableRes backgroundDrawable: Int?
        ) = CouponFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_IN_CODE, initialCouponCode)
                putBoolean(EXTRA_IN_ALLOW_SKIP, allowSkip)
                putInt(EXTRA_IN_NEXT_TEXT, nextButtonText)
                // A null background is stored as 0, which createView treats as keeping the
                // layout's own background.
                putInt(EXTRA_IN_BACKGROUND, backgroundDrawable ?: 0)
            }
        }
    }

    /**
     * Not restored after recreation; the host must set it again, or the results go nowhere.
     */
    var listener: CouponListener? = null

    @Inject protected lateinit var operatorGroupService: OperatorGroupService

    @IntentExtra(value = EXTRA_IN_CODE, required = false)
    private var initialCouponCode: String? = null

    @IntentExtra(value = EXTRA_IN_ALLOW_SKIP, required = false)
    private var allowSkip = false

    @IntentExtra(value = EXTRA_IN_NEXT_TEXT, required = false)
    private var nextButtonText = 0

    @IntentExtra(value = EXTRA_IN_BACKGROUND, required = false)
    private var backgroundDrawable = 0

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.fragment_coupon, container, false).apply {
            if (backgroundDrawable != 0) setBackgroundResource(backgroundDrawable)
            val code = findViewById<EditText>(R.id.coupon_code)
            code.setText(initialCouponCode)
            findViewById<Button>(R.id.next_button).apply {
                // 0 means no custom text, so the layout's label stays.
                if (nextButtonText != 0) setText(nextButtonText)
                // The code is trimmed first, so " ABC " is sent as "ABC" and a field of only
                // spaces sends nothing.
                setOnClickListener { validate(code.text.toString().trim()) }
            }
            findViewById<View>(R.id.skip_button).apply {
                visibility = if (allowSkip) View.VISIBLE else View.GONE
                setOnClickListener { listener?.onCouponSkipped() }
            }
        }

    private fun validate(code: String) {
        if (code.isEmpty()) return
        // The request is bound to resume/pause, so pausing before the reply ends it and no
        // callback fires.
        operatorGroupService.coupon(code)
            .lifeCycleResumePause(this)
            .subscribe({ listener?.onCouponValidated(it) }, { defaultErrorHandler(baseActivity, it) })
    }
}
