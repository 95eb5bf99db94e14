package com.zennovex.zennovex.services

import com.zennovex.zennovex.models.CustomerType

/**
 * The customer type chosen at the start of sign-up, and the title the flow's screens show for it.
 */
class SignupTypeModel {
    var customerType = CustomerType.PrivatePerson
    var title: String? = null
}
