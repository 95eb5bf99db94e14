/*
 * An activity whose createView does nothing and builds no layout.
 */
package com.zennovex.zennovex.activities.user

import com.zennovex.zennovex.activities.BaseActivity

class StripePaymentConfirmationActivity : BaseActivity() { override fun createView() = Unit }
