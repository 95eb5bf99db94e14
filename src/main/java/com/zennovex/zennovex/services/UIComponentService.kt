package com.zennovex.zennovex.services

import com.zennovex.zennovex.activities.BaseActivity

interface UIComponentService {
    /** The hooks registered for this screen class, or null. */
    fun getHooks(activityClass: Class<out BaseActivity>): ActivityHooks?
}
