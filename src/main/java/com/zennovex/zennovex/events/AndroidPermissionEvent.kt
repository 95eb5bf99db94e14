/*
 * Matches a permission result by request code and permission, then reads its grant state.
 */
package com.zennovex.zennovex.events

import android.content.pm.PackageManager

/**
 * One onRequestPermissionsResult call of a screen.
 */
class AndroidPermissionEvent(val requestCode: Int, val permissions: Array<out String>, val grantResults: IntArray) {

    fun isRequestFor(requestCode: Int, permission: String) =
        this.requestCode == requestCode && permissions.contains(permission)

    /**
     * An unlisted permission gives index -1, so getOrNull yields null and the check is false.
     */
    fun hasPermission(permission: String) =
        grantResults.getOrNull(permissions.indexOf(permission)) == PackageManager.PERMISSION_GRANTED
}
