package com.zennovex.zennovex.view_models.login

import com.zennovex.zennovex.utils.StringUtils
import rx.subjects.BehaviorSubject

/**
 * The sign-up user-details step, kept by SignupService across the flow's screens.
 */
class UserDetailsViewModel {
    val email = BehaviorSubject.create("")
    val firstName = BehaviorSubject.create("")
    val lastName = BehaviorSubject.create("")
    val phoneNumber = BehaviorSubject.create("")
    val postalCode = BehaviorSubject.create("")
    val companyName = BehaviorSubject.create("")
    val businessId = BehaviorSubject.create("")
    val emailMarketingEnabled = BehaviorSubject.create(false)
    val smsMarketingEnabled = BehaviorSubject.create(false)

    /**
     * Names, phone and a valid e-mail are always required; the postal code (numeric) only when
     * [requirePostalCode], the company fields only for a company.
     */
    fun isValid(requirePostalCode: Boolean, isCompany: Boolean): Boolean =
        !firstName.value.isNullOrBlank() && !lastName.value.isNullOrBlank() &&
            !phoneNumber.value.isNullOrBlank() && StringUtils.isValidEmail(email.value) &&
            (!requirePostalCode || postalCode.value?.toIntOrNull() != null) &&
            (!isCompany || (!companyName.value.isNullOrBlank() && !businessId.value.isNullOrBlank()))
}
