/*
 * An activity whose createView does nothing and which adds no behaviour.
 */
package com.zennovex.zennovex.activities.product

import com.zennovex.zennovex.activities.BaseActivity

class PurchaseProductFragmentActivity : BaseActivity() { override fun createView() = Unit }
