/*
 * Screen with an empty createView; it keeps BaseActivity's session redirect.
 */
package com.zennovex.zennovex.activities.booking

import com.zennovex.zennovex.activities.BaseActivity

class BookingActivity : BaseActivity() { override fun createView() = Unit }
