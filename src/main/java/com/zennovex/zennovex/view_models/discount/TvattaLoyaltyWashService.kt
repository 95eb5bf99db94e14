/*
 * Builds loyalty wash data from the user service for a given screen. For unsupported customers it
 * emits null, except on the Offers screen. Otherwise it sorts the purchase counts into a status, a
 * header resource and an info resource, then turns those into text. An info resource of 0 means no
 * text, and the offers-link resource becomes a clickable span. Errors become null, so callers see
 * only data or null.
 */
package com.zennovex.zennovex.view_models.discount

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import com.zennovex.zennovex.BuildConfig
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.utils.ClickableSpanHelper
import rx.Observable

class TvattaLoyaltyWashService(private val userService: UserService) : LoyaltyWashService {
    private fun isSupportedCustomer(): Boolean {
        val customerType = userService.getUser()?.customer?.type
        // Only PrivatePerson and Company count as supported, and a missing user, customer or type
        // fails the check.
        return customerType != null && (customerType == CustomerType.PrivatePerson || customerType == CustomerType.Company)
    }

    override fun getLoyaltyWashStatus(activity: BaseActivity, screenContext: ScreenContext): Observable<LoyaltyWashData?> {
        // The request is skipped only when both conditions hold, so the Offers screen fetches even
        // for unsupported customers.
        if (!isSupportedCustomer() && screenContext != ScreenContext.Offers) {
            return Observable.just(null)
        }
        return userService.getLoyaltyWashStatus()
            .map {
                // A zero requirement is treated as 5, both when counting what is still needed and
                // as the maximum shown. For example, 0 required and 3 purchases gives needed = 2.
                val required = if (it.requiredPurchases != 0) it.requiredPurchases else 5
                // needed goes negative when purchases exceed required, which sends the result to
                // the final branch.
                val needed = required - it.purchases

                var purchases = it.purchases
                var header = R.string.loyalty_wash_header
                var infoString = R.string.loyalty_wash_info_offers_link
                val status: LoyaltyWashStatus
                // One purchase away changes the header, and only SiteList keeps the offers link
                // while the other screens get no info.
                if (needed == 1) {
                    status = LoyaltyWashStatus.RequiresPurchases
                    header = R.string.loyalty_wash_header_one_away
                    infoString = when (screenContext) {
                        ScreenContext.SiteList -> R.string.loyalty_wash_info_offers_link
                        ScreenContext.Offers, ScreenContext.Operation, ScreenContext.OperationOptionList -> 0
                    }
                } else if (needed == 0 && it.redeemedRewards < it.rewardQuantity ) {
                    status = LoyaltyWashStatus.RewardAvailable
                    header = R.string.loyalty_wash_header_reward
                    infoString = when (screenContext) {
                        ScreenContext.SiteList, ScreenContext.Offers, ScreenContext.Operation -> R.string.loyalty_wash_info_reward_site_list
                        ScreenContext.OperationOptionList -> R.string.loyalty_wash_info_reward_operation_option_list
                    }
                } else if (needed == 0 && it.redeemedRewards == it.rewardQuantity) {
                    status = LoyaltyWashStatus.RequiresPurchases
                    infoString = when (screenContext) {
                        ScreenContext.SiteList -> R.string.loyalty_wash_info_offers_link
                        ScreenContext.Offers, ScreenContext.Operation, ScreenContext.OperationOptionList -> 0
                    }
                    purchases = 0
                } else {
                    // Covers two or more needed, a negative needed, and needed 0 with redeemed
                    // rewards above rewardQuantity.
                    status = LoyaltyWashStatus.RequiresPurchases
                    infoString = when (screenContext) {
                        ScreenContext.SiteList -> R.string.loyalty_wash_info_offers_link
                        ScreenContext.Offers, ScreenContext.Operation, ScreenContext.OperationOptionList -> 0
                    }
                }
                // progress is the purchase count, possibly reset, and maxProgress is the effective
                // requirement, such as 3 of 5.
                LoyaltyWashData(
                    status,
                    purchases,
                    required,
                    getString(activity, header),
                    getInfoText(activity, infoString)
                )
            }
            .onErrorReturn { null }
    }

    private fun getInfoText(activity: BaseActivity, id: Int): CharSequence {
        if (id == R.string.loyalty_wash_info_offers_link) {
            val infoText = SpannableString(activity.getString(id))
            // The whole text becomes one clickable span coloured with colorText, and tapping it
            // opens the dialer with BuildConfig.customerCareUri.
            val span = ClickableSpanHelper(activity, null, R.color.colorText) {
                activity.startActivity(Intent(Intent.ACTION_DIAL, BuildConfig.customerCareUri))
            }
            infoText.setSpan(span, 0, infoText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return infoText
        } else {
            return getString(activity, id)
        }
    }

    /**
     * Resource id 0 marks no text and maps to an empty string instead of a resource lookup.
     */
    private fun getString(context: Context, id: Int): String = if (id == 0) "" else context.getString(id)
}
