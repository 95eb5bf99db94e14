/*
 * Runs a two-step sign-in: the username field is bound two-way to LoginViewModel, and requesting a
 * code stores the returned LoginToken and reveals the code field. Logging in sends the username,
 * the typed code and that token to userService, then opens the site list. The token lives only in
 * this activity's field, so onResume decides from it whether the code field is shown. The view
 * model's loading stream disables both action buttons while it emits true.
 */
package com.zennovex.zennovex.activities.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.site.SiteListActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.LoginToken
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.view_models.login.LoginViewModel

/**
 * Sign in with a one-time code: the username asks the backend for a code, the code logs in.
 */
class LoginActivity : BaseActivity() {

    override val viewModel = LoginViewModel()

    /** The activation link EntryActivity passes on; it starts the sign-up flow. */
    @IntentExtra(value = "deeplink", required = false)
    private var deeplink: String? = null

    /**
     * Null until requestCode succeeds; login returns early while it is null, so tapping login
     * before a code was requested does nothing.
     */
    private var loginToken: LoginToken? = null

    private val username by bindView<EditText>(R.id.username)
    private val requestCodeButton by bindView<View>(R.id.request_code_button)
    private val codeContainer by bindView<View>(R.id.code_container)
    private val code by bindView<EditText>(R.id.code)
    private val loginButton by bindView<View>(R.id.login_button)
    private val signupButton by bindView<View>(R.id.signup_button)

    override fun createView() {
        setContentView(R.layout.activity_login)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the base setup already sees the value; this screen
        // must open without an existing session.
        requiresSession = false
        super.onCreate(savedInstanceState)

        username.bindTwoWay(viewModel.username, this)
        requestCodeButton.setOnClickListener { requestCode() }
        loginButton.setOnClickListener { login() }
        signupButton.setOnClickListener { startSignup() }

        // Only on first creation: after recreation savedInstanceState is non-null, so the same
        // deep link does not start the sign-up flow a second time.
        if (savedInstanceState == null && deeplink != null) {
            startSignup()
        }
    }

    override fun onResume() {
        super.onResume()
        // Bound to the resume/pause cycle, so a fresh subscription is made on every resume.
        viewModel.loading.lifeCycleResumePause(this).subscribe {
            requestCodeButton.isEnabled = !it
            loginButton.isEnabled = !it
        }
        // Restores the code field's visibility from the stored token when the screen comes back.
        codeContainer.visibility = if (loginToken != null) View.VISIBLE else View.GONE
    }

    private fun requestCode() {
        viewModel.requestLoginCode().subscribe({
            loginToken = it
            codeContainer.visibility = View.VISIBLE
            code.requestFocus()
        }, { defaultErrorHandler(this, it) })
    }

    private fun login() {
        val token = loginToken ?: return
        // isLoading is cleared in both the success and the error callback, so the buttons are
        // enabled again whatever the outcome.
        viewModel.isLoading = true
        userService.login(viewModel.username.value, code.text.toString(), token.token)
            .lifeCycleResumePause(this)
            .subscribe({
                viewModel.isLoading = false
                // Opens the site list with clearStack() applied, the same way SignupHelper returns
                // to this screen.
                startActivity(SiteListActivity::class) { clearStack() }
            }, {
                viewModel.isLoading = false
                defaultErrorHandler(this, it)
            })
    }

    private fun startSignup() {
        startActivity<SignupFlowActivity>()
    }
}
