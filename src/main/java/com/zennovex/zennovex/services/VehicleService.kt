/*
 * Reads and changes vehicles: list, fetch by id, create, update, and archive by id.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.models.Vehicle
import rx.Observable

interface VehicleService {
    /** The signed-in customer's vehicles. */
    fun list(): Observable<List<Vehicle>>

    fun get(id: Int): Observable<Vehicle>

    fun create(vehicle: Vehicle): Observable<Vehicle>

    fun update(vehicle: Vehicle): Observable<Vehicle>

    fun archive(id: Int): Observable<Any>
}
