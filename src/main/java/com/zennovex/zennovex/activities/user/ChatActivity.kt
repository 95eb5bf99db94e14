/*
 * An activity whose createView does nothing and which adds no behaviour.
 */
package com.zennovex.zennovex.activities.user

import com.zennovex.zennovex.activities.BaseActivity

class ChatActivity : BaseActivity() { override fun createView() = Unit }
