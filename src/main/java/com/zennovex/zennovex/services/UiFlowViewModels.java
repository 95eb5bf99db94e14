/*
 * Abstract accessors for the state a multi-step flow shares: vehicle, card, coupon, product choice
 * and page indicator. Each implementing flow decides where these objects come from and how long
 * they live; the coupon is a CouponFeature rather than a view model.
 */
package com.zennovex.zennovex.services;

import com.zennovex.zennovex.view_models.PageIndicatorViewModel;
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel;
import com.zennovex.zennovex.view_models.user.CreditCardViewModel;
import com.zennovex.zennovex.view_models.user.VehicleViewModel;

/**
 * The view models a multi-step flow (sign-up, add vehicle) shares between its fragments.
 */
public abstract class UiFlowViewModels {
    public abstract VehicleViewModel getVehicleModel();

    public abstract CreditCardViewModel getCreditCardModel();

    public abstract CouponFeature getCouponFeature();

    public abstract ProductSelectorViewModel getProductViewModel();

    public abstract PageIndicatorViewModel getPageIndicatorViewModel();
}
