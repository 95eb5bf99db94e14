/*
 * Drives product selection for one site from a set of persistent observable fields: customer type,
 * site, product, vehicle, coupon, auto-renew flag and current subscription. Changes to the site,
 * coupon and current subscription are merged, debounced, and routed to a loader. The loader is
 * coupon-based when the coupon applies to the site, and basic otherwise. Each loader fetches
 * products, filters them by customer type, wraps them as ProductData, and sorts and splits them
 * into plans, pay-as-you-go and single purchases. Every access to a stream getter builds a fresh
 * chain, so share() only shares within that one chain.
 */
package com.zennovex.zennovex.view_models.product

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.models.CouponData
import com.zennovex.zennovex.models.CouponProperties
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.models.OperationPermission
import com.zennovex.zennovex.models.Product
import com.zennovex.zennovex.models.ProductType
import com.zennovex.zennovex.models.Site
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.OperatorGroupService
import com.zennovex.zennovex.services.ProductService
import com.zennovex.zennovex.services.SiteService
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.utils.ObsField
import com.zennovex.zennovex.view_models.ViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ProductSelectorViewModel @Inject constructor(): ViewModel() {
    @Inject
    protected lateinit var config: Configuration
    @Inject
    protected lateinit var operatorGroupService: OperatorGroupService
    @Inject
    protected lateinit var productService: ProductService
    @Inject
    protected lateinit var siteService: SiteService
    @Inject
    protected lateinit var userService: UserService

    @Persistent
    val originalVehicle = ObsField<Vehicle?>(null)
    @Persistent
    val customerType = ObsField(CustomerType.PrivatePerson)
    @Persistent
    val selectedSite: ObsField<Site?> = ObsField(null)
    @Persistent
    val selectedProduct: ObsField<Product?> = ObsField(null)
    @Persistent
    val selectedVehicle: ObsField<Vehicle?> = ObsField(null)
    @Persistent
    val coupon = ObsField<CouponData?>(null)
    @Persistent
    val autoRenewSubscription = ObsField<Boolean>(true)
    @Persistent
    val currentSubscription = ObsField<OperationPermission?>(null)

    val hasCoupon: Observable<Boolean>
        get() {
            // A null coupon and a coupon without a name both give false.
            return coupon.obs.map { couponData -> couponData?.name != null }
        }

    val sites: Observable<List<Site>>
        get() {
            // Restricts sites to the coupon's siteIds when present, e.g. siteIds [3, 5] over sites
            // 1, 3, 5 gives 3 and 5. A non-null empty siteIds list yields no sites, while null
            // properties or siteIds yields every site. switchMap drops an in-flight list request
            // when the coupon changes.
            return coupon.obs
                .distinctUntilChanged()
                .switchMap { couponData -> siteService.list().map { sites -> val couponSiteIds = couponData?.properties?.siteIds
                    couponSiteIds?.let { sites.filter { site -> couponSiteIds.contains(site.id) } } ?: sites
                } }
                .share()
        }

    val products: Observable<CategorizedProducts?>
        get() {
            // Only the subscription's id reaches the loader. The 100 ms debounce on the main
            // thread collapses bursts of field changes, such as clear() resetting several fields,
            // into one reload. switchMap abandons the previous loader's stream, and a null site
            // emits null instead of loading.
            return Observable.combineLatest(
                selectedSite.obs.distinctUntilChanged(),
                coupon.obs.distinctUntilChanged(),
                currentSubscription.obs.distinctUntilChanged(),
                { site, couponData, permission -> Triple(site, couponData, permission?.id) }
            )
            .debounce(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .switchMap { (site, couponData, upgradeSubscriptionId) ->
                site?.let { getLoader(site, couponData, upgradeSubscriptionId).products } ?: Observable.just(null)
            }
            .share()
        }

    val allProducts: Observable<List<ProductData>>
        get() {
            // A null categorization, meaning no site is selected, becomes an empty list here and
            // in the two streams below.
            return products.map { it?.all ?: emptyList() }
        }

    val plans: Observable<List<ProductData>>
        get() {
            return products.map { it?.plans ?: emptyList() }
        }

    val paysAsYouGo: Observable<List<ProductData>>
        get() {
            return products.map { it?.payAsYouGo ?: emptyList() }
        }

    val isPaymentMethodRequiredForPurchase: Boolean
        get() {
            // A payment method is required only if a product is selected, the user has no default
            // method, and either rule below holds. For example, a selected plan with auto-renew on
            // and no default method gives true.
            val hasDefaultPaymentMethod = userService.hasDefaultPaymentMethod
            // Only an explicit false for canUseWithoutPaymentMethod counts; a null coupon,
            // properties or flag does not require a payment method.
            val shouldRequireWithCoupon =
                coupon.value?.let { couponValue ->
                    couponValue.properties?.let { couponValueProperties ->
                        couponValueProperties.canUseWithoutPaymentMethod == false
                    }
                } ?: false
            // The Elvis operator binds tighter than &&, so a null product or null isPlan makes
            // this false.
            val shouldRequireForPlan = autoRenewSubscription.value == true && selectedProduct.value?.isPlan ?: false
            return selectedProduct.value != null && !hasDefaultPaymentMethod && (shouldRequireWithCoupon || shouldRequireForPlan)
        }

    private fun filterForCustomerType(products: Observable<List<Product>>): Observable<List<Product>> {
        // customerType.value is read on each emission, so later lists use the customer type
        // current at that moment.
        return products.map { filterForCustomerType(it) }
    }

    private fun filterSupportedProducts(products: Observable<List<Product>>): Observable<List<Product>> {
        // When pay-as-you-go is unsupported, only products whose isPayAsYouGo equals false are
        // kept.
        return when (config.supportPayAsYouGo) {
            true -> products
            false -> products.map { filterProducts -> filterProducts.filter { it.isPayAsYouGo == false } }
        }
    }

    private fun filterForCustomerType(products: List<Product>): List<Product> {
        return products.filter { it.allowedFor(customerType.value) }
    }

    /**
     * Restores the same defaults the fields are declared with; originalVehicle is left untouched.
     */
    fun clear() {
        customerType.value = CustomerType.PrivatePerson
        selectedSite.value = null
        selectedProduct.value = null
        selectedVehicle.value = null
        coupon.value = null
        autoRenewSubscription.value = true
        currentSubscription.value = null
    }

    fun getSite(siteId: Int): Observable<Site> {
        return siteService.get(siteId)
    }

    /**
     * The coupon is used only when it reports it can be used on this site, and that path asserts
     * its properties are non-null. Otherwise, or with no coupon, the basic loader is used; only
     * the basic loader receives the upgrade subscription id.
     */
    private fun getLoader(site: Site, couponData: CouponData?, upgradeSubscriptionId: Int?): ProductsLoader {
        val couponProperties = couponData?.let {
            when (couponData.canUseOnSite(site.id)) {
                true -> couponData.properties!!
                false -> null
            }
        }

        return couponProperties?.let {
            CouponProductsLoader(site, couponProperties)
        } ?: BasicProductsLoader(site, upgradeSubscriptionId)
    }

    /**
     * Fetches the site's products for its operator and upgrade id, applies the customer-type and
     * pay-as-you-go filters, and wraps each product with no coupon variant before categorizing
     * without coupon properties.
     */
    inner class BasicProductsLoader(private val site: Site, private val upgradeSubscriptionId: Int?): ProductsLoader {
        override val products: Observable<CategorizedProducts?>
            get() {
                return productService.products(site.id, site.operatorId, upgradeSubscriptionId)
                    .let { filterForCustomerType(it)}
                    .let { filterSupportedProducts(it) }
                    .map { products -> products.map { product -> ProductData(null, product) } }
                    .map { products -> categorizeProducts(site, null, products) }
            }
    }

    /**
     * Uses the products listed on the first public coupon properties entry, filtered by customer
     * type. Each is paired with the coupon-priced product of the same id from the coupon product
     * list. Entries without a match are dropped, and an empty properties list yields no products.
     * The supportPayAsYouGo filter is not applied on this path.
     */
    inner class CouponProductsLoader(private val site: Site, private val couponProperties: CouponProperties): ProductsLoader {
        override val products: Observable<CategorizedProducts?>
            get() {
                val publicCouponProperties = operatorGroupService
                    .publicCouponProperties(couponProperties.name, site.operatorId, site.id)
                val allProducts = productService
                    .products(site.id, site.operatorId, couponName = couponProperties.name)
                val productsWithCouponProperties = Observable.combineLatest(
                    publicCouponProperties,
                    allProducts,
                    { properties, allProducts -> Pair(properties, allProducts) }
                )
                return productsWithCouponProperties.map { (properties, allProducts) ->
                    (properties.firstOrNull()?.products?.let { filterForCustomerType(it) } ?: emptyList())
                    .map { product -> ProductData(allProducts.firstOrNull { it.id == product.id }, product) }
                    .filter { couponProduct -> couponProduct.productWithCoupon?.let { true } ?: false }
                }.map { products -> categorizeProducts(site, couponProperties, products) }
            }
    }

    /**
     * Sorts by id, then stably by normal single price descending, so equal prices keep ascending
     * id order. For example, prices 10, 20, 20 with ids 7, 2, 5 give id 2, id 5, id 7.
     */
    private fun categorizeProducts(site: Site, couponProperties: CouponProperties?, products: List<ProductData>): CategorizedProducts {
        // Most expensive first
        val sortedProducts = products.sortedBy { it.productWithoutCoupon.id }
                .sortedWith(object: Comparator<ProductData> {
                    override fun compare(o1: ProductData, o2: ProductData): Int {
                        return compareValues(o2.normalSinglePriceShowing(config), o1.normalSinglePriceShowing(config))
                    }
                })

        val all: MutableList<ProductData> = ArrayList()
        val plans: MutableList<ProductData> = ArrayList()
        val payAsYouGo: MutableList<ProductData> = ArrayList()
        val singlePurchases: MutableList<ProductData> = ArrayList()

        // Every product goes into all, and categories are chosen from the product without coupon.
        // A Plan goes to plans, and an OperationProduct goes to payAsYouGo only when isPayAsYouGo
        // is true, otherwise to singlePurchases. Other types appear only in all.
        sortedProducts.forEach { product ->
            all.add(product)
            when (product.productWithoutCoupon.productType) {
                ProductType.Plan -> {
                    plans.add(product)
                }
                ProductType.OperationProduct -> {
                    if (product.productWithoutCoupon.isPayAsYouGo == true) {
                        payAsYouGo.add(product)
                    } else {
                        singlePurchases.add(product)
                    }
                }
                else -> { }
            }
        }

        return CategorizedProducts(site, couponProperties, all, plans, payAsYouGo, singlePurchases)
    }

    /**
     * Though declared nullable, the plans, payAsYouGo and singlePurchases lists are always
     * non-null when built by categorizeProducts.
     */
    data class CategorizedProducts(val site: Site, val couponProperties: CouponProperties?, val all: List<ProductData>, val plans: List<ProductData>?, val payAsYouGo: List<ProductData>?, val singlePurchases: List<ProductData>?)

    /**
     * Each implementation rebuilds its product stream on every read of products.
     */
    interface ProductsLoader {
        val products: Observable<CategorizedProducts?>
    }
}
