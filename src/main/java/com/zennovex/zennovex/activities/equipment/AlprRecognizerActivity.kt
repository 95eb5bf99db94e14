/*
 * Empty createView; BaseActivity's injection and session check still apply.
 */
package com.zennovex.zennovex.activities.equipment

import com.zennovex.zennovex.activities.BaseActivity

class AlprRecognizerActivity : BaseActivity() { override fun createView() = Unit }
