package com.zennovex.zennovex

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.models.Customer
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.Signup
import com.zennovex.zennovex.models.SignupPaymentMethod
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

private var signups = 0

/** Signs a new customer (its user a CustomerAdmin) up and in through the app's UserService, paying with [method]. */
fun newCustomer(method: SignupPaymentMethod? = null, type: CustomerType = CustomerType.PrivatePerson): BaseActivity {
    backend
    val app = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
    val email = "payer${++signups}.${System.nanoTime()}@example.com"
    val user = app.userService.signup(Signup(email, "cs-CZ", "Pat", "Payer", null, null, null,
        Customer(type = type, paymentMethod = method))).await()
    app.userService.login(email, user.loginCode!!, user.loginCodeToken!!).await()
    idleUntil { shadowOf(app).peekNextStartedActivity() != null } // its own route, left out of what tests see started
    shadowOf(app).clearNextStartedActivities()
    return app
}

/** A Braintree card whose number ends in [last4] (the stand-ins' 3-D Secure outcomes follow it). */
fun card(last4: String) = SignupPaymentMethod(PaymentProvider.Braintree, true, paymentMethodNonce = "tokencc_$last4-test")

/** A new payment of the signed-in customer through its payment method, as the stand-in holds it. */
fun BaseActivity.newPayment(): JsonObject = backend.newPayment(userService.session!!.user.customerId!!, "249")

/** The permission of the vehicle's subscription and its payment, as the stand-in holds them. */
fun subscriptionOf(vehicleId: Int): Pair<JsonObject, JsonObject> {
    val permission = backend.get("permissions", backend.get("vehicles", vehicleId)["subscriptionId"].asInt)
    return permission to backend.get("payments", permission["paymentId"].asInt)
}

fun stateOf(payment: JsonObject): String = backend.get("payments", payment["id"].asInt)["state"].asString

fun latestDialogText() = (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString()
