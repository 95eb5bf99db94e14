/*
 * A plain holder of bindable fields with no logic: each ObservableField or ObservableBoolean
 * notifies the bound layout when set. The initial values define the first screen shown, with the
 * site and product pickers visible and the vehicle, club, coupon and auto-renew rows hidden.
 */
package com.zennovex.zennovex.fragments.product

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.zennovex.zennovex.models.Product
import com.zennovex.zennovex.models.Site
import com.zennovex.zennovex.models.Vehicle
import javax.inject.Inject

/**
 * What fragment_purchase_product shows: the selections mirrored from ProductSelectorViewModel and
 * the visibility flags PurchaseProductFragment sets.
 */
class PurchaseProductViewModel @Inject constructor() {
    val selectedSite = ObservableField<Site?>()
    val selectedProduct = ObservableField<Product?>()
    val selectedVehicle = ObservableField<Vehicle?>()
    val selectedProductName = ObservableField("")
    val subtitle = ObservableField("")
    val coupon = ObservableField<String?>()
    /**
     * Auto-renew starts switched on, even though its toggle starts hidden.
     */
    val autoRenewSubscription = ObservableField(true)

    val showSelectSite = ObservableBoolean(true)
    val showSelectVehicle = ObservableBoolean(false)
    val showSelectProduct = ObservableBoolean(true)
    val showClubBanner = ObservableBoolean(false)
    val showClubIcon = ObservableBoolean(false)
    val showCoupon = ObservableBoolean(false)
    val showAutoRenewSubscription = ObservableBoolean(false)
}
