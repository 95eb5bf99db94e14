/*
 * Forwards each operation-permission call to the vehicle API; move wraps the target vehicle id in
 * a request body.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.apis.MoveBody
import com.zennovex.zennovex.apis.VehicleApi
import javax.inject.Inject

class OperationPermissionServiceImpl @Inject constructor(private val api: VehicleApi) : OperationPermissionService {

    override fun get(id: Int) = api.operationPermission(id)

    override fun cancel(id: Int) = api.cancel(id)

    override fun move(id: Int, vehicleId: Int) = api.move(id, MoveBody(vehicleId))
}
