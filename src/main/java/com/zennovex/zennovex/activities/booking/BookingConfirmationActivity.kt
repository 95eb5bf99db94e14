/*
 * Empty createView; only the inherited BaseActivity behaviour runs on this screen.
 */
package com.zennovex.zennovex.activities.booking

import com.zennovex.zennovex.activities.BaseActivity

class BookingConfirmationActivity : BaseActivity() { override fun createView() = Unit }
