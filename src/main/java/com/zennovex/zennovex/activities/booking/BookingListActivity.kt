/*
 * Screen with an empty createView, relying on BaseActivity for everything else.
 */
package com.zennovex.zennovex.activities.booking

import com.zennovex.zennovex.activities.BaseActivity

class BookingListActivity : BaseActivity() { override fun createView() = Unit }
