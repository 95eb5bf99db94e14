/*
 * Binds the purchase-product layout to a PurchaseProductViewModel, with one dirty bit per
 * observable field so a change repaints only its own view. Each of the thirteen observable fields
 * is registered in its own local slot, and a change in slot n sets bit n in mDirtyFlags. setVm
 * sets bit 13 and invalidateAll sets bit 14, and every mask in executeBindings contains 0x6000, so
 * a new view model or a full invalidation refreshes every view. executeBindings takes and clears
 * the flags under the object lock, then applies only the expressions whose bits are set. The
 * auto-renew switch is two-way: its checked-change listener writes the switch state back into the
 * view model's autoRenewSubscription.
 */
package com.zennovex.zennovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennovex.zennovex.BR;
import com.zennovex.zennovex.R;

/**
 * Adds the bound view model, observable registration and dirty-flag bookkeeping to the view fields
 * declared by FragmentPurchaseProductBinding.
 */
public class FragmentPurchaseProductBindingImpl extends FragmentPurchaseProductBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 0 to 10 are tagged views with expressions, slots 11 to 16 are found by id.
        sIncludes = null;
        // Maps view ids to binding slots so mapBindings can place views that carry no expression;
        // with 17 slots in all, this covers indices 11 to 16.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.info, 11);
        sViewsWithIds.put(R.id.action_button, 12);
        sViewsWithIds.put(R.id.skip_button, 13);
        sViewsWithIds.put(R.id.cancel_info, 14);
        sViewsWithIds.put(R.id.terms_and_conditions, 15);
        sViewsWithIds.put(R.id.fragment, 16);
    }
    // views' inverse bindings
    private androidx.databinding.InverseBindingListener autoRenewSubscriptionandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the switch's checked state changes and copies that state into the view model,
        // completing the two-way binding.
        @Override
        public void onChange() {
            // Inverse of vm.autoRenewSubscription.get()
            boolean callbackArg_0 = autoRenewSubscription.isChecked();
            com.zennovex.zennovex.fragments.product.PurchaseProductViewModel vm = mVm;
            // With no view model, or no auto-renew field, the user's toggle is kept only on the
            // switch and nothing is written back.
            if (vm != null && vm.getAutoRenewSubscription() != null) {
                // Setting the field fires onFieldChange for slot 12, which schedules a rebind; by
                // then the switch already matches the value, so executeBindings does not call
                // setChecked again and no loop forms.
                vm.getAutoRenewSubscription().set(callbackArg_0);
            }
        }
    };

    public FragmentPurchaseProductBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the size of the bindings array, one entry for each slot from 0 to 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * Each index in bindings is cast to the view type the superclass constructor expects, in its
     * parameter order; a layout whose views do not match these types fails here with a
     * ClassCastException.
     */
    private FragmentPurchaseProductBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 13 observed local fields, one for each ObservableX of the view model; see the flag mapping.
        super(bindingComponent, root, 13
            , (com.zennovex.zennovex.views.SuperButton) bindings[12]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.appcompat.widget.SwitchCompat) bindings[10]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[14]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[16]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[11]
            , (android.widget.FrameLayout) bindings[0]
            , (com.zennovex.zennovex.views.NamedSelectView) bindings[6]
            , (com.zennovex.zennovex.views.NamedSelectView) bindings[4]
            , (com.zennovex.zennovex.views.NamedSelectView) bindings[5]
            , (com.zennovex.zennovex.views.SuperButton) bindings[13]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[1]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[15]
            );
        // Clears the tag on each view that mapBindings located by tag (slots 0 to 10), once it has
        // been found.
        this.autoRenewContainer.setTag(null);
        this.autoRenewSubscription.setTag(null);
        this.clubBanner.setTag(null);
        this.clubIcon.setTag(null);
        this.coupon.setTag(null);
        this.couponContainer.setTag(null);
        this.rootLayout.setTag(null);
        this.selectProduct.setTag(null);
        this.selectSite.setTag(null);
        this.selectVehicle.setTag(null);
        this.subtitle.setTag(null);
        // Links the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // Sets the full-refresh bit and schedules the first bind, so every view is filled before
        // the screen is first drawn.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4000 is in every mask below.
                mDirtyFlags = 0x4000L;
        }
        // Schedules executeBindings instead of running it now, so several changes in a row
        // collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left over from onFieldChange, setVm or invalidateAll means executeBindings
            // has not yet run since that change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // vm is the only variable this layout declares; any other id leaves the binding unchanged
        // and reports false.
        if (BR.vm == variableId) {
            setVm((com.zennovex.zennovex.fragments.product.PurchaseProductViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.zennovex.zennovex.fragments.product.PurchaseProductViewModel Vm) {
        // The reference is stored before the flag is set, so a bind triggered by the flag always
        // sees the new view model.
        this.mVm = Vm;
        synchronized(this) {
            // Bit 13 is in every mask, so the next pass re-reads every field from the new view
            // model, and each read call re-registers its slot against the new model's observable.
            mDirtyFlags |= 0x2000L;
        }
        // Tells observers of this binding's own vm property that it changed.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A fieldId of 0 means the whole observable changed, which is the only kind of change
        // these slots bind to; property-specific notifications and slots outside 0 to 12 are
        // ignored.
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 12) {
            return false;
        }
        synchronized(this) {
                // Field n sets flag n, which only the expression reading that field tests.
                mDirtyFlags |= 1L << localFieldId;
        }
        // Returning true tells the base class to request a rebind.
        return true;
    }

    /**
     * Observes the field in the given local slot (or drops the old one when null) and reads it.
     */
    private boolean read(int localFieldId, @Nullable androidx.databinding.ObservableBoolean field) {
        // Registering before reading means a later set on this field reaches onFieldChange with
        // this slot number.
        updateRegistration(localFieldId, field);
        // A missing field reads as false, so a null view model makes each bound flag false.
        return field != null && field.get();
    }

    private <T> T read(int localFieldId, @Nullable androidx.databinding.ObservableField<T> field) {
        updateRegistration(localFieldId, field);
        // A missing field reads as null, which later clears the bound text.
        return field != null ? field.get() : null;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then clearing the flags under the lock means a change that arrives
            // during this pass sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zennovex.zennovex.fragments.product.PurchaseProductViewModel vm = mVm;
        // With no view model, null is passed to each read, which unregisters that slot's
        // observable and yields false or null.
        boolean hasVm = vm != null;

        // For example, after setVm the flags hold 0x2000, and 0x2000 & 0x6001 is nonzero, so the
        // subtitle is re-read even though field 0 itself did not fire.
        if ((dirtyFlags & 0x6001L) != 0) {
            this.subtitle.setText(read(0, hasVm ? vm.getSubtitle() : null));
        }
        if ((dirtyFlags & 0x6002L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.clubBanner, read(1, hasVm ? vm.getShowClubBanner() : null));
        }
        if ((dirtyFlags & 0x6004L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.clubIcon, read(2, hasVm ? vm.getShowClubIcon() : null));
        }
        if ((dirtyFlags & 0x6008L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.selectSite, read(3, hasVm ? vm.getShowSelectSite() : null));
        }
        if ((dirtyFlags & 0x6010L) != 0) {
            // read vm.selectedSite.get().name
            com.zennovex.zennovex.models.Site vmSelectedSiteGet = read(4, hasVm ? vm.getSelectedSite() : null);
            // A null selected site shows no name rather than failing.
            this.selectSite.getSelect().setText(vmSelectedSiteGet != null ? vmSelectedSiteGet.getName() : null);
        }
        if ((dirtyFlags & 0x6020L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.selectVehicle, read(5, hasVm ? vm.getShowSelectVehicle() : null));
        }
        if ((dirtyFlags & 0x6040L) != 0) {
            // read vm.selectedVehicle.get().license
            com.zennovex.zennovex.models.Vehicle vmSelectedVehicleGet = read(6, hasVm ? vm.getSelectedVehicle() : null);
            // A null selected vehicle shows no license text.
            this.selectVehicle.getSelect().setText(vmSelectedVehicleGet != null ? vmSelectedVehicleGet.getLicense() : null);
        }
        if ((dirtyFlags & 0x6080L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.selectProduct, read(7, hasVm ? vm.getShowSelectProduct() : null));
        }
        if ((dirtyFlags & 0x6100L) != 0) {
            this.selectProduct.getSelect().setText(read(8, hasVm ? vm.getSelectedProductName() : null));
        }
        if ((dirtyFlags & 0x6200L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.couponContainer, read(9, hasVm ? vm.getShowCoupon() : null));
        }
        if ((dirtyFlags & 0x6400L) != 0) {
            this.coupon.setText(read(10, hasVm ? vm.getCoupon() : null));
        }
        if ((dirtyFlags & 0x6800L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.autoRenewContainer, read(11, hasVm ? vm.getShowAutoRenewSubscription() : null));
        }
        if ((dirtyFlags & 0x7000L) != 0) {
            // A null value counts as unchecked; the view is only touched when it differs.
            java.lang.Boolean vmAutoRenewSubscriptionGet = read(12, hasVm ? vm.getAutoRenewSubscription() : null);
            boolean checked = vmAutoRenewSubscriptionGet != null && vmAutoRenewSubscriptionGet;
            // The view is changed only when it differs, which keeps the checked-change listener
            // from firing again when the model merely echoes the switch's own value.
            if (this.autoRenewSubscription.isChecked() != checked) {
                this.autoRenewSubscription.setChecked(checked);
            }
        }
        // Only a full invalidation sets bit 14, so setVm alone does not attach a new listener; the
        // one attached after construction stays in place.
        if ((dirtyFlags & 0x4000L) != 0) {
            // The listener forwards to the inverse binding, which reads mVm at the moment of the
            // change, so it does not need replacing when the view model changes.
            this.autoRenewSubscription.setOnCheckedChangeListener((buttonView, isChecked) -> autoRenewSubscriptionandroidCheckedAttrChanged.onChange());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.subtitle
        flag 1 (0x2L): vm.showClubBanner
        flag 2 (0x4L): vm.showClubIcon
        flag 3 (0x8L): vm.showSelectSite
        flag 4 (0x10L): vm.selectedSite
        flag 5 (0x20L): vm.showSelectVehicle
        flag 6 (0x40L): vm.selectedVehicle
        flag 7 (0x80L): vm.showSelectProduct
        flag 8 (0x100L): vm.selectedProductName
        flag 9 (0x200L): vm.showCoupon
        flag 10 (0x400L): vm.coupon
        flag 11 (0x800L): vm.showAutoRenewSubscription
        flag 12 (0x1000L): vm.autoRenewSubscription
        flag 13 (0x2000L): vm
        flag 14 (0x4000L): null
    flag mapping end*/
}
