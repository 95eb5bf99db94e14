/*
 * Starts sign-up: two buttons choose the customer type, after which the chooser is hidden and a
 * data-bound user-details form is inflated into the container. The type and the details go into
 * SignupService's shared models. customerType is kept as @Persistent state so that onCreate can
 * rebuild the form after recreation. The done button moves on to SignupAddVehicleActivity only
 * when all three agreements are checked and the details validate; otherwise a short toast is
 * shown.
 */
package com.zennovex.zennovex.activities.login

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.databinding.FragmentUserDetailsBinding
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.SignupService
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.bindView
import javax.inject.Inject

/**
 * Sign-up: customer type, then the user details, then the optional vehicle step
 * (SignupAddVehicleActivity) and the payment step, whose screen runs the sign-up phases.
 */
class SignupFlowActivity : BaseActivity() {

    @Inject protected lateinit var signupService: SignupService

    /**
     * Null until a type is chosen; when it is non-null after super.onCreate, the form is shown
     * again.
     */
    @Persistent
    private var customerType: CustomerType? = null

    private val typeChooser by bindView<View>(R.id.signup_type)
    private val container by bindView<ViewGroup>(R.id.signup_container)

    override fun createView() {
        setContentView(R.layout.activity_signup_flow)
        findViewById<View>(R.id.private_button).setOnClickListener { onTypeChosen(CustomerType.PrivatePerson) }
        findViewById<View>(R.id.company_button).setOnClickListener { onTypeChosen(CustomerType.Company) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requiresSession = false
        super.onCreate(savedInstanceState)
        customerType?.let { onTypeChosen(it) }
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager
            .title(R.string.activity_signup_flow_title)
            .menu(R.menu.close)
            .menuItemAction(R.id.action_close) { SignupHelper.cancelSignup(this) { finish() } }
    }

    private fun onTypeChosen(type: CustomerType) {
        customerType = type
        signupService.signupTypeModel.customerType = type
        typeChooser.visibility = View.GONE
        // Clears any earlier form, so a second call does not stack two forms.
        container.removeAllViews()
        showUserDetails(type == CustomerType.Company)
    }

    private fun showUserDetails(isCompany: Boolean) {
        val vm = signupService.userDetailsModel
        // Read once per form; the same flag shows the zip field and is passed to isValid.
        val requireZipCode = configuration.requireZipCodeOnSignup
        with(FragmentUserDetailsBinding.inflate(layoutInflater, container, true)) {
            this.vm = vm
            val owner = this@SignupFlowActivity
            firstName.bindTwoWay(vm.firstName, owner)
            lastName.bindTwoWay(vm.lastName, owner)
            email.bindTwoWay(vm.email, owner)
            phoneNumber.bindTwoWay(vm.phoneNumber, owner)
            zipCode.bindTwoWay(vm.postalCode, owner)
            companyName.bindTwoWay(vm.companyName, owner)
            businessId.bindTwoWay(vm.businessId, owner)
            receiveEmailMarketing.bindTwoWay(vm.emailMarketingEnabled, owner)
            receiveSmsMarketing.bindTwoWay(vm.smsMarketingEnabled, owner)
            // Hidden fields stay bound two-way; only their visibility depends on the flags.
            zipCode.visibility = if (requireZipCode) View.VISIBLE else View.GONE
            companyName.visibility = if (isCompany) View.VISIBLE else View.GONE
            businessId.visibility = if (isCompany) View.VISIBLE else View.GONE
            doneButton.setOnClickListener {
                // All three boxes must be checked; for example, two of three checked leads to the
                // toast even with valid details.
                val agreed = listOf(dataUsageAgreement, dataTransferAgreement, dataProcessAgreement).all { it.isChecked }
                if (agreed && vm.isValid(requireZipCode, isCompany)) {
                    startActivity<SignupAddVehicleActivity>()
                } else {
                    Toast.makeText(owner, R.string.activity_signup_flow_incomplete, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
