/*
 * Provides a shared close action for sign-up screens: a question dialog whose positive answer
 * clears the stack back to LoginActivity and then runs the caller's callback, which the screens
 * use to finish themselves.
 */
package com.zennovex.zennovex.activities.login

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.asObservable
import com.zennovex.zennovex.dialogs.question
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause

object SignupHelper {
    /**
     * Asks to leave the sign-up flow; on yes, returns to the sign-in screen and runs [onCancelled].
     */
    fun cancelSignup(activity: BaseActivity, onCancelled: () -> Unit) {
        // Answers that are not positive are filtered out, so declining does nothing.
        DialogBuilder(activity)
            .question(R.string.signup_cancel_question)
            .asObservable()
            .filter { it.isPositiveAction }
            .lifeCycleResumePause(activity)
            .subscribe {
                activity.startActivity(LoginActivity::class) { clearStack() }
                onCancelled()
            }
    }
}
