/*
 * Builds the app-wide HTTP client and Retrofit instance and the API interfaces on top of them.
 * Each request first passes the traffic listener, then every `NetworkHooks` request mapper in list
 * order. Each API `Observable` subscribes on the io scheduler, passes through every observable
 * mapper in list order, and is observed on the main thread. The mapper lists are read at each
 * request and each `adapt` call, so mappers added later apply to later calls.
 */
package com.zennovex.zennovex.modules

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.apis.AppApi
import com.zennovex.zennovex.apis.CustomerApi
import com.zennovex.zennovex.apis.OperatorGroupApi
import com.zennovex.zennovex.apis.PaymentApi
import com.zennovex.zennovex.apis.SiteApi
import com.zennovex.zennovex.apis.UserApi
import com.zennovex.zennovex.apis.VehicleApi
import com.zennovex.zennovex.utils.Json
import com.zennovex.zennovex.utils.NetworkHooks
import com.zennovex.zennovex.utils.NetworkTrafficListener
import dagger.Module
import dagger.Provides
import java.lang.reflect.Type
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@Module
class ApiModule {
    @Provides
    @Singleton
    fun okHttpClient(hooks: NetworkHooks, trafficListener: NetworkTrafficListener): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(trafficListener)
        .addInterceptor { chain -> chain.proceed(hooks.requestMappers.fold(chain.request()) { request, map -> map(request) }) }
        .build()

    /**
     * Uses the shared `Json.gson` so bodies parse the same as elsewhere. Retrofit rejects a
     * `backendBaseUrl` that does not end in '/'.
     */
    @Provides
    @Singleton
    fun retrofit(client: OkHttpClient, config: Configuration, hooks: NetworkHooks): Retrofit = Retrofit.Builder()
        .baseUrl(config.backendBaseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(Json.gson))
        .addCallAdapterFactory(HookedCallAdapterFactory(hooks))
        .build()

    /**
     * These providers are unscoped, so each injection calls `create` and gets a new proxy over the
     * one Retrofit.
     */
    @Provides fun appApi(retrofit: Retrofit): AppApi = retrofit.create(AppApi::class.java)
    @Provides fun customerApi(retrofit: Retrofit): CustomerApi = retrofit.create(CustomerApi::class.java)
    @Provides fun operatorGroupApi(retrofit: Retrofit): OperatorGroupApi = retrofit.create(OperatorGroupApi::class.java)
    @Provides fun paymentApi(retrofit: Retrofit): PaymentApi = retrofit.create(PaymentApi::class.java)
    @Provides fun siteApi(retrofit: Retrofit): SiteApi = retrofit.create(SiteApi::class.java)
    @Provides fun userApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)
    @Provides fun vehicleApi(retrofit: Retrofit): VehicleApi = retrofit.create(VehicleApi::class.java)

    /**
     * Calls run on the io scheduler; each API Observable goes through the observable hooks and is
     * then observed on the main thread.
     */
    private class HookedCallAdapterFactory(private val hooks: NetworkHooks) : CallAdapter.Factory() {
        // `createWithScheduler` makes each call subscribe on the io scheduler.
        private val rx = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io())

        @Suppress("UNCHECKED_CAST")
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Null for return types the RxJava factory does not handle, so Retrofit tries its
            // other call adapter factories.
            val adapter = rx.get(returnType, annotations, retrofit) as CallAdapter<Any?, Any?>? ?: return null
            return object : CallAdapter<Any?, Any?> {
                override fun responseType(): Type = adapter.responseType()

                /**
                 * The mappers apply before `observeOn`, so their operators run before the switch
                 * to the main thread and only the final subscriber runs there.
                 */
                override fun adapt(call: Call<Any?>): Any =
                    hooks.observableMappers.fold(adapter.adapt(call) as Observable<Any?>) { observable, map -> map(observable) }
                        .observeOn(AndroidSchedulers.mainThread())
            }
        }
    }
}
