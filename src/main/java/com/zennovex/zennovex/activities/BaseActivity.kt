/*
 * Base of the app's screens, built around two orderings. The screen's @Persistent fields and those
 * of each view model are saved as nested bundles keyed by the model's position in viewModels. They
 * are restored in onCreate before createView, so both the view code and the models see restored
 * values. Each lifecycle callback goes first to the view models and then out on events, whose
 * lifecycles the screen exposes to subscriptions. In onResume the session check may finish the
 * screen and skip the update subscription.
 */
package com.zennovex.zennovex.activities

import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.zennovex.zennovex.Configuration
import com.zennovex.zennovex.Injector
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.login.LoginActivity
import com.zennovex.zennovex.events.AndroidPermissionEvent
import com.zennovex.zennovex.extensions.openUrlSafe
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.extensions.view.addTopPadding
import com.zennovex.zennovex.reflection.readIntentExtras
import com.zennovex.zennovex.reflection.restorePersistent
import com.zennovex.zennovex.reflection.savePersistent
import com.zennovex.zennovex.services.AppUpdateService
import com.zennovex.zennovex.services.UIComponentService
import com.zennovex.zennovex.services.UserService
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.ObservableLifeCycle
import com.zennovex.zennovex.view_models.ViewModel
import javax.inject.Inject
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Base of the app's screens. onCreate injects, reads the @IntentExtra fields, restores the
 * @Persistent ones (of the screen and its view models), calls [createView], configures the action
 * bar and runs the screen's UI hooks. The lifecycle is forwarded to the view models. While resumed,
 * a screen that [requiresSession] sends the user to sign in when there is no session, and the app
 * update overlay shows while an update is required and [allowAppUpdateOverlay].
 */
abstract class BaseActivity : ActivityStarter(), ObservableLifeCycle.Owner {

    /**
     * Filled by Injector.inject at the very start of onCreate, before super.onCreate, so code the
     * framework runs during super.onCreate already finds them.
     */
    @Inject lateinit var userService: UserService
    @Inject lateinit var uiService: UIComponentService
    @Inject lateinit var appUpdateService: AppUpdateService
    @Inject lateinit var configuration: Configuration

    /**
     * Overridden by subclasses for their main view model; it always comes first in viewModels, so
     * its saved state sits at index 0.
     */
    open val viewModel: ViewModel? = null
    private val otherViewModels = mutableListOf<ViewModel>()
    /**
     * Built fresh on each access, in the order viewModel then otherViewModels in addVm order; this
     * order picks each model's saved bundle key.
     */
    private val viewModels get() = listOfNotNull(viewModel) + otherViewModels

    /**
     * Read in each onResume, so a screen that may be shown signed out must set it false before
     * then.
     */
    var requiresSession = true
    var allowAppUpdateOverlay = true

    /**
     * Whether the screen is part of the sign-up flow.
     */
    open val isSignUp = false

    /**
     * onPause and onDestroy publish their events here.
     */
    private val events = ObservableLifeCycle.Events()
    override val createDestroyLifeCycle get() = events.createDestroyLifeCycle
    override val resumePauseLifeCycle get() = events.resumePauseLifeCycle
    val onDestroy: Observable<Unit> get() = events.destroy

    /**
     * A PublishSubject delivers a result only to observers already subscribed; it does not replay
     * earlier ones.
     */
    private val permissionResults = PublishSubject.create<AndroidPermissionEvent>()
    val onRequestPermissionsResult: Observable<AndroidPermissionEvent> get() = permissionResults

    val actionBarManager by lazy { ActionBarManager(this) }

    /**
     * Null whenever the overlay is not on screen.
     */
    private var appUpdateOverlay: View? = null

    /**
     * Runs after intent extras and saved state are in place.
     */
    abstract fun createView()

    /**
     * Adds a view model that gets this screen's lifecycle and saved state besides [viewModel].
     */
    fun <T : ViewModel> addVm(vm: T): T = vm.also { otherViewModels += it }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Uses the inject overload for this class or for its nearest listed superclass.
        Injector.inject(this)
        super.onCreate(savedInstanceState)
        // Sets the @IntentExtra fields before createView reads them.
        readIntentExtras(this, intent.extras)
        // Null on first creation; after recreation the bundle holds the screen's fields plus one
        // sub-bundle per view model.
        savedInstanceState?.getBundle(STATE)?.let { state ->
            restorePersistent(this, state)
            // Keys are "persistent" plus the index, e.g. viewModel at "persistent0" and the first
            // addVm model at "persistent1"; a model added after this point gets no restore.
            viewModels.forEachIndexed { i, vm -> state.getBundle("$STATE$i")?.let { restorePersistent(vm, it) } }
        }
        createView()
        // The up arrow shows only when another screen lies beneath in the task; pressing it goes
        // back through onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(!isTaskRoot)
        onActionBarConfigure(actionBarManager)
        // Hooks are looked up by this screen's exact class; with none registered nothing runs.
        uiService.getHooks(javaClass)?.onCreate?.invoke(this, actionBarManager)
        appUpdateService.checkForAppUpdates(createDestroyLifeCycle)
        // Runs last, so the models see a built view and restored fields.
        viewModels.forEach { it.onCreate() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        uiService.getHooks(javaClass)?.onPostCreate?.invoke(this)
    }

    override fun onResume() {
        super.onResume()
        // Models resume before the session check, so they resume even when the screen then leaves.
        viewModels.forEach { it.onResume() }
        // With no session the sign-in screen replaces the whole task and this one finishes;
        // returning early skips the update subscription.
        if (requiresSession && userService.session == null) {
            startActivity(LoginActivity::class) { clearStack() }
            finish()
            return
        }
        // Subscribed on each resume and ended at pause; true together with allowAppUpdateOverlay
        // shows the overlay, anything else removes it.
        appUpdateService.appUpdateAvailable
            .lifeCycleResumePause(this)
            .subscribe { showAppUpdateOverlay(it && allowAppUpdateOverlay) }
    }

    override fun onPause() {
        super.onPause()
        viewModels.forEach { it.onPause() }
        // Published after the models pause.
        events.pause.onNext(Unit)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModels.forEach { it.onDestroy() }
        events.destroy.onNext(Unit)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Mirrors the restore in onCreate: the same "persistent" key and the same index order for
        // each view model's bundle.
        outState.putBundle(STATE, savePersistent(this).apply {
            viewModels.forEachIndexed { i, vm -> putBundle("$STATE$i", savePersistent(vm)) }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each result is republished with its request code for subscribers to filter.
        permissionResults.onNext(AndroidPermissionEvent(requestCode, permissions, grantResults))
    }

    /**
     * Sets the title, menu and look of the action bar; called in onCreate after [createView].
     */
    open fun onActionBarConfigure(abManager: ActionBarManager) {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        return actionBarManager.onCreateMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The manager handles its own items first; the up arrow then falls back to back
        // navigation.
        if (actionBarManager.onItemSelected(item)) return true
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun actionBarHeight(): Int {
        val value = TypedValue()
        // Converts the theme's action bar size to pixels, e.g. 56dp at density 3.0 gives 168; a
        // theme without the attribute gives 0.
        return if (theme.resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true))
            TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics) else 0
    }

    /**
     * Pads the content by the action bar's height, for screens whose action bar lies over it.
     */
    open fun makeRoomForActionBar() {
        // Pads the content frame's first child; with an empty frame nothing happens.
        findViewById<ViewGroup>(android.R.id.content).getChildAt(0)?.addTopPadding(actionBarHeight())
    }

    fun showError(@StringRes message: Int) = showMessage(message)

    /**
     * message is a format string whose placeholders are filled from args.
     */
    fun showMessage(@StringRes message: Int, vararg args: Any) =
        Toast.makeText(this, getString(message, *args), Toast.LENGTH_LONG).show()

    /**
     * Hides the soft keyboard through the decor view's window token, whichever view has focus.
     */
    fun closeKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    private fun showAppUpdateOverlay(show: Boolean) {
        val content = findViewById<FrameLayout>(android.R.id.content)
        if (!show) {
            // Clearing the field lets a later true add a fresh overlay.
            appUpdateOverlay?.let { content.removeView(it) }
            appUpdateOverlay = null
            return
        }
        // Keeps the existing overlay rather than stacking a second one.
        if (appUpdateOverlay != null) return
        appUpdateOverlay = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Clickable so touches stop here and do not reach the screen beneath.
            isClickable = true
            setBackgroundColor(0xEE000000.toInt())
            addView(TextView(this@BaseActivity).apply {
                setText(R.string.app_update_required)
                setTextColor(0xFFFFFFFF.toInt())
                gravity = Gravity.CENTER
            })
            addView(Button(this@BaseActivity).apply {
                setText(R.string.app_update_button)
                // Opens the store page for this app's package, with the package name URL-encoded.
                setOnClickListener { openUrlSafe("https://play.google.com/store/apps/details?id=" + Uri.encode(packageName)) }
            })
        }.also { content.addView(it, FrameLayout.LayoutParams(MATCH, MATCH)) }
    }

    private companion object {
        /**
         * Bundle key of the saved state; each view model's key appends its index to it.
         */
        const val STATE = "persistent"
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
