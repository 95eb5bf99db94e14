package com.zennovex.zennovex.activities.user

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.utils.VehiclePaymentUtil

/**
 * Confirms the payment of a just created vehicle's subscription, if it has one pending; the
 * listener of [paymentUtil] hears the outcome with [vehicle].
 */
fun newVehiclePaymentConfirmation(paymentUtil: VehiclePaymentUtil, activity: BaseActivity, vehicle: Vehicle) =
    paymentUtil.handlePendingPayment(activity, vehicle.subscription, vehicle)
