package com.zennovex.zennovex.services

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.utils.ActionBarManager

/**
 * Look of a screen: onCreate runs after the base screen's own setup with its action bar manager,
 * onPostCreate in the screen's onPostCreate.
 */
class ActivityHooks(
    val onCreate: BaseActivity.(ActionBarManager) -> Unit = {},
    val onPostCreate: BaseActivity.() -> Unit = {}
)
