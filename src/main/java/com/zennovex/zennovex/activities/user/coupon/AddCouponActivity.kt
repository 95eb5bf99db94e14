/*
 * An activity whose createView is empty, so it shows no layout.
 */
package com.zennovex.zennovex.activities.user.coupon

import com.zennovex.zennovex.activities.BaseActivity

class AddCouponActivity : BaseActivity() { override fun createView() = Unit }
