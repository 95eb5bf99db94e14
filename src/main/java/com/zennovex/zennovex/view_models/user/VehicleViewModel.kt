package com.zennovex.zennovex.view_models.user

import com.zennovex.zennovex.extensions.rxjava.whileSubscribedSetTrue
import com.zennovex.zennovex.fragments.product.PurchaseProductFragment
import com.zennovex.zennovex.models.Product
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.OperationPermissionService
import com.zennovex.zennovex.services.ProductService
import com.zennovex.zennovex.services.VehicleService
import com.zennovex.zennovex.utils.ObsField
import com.zennovex.zennovex.view_models.ViewModel
import com.zennovex.zennovex.view_models.product.ProductSelectorViewModel
import javax.inject.Inject
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The vehicle form (plate number, coupon) and the product chosen for the vehicle, in add, edit or
 * view mode. In edit and view mode the form starts from [origVehicle], and [hasChanges] tells
 * whether it differs from it.
 */
class VehicleViewModel : ViewModel() {

    enum class Mode { Add, Edit, View }

    @Inject protected lateinit var vehicleService: VehicleService
    @Inject protected lateinit var productService: ProductService
    @Inject protected lateinit var operationPermissionService: OperationPermissionService

    @Persistent var mode = Mode.Add
    val isAddMode: Boolean get() = mode == Mode.Add
    val isViewMode: Boolean get() = mode == Mode.View

    @Persistent var subTitle = ""
    @Persistent var okButtonText = ""
    @Persistent var showCoupon = false
    @Persistent var productEditAllowed = true
    @Persistent var subscriptionCancelAllowed = true

    @Persistent private val plateNumberSubject = BehaviorSubject.create("")
    val plateNumberObs: Observable<String> get() = plateNumberSubject
    var plateNumber: String
        get() = plateNumberSubject.value ?: ""
        set(value) {
            plateNumberSubject.onNext(value)
            updateHasChanges()
        }

    @Persistent var coupon = ""

    @Persistent var product: Product? = null
    @Persistent var productId: Int? = null
        set(value) {
            field = value
            updateHasChanges()
        }
    @Persistent var productSiteId: Int? = null
    @Persistent var productOperatorEulaUrl: String? = null
    @Persistent val autoRenewSubscription: BehaviorSubject<Boolean> = BehaviorSubject.create(true)

    @Persistent val hasChanges = ObsField(false)

    /**
     * Setting it fills the form from the vehicle.
     */
    @Persistent var origVehicle: Vehicle? = null
        set(value) {
            field = value
            plateNumber = value?.license ?: ""
            product = value?.subscription?.product
            productId = value?.subscription?.productId ?: value?.automaticPurchaseProductId
            productSiteId = value?.siteId
        }

    val isValidObs: Observable<Boolean> get() = plateNumberObs.map { isValidPlateNumber(it) }
    val isValid: Boolean get() = isValidPlateNumber(plateNumber)

    private fun isValidPlateNumber(plate: String) = plate.isNotBlank()

    /**
     * The product the vehicle has at the backend: its subscription's, else its pay-as-you-go one.
     */
    private val origProductId: Int? get() = origVehicle?.let { it.subscription?.productId ?: it.automaticPurchaseProductId }

    private fun updateHasChanges() {
        val orig = origVehicle
        hasChanges.value = orig != null && (plateNumber != orig.license || productId != origProductId)
    }

    /**
     * A plan bought with auto-renew on is charged again each period, which needs a stored payment
     * method.
     */
    fun autoRenewRequiresPaymentMethod(): Boolean = autoRenewSubscription.value == true

    /**
     * Takes the product chosen on the product step with its site, the coupon and the auto-renew
     * choice of [products].
     */
    fun takePurchase(purchase: PurchaseProductFragment.ProductPurchase, products: ProductSelectorViewModel) {
        productSiteId = purchase.site?.id
        productOperatorEulaUrl = purchase.site?.operator?.eulaUrl
        product = purchase.product
        productId = purchase.product.id
        // An empty string means no coupon, matching clearProduct.
        coupon = products.coupon.value?.name ?: ""
        autoRenewSubscription.onNext(products.autoRenewSubscription.value)
    }

    /**
     * Clears every product field, so a product picked earlier and then backed out of is not sent
     * with the vehicle.
     */
    fun clearProduct() {
        productSiteId = null
        productOperatorEulaUrl = null
        product = null
        productId = null
        coupon = ""
        autoRenewSubscription.onNext(false)
    }

    /**
     * The vehicle as the form describes it, for sending to the backend; products are bought
     * separately.
     */
    fun toUpdateModel(): Vehicle {
        val vehicle = (origVehicle ?: Vehicle()).copy(license = plateNumber, productId = null, coupon = null)
        if (origVehicle == null || productId == origProductId) return vehicle
        // Another product chosen for the vehicle makes it pay as you go, or no longer.
        val payg = product?.takeIf { it.isPayAsYouGo }
        return vehicle.copy(isPayAsYouGo = payg != null, automaticPurchaseProductId = payg?.id,
            automaticPurchaseProductOperationId = payg?.paygOperationId)
    }

    /**
     * Creates the vehicle; with [includeProduct], the chosen product comes with it: a
     * pay-as-you-go product is set as the vehicle's automatic purchase, any other is bought with
     * [coupon], and the created vehicle's subscription may carry a payment still to confirm.
     */
    fun createVehicle(coupon: String = this.coupon, includeProduct: Boolean = true): Observable<Vehicle> {
        val vehicle = toUpdateModel().copy(coupon = coupon.ifEmpty { null })
        val product = product
        return vehicleService.create(when {
            !includeProduct || product == null -> vehicle
            product.isPayAsYouGo -> vehicle.copy(automaticPurchaseProductId = product.id,
                automaticPurchaseProductOperationId = product.paygOperationId, siteId = productSiteId)
            else -> vehicle.copy(productId = product.id, siteId = productSiteId,
                cancelAutoRenew = autoRenewSubscription.value != true)
        }).whileSubscribedSetTrue(loadingSubject)
    }

    /**
     * Saves the form to the vehicle; the saved vehicle becomes the new original.
     */
    fun updateVehicleToBackend(): Observable<Vehicle> =
        vehicleService.update(toUpdateModel())
            .doOnNext { origVehicle = it }
            .whileSubscribedSetTrue(loadingSubject)

    /**
     * Applies a change of product: emits the vehicle when nothing (more) is to be paid, or the
     * purchase's OperationPermission whose payment is to be confirmed. Removing the product
     * cancels the subscription after [confirmCancel] (pay as you go ends with the update that
     * follows), a pay-as-you-go product is activated after
     * [confirmPayg]; a refusal emits nothing.
     */
    fun getUpdateSubscriptionObs(
        confirmCancel: () -> Observable<Boolean>,
        confirmPayg: () -> Observable<Boolean>
    ): Observable<Any> {
        val vehicle = origVehicle!!
        val product = product
        return when {
            productId == origProductId -> Observable.just(vehicle)
            productId == null -> confirmCancel().filter { it }
                .flatMap { if (vehicle.subscription == null) Observable.just(Unit) else cancelSubscription() }.map { vehicle }
            product == null -> Observable.just(vehicle)
            product.isPayAsYouGo -> confirmPayg().filter { it }.flatMap {
                vehicleService.update(vehicle.copy(
                    automaticPurchaseProductId = product.id,
                    automaticPurchaseProductOperationId = product.paygOperationId,
                    siteId = productSiteId))
            }
            else -> productService.purchase(product.id, vehicle.id!!, coupon.ifEmpty { null },
                productSiteId, autoRenewSubscription.value != true)
        }.map { it as Any }.whileSubscribedSetTrue(loadingSubject)
    }

    /**
     * Emits whether the vehicle, as the backend has it now, has a subscription.
     */
    fun hasActiveSubscription(): Observable<Boolean> =
        vehicleService.list()
            .map { vehicles -> vehicles.firstOrNull { it.id == origVehicle?.id }?.subscription != null }
            .whileSubscribedSetTrue(loadingSubject)

    /**
     * Whether the subscription may move to another vehicle of the customer.
     */
    fun getSubscriptionMoveAllowed(): Boolean = origVehicle?.subscription?.moveAllowed == true

    fun cancelSubscription(): Observable<Unit> =
        operationPermissionService.cancel(origVehicle!!.subscription!!.id)
            .map { }
            .whileSubscribedSetTrue(loadingSubject)

    fun deleteVehicle(): Observable<Unit> =
        vehicleService.archive(origVehicle!!.id!!)
            .map { }
            .whileSubscribedSetTrue(loadingSubject)
}
