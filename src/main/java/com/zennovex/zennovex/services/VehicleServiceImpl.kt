/*
 * Forwards each vehicle operation to the vehicle API. update sends the vehicle's own id as the
 * target, together with the vehicle itself.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.apis.VehicleApi
import com.zennovex.zennovex.models.Vehicle
import javax.inject.Inject

class VehicleServiceImpl @Inject constructor(private val api: VehicleApi) : VehicleService {

    override fun list() = api.list()

    override fun get(id: Int) = api.get(id)

    override fun create(vehicle: Vehicle) = api.create(vehicle)

    // Throws at call time for a vehicle without an id.
    override fun update(vehicle: Vehicle) = api.update(vehicle.id!!, vehicle)

    override fun archive(id: Int) = api.archive(id)
}
