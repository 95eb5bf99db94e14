/*
 * Holds screen hooks keyed by the exact screen class. Registering again replaces the earlier
 * hooks, and a subclass finds none of its parent's.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.activities.BaseActivity

class UIComponentServiceImpl : UIComponentService {
    private val hooks = mutableMapOf<Class<out BaseActivity>, ActivityHooks>()

    fun registerHooks(activityClass: Class<out BaseActivity>, activityHooks: ActivityHooks) {
        hooks[activityClass] = activityHooks
    }

    override fun getHooks(activityClass: Class<out BaseActivity>) = hooks[activityClass]
}
