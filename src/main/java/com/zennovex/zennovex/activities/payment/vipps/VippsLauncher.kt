/*
 * Routes a Vipps payment URL either to the Vipps app or to an ordinary URL opener. openVipps
 * checks the scheme. Links using the vipps or vippsMT scheme are sent to the app with
 * startActivityForResult and VIPPS_REQUEST_CODE. If the package is missing, the Play Store listing
 * opens instead. Which package is targeted depends on configuration.isStaging.
 */
package com.zennovex.zennovex.activities.payment.vipps

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.openUrlSafe
import javax.inject.Inject
import timber.log.Timber

class VippsLauncher @Inject constructor(
    private val configuration: Configuration
) {
    /**
     * Resolved once per instance on first use, so later reads of the staging flag do not change
     * it.
     */
    private val vippsPackageName: String by lazy {
        if (configuration.isStaging) VIPPS_PACKAGE_NAME_STAGING else VIPPS_PACKAGE_NAME_PRODUCTION
    }

    fun openVipps(activity: BaseActivity, deeplinkUrl: String) {
        if (isDeeplink(deeplinkUrl)) {
            openVippsApp(activity, deeplinkUrl)
        } else {
            activity.openUrlSafe(deeplinkUrl)
        }
    }

    /**
     * Only NameNotFoundException maps to false; any other exception from the package manager
     * propagates to the caller.
     */
    fun isVippsInstalled(context: Context) = try {
        context.packageManager.getPackageInfo(vippsPackageName, PackageManager.GET_ACTIVITIES)
        Timber.d("Vipps installation status: Installed")
        true
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.d("Vipps installation status: Not installed")
        false
    }

    private fun openVippsApp(activity: BaseActivity, deeplinkUrl: String) {
        try {
            Timber.d("opening url: %s", deeplinkUrl)
            // Called only for its exception: a missing package jumps to the Play Store fallback
            // before any intent is sent.
            activity.packageManager.getPackageInfo(vippsPackageName, PackageManager.GET_ACTIVITIES)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl))
            // The activity later receives the result under request code 10101.
            activity.startActivityForResult(intent, VIPPS_REQUEST_CODE)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=$vippsPackageName"))
            activity.startActivity(intent)
        }
    }

    private fun isDeeplink(deeplinkUrl: String): Boolean {
        return try {
            val uri = Uri.parse(deeplinkUrl)
            uri.scheme in arrayOf("vipps", "vippsMT")
        } catch (throwable: Throwable) {
            Timber.e(throwable, "Failed to parse uri: %s", deeplinkUrl)
            false
        }
    }

    public companion object {
        const val VIPPS_REQUEST_CODE = 10101
        private const val VIPPS_PACKAGE_NAME_PRODUCTION = "no.dnb.vipps"
        private const val VIPPS_PACKAGE_NAME_STAGING = "no.dnb.vipps.mt"
    }
}
