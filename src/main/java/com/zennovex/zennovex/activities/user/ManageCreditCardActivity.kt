/*
 * Lets the user enter a payment card in Stripe's CardInputWidget, or scan its number with card.io,
 * and keeps that widget in step with the view model's creditCard. Each resume refills the widget
 * from the view model when needed, shows or hides the optional-card texts, and subscribes to the
 * validity, loading and hasNextView streams to enable and show either the done or the next button.
 * Those subscriptions last from resume to pause. validate() rewrites viewModel.isValid whenever a
 * field completes or the background is tapped, and setCardToViewModel() stores a valid card on
 * pause and on a button press. Subclasses supply the view model and onOk, which runs once the card
 * is stored or, for an optional card, cleared.
 */
package com.zennovex.zennovex.activities.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.view.CardInputListener
import com.stripe.android.view.CardInputWidget
import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.allChildren
import com.zennovex.zennovex.extensions.context.showKeyboard
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.extensions.view.addTopPadding
import com.zennovex.zennovex.extensions.view.observeClick
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.Transition
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.view_models.user.CreditCardViewModel
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import javax.inject.Inject
import rx.Observable

abstract class ManageCreditCardActivity: BaseActivity() {

    /**
     * Passed to card.io as the request code and checked in onActivityResult to recognise the scan
     * result.
     */
    private val REQUEST_CODE_SCAN = 1

    abstract override val viewModel: CreditCardViewModel

    private val optionalCreditCardTitle by bindView<View>(R.id.optional_title)
    private val optionalCreditCardEncouragement by bindView<View>(R.id.optional_encouragement)
    private val optionalCreditCardUsageInfo by bindView<View>(R.id.optional_usage_info)
    private val creditCardWidget by bindView<CardInputWidget>(R.id.credit_card_form)
    private val rootView by bindView<View>(R.id.root_layout)
    private val doneButton by bindView<View>(R.id.done_button)
    private val nextButton by bindView<View>(R.id.next_button)
    private val chargeInfo by bindView<View>(R.id.charge_info)
    protected val subtitle by bindView<TextView>(R.id.subtitle)
    protected val scanButton by bindView<View>(R.id.scan_button)

    @Inject protected lateinit var config: Configuration

    /**
     * Set when a scan returns; onActivityResult runs before onResume, so setupCardView sees it,
     * refills the widget with the scanned number and then resets it.
     */
    private var comingBackFromScanView = false
    /**
     * Becomes true after the first setupCardView, so later resumes no longer overwrite typed
     * input.
     */
    private var cardViewFilled = false

    override fun createView() {
        setContentView(R.layout.activity_manage_credit_card)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping outside the fields validates what was typed and hides the keyboard.
        rootView.setOnClickListener {
            validate()
            closeKeyboard()
        }
        // The charge info is visible only when config.subscriptionRequired is false.
        chargeInfo.visibility = if (!config.subscriptionRequired) View.VISIBLE else View.GONE
        // Revalidating each time a field completes keeps viewModel.isValid in step with the
        // widget, which the button state relies on.
        creditCardWidget.setCardInputListener(object : CardInputListener {
            override fun onFocusChange(focusField: CardInputListener.FocusField) {}
            override fun onCvcComplete() { validate() }
            override fun onExpirationComplete() { validate() }
            override fun onCardComplete() { validate() }
        })

        // For every TextInputLayout inside the widget, the floating hint is turned off and the
        // inner edit text's hint is shown as placeholder text instead.
        creditCardWidget.allChildren().filterIsInstance<TextInputLayout>().forEach { layout ->
            layout.isHintEnabled = false
            layout.isExpandedHintEnabled = true
            layout.setHintTextAppearance(R.style.CreditCardWidgetPlaceHolderText)
            layout.allChildren().filterIsInstance<TextInputEditText>().forEach { text ->
                layout.placeholderText = text.hint
                layout.setPlaceholderTextAppearance(R.style.CreditCardWidgetPlaceHolderText)
            }
        }
        doneButton.setOnClickListener {
            if (validate()) {
                setCardToViewModel()
                onOk()
            } else {
                creditCardWidget.requestFocus()
                showKeyboard()
            }
        }
        // Unlike done, next lets an optional card be skipped: an invalid card is replaced by an
        // empty CreditCard and the widget is cleared before onOk.
        nextButton.setOnClickListener {
            if (validate()) {
                setCardToViewModel()
                onOk()
            } else if (viewModel.isCardOptional) {
                viewModel.creditCard = CreditCardViewModel.CreditCard()
                creditCardWidget.clear()
                onOk()
            } else {
                creditCardWidget.requestFocus()
                showKeyboard()
            }
        }
    }

    abstract fun onOk()

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager.elevation(0)
    }

    /**
     * The first back press only moves focus out of the card fields; a later press, with the widget
     * unfocused, leaves the screen.
     */
    override fun onBackPressed() {
        if (creditCardWidget.hasFocus()) {
            closeKeyboard()
            rootView.requestFocus()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        setupCardView()
        optionalCreditCardTitle.visibility = if (viewModel.isCardOptional) View.VISIBLE else View.GONE
        optionalCreditCardEncouragement.visibility = if (viewModel.isCardOptional) View.VISIBLE else View.GONE
        optionalCreditCardUsageInfo.visibility = if (viewModel.isCardOptional) View.VISIBLE else View.GONE
        // Done is enabled only when the card is valid and nothing is loading; next is also enabled
        // for an optional card, so an invalid optional card leaves done disabled but next at full
        // alpha, otherwise next is dimmed to 0.4.
        Observable.combineLatest(viewModel.isValidObs(), viewModel.loading) { isValid, loading -> isValid && !loading }
                .lifeCycleResumePause(this)
                .subscribe {
                    doneButton.isEnabled = it
                    nextButton.isEnabled = it || viewModel.isCardOptional
                    nextButton.alpha = if (nextButton.isEnabled) 1F else 0.4F
                }
        viewModel.hasNextView
                .lifeCycleResumePause(this)
                .subscribe {
                    // hasNextView true shows only next, false shows only done, so exactly one of
                    // the two is visible.
                    doneButton.visibility = if (!it) View.VISIBLE else View.GONE
                    nextButton.visibility = if (!it) View.GONE else View.VISIBLE
                }
        scanButton.observeClick()
                .lifeCycleResumePause(this)
                .subscribe { startCardScanActivity() }
    }

    override fun onPause() {
        super.onPause()
        // Storing on pause keeps a valid card in the view model when the screen is left; an
        // invalid card is not stored.
        setCardToViewModel()
    }

    private fun setupCardView() {
        // Fills the widget from the view model on the first resume and after a scan; on other
        // resumes it keeps what was typed, even an incomplete card that onPause could not save.
        // Expiry is set only when a month exists, and a missing year becomes 0.
        if (!cardViewFilled || comingBackFromScanView) viewModel.creditCard.toStripeCard().also { card ->
            creditCardWidget.setCardNumber(card.number)
            card.expMonth?.let { creditCardWidget.setExpiryDate(it, card.expYear ?: 0) }
            creditCardWidget.setCvcCode(card.cvc)
            if (comingBackFromScanView) {
                comingBackFromScanView = false
                creditCardWidget.requestFocus()
                // Puts focus on the widget's first child so the keyboard opens on the card fields
                // after a scan.
                creditCardWidget.requestChildFocus(creditCardWidget.getChildAt(0), currentFocus)
                showKeyboard()
            }
        }
        cardViewFilled = true
        validate()
    }

    /**
     * Only a card passing validateCard replaces the stored one; when a session exists, the zip
     * code comes from the user's payment address if config requires it and is null otherwise.
     */
    private fun setCardToViewModel() {
        creditCardWidget.card?.let {
            if (it.validateCard()) {
                viewModel.creditCard = CreditCardViewModel.CreditCard.fromStripe(it)
                userService.session?.let {
                    viewModel.creditCard.zipCode = if (config.requireZipCodeOnSignup) it.user.customer?.payment?.address?.postalCode
                    else null
                }
            }
        }
    }

    private fun validate(): Boolean {
        // An incomplete widget returns a null card, which counts as invalid.
        viewModel.isValid = creditCardWidget.card?.validateCard() ?: false
        return viewModel.isValid
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or missing extra changes nothing; on success only the card number is
        // taken, and copy keeps the stored expiry and CVC.
        if (requestCode == REQUEST_CODE_SCAN && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            val result: CreditCard = data.getParcelableExtra<CreditCard>(CardIOActivity.EXTRA_SCAN_RESULT)!!
            viewModel.creditCard = viewModel.creditCard.copy(cardNumber = result.cardNumber)
            comingBackFromScanView = true
        }
    }

    override fun makeRoomForActionBar() {
        // Pads the subtitle by the action bar height so the bar does not cover it.
        findViewById<View>(R.id.subtitle).addTopPadding(actionBarHeight())
    }

    /**
     * Begin a scan activity.
     *
     * Manual entry is suppressed.
     */
    private fun startCardScanActivity() = startActivity(CardIOActivity::class) {
        forResult(REQUEST_CODE_SCAN)
        // Expiry, CVV and postal code are not requested from the scanner because onActivityResult
        // keeps only the card number.
        putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false)
        putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)
        putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
        putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
        enterTransition(Transition.EnterFromBottom)
        exitTransition(Transition.StayPut)
    }

}
