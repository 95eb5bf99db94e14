package com.zennovex.zennovex.view_models.login

import com.zennovex.zennovex.models.PaymentMethodVerification
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import com.zennovex.zennovex.utils.ObsField
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The Swedbank instrument chosen (or verified) in the sign-up flow, shared between the instrument
 * screen and SignupViewModel.
 */
@Singleton
class SwedbankSignupAddPaymentInstrumentViewModel @Inject constructor() {
    var instrumentType: SwedbankPaymentInstrumentType? = null
    val verification = ObsField<PaymentMethodVerification?>(null)
}
