package com.zennovex.zennovex

/** Members injection for the booking screens (none of them has injected fields in this app). */
interface BookingComponent
