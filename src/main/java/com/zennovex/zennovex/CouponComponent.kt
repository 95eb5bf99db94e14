/*
 * Gives Injector an inject overload to find for the coupon fragment.
 */
package com.zennovex.zennovex

import com.zennovex.zennovex.fragments.coupon.CouponFragment

interface CouponComponent {
    fun inject(x: CouponFragment)
}
