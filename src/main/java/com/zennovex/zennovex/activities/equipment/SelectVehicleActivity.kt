/*
 * Lets the user pick one of their vehicles that has no subscription and returns it to the caller.
 * The two extras are written by IntentBuilder extension properties and read into fields through
 * the same keys. Each resume reloads the list, filters it and rebuilds the rows. A tap finishes
 * the screen with RESULT_OK.
 */
package com.zennovex.zennovex.activities.equipment

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.ActivityStarter
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.services.VehicleService
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler
import javax.inject.Inject

private const val EXTRA_IN_ANONYMOUS_SIGN_UP = "anonymousSignUp"
private const val EXTRA_IN_REPLACE_CURRENT_ACTIVITY = "replaceCurrentActivity"

/** Extras of a SelectVehicleActivity start, set in its startActivity builder. */
var ActivityStarter.IntentBuilder.anonymousSignUp: Boolean
    get() = getBooleanExtra(EXTRA_IN_ANONYMOUS_SIGN_UP, false)
    set(value) { putExtra(EXTRA_IN_ANONYMOUS_SIGN_UP, value) }

/**
 * The getter reads back what the builder holds, false when unset.
 */
var ActivityStarter.IntentBuilder.replaceCurrentActivity: Boolean
    get() = getBooleanExtra(EXTRA_IN_REPLACE_CURRENT_ACTIVITY, false)
    set(value) { putExtra(EXTRA_IN_REPLACE_CURRENT_ACTIVITY, value) }

/**
 * Lists the user's vehicles without a subscription; the chosen one is the result "selectedVehicle".
 */
class SelectVehicleActivity : BaseActivity() {

    @Inject protected lateinit var vehicleService: VehicleService

    @IntentExtra(value = EXTRA_IN_ANONYMOUS_SIGN_UP, required = false)
    private var anonymousSignUp = false

    @IntentExtra(value = EXTRA_IN_REPLACE_CURRENT_ACTIVITY, required = false)
    private var replaceCurrentActivity = false

    private val list by bindView<ViewGroup>(R.id.settings_list)

    override fun createView() {
        setContentView(R.layout.activity_settings)
    }

    override fun onResume() {
        super.onResume()
        // For example, three vehicles with one subscribed give two rows; an empty result leaves
        // the list empty.
        vehicleService.list()
            .map { vehicles -> vehicles.filter { it.subscription == null } }
            .lifeCycleResumePause(this)
            .subscribe({ show(it) }, { defaultErrorHandler(this, it) })
    }

    private fun show(vehicles: List<Vehicle>) {
        // Clears old rows so a second resume replaces them instead of appending.
        list.removeAllViews()
        vehicles.forEach { vehicle ->
            (layoutInflater.inflate(R.layout.activity_settings_item, list, false) as TextView).apply {
                text = vehicle.license
                // Captures this row's vehicle and returns it as JSON text via putObjectExtra.
                setOnClickListener { finish(Activity.RESULT_OK) { putObjectExtra("selectedVehicle", vehicle) } }
                list.addView(this)
            }
        }
    }
}
