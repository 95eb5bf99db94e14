/*
 * Builds the vehicle form on the UI flow's shared VehicleViewModel. Each keystroke in the text
 * fields is written straight into the model. The buttons hand `vm.toUpdateModel()` or a product
 * request to `listener`. `newInstance` stores the edit, remove and label flags in the arguments,
 * which the `@IntentExtra` fields read. `createView` sets the fixed visibility and enabled state,
 * and `onResume` refreshes the product label and subscribes to the model's plate and validity
 * streams for the resume-to-pause span.
 */
package com.zennovex.zennovex.fragments.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import com.zennovex.zennovex.R
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.fragments.UiFlowFragment
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.view_models.user.VehicleViewModel

/**
 * The vehicle form on the flow's VehicleViewModel: plate number, the coupon field when
 * showCoupon, the current product in edit mode, and the OK button (label from the arguments) in
 * add mode. View mode shows the vehicle read-only.
 */
class ManageVehicleFragment : UiFlowFragment() {

    /**
     * Callbacks to the host. Every click handler calls through `listener?.`, so clicks do nothing
     * while no listener is set.
     */
    interface ManageVehicleListener {
        fun onVehicleEdited(vehicle: Vehicle)
        fun onVehicleRemoved(vehicle: Vehicle)
        fun onVehicleSelectProductClicked()
    }

    companion object {
        private const val EXTRA_IN_EDIT = "edit"
        private const val EXTRA_IN_ALLOW_REMOVE = "allowRemove"
        private const val EXTRA_IN_BUTTON_LABEL = "buttonLabel"

        fun newInstance(edit: Boolean, allowRemove: Boolean, @StringRes labelRes: Int) = ManageVehicleFragment().apply {
            arguments = Bundle().apply {
                putBoolean(EXTRA_IN_EDIT, edit)
                putBoolean(EXTRA_IN_ALLOW_REMOVE, allowRemove)
                putInt(EXTRA_IN_BUTTON_LABEL, labelRes)
            }
        }
    }

    var listener: ManageVehicleListener? = null

    /**
     * Read from the arguments under `EXTRA_IN_EDIT`. While false, the product button stays hidden.
     */
    @IntentExtra(value = EXTRA_IN_EDIT, required = false)
    private var edit = false

    @IntentExtra(value = EXTRA_IN_ALLOW_REMOVE, required = false)
    private var allowRemove = false

    @IntentExtra(value = EXTRA_IN_BUTTON_LABEL, required = false)
    private var buttonLabel = 0

    /**
     * Both `!!` throw `NullPointerException` when the provider or its `vehicleModel` is null. The
     * flow must therefore create the vehicle model before this fragment builds its view.
     */
    override val viewModel: VehicleViewModel get() = viewModelProvider!!.uiFlowViewModels.vehicleModel!!

    private lateinit var plateNumber: EditText
    private lateinit var coupon: EditText
    private lateinit var productButton: Button
    private lateinit var okButton: Button

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_manage_vehicle, container, false)
        val vm = viewModel
        // In view mode this turns off the plate field and the product button and hides the remove
        // button.
        val editable = !vm.isViewMode
        view.findViewById<TextView>(R.id.subtitle).apply {
            text = vm.subTitle
            visibility = if (vm.subTitle.isBlank()) View.GONE else View.VISIBLE
        }
        plateNumber = view.findViewById(R.id.plate_number)
        // The field shows the model's plate (see onResume); a restored field would overwrite it.
        plateNumber.isSaveEnabled = false
        plateNumber.isEnabled = editable
        // Fires for every change, including the `setText` in `onResume`, so the model's plate
        // always follows the field.
        plateNumber.afterTextChanged { vm.plateNumber = it }

        coupon = view.findViewById(R.id.coupon)
        coupon.setText(vm.coupon)
        // The coupon field shows only when both hold. For example, `showCoupon` true but edit mode
        // leaves it hidden.
        coupon.visibility = if (vm.showCoupon && vm.isAddMode) View.VISIBLE else View.GONE
        coupon.afterTextChanged { vm.coupon = it }

        productButton = view.findViewById(R.id.product_button)
        productButton.visibility = if (edit) View.VISIBLE else View.GONE
        // The product button is visible only with the edit argument. It is clickable only outside
        // view mode and when the model allows a product change.
        productButton.isEnabled = editable && vm.productEditAllowed
        productButton.setOnClickListener { listener?.onVehicleSelectProductClicked() }

        view.findViewById<View>(R.id.remove_button).apply {
            visibility = if (allowRemove && editable) View.VISIBLE else View.GONE
            setOnClickListener { listener?.onVehicleRemoved(vm.toUpdateModel()) }
        }

        okButton = view.findViewById(R.id.ok_button)
        okButton.visibility = if (vm.isAddMode) View.VISIBLE else View.GONE
        // A non-zero `buttonLabel` resource wins, and 0, the default when the argument is missing,
        // uses the model's text.
        okButton.text = if (buttonLabel != 0) getString(buttonLabel) else vm.okButtonText
        okButton.setOnClickListener { listener?.onVehicleEdited(vm.toUpdateModel()) }
        return view
    }

    /**
     * The plate subscription's filter calls `setText` only when the model's plate differs from the
     * field's text. This leaves the field and cursor alone while the user's own typing flows
     * through the model.
     */
    override fun onResume() {
        super.onResume()
        // The product may have been changed on the product step meanwhile.
        productButton.text = viewModel.product?.name ?: getString(R.string.manage_vehicle_no_product)
        // The vehicle to edit may be loaded after the form was made.
        viewModel.plateNumberObs
            .filter { it != plateNumber.text.toString() }
            .lifeCycleResumePause(this)
            .subscribe { plateNumber.setText(it) }
        // The OK button's enabled state follows the model's validity, starting from when the
        // screen resumes.
        viewModel.isValidObs
            .lifeCycleResumePause(this)
            .subscribe { okButton.isEnabled = it }
    }

    /**
     * Wraps a `TextWatcher` that reports only the final text. A null `Editable` is reported as an
     * empty string.
     */
    private fun EditText.afterTextChanged(onChange: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = onChange(s?.toString() ?: "")
    })
}
