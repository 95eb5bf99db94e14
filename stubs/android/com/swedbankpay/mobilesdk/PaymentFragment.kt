// Stand-in for the Swedbank Pay mobile SDK (not served here; a billing service): the payment fragment shows no
// payment menu; its activity's PaymentViewModel reaches a final state only when code (a test) sets one.
package com.swedbankpay.mobilesdk

import android.os.Bundle
import androidx.fragment.app.Fragment

class PaymentFragment : Fragment() {
    companion object {
        var configuration: Configuration? = null
            private set

        fun setDefaultConfiguration(configuration: Configuration) {
            this.configuration = configuration
        }
    }

    class ArgumentsBuilder {
        private val bundle = Bundle()

        fun paymentOrder(paymentOrder: PaymentOrder) = apply { bundle.putSerializable("paymentOrder", paymentOrder) }

        fun style(style: Bundle?) = apply { bundle.putBundle("style", style) }

        fun build() = bundle
    }
}
