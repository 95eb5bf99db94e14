/*
 * Drives a fragment's setup and teardown in a fixed order: injection and argument reading on
 * attach, persistent state restored in onCreate before the view model's onCreate runs, and
 * lifecycle signals pushed both to the view model and to the subjects that end lifeCycle-bound Rx
 * streams. Saved state is split into two bundles under fixed keys, one for the fragment and one
 * for its view model.
 */
package com.zennovex.zennovex.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zennovex.zennovex.Injector
import com.zennovex.zennovex.activities.ActivityStarter.IntentBuilder
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.reflection.readIntentExtras
import com.zennovex.zennovex.reflection.restorePersistent
import com.zennovex.zennovex.reflection.savePersistent
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.utils.ObservableLifeCycle
import com.zennovex.zennovex.view_models.ViewModel
import kotlin.reflect.KClass
import rx.subjects.BehaviorSubject

/**
 * Base of the app's fragments: injected on attach, @IntentExtra fields read from the arguments,
 * @Persistent fields (its own and its view model's) kept across recreation, the view made by
 * [createView], and the lifecycle forwarded to [viewModel].
 */
abstract class BaseFragment : androidx.fragment.app.Fragment(), ObservableLifeCycle.Owner {

    /**
     * Subclasses override this to opt in; STATE_VM is only written when it is non-null.
     */
    open val viewModel: ViewModel? = null

    val baseActivity: BaseActivity get() = requireActivity() as BaseActivity

    protected val userService: UserService get() = baseActivity.userService

    /**
     * The loading state of the fragment's view model.
     */
    protected val loadingSubject: BehaviorSubject<Boolean> get() = viewModel!!.loadingSubject

    private val events = ObservableLifeCycle.Events()
    override val createDestroyLifeCycle get() = events.createDestroyLifeCycle
    override val resumePauseLifeCycle get() = events.resumePauseLifeCycle

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View?

    override fun onAttach(context: Context) {
        // Injection comes first, so @Inject fields are ready by the time onCreate and createView
        // run.
        Injector.inject(this)
        super.onAttach(context)
        // Arguments are read on every attach, so @IntentExtra fields reflect the bundle set by the
        // subclass's factory.
        readIntentExtras(this, arguments)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after super.onCreate and before viewModel?.onCreate, so the view model starts
        // with its saved @Persistent fields.
        savedInstanceState?.getBundle(STATE)?.let { restorePersistent(this, it) }
        savedInstanceState?.getBundle(STATE_VM)?.let { restorePersistent(viewModel!!, it) }
        viewModel?.onCreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        createView(inflater, container)

    override fun onResume() {
        super.onResume()
        viewModel?.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewModel?.onPause()
        // The pause signal follows the view model's onPause, ending streams bound with
        // lifeCycleResumePause.
        events.pause.onNext(Unit)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
        // Ends streams bound with lifeCycleCreateDestroy, after the view model's own onDestroy.
        events.destroy.onNext(Unit)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(STATE, savePersistent(this))
        viewModel?.let { outState.putBundle(STATE_VM, savePersistent(it)) }
    }

    /**
     * Starts [activity] with the intent built by [init] (see ActivityStarter); a request code set
     * with forResult returns the result to this fragment.
     */
    fun startActivity(activity: KClass<out Activity>, init: IntentBuilder.(IntentBuilder) -> Unit = {}) {
        val builder = IntentBuilder().apply { setClass(requireContext(), activity.java) }
        builder.init(builder)
        // -1 means forResult was not used; any other code routes the result to this fragment's
        // onActivityResult.
        if (builder.requestCode == -1) startActivity(Intent(builder)) else startActivityForResult(Intent(builder), builder.requestCode)
        builder.applyTransitions(requireActivity())
    }

    private companion object {
        const val STATE = "persistent"
        const val STATE_VM = "persistent.vm"
    }
}
