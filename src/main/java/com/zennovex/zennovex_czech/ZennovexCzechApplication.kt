/*
 * Application start-up: plants a debug Timber tree in debug builds, builds the Dagger component,
 * publishes it through Injector and injects itself, then asks the socket service to connect.
 */
package com.zennovex.zennovex_czech

import android.app.Application
import com.zennovex.zennovex.BuildConfig
import com.zennovex.zennovex.Injector
import com.zennovex.zennovex.modules.AppModule
import com.zennovex.zennovex.services.equipment_state_service.socket.SocketIOService
import javax.inject.Inject
import timber.log.Timber

class ZennovexCzechApplication : Application() {

    @Inject
    lateinit var socketService: SocketIOService

    override fun onCreate() {
        super.onCreate()
        if (BuildConfig.DEBUG) Timber.plant(Timber.DebugTree())

        val component = DaggerZennovexCzechComponent.builder().appModule(AppModule(this)).build()
        Injector.component = component
        // socketService is lateinit and is only filled here, so connect must come after inject.
        component.inject(this)

        // Without tokens no socket is opened; a login's tokens then connect it.
        socketService.connect()
    }
}
