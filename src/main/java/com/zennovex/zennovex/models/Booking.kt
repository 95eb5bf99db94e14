package com.zennovex.zennovex.models

/**
 * [start] is the backend's zero-offset date-time string (DateTimeConverter reads it).
 */
data class Booking(
    val id: Int = 0,
    val start: String = "",
    val siteId: Int? = null,
    val vehicleId: Int? = null,
    val bookingProduct: BookingProduct = BookingProduct()
)

data class BookingProduct(val product: Product = Product())
