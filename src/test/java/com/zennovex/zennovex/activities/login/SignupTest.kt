/*
 * Walks the sign-up flow under Robolectric against the test backend. Most tests fill the sign-up
 * models held by the injected component's service directly, then run the card step, which creates
 * the account, logs in and opens the site list. Helpers set user details, a vehicle with its
 * product and a coupon on those models. The models keep their values until clearModels is called,
 * so tests that sign up more than once clear them in between. System properties choose the payment
 * provider and whether a postal code is required, and they are cleared after every test.
 */
package com.zennovex.zennovex.activities.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.zennovex.zennovex.CommonComponent
import com.zennovex.zennovex.Injector
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.user.BraintreePaymentConfirmationActivity
import com.zennovex.zennovex.activities.payment.swedbank.SwedbankSignupAddPaymentInstrumentActivity
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.await
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.latestDialogText
import com.zennovex.zennovex.pickProduct
import com.zennovex.zennovex.subscriptionOf
import com.swedbankpay.mobilesdk.PaymentViewModel.State
import com.swedbankpay.mobilesdk.paymentViewModel
import com.zennovex.zennovex.models.CouponProperties
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.models.Product
import com.zennovex.zennovex.models.ProductType
import com.zennovex.zennovex.models.Site
import com.zennovex.zennovex.view_models.login.SignupViewModel.SignupPhase
import com.zennovex.zennovex.view_models.user.CreditCardViewModel.CreditCard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class SignupTest {

    /**
     * A getter, so each use reads the current Injector component rather than one captured when the
     * test instance was made.
     */
    private val component get() = Injector.component as CommonComponent
    private val signup get() = component.signupService()
    /**
     * A plan with a non-zero price. The instrument table copies it with a zero price for the free
     * case.
     */
    private val plan = Product(1, "Basic", productType = ProductType.Plan, price = BigDecimal(399))
    /**
     * A pay-as-you-go operation product. The tables below expect it to need no card unless a gift
     * card or coupon rule asks for one.
     */
    private val payg = Product(3, "Pay as you go", productType = ProductType.OperationProduct, isPayAsYouGo = true, paygOperationId = 11)

    @Before
    fun start() {
        // Touches backend before each test, for whatever its getter sets up.
        backend
    }

    @After
    fun settings() {
        // Each property is set by only one test. Clearing both here keeps a provider or zip rule
        // from carrying into the next test.
        System.clearProperty("zennovex.payment.provider")
        System.clearProperty("zennovex.requireZipCodeOnSignup")
    }

    /**
     * Pops the next started intent from the shadow, so each call consumes one start. It fails
     * unless that intent targets the expected class, and it returns the intent so the next screen
     * can be built from it.
     */
    private fun next(from: Activity, expected: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(expected.name, it.component?.className) }

    /**
     * Fills the user-detail subjects and marks the customer as a private person. The zip defaults
     * to empty, and the zip test expects it to be stored only when the zip property is set.
     */
    private fun details(email: String, zip: String = "") = signup.userDetailsModel.run {
        this.email.onNext(email)
        firstName.onNext("Anna")
        lastName.onNext("Nová")
        phoneNumber.onNext("+420777000111")
        postalCode.onNext(zip)
        smsMarketingEnabled.onNext(true)
        signup.signupTypeModel.customerType = CustomerType.PrivatePerson
    }

    /**
     * Puts a plate, the given product and site 1 on the vehicle model and selects that site, so
     * the card step sees a vehicle with or without a product. Auto-renew defaults to on.
     */
    private fun vehicle(product: Product?, autoRenew: Boolean = true) = signup.vehicleModel.run {
        plateNumber = "9XY 0001"
        this.product = product
        productId = product?.id
        productSiteId = 1
        autoRenewSubscription.onNext(autoRenew)
        signup.productViewModel.selectedSite.value = Site(1, operatorId = 1)
    }

    /**
     * Sets the gift card and a SPRING20 coupon on the coupon feature. withoutMethod says whether
     * the coupon may be used with no payment method.
     */
    private fun coupon(giftCard: String?, withoutMethod: Boolean) = component.couponFeature().run {
        this.giftCard = giftCard
        couponProperties = CouponProperties("SPRING20", canUseWithoutPaymentMethod = withoutMethod)
    }

    /** Runs the sign-up phases from the card step with the models as they are; the signed-up user. */
    private fun runCardStep(): SignupAddCreditCardActivity {
        val card = Robolectric.buildActivity(SignupAddCreditCardActivity::class.java).setup().get()
        // Clicks next when the card is optional and done when it is required, so one helper serves
        // both cases.
        card.findViewById<View>(if (card.viewModel.isCardOptional) R.id.next_button else R.id.done_button).performClick()
        // The sign-up phases finish later than the click, so the helper waits for a started
        // activity before checking it.
        idleUntil { shadowOf(card).peekNextStartedActivity() != null }
        assertStarted(SiteListActivity::class.java, card)
        return card
    }

    @Test
    fun signsUpFromLoginWithoutVehicleOrCardAndLandsOnSiteList() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.signup_button).performClick()
        // The intent recorded from the login click is used to start the flow, so whatever it
        // carries reaches the flow screen.
        val flow = Robolectric.buildActivity(SignupFlowActivity::class.java, next(login, SignupFlowActivity::class.java)).setup().get()
        flow.findViewById<View>(R.id.private_button).performClick()
        mapOf(R.id.first_name to "Anna", R.id.last_name to "Nová", R.id.phone_number to "+420777000222",
            R.id.email to "alena@example.com").forEach { (id, text) -> flow.findViewById<TextView>(id).text = text }
        flow.findViewById<View>(R.id.done_button).performClick()
        // With the three agreements unchecked, done starts nothing. Checking them all lets the
        // second click go on.
        assertNull(shadowOf(flow).nextStartedActivity)
        listOf(R.id.data_usage_agreement, R.id.data_transfer_agreement, R.id.data_process_agreement)
            .forEach { flow.findViewById<CompoundButton>(it).isChecked = true }
        flow.findViewById<View>(R.id.done_button).performClick()

        val step = Robolectric.buildActivity(SignupAddVehicleActivity::class.java, next(flow, SignupAddVehicleActivity::class.java)).setup().get()
        // Skipping the vehicle leaves no product, so the card step below is expected to be
        // optional.
        step.findViewById<View>(R.id.vehicle_skip_button).performClick()
        val card = Robolectric.buildActivity(SignupAddCreditCardActivity::class.java,
            next(step, SignupAddCreditCardActivity::class.java)).setup().get()
        assertTrue(card.viewModel.isCardOptional)
        card.findViewById<View>(R.id.next_button).performClick()
        idleUntil { shadowOf(card).peekNextStartedActivity() != null }

        assertStarted(SiteListActivity::class.java, card)
        assertEquals("alena@example.com", card.userService.session!!.user.username)
        // The freshly signed-up user is expected to be the customer's admin.
        assertEquals("CustomerAdmin", card.userService.user!!.role.toString())
    }

    @Test
    fun instrumentIsOptionalOnlyWhenNothingNeedsIt() {
        // product, auto-renew, gift card (null: none), coupon allows no method -> card step optional, Swedbank skip shown
        val free = plan.copy(price = BigDecimal("0.00"))
        // Example rows: a paid plan with auto-renew needs a card and hides the Swedbank skip; the
        // same plan without renewal makes the card optional but still hides that skip.
        // Pay-as-you-go with a gift card needs a card yet shows the skip, and a coupon usable
        // without a method makes the card optional again.
        listOf(
            listOf(plan, true, null, false, false, false),
            listOf(plan, false, null, false, true, false),
            listOf(free, false, null, false, true, true),
            listOf(free, true, null, false, false, false),
            listOf(payg, true, null, false, true, true),
            listOf(payg, true, "GIFT1", false, false, true),
            listOf(payg, true, "GIFT1", true, true, true),
        ).forEach { r ->
            val (product, autoRenew, gift, withoutMethod, cardOptional) = r
            // List destructuring stops at component5, so the sixth column is read below as r[5].
            // The casts undo the rows' Any element type.
            vehicle(product as Product, autoRenew as Boolean)
            coupon(gift as String?, withoutMethod as Boolean)
            // Set in every row because this test never calls details(), and vehicle() does not set
            // the customer type.
            signup.signupTypeModel.customerType = CustomerType.PrivatePerson
            val row = "$product $autoRenew $gift $withoutMethod"
            // New screens are built for every row, after that row's state is on the models.
            val card = Robolectric.buildActivity(SignupAddCreditCardActivity::class.java).setup().get()
            assertEquals(row, cardOptional, card.viewModel.isCardOptional)
            val swedbank = Robolectric.buildActivity(SwedbankSignupAddPaymentInstrumentActivity::class.java).setup().get()
            assertEquals(row, r[5], swedbank.findViewById<View>(R.id.skip_button).visibility == View.VISIBLE)
        }
    }

    @Test
    fun vehicleStepTakesAPlanWithItsCouponForThePlateOrTheVehicleWithoutProduct() {
        // Clears what earlier tests left in the shared models before filling the details.
        signup.clearModels()
        details("couponstep@example.com")
        // Each call builds a new vehicle screen, enters and confirms the plate, and waits for the
        // action button. At that point the vehicle skip button is expected to be hidden.
        fun step() = Robolectric.buildActivity(SignupAddVehicleActivity::class.java).setup().get().apply {
            findViewById<TextView>(R.id.plate_number).text = "1AB 2345"
            findViewById<View>(R.id.ok_button).performClick()
            idleUntil { findViewById<View?>(R.id.action_button) != null }
            assertFalse(findViewById<View>(R.id.vehicle_skip_button).isShown)
        }
        val withPlan = step()
        // Tapping the coupon area opens the code field. Entering SPRING20 and pressing next closes
        // it again, and the plan is picked after that.
        withPlan.findViewById<View>(R.id.coupon_container).performClick()
        idleUntil { withPlan.findViewById<View?>(R.id.coupon_code) != null }
        withPlan.findViewById<TextView>(R.id.coupon_code).text = "SPRING20"
        withPlan.findViewById<View>(R.id.next_button).performClick()
        idleUntil { withPlan.findViewById<View?>(R.id.coupon_code) == null }
        pickProduct(withPlan, "Praha Chodov", "Basic")
        idleUntil { withPlan.findViewById<View>(R.id.action_button).isEnabled }
        withPlan.findViewById<View>(R.id.action_button).performClick()
        idleUntil { shadowOf(withPlan).peekNextStartedActivity() != null }
        next(withPlan, SignupAddCreditCardActivity::class.java)
        // After the action, the model is expected to hold the plate, product 1 at site 2 and
        // auto-renew on.
        assertEquals(listOf("1AB 2345", 1, 2, true), signup.vehicleModel.run { listOf(plateNumber, productId, productSiteId, autoRenewSubscription.value) })
        signup.creditCardModel.creditCard = CreditCard("4111111111111111", 12, 2030, "123")
        // A plan with a price makes the card required, so the helper clicks done here.
        assertFalse(runCardStep().viewModel.isCardOptional)
        val (permission, payment) = subscriptionOf(signup.signupModel.createdVehicle.await()!!.id!!)
        // The subscription created for the new vehicle is expected to carry the coupon, and its
        // payment total is the discounted amount asserted.
        assertEquals("SPRING20 279.20", "${permission["coupon"].asString} ${payment["total"].asString}")

        // A second vehicle screen on the same models. Skipping the product there is expected to
        // drop the coupon and leave a valid vehicle with no product, so no purchase is required.
        val none = step()
        none.findViewById<View>(R.id.skip_button).performClick()
        next(none, SignupAddCreditCardActivity::class.java)
        assertNull(component.couponFeature().couponProperties)
        assertTrue(signup.vehicleModel.isValid)
        assertNull(signup.vehicleModel.productId)
        assertFalse(signup.signupModel.isPurchaseRequired())
    }

    /**
     * Loads the backend record of the customer behind the screen's signed-in user. It throws if
     * the user or its customer id is null.
     */
    private fun customer(screen: BaseActivity) = backend.get("customers", screen.userService.user!!.customerId!!)

    @Test
    fun swedbankSignupWithoutVehicleVerifiesTheCardBeforeTheAccountExists() {
        // With this provider, the vehicle step is expected to start the Swedbank instrument screen
        // instead of the card step, as next() checks below.
        System.setProperty("zennovex.payment.provider", "Swedbank")
        details("swedbank@example.com")
        val step = Robolectric.buildActivity(SignupAddVehicleActivity::class.java).setup().get()
        step.findViewById<View>(R.id.vehicle_skip_button).performClick()
        val screen = Robolectric.buildActivity(SwedbankSignupAddPaymentInstrumentActivity::class.java,
            next(step, SwedbankSignupAddPaymentInstrumentActivity::class.java)).setup().get()
        screen.findViewById<View>(R.id.card).performClick()
        // Waits for the verification fragment and the payment fragment nested in it, then
        // completes the SDK's view model as if the card had been verified.
        idleUntil { screen.supportFragmentManager.findFragmentByTag("SwedbankVerificationFragment")?.childFragmentManager?.findFragmentByTag("PaymentFragment") != null }
        screen.paymentViewModel.setState(State.COMPLETE)
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }

        assertStarted(SiteListActivity::class.java, screen)
        val method = customer(screen).getAsJsonObject("payment").getAsJsonObject("paymentMethod")
        // The customer's stored method is expected to be a verified Swedbank credit card.
        assertEquals("Swedbank CreditCard true", "${method["provider"].asString} ${method["instrumentType"].asString} ${method["verified"].asBoolean}")
    }

    @Test
    fun purchasesPlanRedeemsCouponForPaygOrDoesNeither() {
        details("plan@example.com")
        vehicle(plan)
        signup.creditCardModel.creditCard = CreditCard("4111111111111111", 12, 2030, "123")
        runCardStep()
        // A card and a paid plan make the card step buy the plan, so the created vehicle's
        // subscription is expected to hold product 1.
        assertEquals(1, signup.signupModel.createdVehicle.await()!!.subscription!!.product!!.id)

        signup.clearModels()
        details("coupon@example.com")
        vehicle(payg)
        coupon(null, true)
        val couponUser = runCardStep()
        // Pay-as-you-go with a coupon that needs no method: the coupon is expected on the first
        // customership, and no subscription is created.
        assertEquals("SPRING20", customer(couponUser).getAsJsonArray("customerships")[0].asJsonObject["coupon"].asString)
        assertNull(signup.signupModel.createdVehicle.await()!!.subscription)

        signup.clearModels()
        // Cleared by hand before the third run. With neither a plan nor a coupon, the customer is
        // expected to have no customerships.
        component.couponFeature().couponProperties = null
        details("payg@example.com")
        vehicle(payg)
        assertTrue(customer(runCardStep()).getAsJsonArray("customerships").isEmpty)
    }

    @Test
    fun signupSendsTheDetailsWithZipCodeOnlyWhenRequired() {
        // Without the zip property, a given zip is not stored: the address is expected to be
        // absent or JSON null, while the billing email is the sign-up email.
        details("nozip@example.com", "11000")
        val user = backend.get("users", runCardStep().userService.user!!.id!!)
        // The language and the email marketing flag are not set by details(), yet they are
        // expected as en-US and false.
        assertEquals(listOf("Anna", "Nová", "+420777000111", "en-US", "true", "false"),
            listOf("firstName", "lastName", "phoneNumber", "language", "smsMarketingEnabled", "emailMarketingEnabled").map { user[it].asString })
        val noZip = backend.get("customers", user["customerId"].asInt)
        assertTrue(noZip.getAsJsonObject("payment")["address"]?.isJsonNull ?: true)
        assertEquals("nozip@example.com", noZip["billingEmail"].asString)

        signup.clearModels()
        // With the property set, the same zip is expected as the postal code of the payment
        // address.
        System.setProperty("zennovex.requireZipCodeOnSignup", "true")
        details("zip@example.com", "11000")
        val zip = customer(runCardStep())
        assertEquals("11000", zip.getAsJsonObject("payment").getAsJsonObject("address")["postalCode"].asString)
    }

    @Test
    fun loginThatFailedIsTriedAgainOnNextAndOneLeftWhileRunningGoesOn() {
        details("retry@example.com")
        // The backend fails the login once: for a moment it doesn't know the operator group.
        signup.signupModel.currentPhase.filter { it == SignupPhase.Login }.take(1)
            .subscribe { backend.put("operatorGroup", 0, """{"id":"elsewhere"}""") }
        // The subscription above fires once, at the first Login phase, and swaps the backend's
        // operator group id. The first next click is therefore expected to end in the
        // operator-group-not-found dialog.
        val first = Robolectric.buildActivity(SignupAddCreditCardActivity::class.java).setup()
        val card = first.get()
        try {
            card.findViewById<View>(R.id.next_button).performClick()
            idleUntil { runCatching { latestDialogText() }.getOrNull() == "operator-group-not-found" }
        } finally {
            // Restored in finally, so a failed wait does not leave the swapped operator group in
            // place for later tests.
            backend.put("operatorGroup", 0, """{"id":"superoperatorczech"}""")
        }
        // A second click on next is expected to retry and reach the site list.
        card.findViewById<View>(R.id.next_button).performClick()
        idleUntil { shadowOf(card).peekNextStartedActivity() != null }
        assertStarted(SiteListActivity::class.java, card)
        // The first screen is taken through pause, stop and destroy before the second sign-up
        // starts.
        first.pause().stop().destroy()

        signup.clearModels()
        details("away@example.com")
        val controller = Robolectric.buildActivity(SignupAddCreditCardActivity::class.java).setup()
        // The user leaves the app just as the account exists and its login starts.
        signup.signupModel.currentPhase.filter { it == SignupPhase.Login }.take(1).subscribe { controller.pause() }
        // The pause during the Login phase stands in for the user leaving the app. The flow is
        // still expected to reach the site list.
        controller.get().findViewById<View>(R.id.next_button).performClick()
        idleUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        assertStarted(SiteListActivity::class.java, controller.get())
    }

    @Test
    fun cancelledPaymentReselectsCardStoresItAndRetriesThePurchase() {
        details("reselect@example.com")
        vehicle(plan)
        signup.creditCardModel.creditCard = CreditCard("4000000000003220", 12, 2030, "123")
        val card = Robolectric.buildActivity(SignupAddCreditCardActivity::class.java).setup().get()
        // Waits for a start, pops the plain started intent and then the one started for a result,
        // and returns the latter's intent. As a result, the next peek sees only later starts.
        fun started() = idleUntil { shadowOf(card).peekNextStartedActivity() != null }.let { shadowOf(card).nextStartedActivity; shadowOf(card).nextStartedActivityForResult.intent }
        // With this first card, the card step is expected to start a verification screen. That
        // screen is built from its intent and run until it finishes, and its result is handed back
        // to the card screen.
        card.onOk()
        val sca = started()
        @Suppress("UNCHECKED_CAST")
        val verify = Robolectric.buildActivity(Class.forName(sca.component!!.className) as Class<Activity>, sca).setup().get()
        idleUntil { verify.isFinishing }
        shadowOf(card).receiveResult(sca, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)
        val payment = started()
        // After verification, the Braintree confirmation screen is expected. Cancelling it moves
        // the phase to ReselectPaymentInstrument.
        assertEquals(BraintreePaymentConfirmationActivity::class.java.name, payment.component?.className)
        shadowOf(card).receiveResult(payment, Activity.RESULT_CANCELED, null)
        idleUntil { signup.signupModel.currentPhase.value == SignupPhase.ReselectPaymentInstrument }
        card.onBackPressed()
        // In the reselect phase, back does not finish the card screen.
        assertFalse(card.isFinishing)

        // A second card finishes the flow. It is expected to become the customer's method, and the
        // retried purchase is expected to be captured.
        signup.creditCardModel.creditCard = CreditCard("4111111111111111", 12, 2030, "123")
        card.onOk()
        idleUntil { shadowOf(card).peekNextStartedActivity() != null }
        assertStarted(SiteListActivity::class.java, card)
        assertEquals("Card ending 1111", customer(card).getAsJsonObject("payment").getAsJsonObject("paymentMethod")["description"].asString)
        assertEquals("Captured", subscriptionOf(signup.signupModel.createdVehicle.await()!!.id!!).second["state"].asString)
    }
}
