/*
 * Removes a vehicle whose subscription has to go somewhere first. On resume, the customer's other
 * vehicles without a subscription are listed as move targets, and the remove button offers
 * cancellation instead. Either choice goes through remove: it asks for confirmation, applies the
 * subscription change, archives the vehicle and finishes with RESULT_OK. The vehicle comes from
 * the required "vehicle" extra, and its subscription and id are asserted non-null with !!, so the
 * screen needs a vehicle that has both.
 */
package com.zennovex.zennovex.activities.user

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.asObservable
import com.zennovex.zennovex.dialogs.question
import com.zennovex.zennovex.extensions.rxjava.delayedLoadingDialog
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.services.OperationPermissionService
import com.zennovex.zennovex.services.VehicleService
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler
import javax.inject.Inject
import rx.Observable

/**
 * Removes a vehicle that has a movable subscription: the subscription moves to another of the
 * customer's vehicles without one, or is cancelled; then the vehicle is removed and the screen
 * finishes with RESULT_OK.
 */
class RemoveVehicleActivity : BaseActivity() {

    @Inject protected lateinit var vehicleService: VehicleService
    @Inject protected lateinit var operationPermissionService: OperationPermissionService

    @IntentExtra(value = "vehicle", required = true)
    private lateinit var vehicle: Vehicle

    private val info by bindView<TextView>(R.id.info)
    private val list by bindView<ViewGroup>(R.id.vehicle_list)
    private val removeButton by bindView<View>(R.id.remove_button)

    override fun createView() {
        setContentView(R.layout.activity_remove_vehicle)
        // The info text names the vehicle by its license, through a format string.
        info.text = getString(R.string.activity_remove_vehicle_info_format, vehicle.license)
        removeButton.setOnClickListener {
            // The cancel call is passed along as an Observable, and remove subscribes to it only
            // after the user confirms.
            remove(R.string.activity_remove_vehicle_confirm_cancel_format, vehicle.license,
                operationPermissionService.cancel(vehicle.subscription!!.id))
        }
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager.title(R.string.activity_remove_vehicle_title)
    }

    override fun onResume() {
        super.onResume()
        // Move targets leave out the vehicle itself and any vehicle that already has a
        // subscription. For example, of A (this one), B (subscribed) and C (none), only C is
        // listed.
        vehicleService.list()
            .map { vehicles -> vehicles.filter { it.id != vehicle.id && it.subscription == null } }
            .lifeCycleResumePause(this)
            .subscribe({ show(it) }, { defaultErrorHandler(this, it) })
    }

    private fun show(targets: List<Vehicle>) {
        // The targets are rebuilt on each resume, so old rows are removed first.
        list.removeAllViews()
        targets.forEach { target ->
            (layoutInflater.inflate(android.R.layout.simple_list_item_1, list, false) as TextView).apply {
                text = target.license
                setOnClickListener {
                    // target.id is asserted non-null, so tapping a listed vehicle that has no id
                    // throws here.
                    remove(R.string.activity_remove_vehicle_confirm_move_format, target.license,
                        operationPermissionService.move(vehicle.subscription!!.id, target.id!!))
                }
                list.addView(this)
            }
        }
    }

    /**
     * After the user confirms, runs [subscriptionChange] and then removes the vehicle.
     */
    private fun remove(question: Int, license: String?, subscriptionChange: Observable<*>) {
        // The order of the chain matters. filter drops a negative answer, so nothing runs. archive
        // is flatMapped on the subscription change's emission, so if the change emits nothing the
        // vehicle is never archived. The loading dialog covers both requests, only the archive's
        // emission finishes the screen, and an error at any step goes to defaultErrorHandler while
        // the screen stays open.
        DialogBuilder(this)
            .question(question, license ?: "")
            .asObservable()
            .filter { it.isPositiveAction }
            .flatMap { subscriptionChange }
            .flatMap { vehicleService.archive(vehicle.id!!) }
            .delayedLoadingDialog(this)
            .lifeCycleResumePause(this)
            .subscribe({ finish(Activity.RESULT_OK) }, { defaultErrorHandler(this, it) })
    }
}
