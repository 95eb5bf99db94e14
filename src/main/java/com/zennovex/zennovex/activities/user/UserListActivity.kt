/*
 * Lists the users returned by userService.users() except the signed-in one, and reloads them on
 * every resume. Each row's remove button asks for confirmation, removes that user and then reloads
 * the list. The add button opens ManageUserActivity, and the list is refreshed when this screen
 * resumes again.
 */
package com.zennovex.zennovex.activities.user

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.asObservable
import com.zennovex.zennovex.dialogs.question
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler

/**
 * The other users of the signed-in admin's customer: remove one (confirmed) or add one.
 */
class UserListActivity : BaseActivity() {

    private val list by bindView<ViewGroup>(R.id.user_list)
    private val addButton by bindView<View>(R.id.add_user_button)

    override fun createView() {
        setContentView(R.layout.activity_user_list)
        addButton.setOnClickListener { startActivity<ManageUserActivity>() }
    }

    override fun onResume() {
        super.onResume()
        loadUsers()
    }

    private fun loadUsers() {
        // selfId is read before the request. With no session it is null, and then only users whose
        // id is also null are filtered out.
        val selfId = userService.session?.user?.id
        userService.users()
            .lifeCycleResumePause(this)
            .subscribe({ users -> show(users.filter { it.id != selfId }) }, { defaultErrorHandler(this, it) })
    }

    private fun show(users: List<User>) {
        // show runs after every load, including the reload after a removal, so old rows are
        // cleared first.
        list.removeAllViews()
        users.forEach { user ->
            layoutInflater.inflate(R.layout.activity_user_list_item, list, false).apply {
                // The shown name is first and last name joined by one space, and the username goes
                // into the email field.
                findViewById<TextView>(R.id.name).text = "${user.firstName} ${user.lastName}"
                findViewById<TextView>(R.id.email).text = user.username
                findViewById<View>(R.id.remove_button).setOnClickListener { removeUser(user) }
                list.addView(this)
            }
        }
    }

    private fun removeUser(user: User) {
        // A negative answer does nothing. user.id is asserted non-null. On success, loadUsers
        // starts a fresh request, which is again tied to the resume and pause lifecycle.
        DialogBuilder(this)
            .question(R.string.activity_user_list_remove_format, user.username)
            .asObservable()
            .filter { it.isPositiveAction }
            .flatMap { userService.removeUser(user.id!!) }
            .lifeCycleResumePause(this)
            .subscribe({ loadUsers() }, { defaultErrorHandler(this, it) })
    }
}
