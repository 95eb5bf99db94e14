/*
 * An activity; createView returns Unit and sets up nothing.
 */
package com.zennovex.zennovex.activities.user.coupon

import com.zennovex.zennovex.activities.BaseActivity

class CouponAppliedInfoActivity : BaseActivity() { override fun createView() = Unit }
