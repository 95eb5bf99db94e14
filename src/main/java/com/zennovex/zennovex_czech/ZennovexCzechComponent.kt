/*
 * Declares the singleton Dagger graph for this build. Four modules supply the bindings, and the
 * four inherited component interfaces expose those bindings to callers.
 */
package com.zennovex.zennovex_czech

import com.zennovex.zennovex.BookingComponent
import com.zennovex.zennovex.ChatComponent
import com.zennovex.zennovex.CommonComponent
import com.zennovex.zennovex.CouponComponent
import com.zennovex.zennovex.modules.ApiModule
import com.zennovex.zennovex.modules.AppModule
import com.zennovex.zennovex.modules.ServiceModule

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(
        AppModule::class,
        ApiModule::class,
        ServiceModule::class,
        ZennovexCzechUIModule::class))
interface ZennovexCzechComponent : CommonComponent, BookingComponent, ChatComponent, CouponComponent {
    /**
     * Performs members injection, filling the application's injected fields from this graph.
     */
    fun inject(application: ZennovexCzechApplication)
}
