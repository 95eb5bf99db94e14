/*
 * Two stages of the loyalty widget: more purchases needed, or a reward ready.
 */
package com.zennovex.zennovex.view_models.discount

enum class LoyaltyWashStatus {
    RequiresPurchases, RewardAvailable
}
