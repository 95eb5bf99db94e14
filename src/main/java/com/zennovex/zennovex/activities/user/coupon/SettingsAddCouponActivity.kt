/*
 * An activity whose createView does nothing at all.
 */
package com.zennovex.zennovex.activities.user.coupon

import com.zennovex.zennovex.activities.BaseActivity

class SettingsAddCouponActivity : BaseActivity() { override fun createView() = Unit }
