/*
 * Tests adding, editing and removing vehicles, the product selector view model, and when a payment
 * method must come first. Flows are driven through AddVehicleFlowActivity: wait for a fragment tag
 * to be resumed, pick a product at Praha Centrum, confirm the dialog, then run the payment
 * confirmation screen and hand its result back. Outcomes are checked in the backend through
 * backend.get and subscriptionOf. The supportPayAsYouGo property is cleared after every test, and
 * the last test resets the shared coupon properties it sets.
 */
package com.zennovex.zennovex.activities.vehicle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zennovex.zennovex.CommonComponent
import com.zennovex.zennovex.Injector
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.user.AddCreditCardActivity
import com.zennovex.zennovex.activities.user.AddVehicleActivity
import com.zennovex.zennovex.activities.user.BraintreePaymentConfirmationActivity
import com.zennovex.zennovex.card
import com.zennovex.zennovex.newCustomer
import com.zennovex.zennovex.pickProduct
import com.zennovex.zennovex.utils.Json
import com.zennovex.zennovex.view_models.user.VehicleViewModel
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.activities.user.VehicleListActivity
import com.zennovex.zennovex.await
import com.zennovex.zennovex.extensions.intent.getObjectExtra
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.models.CouponData
import com.zennovex.zennovex.models.CouponProperties
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.models.Product
import com.zennovex.zennovex.models.ProductType
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.signIn
import com.zennovex.zennovex.subscriptionOf
import com.zennovex.zennovex.text
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehicleTest {

    @Before
    fun start() {
        backend
    }

    /**
     * Clears the property so a false left by one test cannot hide pay-as-you-go in later ones. let
     * { } makes the method return Unit rather than the old value, as JUnit needs a void method.
     */
    @After
    fun settings() = System.clearProperty("zennovex.supportPayAsYouGo").let { }

    private val plan = Product(1, productType = ProductType.Plan)

    /**
     * Passes the vehicle as JSON under vehicle. flow() with no vehicle puts a null extra and is
     * used for adding a new one.
     */
    private fun flow(vehicle: Vehicle? = null) = Robolectric.buildActivity(AddVehicleFlowActivity::class.java,
        Intent().putExtra("vehicle", vehicle?.let { Json.stringify(it) })).setup().get()

    /**
     * Creates a vehicle for the signed-in customer through the view model and awaits the created
     * vehicle. payg sets its product when one is given.
     */
    private fun ownVehicle(license: String, payg: Product? = null) =
        VehicleViewModel().apply { plateNumber = license; product = payg }.createVehicle().await()

    /**
     * A step only counts as shown once its fragment, found by tag, is resumed, not merely added.
     */
    private fun AddVehicleFlowActivity.shows(tag: String) =
        idleUntil { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }

    /** On the product step: [product] at Praha Centrum, then the step's action button. */
    private fun AddVehicleFlowActivity.take(product: String, otherOption: Boolean = false) {
        // otherOption is passed on to pickProduct, and the action button is clicked only after it
        // becomes enabled.
        shows("PurchaseProductFragment")
        pickProduct(this, "Praha Centrum", product, otherOption)
        idleUntil { findViewById<View>(R.id.action_button).isEnabled }
        findViewById<View>(R.id.action_button).performClick()
    }

    private fun confirmDialog() {
        // Waits until a dialog is showing, then presses its positive button, treating the latest
        // dialog as a MaterialDialog.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
    }

    /** Runs the payment confirmation [screen] started and hands it the outcome. */
    private fun confirmPayment(screen: Activity) {
        // peek leaves the intent in place, so the nextStartedActivityForResult that follows reads
        // the same one. The confirmation's result code and intent then go back to [screen].
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BraintreePaymentConfirmationActivity::class.java.name, started.intent.component?.className)
        val confirmation = Robolectric.buildActivity(BraintreePaymentConfirmationActivity::class.java, started.intent).setup().get()
        idleUntil { confirmation.isFinishing }
        shadowOf(screen).receiveResult(started.intent, shadowOf(confirmation).resultCode, shadowOf(confirmation).resultIntent)
    }

    /**
     * State of the payment held in the second part of subscriptionOf for this vehicle.
     */
    private fun paymentState(vehicleId: Int) = subscriptionOf(vehicleId).second["state"].asString

    /**
     * Signs in through a fresh login screen and returns that screen.
     */
    private fun signedIn(username: String) =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { signIn(it, username) }

    @Test
    fun addsVehicleWithoutProductFromVehicleList() {
        signedIn("petr@example.com")
        val list = Robolectric.buildActivity(VehicleListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.add_vehicle_button).performClick()
        // The test adds the just-add-vehicle flag to the started intent before building the flow.
        // After OK, the flow then finishes with the created vehicle in its result.
        val intent = shadowOf(list).nextStartedActivity.putExtra(AddVehicleFlowActivity.EXTRA_IN_JUST_ADD_VEHICLE, true)
        assertEquals(AddVehicleFlowActivity::class.java.name, intent.component?.className)
        val flow = Robolectric.buildActivity(AddVehicleFlowActivity::class.java, intent).setup().get()
        flow.findViewById<TextView>(R.id.plate_number).text = "4GH 5566"
        flow.findViewById<View>(R.id.ok_button).performClick()
        idleUntil { flow.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(flow).resultCode)
        val created = shadowOf(flow).resultIntent.getObjectExtra("vehicle", Vehicle::class)!!
        assertEquals("4GH 5566", backend.get("vehicles", created.id!!)["license"].asString)
    }

    /**
     * Selects the site first, since the three awaited lists are read after it. Returns all product
     * ids, the plans' primary ids and the pay-as-you-go primary ids.
     */
    private fun ProductSelectorViewModel.ids(siteId: Int) = run {
        selectedSite.value = getSite(siteId).await()
        val all = allProducts.await().map { it.productWithoutCoupon.id }
        listOf(all, plans.await().map { it.primaryProduct().id }, paysAsYouGo.await().map { it.primaryProduct().id })
    }

    @Test
    fun productSelectorCategorisesSortsAndFilters() {
        val vm = ProductSelectorViewModel()
        // site 3: Premium 2990, Fleet 699 (companies only), Single wash 199, Express wash 199, PAYG 189
        assertEquals(listOf(listOf(2, 4, 6, 3), listOf(2), listOf(3)), vm.ids(3))
        // The lists run from highest to lowest price, so Fleet (id 5, 699) joins both products and
        // plans between Premium (2990) and the 199 washes once the customer is a company.
        vm.customerType.value = CustomerType.Company
        assertEquals(listOf(listOf(2, 5, 4, 6, 3), listOf(2, 5), listOf(3)), vm.ids(3))
        // With pay-as-you-go support off, product 3 leaves the full list and the pay-as-you-go
        // list is empty. Plans are unchanged.
        System.setProperty("zennovex.supportPayAsYouGo", "false")
        assertEquals(listOf(listOf(2, 5, 4, 6), listOf(2, 5), emptyList<Int>()), vm.ids(3))

        assertEquals(listOf(1, 2, 3), vm.sites.await().map { it.id })
        // A coupon naming sites 1 and 2 limits the sites to those two. At site 1 the primary
        // prices drop by a fifth while productWithoutCoupon keeps the list price: 399 becomes
        // 319.20 and 249 becomes 199.20.
        vm.coupon.value = CouponData("SPRING20", CouponProperties("SPRING20", listOf(1, 2)))
        assertEquals(listOf(1, 2), vm.sites.await().map { it.id })
        vm.selectedSite.value = vm.getSite(1).await()
        val priced = vm.allProducts.await()
        assertEquals(listOf(1, 4), priced.map { it.primaryProduct().id })
        assertEquals(listOf("319.20" to "399", "199.20" to "249"),
            priced.map { it.primaryProduct().price.toPlainString() to it.productWithoutCoupon.price.toPlainString() })
    }

    @Test
    fun paymentMethodIsRequiredForPurchaseOnlyWithoutOneWhenPlanRenewsOrCouponDemands() {
        val vm = ProductSelectorViewModel()
        val plan = Product(1, productType = ProductType.Plan)
        val single = Product(4, productType = ProductType.OperationProduct)
        // product, auto-renew, coupon allows no method (null: no coupon) -> required
        listOf(
            listOf(null, true, null, false),
            listOf(plan, true, null, true),
            listOf(plan, false, null, false),
            listOf(plan, false, false, true),
            listOf(single, true, null, false),
            listOf(single, true, false, true),
            listOf(single, true, true, false),
        ).forEach { (product, autoRenew, withoutMethod, required) ->
            vm.selectedProduct.value = product as Product?
            vm.autoRenewSubscription.value = autoRenew as Boolean
            // null means no coupon, and otherwise the coupon's canUseWithoutPaymentMethod takes
            // the row's flag. A plan needs a method when it renews or a coupon forbids going
            // without, and a single wash only in the second case.
            vm.coupon.value = (withoutMethod as Boolean?)?.let { CouponData("C", CouponProperties("C", canUseWithoutPaymentMethod = it)) }
            // The message names the row's inputs, so a failure shows which case broke.
            assertEquals("$product $autoRenew $withoutMethod", required, vm.isPaymentMethodRequiredForPurchase)
        }
        // Here petr is signed in, and the coupon from the last row, which allows no method, is
        // still set. A renewing plan is then not reported as needing a method.
        signedIn("petr@example.com")
        vm.selectedProduct.value = plan
        vm.autoRenewSubscription.value = true
        assertEquals(false, vm.isPaymentMethodRequiredForPurchase)
    }

    @Test
    fun addsVehicleWithPlanAndConfirmsItsPayment() {
        // A customer with a card, so buying the plan can go through the confirmation screen to
        // Captured.
        newCustomer(card("3220"))
        val flow = flow()
        flow.findViewById<TextView>(R.id.plate_number).text = "5JK 7788"
        flow.findViewById<View>(R.id.ok_button).performClick()
        // Taking Basic asks for confirmation in a dialog before the payment confirmation is
        // started.
        flow.take("Basic")
        confirmDialog()
        confirmPayment(flow)
        idleUntil { flow.isFinishing }

        val created = shadowOf(flow).resultIntent.getObjectExtra("vehicle", Vehicle::class)!!
        assertEquals("5JK 7788", backend.get("vehicles", created.id!!)["license"].asString)
        assertEquals("Captured", paymentState(created.id!!))
    }

    @Test
    fun adminEditsPlateAndBuysPlanThenSaveConfirmsPaymentAndFinishes() {
        newCustomer(card("3220"))
        val vehicle = ownVehicle("6LM 9900")
        val flow = flow(vehicle)
        assertEquals("6LM 9900", flow.text(R.id.plate_number))
        // The product is chosen first. After that the flow returns to the manage step still
        // showing the old plate, which is then edited and saved from the menu, and saving triggers
        // the payment confirmation.
        flow.findViewById<View>(R.id.product_button).performClick()
        flow.take("Basic")
        flow.shows("ManageVehicleFragment")
        assertEquals("6LM 9900", flow.text(R.id.plate_number))
        flow.findViewById<TextView>(R.id.plate_number).text = "6LM 9901"
        shadowOf(flow).clickMenuItem(R.id.action_save)
        confirmPayment(flow)
        idleUntil { flow.isFinishing }

        assertEquals("6LM 9901", backend.get("vehicles", vehicle.id!!)["license"].asString)
        assertEquals("Captured", paymentState(vehicle.id!!))
    }

    /**
     * Opens [vehicle], takes [product] (a pay-as-you-go one with [payg], whose change asks to be
     * confirmed), saves and returns the vehicle as the stand-in then holds it.
     */
    private fun saveProduct(vehicle: Vehicle, product: String, payg: Boolean) = flow(vehicle).run {
        findViewById<View>(R.id.product_button).performClick()
        take(product, otherOption = payg)
        shows("ManageVehicleFragment")
        shadowOf(this).clickMenuItem(R.id.action_save)
        if (payg) confirmDialog()
        idleUntil { isFinishing }
        // Reads the saved vehicle back from the backend, so the caller sees what was stored.
        Json.parse(backend.get("vehicles", vehicle.id!!).toString(), Vehicle::class.java)
    }

    @Test
    fun savingAnotherProductTurnsPayAsYouGoOnAndOff() {
        newCustomer(card("1111"))
        var vehicle = saveProduct(ownVehicle("1PG 0001"), "Pay as you go", true)
        // After pay as you go is taken, the vehicle has isPayAsYouGo true and
        // automaticPurchaseProductId 3. Switching to Basic clears both and captures Basic's
        // payment.
        assertEquals(listOf(true, 3), listOf(vehicle.isPayAsYouGo, vehicle.automaticPurchaseProductId))
        vehicle = saveProduct(vehicle, "Basic", false)
        assertEquals(listOf(false, null), listOf(vehicle.isPayAsYouGo, vehicle.automaticPurchaseProductId))
        assertEquals("Captured", paymentState(vehicle.id!!))
    }

    @Test
    fun cancellingPayAsYouGoAndSavingEndsIt() {
        newCustomer()
        // The vehicle starts out with product 3 as its pay-as-you-go product, operation 11.
        val vehicle = ownVehicle("1PG 0002", Product(3, isPayAsYouGo = true, paygOperationId = 11))
        // Taking the vehicle's own pay-as-you-go product, the step's button is Cancel subscription.
        val saved = saveProduct(vehicle, "Pay as you go", true)
        assertEquals(listOf(false, null), listOf(saved.isPayAsYouGo, saved.automaticPurchaseProductId))
    }

    @Test
    fun removesVehicleWithoutSubscriptionAfterConfirming() {
        newCustomer()
        val vehicle = ownVehicle("7NP 1234")
        val flow = flow(vehicle)
        shadowOf(flow).clickMenuItem(R.id.action_remove)
        confirmDialog()
        idleUntil { flow.isFinishing }

        // The result carries the deleted flag and the vehicle's id, and the backend keeps the
        // vehicle but marks it archived.
        assertTrue(shadowOf(flow).resultIntent.getBooleanExtra(AddVehicleFlowActivity.EXTRA_OUT_VEHICLE_DELETED, false))
        assertEquals(vehicle.id, shadowOf(flow).resultIntent.getObjectExtra("vehicle", Vehicle::class)!!.id)
        assertTrue(backend.get("vehicles", vehicle.id!!)["archived"].asBoolean)
    }

    @Test
    fun onlyCustomerAdminEditsWithSaveShownOnChangesAndRemoveWithout() {
        // The menu items are read after an idleUntil whose condition is already true. An item that
        // is missing counts as not shown.
        fun AddVehicleFlowActivity.actions() = idleUntil { true }.let {
            listOf(R.id.action_save, R.id.action_remove).map { findViewById<View>(it)?.isShown == true }
        }
        signedIn("jan@example.com")
        // jan gets neither save nor remove for vehicle 3.
        assertEquals(listOf(false, false), flow(Vehicle(3, "3EF 1122", 2)).actions())
        newCustomer()
        val admin = flow(ownVehicle("8QR 5678"))
        // For the admin's own vehicle, remove shows while nothing has changed and save replaces it
        // once the plate differs. Restoring the plate brings remove back.
        assertEquals(listOf(false, true), admin.actions())
        admin.findViewById<TextView>(R.id.plate_number).text = "8QR 5679"
        assertEquals(listOf(true, false), admin.actions())
        admin.findViewById<TextView>(R.id.plate_number).text = "8QR 5678"
        assertEquals(listOf(false, true), admin.actions())
    }

    @Test
    fun addVehicleAsksForCardFirstOnlyWhenRenewalNeedsOneAndCouponForbidsGoingWithout() {
        // Each row creates a new customer, with card 1111 or without, sets the coupon properties
        // on the shared coupon feature, and clicks OK on a fresh add-vehicle screen. Card first
        // means the add-card screen was started. Of these rows, only the renewing plan with a
        // coupon that forbids going without and a customer with no card starts it.
        val coupons = (Injector.component as CommonComponent).couponFeature()
        // product, auto-renew, coupon allows no method (null: no coupon), customer has a card -> card first
        listOf(
            listOf(null, true, false, false, false),
            listOf(plan, true, null, false, false),
            listOf(plan, true, false, false, true),
            listOf(plan, true, true, false, false),
            listOf(plan, false, false, false, false),
            listOf(plan, true, false, true, false),
        ).forEach { (product, autoRenew, withoutMethod, hasCard, cardFirst) ->
            newCustomer(if (hasCard == true) card("1111") else null)
            coupons.couponProperties = (withoutMethod as Boolean?)?.let { CouponProperties("C", canUseWithoutPaymentMethod = it) }
            val screen = Robolectric.buildActivity(AddVehicleActivity::class.java).setup().get()
            screen.viewModel.apply { plateNumber = "9ST 0001"; this.product = product as Product?; autoRenewSubscription.onNext(autoRenew as Boolean) }
            screen.okClicked()
            assertEquals("$product $autoRenew $withoutMethod $hasCard", cardFirst,
                shadowOf(screen).nextStartedActivity?.component?.className == AddCreditCardActivity::class.java.name)
        }
        // Resets the shared coupon properties so later tests start without a coupon.
        coupons.couponProperties = null
    }
}
