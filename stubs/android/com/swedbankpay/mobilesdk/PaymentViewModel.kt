// Stand-in for the Swedbank Pay mobile SDK (not served here; a billing service): the payment state the activity
// observes. setState drives it (nothing else does, as no payment menu runs here).
package com.swedbankpay.mobilesdk

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PaymentViewModel : ViewModel() {
    enum class State(val isFinal: Boolean) { IDLE(false), IN_PROGRESS(false), COMPLETE(true), CANCELED(true), FAILURE(true) }

    class TerminalFailure(val details: String?)

    class RichState(val state: State, val exception: Exception? = null, val terminalFailure: TerminalFailure? = null)

    private val mutableRichState = MutableLiveData(RichState(State.IDLE))

    val richState: LiveData<RichState> get() = mutableRichState

    fun setState(state: State, exception: Exception? = null, terminalFailure: TerminalFailure? = null) {
        mutableRichState.value = RichState(state, exception, terminalFailure)
    }
}

val FragmentActivity.paymentViewModel: PaymentViewModel
    get() = ViewModelProvider(this).get(PaymentViewModel::class.java)
