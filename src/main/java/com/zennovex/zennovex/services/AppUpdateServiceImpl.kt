/*
 * Tracks whether the server requires a newer build of the app. checkForAppUpdates fetches update
 * info for this application id on the "Android" platform, bound to the caller's lifecycle. It
 * turns the minimum version into a Boolean with isUpdateRequired and pushes that into a subject
 * that starts at false. appUpdateAvailable exposes the subject with repeated values suppressed,
 * and any failure counts as no update.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.BuildConfig
import com.zennovex.zennovex.apis.AppApi
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.rxjava.lifeCycle
import com.zennovex.zennovex.utils.ObservableLifeCycle
import io.github.g00fy2.versioncompare.Version
import javax.inject.Inject
import rx.Observable
import rx.subjects.BehaviorSubject

class AppUpdateServiceImpl @Inject constructor(private val appApi: AppApi): AppUpdateService {
    private val appId = BuildConfig.APPLICATION_ID

    /**
     * Starting at false means a new subscriber sees false at once, until a check reports
     * otherwise; after that, the latest result is replayed.
     */
    private val appUpdateAvailableSubject = BehaviorSubject.create<Boolean>(false)
    /**
     * Checks that repeat the same answer do not notify subscribers again.
     */
    override val appUpdateAvailable = appUpdateAvailableSubject.distinctUntilChanged()!!

    override fun checkForAppUpdates(lifeCycle: ObservableLifeCycle) {
        lifeCycle(appApi.appUpdates(appId, "Android"), lifeCycle)
            .map { update -> isUpdateRequired(update.minimumAppVersion) }.onErrorReturn { false }
            .subscribe {isAvailable ->
                log("App update available: $isAvailable")
                // Each completed check pushes its result; the subject keeps the last one.
                appUpdateAvailableSubject.onNext(isAvailable)
            }
    }

    private fun isUpdateRequired(availableVersion: String): Boolean {
        // An empty minimum version means no update is required, and parsing is skipped.
        if (availableVersion.isEmpty()) return false

        // Parentheses are dropped and the text is split on spaces: "1.6.9 (167)" gives version
        // "1.6.9" and build "167". A single token with a dot is a version only ("2.0"); without a
        // dot it is a build only ("167"). Tokens after the second are ignored, and a doubled space
        // leaves an empty build token, which fails toInt.
        val updateVersionParts = availableVersion.replace("(", "")
            .replace(")", "").split(" ")
        val updateBuild: String? = if (updateVersionParts.size == 1) {
            if (updateVersionParts[0].contains('.')) {
                null
            }
            else updateVersionParts[0]
        }
        else updateVersionParts[1]
        val updateVersion: String? = if (updateVersionParts.size == 1) {
            if (updateVersionParts[0].contains('.')) {
                updateVersionParts[0]
            }
            else null
        }
        else updateVersionParts[0]

        // Compared against the installed app's build number and version name
        val requireBuildUpdate = updateBuild?.toInt()?.compareTo(BuildConfig.VERSION_CODE) ?: 0
        // requireBuildUpdate is positive, zero or negative as the server build is above, equal to
        // or below VERSION_CODE, and zero when there is no build. Here a missing version gives
        // false, and only a strictly higher version gives true.
        val requireVersionUpdate = updateVersion?.let {
            val minimumVersion = Version(it)
            val version = Version(BuildConfig.VERSION_NAME)
            minimumVersion.isHigherThan(version)
        } ?: false

        // A build above the installed one requires an update, and a build below it never does. With
        // an equal or absent build, a higher version decides. For example, with 1.6.8 (167)
        // installed, "1.6.9 (167)" is true and "2.0 (160)" is false.
        return !(requireBuildUpdate <= 0 && (requireBuildUpdate != 0 || !requireVersionUpdate))
    }
}
