package com.zennovex.zennovex.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A screen made of fragments: [createFragments] adds them on first creation (the fragment manager
 * brings them back after recreation), and the screen hears when a fragment attaches or resumes.
 */
abstract class BaseFragmentActivity : BaseActivity() {

    val hasFragmentInBackStack get() = supportFragmentManager.backStackEntryCount > 0

    abstract fun createFragments()

    open fun onFragmentAttached(fragment: Fragment) {}

    open fun onResumeFragment(fragment: Fragment) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        supportFragmentManager.addFragmentOnAttachListener { _, fragment -> onFragmentAttached(fragment) }
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = onResumeFragment(f)
        }, false)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) createFragments()
    }
}
