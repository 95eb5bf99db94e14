package com.zennovex.zennovex.services

import com.zennovex.zennovex.models.OperationPermission
import rx.Observable

interface OperationPermissionService {
    fun get(id: Int): Observable<OperationPermission>

    /** Ends the permission (a subscription) at the end of its term. */
    fun cancel(id: Int): Observable<OperationPermission>

    /** Moves the permission (a subscription) to another of the customer's vehicles. */
    fun move(id: Int, vehicleId: Int): Observable<OperationPermission>
}
