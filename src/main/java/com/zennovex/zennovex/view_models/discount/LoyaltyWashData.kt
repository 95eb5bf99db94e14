/*
 * Holds one loyalty wash result: its status, progress against a maximum, and display texts.
 */
package com.zennovex.zennovex.view_models.discount

data class LoyaltyWashData(
    val status: LoyaltyWashStatus,
    val progress: Int,
    val maxProgress: Int,
    val header: String,
    val info: CharSequence
)
