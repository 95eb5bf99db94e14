/*
 * Maps each service interface to the implementation Dagger injects as `impl`, so consumers depend
 * only on the interface. Because every provider is `@Singleton`, the first request for an
 * interface fixes the instance, and every later injector of that interface shares it. The loyalty
 * service is the exception: it is built here by hand rather than injected.
 */
package com.zennovex.zennovex.modules

import com.zennovex.zennovex.services.AppUpdateService
import com.zennovex.zennovex.services.AppUpdateServiceImpl
import com.zennovex.zennovex.services.LocationService
import com.zennovex.zennovex.services.LocationServiceImpl
import com.zennovex.zennovex.services.OperationPermissionService
import com.zennovex.zennovex.services.OperationPermissionServiceImpl
import com.zennovex.zennovex.services.OperatorGroupService
import com.zennovex.zennovex.services.OperatorGroupServiceImpl
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.services.PaymentMethodServiceImpl
import com.zennovex.zennovex.services.ProductService
import com.zennovex.zennovex.services.ProductServiceImpl
import com.zennovex.zennovex.services.SiteService
import com.zennovex.zennovex.services.SiteServiceImpl
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.services.UserServiceImpl
import com.zennovex.zennovex.services.VehicleService
import com.zennovex.zennovex.services.VehicleServiceImpl
import com.zennovex.zennovex.services.equipment_state_service.socket.SocketIOService
import com.zennovex.zennovex.services.equipment_state_service.socket.SocketIOServiceImpl
import com.zennovex.zennovex.view_models.discount.LoyaltyWashService
import com.zennovex.zennovex.view_models.discount.TvattaLoyaltyWashService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Binds each service interface to its implementation, one instance per app.
 */
@Module
class ServiceModule {
    /**
     * Returns the injected `impl` typed as `UserService`. Every consumer of `UserService`,
     * including the loyalty service below, gets this same instance.
     */
    @Provides @Singleton fun userService(impl: UserServiceImpl): UserService = impl
    @Provides @Singleton fun appUpdateService(impl: AppUpdateServiceImpl): AppUpdateService = impl
    @Provides @Singleton fun locationService(impl: LocationServiceImpl): LocationService = impl
    @Provides @Singleton fun socketIOService(impl: SocketIOServiceImpl): SocketIOService = impl
    @Provides @Singleton fun operatorGroupService(impl: OperatorGroupServiceImpl): OperatorGroupService = impl
    @Provides @Singleton fun paymentMethodService(impl: PaymentMethodServiceImpl): PaymentMethodService = impl
    @Provides @Singleton fun productService(impl: ProductServiceImpl): ProductService = impl
    @Provides @Singleton fun siteService(impl: SiteServiceImpl): SiteService = impl
    @Provides @Singleton fun vehicleService(impl: VehicleServiceImpl): VehicleService = impl
    @Provides @Singleton fun operationPermissionService(impl: OperationPermissionServiceImpl): OperationPermissionService = impl
    /**
     * Built directly instead of injected, so the `UserService` passed in is the singleton bound
     * above. Changing the loyalty implementation means changing this line.
     */
    @Provides @Singleton fun loyaltyWashService(userService: UserService): LoyaltyWashService = TvattaLoyaltyWashService(userService)
}
