/*
 * Backs the login screen by sharing one address with the signup flow. On resume it copies a
 * non-blank email from the signup service's user details into username and publishes the
 * configured try-without-sign-in flag; on pause it writes username back, so both screens keep the
 * same value. requestLoginCode sends the current username to the user service and clears isLoading
 * on the first result or on an error.
 */
package com.zennovex.zennovex.view_models.login

import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.LoginToken
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.SignupService
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.view_models.ViewModel
import javax.inject.Inject
import rx.Observable
import rx.subjects.BehaviorSubject

class LoginViewModel : ViewModel() {

    @Inject protected lateinit var config: Configuration
    @Inject protected lateinit var signupService: SignupService
    @Inject protected lateinit var userService: UserService


    @Persistent val username = BehaviorSubject.create<String>("")
    @Persistent val allowTryWithoutSignIn = BehaviorSubject.create<Boolean>(false)


    override fun onCreate() {
        super.onCreate()


        debugStuff()
    }

    override fun onResume() {
        super.onResume()

        // A null or blank stored email leaves username as restored, so an empty signup field never
        // wipes what the user typed here.
        if (signupService.userDetailsModel.email.value?.isNotBlank() == true) {
            username.onNext(signupService.userDetailsModel.email.value)
        }

        allowTryWithoutSignIn.onNext(config.allowTryWithoutSignIn)
    }

    override fun onPause() {
        super.onPause()
        signupService.userDetailsModel.email.onNext(username.value)
    }


    fun requestLoginCode(): Observable<LoginToken> {
        isLoading = true
        // username starts as an empty string, so checkNotNull only throws if a null was pushed
        // into the subject.
        return userService.requestLoginCode(checkNotNull(username.value))
            .take(1)
            .doOnNext { isLoading = false }
            .doOnError { isLoading = false }
            .lifeCycleResumePause(this)
    }


    private fun debugStuff() {
    }
}
