/*
 * Tests AccountViewModel, the account form: its validity per role, customer kind and zip-code
 * requirement, and its change detection, the receipt delivery method included. vm builds a fresh
 * model loaded with a user of the given role and customer, with the zip requirement set through a
 * system property. Each test then pushes values into the form's subjects and reads isValid,
 * emailReceipts and hasChanges. The backend's operatorGroup record steers the platform default and
 * is rewritten in finally blocks, so later cases start from a known record.
 */
package com.zennovex.zennovex.view_models.user

import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.models.BillingAddress
import com.zennovex.zennovex.models.Customer
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.models.PaymentCustomer
import com.zennovex.zennovex.models.PaymentCustomerDetails
import com.zennovex.zennovex.models.ReceiptDeliveryMethod
import com.zennovex.zennovex.models.ReceiptDeliveryMethod.Email
import com.zennovex.zennovex.models.ReceiptDeliveryMethod.Manual
import com.zennovex.zennovex.models.ReceiptDeliveryMethod.PlatformDefault
import com.zennovex.zennovex.models.Role
import com.zennovex.zennovex.models.Role.Customer as Plain
import com.zennovex.zennovex.models.Role.CustomerAdmin as Admin
import com.zennovex.zennovex.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.subjects.BehaviorSubject

@RunWith(RobolectricTestRunner::class)
class AccountViewModelTest {

    private val person = Customer(type = CustomerType.PrivatePerson, id = 1, billingEmail = "p@example.com")
    private val company = Customer(type = CustomerType.Company, id = 2, companyName = "Firma", businessId = "CZ1", billingEmail = "f@example.com",
        payment = PaymentCustomer(BillingAddress(postalCode = "11000"), PaymentCustomerDetails(Manual)))

    /**
     * getDeclaredField sees only fields declared on type itself, so type must be the class that
     * declares the field.
     */
    private fun field(owner: Any, type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** The form loaded with a user, once the receipt delivery method is resolved (it refills the form). */
    private fun vm(role: Role, customer: Customer?, zip: Boolean = false) = AccountViewModel().apply {
        backend
        System.setProperty("zennovex.requireZipCodeOnSignup", zip.toString())
        origUser.onNext(User(1, "eva@example.com", "Eva", "Nová", "+420602000002", true, false, role, customer?.id, customer = customer))
        onResume()
        val method = field(this, AccountViewModel::class.java, "origReceiptDeliveryMethod") as BehaviorSubject<*>
        idleUntil { method.value != PlatformDefault }
    }

    @Test
    fun validationRules() {
        data class Case(val valid: Boolean, val role: Role, val customer: Customer?, val zip: Boolean, val edit: AccountViewModel.() -> Unit)
        // As these cases expect, a blank first or last name or an email like "eva@" fails. An
        // empty phone fails only for an admin. Company name and business id are checked for an
        // admin with a company customer, and business id also when there is no customer. With zip
        // required, an admin's postal code takes "12345" but not "" or "1234A", while a plain
        // customer may leave it empty.
        listOf(
            Case(true, Plain, person, false) {},
            Case(false, Plain, person, false) { firstName.onNext(" ") },
            Case(false, Plain, person, false) { lastName.onNext("") },
            Case(false, Plain, person, false) { email.onNext("eva@") },
            Case(true, Plain, person, false) { phoneNumber.onNext("") },
            Case(false, Admin, person, false) { phoneNumber.onNext("") },
            Case(true, Admin, person, false) { companyName.onNext("") },
            Case(false, Admin, company, false) { companyName.onNext("") },
            Case(false, Admin, company, false) { businessId.onNext(" ") },
            Case(false, Admin, company, false) { billingEmail.onNext("") },
            Case(false, Admin, null, false) { businessId.onNext("") },
            Case(true, Admin, company, true) { postalCode.onNext("12345") },
            Case(false, Admin, company, true) { postalCode.onNext("") },
            Case(false, Admin, company, true) { postalCode.onNext("1234A") },
            Case(true, Plain, person, true) { postalCode.onNext("") }
        ).forEachIndexed { i, case ->
            val vm = vm(case.role, case.customer, case.zip)
            // The edit runs as an extension on the loaded model before validity is read.
            vm.(case.edit)()
            assertEquals("case $i", case.valid, vm.isValid.value)
        }
    }

    @Test
    fun changeDetectionWithTheReceiptDeliveryMethodResolved() {
        try {
            backend.put("operatorGroup", 0, """{"defaultReceiptDeliveryMethod":"Manual"}""")
            // With the group default Manual, a stored Manual or PlatformDefault gives
            // emailReceipts false, while Email or null gives true. Just after loading no change is
            // reported, and flipping emailReceipts must report one.
            listOf<Pair<ReceiptDeliveryMethod?, Boolean>>(Manual to false, Email to true, PlatformDefault to false, null to true)
                .forEach { (stored, emailReceipts) ->
                    val vm = vm(Admin, company.copy(payment = PaymentCustomer(details = PaymentCustomerDetails(stored))))
                    assertEquals("$stored", listOf(emailReceipts, false), listOf(vm.emailReceipts.value, vm.hasChanges.value))
                    vm.emailReceipts.onNext(!emailReceipts)
                    assertTrue(vm.hasChanges.value)
                }
        } finally {
            backend.put("operatorGroup", 0, """{"defaultReceiptDeliveryMethod":"Email"}""")
        }
        try {
            // The operator group's properties can't be had: the platform default falls back to Email.
            backend.put("operatorGroup", 0, """{"id":"elsewhere"}""")
            val vm = vm(Admin, company.copy(payment = PaymentCustomer(details = PaymentCustomerDetails(PlatformDefault))))
            assertEquals(listOf(true, false), listOf(vm.emailReceipts.value, vm.hasChanges.value))
        } finally {
            backend.put("operatorGroup", 0, """{"id":"superoperatorczech"}""")
        }

        // Each edit must raise hasChanges, and restoring all four values must clear it, which the
        // next round's first assert checks.
        val vm = vm(Admin, company, zip = true)
        listOf<AccountViewModel.() -> Unit>({ firstName.onNext("Evička") }, { smsMarketingEnabled.onNext(true) },
            { companyName.onNext("Jiná") }, { postalCode.onNext("12000") }).forEach { edit ->
            assertFalse(vm.hasChanges.value)
            val before = listOf(vm.firstName.value, vm.smsMarketingEnabled.value, vm.companyName.value, vm.postalCode.value)
            vm.edit()
            assertTrue(vm.hasChanges.value)
            vm.firstName.onNext(before[0] as String); vm.smsMarketingEnabled.onNext(before[1] as Boolean)
            vm.companyName.onNext(before[2] as String); vm.postalCode.onNext(before[3] as String)
        }
        // For a plain customer a changed postal code counts as no change, even with zip required.
        val plain = vm(Plain, company, zip = true)
        plain.postalCode.onNext("12000")
        assertFalse(plain.hasChanges.value)
    }
}
