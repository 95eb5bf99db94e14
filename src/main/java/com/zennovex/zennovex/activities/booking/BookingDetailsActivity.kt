package com.zennovex.zennovex.activities.booking

import com.zennovex.zennovex.activities.BaseActivity

class BookingDetailsActivity : BaseActivity() { override fun createView() = Unit }
