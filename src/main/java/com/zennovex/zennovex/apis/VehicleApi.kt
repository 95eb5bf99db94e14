package com.zennovex.zennovex.apis

import com.zennovex.zennovex.models.OperationPermission
import com.zennovex.zennovex.models.Vehicle
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import rx.Observable

// GET  vehicles -> [Vehicle] (the customer's, not archived)
// GET  vehicles/{id} -> Vehicle
// POST vehicles  Vehicle -> Vehicle (productId set: subscribed, subscription.payment to confirm)
// PUT  vehicles/{id}  Vehicle -> Vehicle
// POST vehicles/{id}/archive -> {}
// GET  operation-permissions/{id} -> OperationPermission
// POST operation-permissions/{id}/cancel -> OperationPermission
// POST operation-permissions/{id}/move  MoveBody -> OperationPermission (to another vehicle)

interface VehicleApi {
    @GET("vehicles")
    fun list(): Observable<List<Vehicle>>

    @GET("vehicles/{id}")
    fun get(@Path("id") id: Int): Observable<Vehicle>

    @POST("vehicles")
    fun create(@Body vehicle: Vehicle): Observable<Vehicle>

    @PUT("vehicles/{id}")
    fun update(@Path("id") id: Int, @Body vehicle: Vehicle): Observable<Vehicle>

    @POST("vehicles/{id}/archive")
    fun archive(@Path("id") id: Int): Observable<Any>

    @GET("operation-permissions/{id}")
    fun operationPermission(@Path("id") id: Int): Observable<OperationPermission>

    @POST("operation-permissions/{id}/cancel")
    fun cancel(@Path("id") id: Int): Observable<OperationPermission>

    @POST("operation-permissions/{id}/move")
    fun move(@Path("id") id: Int, @Body body: MoveBody): Observable<OperationPermission>
}

data class MoveBody(val vehicleId: Int)
