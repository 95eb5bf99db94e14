package com.zennovex.zennovex.databinding;

import android.view.View;
import com.zennovex.zennovex.BR;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewLoyaltyWashStatusBindingImpl extends ViewLoyaltyWashStatusBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Every view here carries an expression, so all four slots are found by tag.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ViewLoyaltyWashStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewLoyaltyWashStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 observed local fields, one for each ObservableX of the view model; see the flag mapping.
        super(bindingComponent, root, 7
            , (com.zennovex.zennovex.views.SuperTextView) bindings[1]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[3]
            , (android.widget.ProgressBar) bindings[2]
            );
        this.header.setTag(null);
        this.info.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progress.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is in every mask below.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 6) {
            return false;
        }
        synchronized(this) {
                // Field n sets flag n, which only the expression reading that field tests.
                mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    /**
     * Observes the field in the given local slot (or drops the old one when null) and reads it.
     */
    private boolean read(int localFieldId, @Nullable androidx.databinding.ObservableBoolean field) {
        updateRegistration(localFieldId, field);
        return field != null && field.get();
    }

    private int read(int localFieldId, @Nullable androidx.databinding.ObservableInt field) {
        updateRegistration(localFieldId, field);
        return field != null ? field.get() : 0;
    }

    private <T> T read(int localFieldId, @Nullable androidx.databinding.ObservableField<T> field) {
        updateRegistration(localFieldId, field);
        return field != null ? field.get() : null;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel vm = mVm;
        // A null view model leaves the defaults: hidden, empty, zero.
        boolean hasVm = vm != null;

        if ((dirtyFlags & 0x181L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.progress, read(0, hasVm ? vm.getShowProgress() : null));
        }
        if ((dirtyFlags & 0x182L) != 0) {
            this.info.setText(read(1, hasVm ? vm.getInfoText() : null));
        }
        // The maximum is set before the progress, and a new maximum sets the progress again, so a
        // progress above the old maximum is not cut.
        if ((dirtyFlags & 0x184L) != 0) {
            this.progress.setMax(read(2, hasVm ? vm.getMaxProgress() : null));
        }
        if ((dirtyFlags & 0x188L) != 0) {
            this.header.setText(read(3, hasVm ? vm.getHeaderText() : null));
        }
        if ((dirtyFlags & 0x190L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.mboundView0, read(4, hasVm ? vm.isVisible() : null));
        }
        if ((dirtyFlags & 0x1a4L) != 0) {
            this.progress.setProgress(read(5, hasVm ? vm.getProgress() : null));
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.info, read(6, hasVm ? vm.getShowInfoText() : null));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.showProgress
        flag 1 (0x2L): vm.infoText
        flag 2 (0x4L): vm.maxProgress
        flag 3 (0x8L): vm.headerText
        flag 4 (0x10L): vm.isVisible
        flag 5 (0x20L): vm.progress
        flag 6 (0x40L): vm.showInfoText
        flag 7 (0x80L): vm
        flag 8 (0x100L): null
    flag mapping end*/
}
