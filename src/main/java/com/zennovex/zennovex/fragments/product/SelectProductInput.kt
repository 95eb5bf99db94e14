package com.zennovex.zennovex.fragments.product

import com.zennovex.zennovex.models.OperationPermission

/**
 * Argument of SelectProductFragment: the subscription being upgraded, if any.
 */
data class SelectProductInput(val currentSubscription: OperationPermission?)
