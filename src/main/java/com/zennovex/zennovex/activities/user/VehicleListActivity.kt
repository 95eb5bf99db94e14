/*
 * Shows each vehicle from the vehicle service as a plain text row of its license, reloaded on
 * every resume. Tapping a row opens AddVehicleFlowActivity with that vehicle as the "vehicle"
 * extra. The add button opens the same screen with no extra.
 */
package com.zennovex.zennovex.activities.user

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.vehicle.AddVehicleFlowActivity
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.services.VehicleService
import com.zennovex.zennovex.utils.ActionBarManager
import com.zennovex.zennovex.utils.bindView
import com.zennovex.zennovex.utils.defaultErrorHandler
import javax.inject.Inject

/**
 * The customer's vehicles: a tap opens the vehicle in AddVehicleFlowActivity, the button adds one.
 */
class VehicleListActivity : BaseActivity() {

    @Inject protected lateinit var vehicleService: VehicleService

    private val list by bindView<ViewGroup>(R.id.vehicle_list)
    private val addButton by bindView<View>(R.id.add_vehicle_button)

    override fun createView() {
        setContentView(R.layout.activity_vehicle_list)
        addButton.setOnClickListener { startActivity<AddVehicleFlowActivity>() }
    }

    override fun onActionBarConfigure(abManager: ActionBarManager) {
        super.onActionBarConfigure(abManager)
        abManager.title(R.string.activity_vehicle_list_title)
    }

    override fun onResume() {
        super.onResume()
        // There is no filter here, so every vehicle the service returns is listed, including
        // subscribed ones.
        vehicleService.list()
            .lifeCycleResumePause(this)
            .subscribe({ show(it) }, { defaultErrorHandler(this, it) })
    }

    private fun show(vehicles: List<Vehicle>) {
        list.removeAllViews()
        vehicles.forEach { vehicle ->
            (layoutInflater.inflate(android.R.layout.simple_list_item_1, list, false) as TextView).apply {
                text = vehicle.license
                // The whole vehicle is stored under the key "vehicle", so the receiving screen has
                // to read that same key.
                setOnClickListener { startActivity<AddVehicleFlowActivity> { putObjectExtra("vehicle", vehicle) } }
                list.addView(this)
            }
        }
    }
}
