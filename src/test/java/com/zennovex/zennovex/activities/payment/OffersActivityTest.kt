/*
 * Checks the offers screen for a signed-in customer and the rules of the loyalty wash service. The
 * first test reads the description's bullet spans and waits until the progress bar matches the
 * backend's loyalty record. The second test writes loyalty records to customer 1 and asks the
 * service for a status in each screen context. It compares status, progress, maximum, header and
 * info for each, then restores the record and user 3 in finally.
 */
package com.zennovex.zennovex.activities.payment

import android.content.Intent
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.widget.ProgressBar
import android.widget.TextView
import com.zennovex.zennovex.BuildConfig
import com.zennovex.zennovex.R
import com.zennovex.zennovex.await
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.signIn
import com.zennovex.zennovex.signedIn
import com.zennovex.zennovex.text
import com.zennovex.zennovex.view_models.discount.LoyaltyWashStatus.RequiresPurchases
import com.zennovex.zennovex.view_models.discount.LoyaltyWashStatus.RewardAvailable
import com.zennovex.zennovex.view_models.discount.ScreenContext
import com.zennovex.zennovex.view_models.discount.ScreenContext.Offers
import com.zennovex.zennovex.view_models.discount.ScreenContext.Operation
import com.zennovex.zennovex.view_models.discount.ScreenContext.OperationOptionList
import com.zennovex.zennovex.view_models.discount.ScreenContext.SiteList
import com.zennovex.zennovex.view_models.discount.TvattaLoyaltyWashService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OffersActivityTest {

    /**
     * Lazy, so the sign-in and screen start happen on first use, once per test instance.
     */
    private val a by lazy { signedIn("petr@example.com", OffersActivity::class.java) }

    @Test
    fun describesThePaymentMethodsAsBulletsAndShowsTheLoyaltyProgress() {
        val methods = a.resources.getStringArray(R.array.activity_offers_payment_methods)
        val description = a.findViewById<TextView>(R.id.description).text as Spanned
        assertTrue(description.startsWith(a.getString(R.string.activity_offers_description) + "\n"))
        methods.forEach { assertTrue(it in description) }
        // One bullet span is expected per payment method string.
        assertEquals(methods.size, description.getSpans(0, description.length, BulletSpan::class.java).size)

        val loyalty = backend.get("customers", 1).getAsJsonObject("loyalty")
        val progress = a.findViewById<ProgressBar>(R.id.progress)
        // The bar is filled after loading, so the test waits until max equals requiredPurchases
        // before reading progress.
        idleUntil { progress.max == loyalty["requiredPurchases"].asInt }
        assertEquals(loyalty["purchases"].asInt, progress.progress)
        assertEquals(a.getString(R.string.loyalty_wash_header), a.text(R.id.header))
    }

    @Test
    fun loyaltyRules() {
        val service = TvattaLoyaltyWashService(a.userService)
        // Saved as JSON text so finally can put the original loyalty record back.
        val saved = backend.get("customers", 1)["loyalty"].toString()
        // Replaces customer 1's loyalty record, then waits for the service's status in the given
        // context.
        fun status(loyalty: String, context: ScreenContext) = backend.put("customers", 1, "{\"loyalty\":$loyalty}").let {
            service.getLoyaltyWashStatus(a, context).await()
        }
        fun l(purchases: Int, required: Int, redeemed: Int) =
            """{"purchases":$purchases,"requiredPurchases":$required,"redeemedRewards":$redeemed,"rewardQuantity":1}"""
        fun s(id: Int) = if (id == 0) "" else a.getString(id)
        val one = R.string.loyalty_wash_header_one_away
        val link = R.string.loyalty_wash_info_offers_link
        try {
            // Examples of expected results: 9 of 10 is one away, with the offers link as info on
            // the site list and no info on the offers screen. One redeemed reward after 10 of 10
            // resets progress to 0. A required count of 0 is expected to show a maximum of 5, so 4
            // purchases read as one away and 3 do not.
            listOf(
                Triple(l(9, 10, 0), SiteList, listOf(RequiresPurchases, 9, 10, s(one), s(link))),
                Triple(l(9, 10, 0), Offers, listOf(RequiresPurchases, 9, 10, s(one), "")),
                Triple(l(10, 10, 0), Operation, listOf(RewardAvailable, 10, 10, s(R.string.loyalty_wash_header_reward),
                    s(R.string.loyalty_wash_info_reward_site_list))),
                Triple(l(10, 10, 0), OperationOptionList, listOf(RewardAvailable, 10, 10, s(R.string.loyalty_wash_header_reward),
                    s(R.string.loyalty_wash_info_reward_operation_option_list))),
                Triple(l(10, 10, 1), SiteList, listOf(RequiresPurchases, 0, 10, s(R.string.loyalty_wash_header), s(link))),
                Triple(l(4, 0, 0), Offers, listOf(RequiresPurchases, 4, 5, s(one), "")),
                Triple(l(3, 0, 0), OperationOptionList, listOf(RequiresPurchases, 3, 5, s(R.string.loyalty_wash_header), ""))
            ).forEach { (loyalty, context, expected) ->
                val d = status(loyalty, context)!!
                assertEquals("$loyalty $context", expected, listOf(d.status, d.progress, d.maxProgress, d.header, d.info.toString()))
            }
            // A record whose purchases value is not a number yields a null status.
            assertNull(status("""{"purchases":"many"}""", SiteList))

            val info = status(l(9, 10, 0), SiteList)!!.info as Spanned
            // single() fails unless the site-list info has exactly one clickable span. Tapping it
            // is expected to dial the customer care URI.
            info.getSpans(0, info.length, ClickableSpan::class.java).single().onClick(a.window.decorView)
            shadowOf(a).nextStartedActivity.let {
                assertEquals(Intent.ACTION_DIAL, it.action)
                assertEquals(BuildConfig.customerCareUri, it.data)
            }

            // A user with no customer is expected to get no status at all. User 3 and the loyalty
            // record are put back in finally.
            backend.put("users", 3, """{"customerId":null}""")
            signIn(a, "jan@example.com")
            assertNull(service.getLoyaltyWashStatus(a, SiteList).await())
        } finally {
            backend.put("users", 3, """{"customerId":2}""")
            backend.put("customers", 1, """{"loyalty":$saved}""")
        }
    }
}
