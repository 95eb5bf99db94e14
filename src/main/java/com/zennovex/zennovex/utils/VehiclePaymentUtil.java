package com.zennovex.zennovex.utils;

import com.zennovex.zennovex.models.Vehicle;

import javax.inject.Inject;

/**
 * Confirms the payment of a vehicle's subscription.
 */
public class VehiclePaymentUtil extends PaymentUtil<Vehicle> {
    @Inject
    public VehiclePaymentUtil() {
        super(9101);
    }
}
