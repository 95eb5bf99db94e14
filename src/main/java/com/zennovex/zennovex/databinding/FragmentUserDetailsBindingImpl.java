/*
 * Builds the binding for the user details layout by locating its 22 views and handing them to
 * FragmentUserDetailsBinding. Apart from the root scroll view, the views are found through the
 * id-to-slot map. executeBindings only clears the dirty flags, and setVm only stores the model
 * without requesting a rebind, so no value from the view model reaches a view here. The model
 * stays available through getVm, and the views through the fields of the base class.
 */
package com.zennovex.zennovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennovex.zennovex.BR;
import com.zennovex.zennovex.R;

public class FragmentUserDetailsBindingImpl extends FragmentUserDetailsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids map to slots 1 to 21. Slot 0 has no entry because it is the root scroll view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.subtitle, 1);
        sViewsWithIds.put(R.id.first_name, 2);
        sViewsWithIds.put(R.id.last_name, 3);
        sViewsWithIds.put(R.id.phone_number, 4);
        sViewsWithIds.put(R.id.zip_code, 5);
        sViewsWithIds.put(R.id.email, 6);
        sViewsWithIds.put(R.id.company_name, 7);
        sViewsWithIds.put(R.id.business_id, 8);
        sViewsWithIds.put(R.id.marketing_enabled_container, 9);
        sViewsWithIds.put(R.id.marketing_title, 10);
        sViewsWithIds.put(R.id.receive_email_marketing, 11);
        sViewsWithIds.put(R.id.receive_sms_marketing, 12);
        sViewsWithIds.put(R.id.data_agreement_title, 13);
        sViewsWithIds.put(R.id.data_usage_agreement_container, 14);
        sViewsWithIds.put(R.id.data_usage_agreement, 15);
        sViewsWithIds.put(R.id.data_transfer_agreement_container, 16);
        sViewsWithIds.put(R.id.data_transfer_agreement, 17);
        sViewsWithIds.put(R.id.data_processing_agreement_container, 18);
        sViewsWithIds.put(R.id.data_process_agreement, 19);
        sViewsWithIds.put(R.id.done_button, 20);
        sViewsWithIds.put(R.id.terms_and_conditions, 21);
    }

    public FragmentUserDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 slots cover indices 0 through 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentUserDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, businessId is the first view argument and takes bindings[8], the slot that
        // R.id.business_id maps to, while scrollView takes slot 0. The order must match the base
        // constructor's parameter list.
        super(bindingComponent, root, 0
            , (com.zennovex.zennovex.views.SuperEditText) bindings[8]
            , (com.zennovex.zennovex.views.SuperEditText) bindings[7]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[13]
            , (com.kyleduo.switchbutton.SwitchButton) bindings[19]
            , (android.widget.LinearLayout) bindings[18]
            , (com.kyleduo.switchbutton.SwitchButton) bindings[17]
            , (android.widget.LinearLayout) bindings[16]
            , (com.kyleduo.switchbutton.SwitchButton) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            , (com.zennovex.zennovex.views.SuperButton) bindings[20]
            , (com.zennovex.zennovex.views.SuperEditText) bindings[6]
            , (com.zennovex.zennovex.views.SuperEditText) bindings[2]
            , (com.zennovex.zennovex.views.SuperEditText) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[10]
            , (com.zennovex.zennovex.views.SuperEditText) bindings[4]
            , (com.zennovex.zennovex.views.SuperSwitch) bindings[11]
            , (com.zennovex.zennovex.views.SuperSwitch) bindings[12]
            , (android.widget.ScrollView) bindings[0]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[1]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[21]
            , (com.zennovex.zennovex.views.SuperEditText) bindings[5]
            );
        // Only the root carries a tag to clear; every other view came from the id map.
        this.scrollView.setTag(null);
        setRootTag(root);
        // Sets flag 0x2 and requests a rebind, and that rebind only clears the flags again.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, since after the starting
            // value only invalidateAll sets a bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id is rejected with false.
        if (BR.vm == variableId) {
            // The cast throws ClassCastException for a value of another type, while null is
            // accepted.
            setVm((com.zennovex.zennovex.view_models.login.UserDetailsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.zennovex.zennovex.view_models.login.UserDetailsViewModel Vm) {
        // Only stores the model: no dirty flag, property notification or rebind follows, so
        // hasPendingBindings is unaffected.
        this.mVm = Vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields were registered, so there is no field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing all flags under the lock makes hasPendingBindings return false, and there
            // is no view update to carry out.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
