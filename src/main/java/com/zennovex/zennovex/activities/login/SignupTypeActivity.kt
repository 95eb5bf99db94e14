/*
 * An activity whose createView does nothing and which adds no behaviour.
 */
package com.zennovex.zennovex.activities.login

import com.zennovex.zennovex.activities.BaseActivity

class SignupTypeActivity : BaseActivity() { override fun createView() = Unit }
