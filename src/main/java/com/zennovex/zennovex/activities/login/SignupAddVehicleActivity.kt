package com.zennovex.zennovex.activities.login

import com.zennovex.zennovex.activities.BaseActivity

class SignupAddVehicleActivity : BaseActivity() { override fun createView() = Unit }
