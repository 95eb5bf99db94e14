package com.zennovex.zennovex

import com.zennovex.zennovex.activities.booking.BookingDetailsActivity

/** Members injection for the booking screens. */
interface BookingComponent {
    fun inject(x: BookingDetailsActivity)
}
