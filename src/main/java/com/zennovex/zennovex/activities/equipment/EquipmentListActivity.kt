/*
 * Screen whose createView sets no content; behaviour comes from BaseActivity.
 */
package com.zennovex.zennovex.activities.equipment

import com.zennovex.zennovex.activities.BaseActivity

class EquipmentListActivity : BaseActivity() { override fun createView() = Unit }
