package com.zennovex.zennovex

import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.Session
import javax.inject.Inject
import javax.inject.Singleton

/**
 * This flavour's settings. The backend URL, the payment provider, the sign-up zip code and pay-as-you-go
 * support are read from system properties (`zennovex.backend.url`, `zennovex.payment.provider`,
 * `zennovex.requireZipCodeOnSignup`, `zennovex.supportPayAsYouGo`) on each access.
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
    val requireZipCodeOnSignup: Boolean get() = System.getProperty("zennovex.requireZipCodeOnSignup") == "true"
    val supportReceiptDeliveryMethod = true
    val creditCardOptionalOnSignup = true
    val subscriptionRequired = false
    val noSubscriptions = false
    val supportPayAsYouGo: Boolean get() = System.getProperty("zennovex.supportPayAsYouGo") != "false"
    val showClubIcon = true
    val showOperatorIcon = true
    val showTermsInPurchase = true
    val showUpgradeDisclaimer = true
    val initialMapZoomLevel = 15f

    /** The club banner is shown unless the signed-in customer already has a subscription. */
    fun advertiseSubscription(session: Session?) =
        session?.user?.customer?.vehicles?.any { it.subscription != null } != true
}
