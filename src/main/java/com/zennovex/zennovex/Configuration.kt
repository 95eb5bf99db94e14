package com.zennovex.zennovex

import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.Session
import javax.inject.Inject
import javax.inject.Singleton

/**
 * This flavour's settings. The backend URL and the payment provider are read from system properties
 * (`zennovex.backend.url`, `zennovex.payment.provider`) on each access.
 */
@Singleton
class Configuration @Inject constructor() {
    val backendBaseUrl: String
        get() = System.getProperty("zennovex.backend.url") ?: "http://127.0.0.1:8080/"

    val paymentProvider: PaymentProvider
        get() = PaymentProvider.valueOf(System.getProperty("zennovex.payment.provider") ?: "Braintree")

    val operatorGroupId: String = BuildConfig.FLAVOR_operatorGroup
    val isStaging = BuildConfig.FLAVOR_config != "production"
    val supportFirebaseDeepLinks = true
    val allowTryWithoutSignIn = false
    val requireZipCodeOnSignup = false
    val supportReceiptDeliveryMethod = true
    val creditCardOptionalOnSignup = true
    val subscriptionRequired = false
    val noSubscriptions = false
    val supportPayAsYouGo = true
    val showClubIcon = true
    val showOperatorIcon = true
    val showTermsInPurchase = true
    val showUpgradeDisclaimer = true
    val initialMapZoomLevel = 15f

    /** The club banner is shown unless the signed-in customer already has a subscription. */
    fun advertiseSubscription(session: Session?) =
        session?.user?.customer?.vehicles?.any { it.subscription != null } != true
}
