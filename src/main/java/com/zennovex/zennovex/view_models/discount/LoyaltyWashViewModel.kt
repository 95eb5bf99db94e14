package com.zennovex.zennovex.view_models.discount

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import javax.inject.Inject

/**
 * State of the loyalty widget, bound as loyaltyVm by the site-list and offers layouts.
 */
class LoyaltyWashViewModel @Inject constructor() {
    val isVisible = ObservableBoolean(false)
    val progress = ObservableInt(0)
    val maxProgress = ObservableInt(0)
    val showProgress = ObservableBoolean(false)
    val headerText = ObservableField<String>("")
    val infoText = ObservableField<CharSequence>("")
    val showInfoText = ObservableBoolean(false)
}
