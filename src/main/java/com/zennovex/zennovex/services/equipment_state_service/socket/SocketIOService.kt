package com.zennovex.zennovex.services.equipment_state_service.socket

import io.socket.client.Socket
import rx.Observable

interface SocketIOService {
    /** The connected socket; replays the last one to connect. */
    fun getSocket(): Observable<Socket>

    fun connect()

    fun disconnect()
}
