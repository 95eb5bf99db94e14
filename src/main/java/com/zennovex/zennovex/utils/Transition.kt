package com.zennovex.zennovex.utils

import com.zennovex.zennovex.R

/**
 * A screen or fragment animation; [anim] 0 is none, null leaves the system default.
 */
enum class Transition(val anim: Int?) {
    None(0),
    Default(null),
    StayPut(R.anim.stay_put),
    EnterFromBottom(R.anim.enter_from_bottom),
    EnterFromRight(R.anim.enter_from_right),
    ExitToLeft(R.anim.exit_to_left),
    EnterFromLeft(android.R.anim.slide_in_left),
    ExitToRight(android.R.anim.slide_out_right)
}

/**
 * The enter and exit animations of one change of screen or fragment.
 */
class Transitions {
    var enter = Transition.Default
        private set
    var exit = Transition.Default
        private set

    fun enter(transition: Transition) = apply { enter = transition }

    fun exit(transition: Transition) = apply { exit = transition }
}
