/*
 * Holds the customer account's data as read from and sent to the backend: type, company details,
 * payment and billing address, receipt delivery, vehicles and primary site. It also holds loyalty
 * wash counters and operator group settings. Every field has a default, so partial objects can be
 * built with named arguments, and the `var` fields can be changed in place.
 */
package com.zennovex.zennovex.models

enum class CustomerType { PrivatePerson, Company }

enum class ReceiptDeliveryMethod { PlatformDefault, Email, Manual }

/**
 * [paymentMethod] is sent only with a signup; the stored method is [payment]'s.
 */
data class Customer(
    var billingEmail: String? = null,
    val type: CustomerType = CustomerType.PrivatePerson,
    val id: Int? = null,
    val operatorGroupId: String? = null,
    var companyName: String? = null,
    var businessId: String? = null,
    val paymentMethod: SignupPaymentMethod? = null,
    var payment: PaymentCustomer? = null,
    var vehicles: List<Vehicle>? = null,
    var customerships: List<Any>? = null,
    val primarySiteId: Int? = null
)

/**
 * `address` is a `var`, so a new billing address can be put on an existing payment customer.
 */
data class PaymentCustomer(
    var address: BillingAddress? = null,
    val details: PaymentCustomerDetails? = null,
    val paymentMethod: PaymentMethod? = null
)

data class PaymentCustomerDetails(val receiptDeliveryMethod: ReceiptDeliveryMethod? = null)

/**
 * `postalCode` is the only `var`, so it alone can be changed without copying the address.
 */
data class BillingAddress(
    val addressLine1: String? = null,
    val addressLine2: String? = null,
    val city: String? = null,
    val country: String? = null,
    var postalCode: String? = null
)

data class CustomerCoupon(val name: String, val operatorId: Int)

data class LoyaltyWash(
    val purchases: Int = 0,
    val requiredPurchases: Int = 0,
    val redeemedRewards: Int = 0,
    val rewardQuantity: Int = 0
)

/**
 * The operator group's default receipt delivery method and the location of its license terms.
 */
data class OperatorGroupProperties(
    val eulaUrl: String? = null,
    val defaultReceiptDeliveryMethod: ReceiptDeliveryMethod? = null
)
