/*
 * Screen with no content of its own beyond BaseActivity's behaviour.
 */
package com.zennovex.zennovex.activities.equipment

import com.zennovex.zennovex.activities.BaseActivity

class SelectOperationOptionActivity : BaseActivity() { override fun createView() = Unit }
