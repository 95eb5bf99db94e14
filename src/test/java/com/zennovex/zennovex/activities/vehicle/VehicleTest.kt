package com.zennovex.zennovex.activities.vehicle

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zennovex.zennovex.R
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

    @After
    fun settings() = System.clearProperty("zennovex.supportPayAsYouGo").let { }

    private fun signedIn(username: String) =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { signIn(it, username) }

    @Test
    fun addsVehicleWithoutProductFromVehicleList() {
        signedIn("petr@example.com")
        val list = Robolectric.buildActivity(VehicleListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.add_vehicle_button).performClick()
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
        vm.customerType.value = CustomerType.Company
        assertEquals(listOf(listOf(2, 5, 4, 6, 3), listOf(2, 5), listOf(3)), vm.ids(3))
        System.setProperty("zennovex.supportPayAsYouGo", "false")
        assertEquals(listOf(listOf(2, 5, 4, 6), listOf(2, 5), emptyList<Int>()), vm.ids(3))

        assertEquals(listOf(1, 2, 3), vm.sites.await().map { it.id })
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
            vm.coupon.value = (withoutMethod as Boolean?)?.let { CouponData("C", CouponProperties("C", canUseWithoutPaymentMethod = it)) }
            assertEquals("$product $autoRenew $withoutMethod", required, vm.isPaymentMethodRequiredForPurchase)
        }
        signedIn("petr@example.com")
        vm.selectedProduct.value = plan
        vm.autoRenewSubscription.value = true
        assertEquals(false, vm.isPaymentMethodRequiredForPurchase)
    }
}
