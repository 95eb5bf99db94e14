package com.zennovex.zennovex.fragments

import com.zennovex.zennovex.services.UiFlowViewModels
import com.zennovex.zennovex.utils.Transition
import com.zennovex.zennovex.utils.Transitions

/**
 * A step of a multi-fragment flow: its view models come from the nearest parent fragment or
 * activity that provides the flow's [UiFlowViewModels].
 */
abstract class UiFlowFragment : BaseFragment() {

    interface UiFlowViewModelProvider {
        val uiFlowViewModels: UiFlowViewModels
    }

    val viewModelProvider: UiFlowViewModelProvider?
        get() = generateSequence(parentFragment) { it.parentFragment }.filterIsInstance<UiFlowViewModelProvider>().firstOrNull()
            ?: activity as? UiFlowViewModelProvider

    /**
     * Animations of moving on to the next step, and of coming back from it.
     */
    protected val stateForwardTransitions = Transitions().enter(Transition.EnterFromRight).exit(Transition.ExitToLeft)
    protected val stateBackTransitions = Transitions().enter(Transition.EnterFromLeft).exit(Transition.ExitToRight)
}

/**
 * Settings a flow gives one of its steps: title, background, next button text, whether it can be
 * skipped.
 */
data class UiFlowFragmentConfiguration(
    val titleRes: Int? = null,
    val backgroundColor: Int? = null,
    val backgroundDrawable: Int? = null,
    val showTitle: Boolean = true,
    val nextButtonText: Int? = null,
    val allowSkip: Boolean? = false
)
