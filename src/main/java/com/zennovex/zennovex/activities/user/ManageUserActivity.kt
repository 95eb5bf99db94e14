/*
 * Builds a User from the typed fields and sends it to userService.createUser, finishing the screen
 * on success. The email doubles as the username, and the admin switch picks CustomerAdmin over
 * Customer.
 */
package com.zennovex.zennovex.activities.user

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Role
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler

/**
 * Adds a user to the signed-in admin's customer.
 */
class ManageUserActivity : BaseActivity() {

    private val firstName by bindView<EditText>(R.id.first_name)
    private val lastName by bindView<EditText>(R.id.last_name)
    private val email by bindView<EditText>(R.id.email)
    private val phoneNumber by bindView<EditText>(R.id.phone_number)
    private val admin by bindView<CompoundButton>(R.id.admin)
    private val saveButton by bindView<View>(R.id.save_button)

    override fun createView() {
        setContentView(R.layout.activity_manage_user)
        saveButton.setOnClickListener { save() }
    }

    private fun save() {
        // Fields are sent as typed; empty ones go as empty strings.
        val user = User(
            username = email.text.toString(),
            firstName = firstName.text.toString(),
            lastName = lastName.text.toString(),
            phoneNumber = phoneNumber.text.toString(),
            role = if (admin.isChecked) Role.CustomerAdmin else Role.Customer
        )
        // Disabled while the request runs, so repeated taps cannot send it twice; it is enabled
        // again only on error, because success finishes the screen.
        saveButton.isEnabled = false
        userService.createUser(user)
            .lifeCycleResumePause(this)
            .subscribe({ finish() }, {
                saveButton.isEnabled = true
                defaultErrorHandler(this, it)
            })
    }
}
