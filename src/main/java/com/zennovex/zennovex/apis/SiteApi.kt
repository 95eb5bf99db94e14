package com.zennovex.zennovex.apis

import com.zennovex.zennovex.models.Equipment
import com.zennovex.zennovex.models.OperationPermission
import com.zennovex.zennovex.models.Product
import com.zennovex.zennovex.models.Site
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

// GET  sites?operatorGroupId= -> [Site]
// GET  sites/{id} -> Site
// GET  sites/{id}/equipment -> [Equipment]
// GET  sites/{id}/products?upgradeSubscriptionId=&coupon= -> [Product] (priced at the site, with the coupon)
// POST products/{id}/purchase  PurchaseBody -> OperationPermission (payment to confirm, if any)

interface SiteApi {
    @GET("sites")
    fun list(@Query("operatorGroupId") operatorGroupId: String): Observable<List<Site>>

    @GET("sites/{id}")
    fun get(@Path("id") id: Int): Observable<Site>

    @GET("sites/{id}/equipment")
    fun equipment(@Path("id") siteId: Int): Observable<List<Equipment>>

    @GET("sites/{id}/products")
    fun products(@Path("id") siteId: Int, @Query("upgradeSubscriptionId") upgradeSubscriptionId: Int?, @Query("coupon") coupon: String?): Observable<List<Product>>

    @POST("products/{id}/purchase")
    fun purchase(@Path("id") productId: Int, @Body body: PurchaseBody): Observable<OperationPermission>
}

data class PurchaseBody(val vehicleId: Int, val siteId: Int?, val coupon: String?, val cancelAutoRenew: Boolean)
