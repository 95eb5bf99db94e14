/*
 * An activity whose createView does nothing and which adds no behaviour.
 */
package com.zennovex.zennovex.activities.site

import com.zennovex.zennovex.activities.BaseActivity

class ServiceActivity : BaseActivity() { override fun createView() = Unit }
