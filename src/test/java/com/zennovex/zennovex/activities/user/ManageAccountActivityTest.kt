/*
 * Tests account management for a customer admin under Robolectric. One test creates an admin,
 * opens Manage Account from the first Settings row, waits for the company data, then edits, saves
 * through options item 1 and checks the backend. The other lists the customer's users, adds one
 * through Manage User and removes it after a confirming dialog. Both first sign in the
 * phone-number account through the entry screen, and later screens then run under that session or
 * the one signedIn opens.
 */
package com.zennovex.zennovex.activities.user

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.await
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.databinding.ActivityManageAccountBinding
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.models.Role
import com.zennovex.zennovex.models.User
import com.zennovex.zennovex.signIn
import com.zennovex.zennovex.signedIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ManageAccountActivityTest {

    @Test
    fun adminOpensTheAccountFromSettingsEditsAndSavesIt() {
        // Evaluated before any screen is created, ahead of the sign-in that follows.
        backend
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        signIn(entry, "+420602000002")
        // The user is created as CustomerAdmin and awaited so its id can be read back. The
        // visibility checks below are for that role.
        val anna = entry.userService.createUser(User(username = "anna@example.com", firstName = "Anna", lastName = "Malá",
            phoneNumber = "+420605000005", role = Role.CustomerAdmin)).await().id!!
        val settings = signedIn("anna@example.com", SettingsActivity::class.java)
        settings.findViewById<ViewGroup>(R.id.settings_list).getChildAt(0).performClick()
        val a = Robolectric.buildActivity(ManageAccountActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // Binds to the content view's first child, so the test reads the same views the activity
        // inflated.
        val b = ActivityManageAccountBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        // Builds a fresh menu on every call and reports whether item 1, which the test selects to
        // save, is visible.
        fun canSave() = RoboMenu(a).also { a.onCreateOptionsMenu(it) }.findItem(1).isVisible
        val company = backend.get("customers", 2)["companyName"].asString
        // Once the company name matches customer 2 in the backend, the form has loaded and its
        // fields can be inspected.
        idleUntil { b.companyName.editText!!.text.toString() == company }
        // Business id, user management and receipt delivery are shown, while the zip code is gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(b.businessId, b.manageUsersButtonContainer, b.receiptDeliveryMethodContainer, b.zipCode).map { it.visibility })
        assertFalse(b.receiveEmailReceipts.isChecked)

        b.lastName.editText!!.setText("Nová")
        idleUntil { canSave() }
        a.onOptionsItemSelected(RoboMenuItem(1))
        // After saving, the backend holds the new last name and save hides again, because nothing
        // is left unsaved.
        idleUntil { backend.get("users", anna)["lastName"].asString == "Nová" && !canSave() }
        assertEquals("Nová", b.lastName.editText!!.text.toString())
        // An empty first name counts as a change, yet save stays hidden, so having changes alone
        // does not show save.
        b.firstName.editText!!.setText("")
        idleUntil { a.viewModel.hasChanges.value }
        assertFalse(canSave())

        b.manageUsersButton.performClick()
        assertStarted(UserListActivity::class.java, a)
    }

    @Test
    fun adminListsTheOtherUsersAddsOneAndRemovesIt() {
        backend
        signIn(Robolectric.buildActivity(EntryActivity::class.java).setup().get(), "+420602000002")
        val users = Robolectric.buildActivity(UserListActivity::class.java).setup()
        val a = users.get()
        fun emails() = a.findViewById<ViewGroup>(R.id.user_list).run {
            (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.email).text.toString() }
        }
        // The list counts as loaded once jan appears, and the signed-in account is not listed
        // among the other users.
        idleUntil { "jan@example.com" in emails() }
        assertFalse("+420602000002" in emails())

        a.findViewById<View>(R.id.add_user_button).performClick()
        val add = Robolectric.buildActivity(ManageUserActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        mapOf(R.id.first_name to "Ida", R.id.last_name to "Nová", R.id.email to "ida@example.com", R.id.phone_number to "+420604000004")
            .forEach { (id, text) -> add.findViewById<EditText>(id).setText(text) }
        add.findViewById<View>(R.id.save_button).performClick()
        idleUntil { add.isFinishing }

        // Pause and resume are expected to reload the list so the new user shows up.
        users.pause().resume()
        idleUntil { "ida@example.com" in emails() }
        // The new user's row is found by email rather than assumed to sit at a fixed position.
        val row = emails().indexOf("ida@example.com")
        // Remove asks first, and only the dialog's positive button removes Ida. jan must remain
        // afterwards.
        a.findViewById<ViewGroup>(R.id.user_list).getChildAt(row).findViewById<View>(R.id.remove_button).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idleUntil { "ida@example.com" !in emails() }
        assertTrue("jan@example.com" in emails())
    }
}
