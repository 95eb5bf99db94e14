/*
 * Edits the account through AccountViewModel. onCreate binds every field two-way, toggles groups
 * of views from the model's visibility subjects, and feeds the cached user into origUser as the
 * starting values. A combined validity-and-change stream stores canSave and rebuilds the options
 * menu. Tapping save calls the model's save and reports only errors. Every subscription here is
 * bound to the create/destroy lifecycle.
 */
package com.zennovex.zennovex.activities.user

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.login.bindTwoWay
import com.zennovex.zennovex.databinding.ActivityManageAccountBinding
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.utils.defaultErrorHandler
import com.zennovex.zennovex.view_models.user.AccountViewModel
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The signed-in user's account form; save shows in the action bar while the form is valid and
 * changed.
 */
class ManageAccountActivity : BaseActivity() {

    override val viewModel = AccountViewModel()

    private lateinit var binding: ActivityManageAccountBinding

    /**
     * Holds the latest combined state; onCreateOptionsMenu reads it after invalidateOptionsMenu.
     */
    private var canSave = false

    override fun createView() {
        binding = ActivityManageAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(binding) {
            // editText!! throws NullPointerException if a field view holds no EditText.
            firstName.editText!!.bindTwoWay(viewModel.firstName, this@ManageAccountActivity)
            lastName.editText!!.bindTwoWay(viewModel.lastName, this@ManageAccountActivity)
            email.editText!!.bindTwoWay(viewModel.email, this@ManageAccountActivity)
            phoneNumber.editText!!.bindTwoWay(viewModel.phoneNumber, this@ManageAccountActivity)
            zipCode.editText!!.bindTwoWay(viewModel.postalCode, this@ManageAccountActivity)
            companyName.editText!!.bindTwoWay(viewModel.companyName, this@ManageAccountActivity)
            businessId.editText!!.bindTwoWay(viewModel.businessId, this@ManageAccountActivity)
            billingEmail.editText!!.bindTwoWay(viewModel.billingEmail, this@ManageAccountActivity)
            receiveEmailMarketing.bindTwoWay(viewModel.emailMarketingEnabled, this@ManageAccountActivity)
            receiveSmsMarketing.bindTwoWay(viewModel.smsMarketingEnabled, this@ManageAccountActivity)
            receiveEmailReceipts.bindTwoWay(viewModel.emailReceipts, this@ManageAccountActivity)
            showWhile(viewModel.showBusinessStuff, companyName, businessId)
            showWhile(viewModel.showCustomerStuff, billingEmail, manageUsersButtonContainer)
            showWhile(viewModel.showPostalCode, zipCode)
            showWhile(viewModel.showReceiptDeliveryMethod, receiptDeliveryMethodContainer)
            manageUsersButton.setOnClickListener { startActivity<UserListActivity>() }
        }

        // combineLatest emits only once both streams have emitted; for example valid=true with
        // changed=false gives false. distinctUntilChanged skips rebuilding the menu when the
        // result repeats.
        Observable.combineLatest(viewModel.isValid, viewModel.hasChanges) { valid, changed -> valid && changed }
            .distinctUntilChanged()
            .lifeCycleCreateDestroy(this)
            .subscribe {
                canSave = it
                invalidateOptionsMenu()
            }

        // Null users are filtered out, so the !! below never meets null.
        userService.cachedSelf()
            .filter { it != null }
            .lifeCycleCreateDestroy(this)
            .subscribe({ viewModel.origUser.onNext(it!!) }, { defaultErrorHandler(this, it) })
    }

    /**
     * Subscribes for the activity's lifetime; a BehaviorSubject replays its latest value, so the
     * views get their state at once.
     */
    private fun showWhile(shown: BehaviorSubject<Boolean>, vararg views: View) {
        shown.lifeCycleCreateDestroy(this).subscribe { show ->
            views.forEach { it.visibility = if (show) View.VISIBLE else View.GONE }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.common_save).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Rebuilt after each change of canSave, so the item appears and disappears without
            // recreating the screen.
            isVisible = canSave
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_SAVE) {
            // Success does nothing here; only errors are reported.
            viewModel.save().subscribe({}, { defaultErrorHandler(this, it) })
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val MENU_SAVE = 1
    }
}
