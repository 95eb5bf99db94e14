/*
 * Tests the payment history list. Rows are turned into pipe-joined strings once the RecyclerView
 * reaches a given child count, and the last child, a footer, is skipped. The tall h3000dp screen
 * gives the list room to lay out the rows these tests check. The tests cover an admin retrying a
 * payment that requires action, what a plain customer may do, the seeded history including a
 * refund, and the item description formatter.
 */
package com.zennovex.zennovex.activities.user

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zennovex.R
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.card
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.latestDialogText
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentItem
import com.zennovex.zennovex.newCustomer
import com.zennovex.zennovex.newPayment
import com.zennovex.zennovex.signIn
import com.zennovex.zennovex.utils.Json
import com.zennovex.zennovex.await
import com.zennovex.zennovex.models.Role
import com.zennovex.zennovex.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class PaymentHistoryActivityTest {

    /**
     * A getter, so every read builds and sets up a new screen.
     */
    private val open get() = Robolectric.buildActivity(PaymentHistoryActivity::class.java).setup()

    /** Each row's date, description, price, "requires action" and chevron, once [done] holds for the row count (with the footer). */
    private fun rows(screen: PaymentHistoryActivity, done: (Int) -> Boolean): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { done(list.childCount) }
        // childCount - 1 leaves out the footer. With done waiting for 2 children this yields one
        // row, and with 1 it yields an empty list.
        return (0 until list.childCount - 1).map { i ->
            val row = list.getChildAt(i)
            fun text(id: Int) = row.findViewById<TextView>(id).text
            fun shown(id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE
            "${text(R.id.date)}|${text(R.id.description)}|${text(R.id.price)}|${shown(R.id.requires_authentication)}|${shown(R.id.chevron)}"
        }
    }

    @Test
    fun showsRowsAndAnAdminRetriesAPaymentThatRequiresAction() {
        val app = newCustomer(card("3220"))
        val pending = app.newPayment()
        val controller = open
        val screen = controller.get()
        // The new payment has an empty date and shows both the requires-action label and the
        // chevron.
        assertEquals(listOf("|Single wash|249 CZK|true|true"), rows(screen) { it == 2 })

        screen.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        val retry = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BraintreePaymentConfirmationActivity::class.java.name, retry.intent.component!!.className)
        assertEquals(pending["id"].asInt, Json.parse(retry.intent.getStringExtra("authenticatingPayment"), Payment::class.java).id)
        // A result of -20001 leads to the payment-confirmation-failed dialog.
        shadowOf(screen).receiveResult(retry.intent, -20001, null)
        assertEquals(screen.getString(R.string.payment_confirmation_failed), latestDialogText())

        // Once tokens are revoked, a reload shows only the footer and no rows.
        backend.revokeTokens()
        controller.pause().resume()
        assertEquals(emptyList<String>(), rows(screen) { it == 1 })
    }

    @Test
    fun aPlainUserSeesTheLabelButCannotRetryAndRefundsSaySo() {
        val app = newCustomer(card("3220"))
        app.newPayment()
        // nanoTime makes the username distinct on each run, so creating it does not collide with
        // an earlier one.
        val plain = "plain.${System.nanoTime()}@example.com"
        app.userService.createUser(User(username = plain, role = Role.Customer)).await()
        signIn(app, plain)
        val screen = open.get()
        // A plain Customer still sees the requires-action label but no chevron, and a click starts
        // nothing.
        assertEquals(listOf("|Single wash|249 CZK|true|false"), rows(screen) { it == 2 })
        screen.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)

        signIn(app, "petr@example.com")
        val seeded = rows(open.get()) { it > 2 }
        // The seeded history only needs more than two children, and its last two rows are
        // compared. The refund row carries "Refund" in front of both its description and its
        // price.
        assertEquals(listOf("Apr 3, 2024|Refund: Pay as you go|Refund 189 CZK|false|false", "Apr 1, 2024|Basic|399 CZK|false|false"), seeded.takeLast(2))
    }

    @Test
    fun itemDescriptionCountsTheOtherItems() {
        newCustomer()
        val screen = open.get()
        // Builds a payment with one item for each description given. null becomes an item without
        // a description.
        fun items(vararg d: String?) = screen.formatItemDescription(Payment(items = d.map { PaymentItem(it) }))
        assertEquals("", items())
        // A nameless first item empties the description even when later items are named. Nameless
        // items still count among the others, so Basic, Wax, null gives "+2 more".
        assertEquals("", items(null, "Wax"))
        assertEquals("Basic", items("Basic"))
        assertEquals("Basic +2 more", items("Basic", "Wax", null))
        assertEquals("", screen.formatItemDescription(Payment()))
    }
}
