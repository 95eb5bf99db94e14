/*
 * Launch screen that decides where the user goes first. If a launcher intent arrives for a task
 * that already holds other screens, it finishes at once. Otherwise it may resolve a Firebase
 * dynamic link, then opens login or the site list depending on whether a user session exists. A
 * link whose last path segment is "activate" sends a signed-out user to login with the link as the
 * "deeplink" extra. Any other link, no link, or a failed lookup falls through to the normal
 * routing, and every navigation clears the back stack.
 */
package com.zennovex.zennovex.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.utils.Preferences
import com.zennovex.zennovex.utils.Transition
import javax.inject.Inject
import timber.log.Timber

class EntryActivity : BaseActivity() {

    @Inject
    lateinit var preferences: Preferences

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Ignore app update overlay and session requirement for this activity.
        requiresSession = false

        allowAppUpdateOverlay = false

        // When this activity is not the root of its task but was started by a launcher MAIN
        // intent, the task already has screens, so it finishes and leaves them in place instead of
        // restarting the flow.
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action != null
            && intent.action.equals(Intent.ACTION_MAIN)
        ) {
            Timber.d("IT WAS BUGGY LAUNCH!!!")
            finish()
            return
        }

        if (configuration.supportFirebaseDeepLinks) {
            getDeepLink()
        } else {
            navigateToNext()
        }
    }

    /**
     * This activity has no layout and only routes.
     */
    override fun createView() = Unit

    /**
     * Resolves a Firebase dynamic link from the launch intent, then navigates on.
     */
    private fun getDeepLink() {
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener { data ->
                val deepLink: Uri? = if (data != null) {
                    Timber.d("Found deeplink: %s", data.link)
                    data.link
                } else {
                    Timber.d("No deeplink found")
                    null
                }

                // A missing link makes the segment null, which takes the else branch.
                when (deepLink?.lastPathSegment) {
                    "activate" -> signupWithLink(deepLink)
                    else -> navigateToNext()
                }
            }
            .addOnFailureListener {
                logException(it)
                navigateToNext()
            }
    }

    private fun navigateToNext() {
        if (userService.session == null) {
            startActivity(LoginActivity::class) {
                exitTransition(Transition.None)
                enterTransition(Transition.Default)
                clearStack()
            }
        } else {
            // The user fetch is not awaited, so the site list opens before it completes.
            fetchMe()
            startActivity(SiteListActivity::class) {
                exitTransition(Transition.None)
                enterTransition(Transition.Default)
                clearStack()
            }
        }
    }

    private fun signupWithLink(deepLink: Uri?) {
        Timber.d("signupWithLink")
        if (userService.session != null) {
            Timber.d("Already logged in, won't start signup")
            navigateToNext()
            return
        }

        startActivity(LoginActivity::class) {
            putExtra("deeplink", deepLink.toString())
            exitTransition(Transition.None)
            enterTransition(Transition.Default)
            clearStack()
        }
    }

    private fun fetchMe() {
        // Fetches the current user only to tag Crashlytics reports with its id; errors are just
        // printed.
        userService.self()
            .subscribe({ user ->
                Firebase.crashlytics.setUserId(user.id?.toString() ?: "")
            }) {
                it.printStackTrace()
            }
    }

    override fun onDestroy() {
        super.onDestroy()

        // This runs on every destroy, including the early finish in onCreate.
        preferences.setFirstLaunch(false)
    }
}
