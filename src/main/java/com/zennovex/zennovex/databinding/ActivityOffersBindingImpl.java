/*
 * Implements the offers binding. It maps the inflated views into the abstract class's fields, then
 * keeps them in step with a LoyaltyWashViewModel through a bitmask of dirty flags. Setters and
 * observable callbacks only set bits and request a rebind. executeBindings later takes and clears
 * the mask under a lock and reapplies just the affected bindings. The included status binding
 * receives the same model, lifecycle owner and invalidation, so it refreshes together with this
 * one.
 */
package com.zennovex.zennovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zennovex.zennovex.BR;
import com.zennovex.zennovex.R;

public class ActivityOffersBindingImpl extends ActivityOffersBinding {

    /**
     * Slot 1 of the eight-entry bindings array is the container holding the included status
     * layout, whose binding lands in slot 2.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"view_loyalty_wash_status"},
            new int[] {2},
            new int[] {com.zennovex.zennovex.R.layout.view_loyalty_wash_status});
        // Views that have ids but no expressions, pinned to fixed slots of the bindings array so
        // the constructor can read them by index.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view, 3);
        sViewsWithIds.put(R.id.header, 4);
        sViewsWithIds.put(R.id.description, 5);
        sViewsWithIds.put(R.id.carpay_header, 6);
        sViewsWithIds.put(R.id.carpay_description, 7);
    }

    public ActivityOffersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and fills eight slots, with slot 0 as the root. The
        // private constructor then casts each slot into its field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityOffersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 reserves the observable slots used by onFieldChange: 0 for the included binding and 1
        // for loyaltyVm.isVisible.
        super(bindingComponent, root, 2
            , (com.zennovex.zennovex.views.SuperTextView) bindings[7]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[6]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[5]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[4]
            , (android.widget.FrameLayout) bindings[1]
            , (com.zennovex.zennovex.databinding.ViewLoyaltyWashStatusBinding) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            );
        this.loyaltyWashContainer.setTag(null);
        // Registers the include as a child binding so its lifecycle and pending work are tracked
        // with this one.
        setContainedBinding(this.loyaltyWashView);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to apply everything, including with a null view model.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 alone is enough: the masks 0xe and 0xc tested in executeBindings both
                // contain it, so every binding runs.
                mDirtyFlags = 0x8L;
        }
        // The include keeps separate flags, so it must be invalidated on its own.
        loyaltyWashView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (loyaltyWashView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only loyaltyVm is handled here; any other id returns false.
        if (BR.loyaltyVm == variableId) {
            setLoyaltyVm((com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLoyaltyVm(@Nullable com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel LoyaltyVm) {
        this.mLoyaltyVm = LoyaltyVm;
        synchronized(this) {
            // Bit 0x4 lies in both 0xe and 0xc, so a new model redoes the visibility read and is
            // handed to the include.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.loyaltyVm);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        loyaltyWashView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration; unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLoyaltyWashView((com.zennovex.zennovex.databinding.ViewLoyaltyWashStatusBinding) object, fieldId);
            case 1 :
                return onChangeLoyaltyVmIsVisible((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoyaltyWashView(com.zennovex.zennovex.databinding.ViewLoyaltyWashStatusBinding LoyaltyWashView, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x1 is not in any mask tested by executeBindings. Returning true still leads
                    // to a rebind, whose executeBindingsOn refreshes the include.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoyaltyVmIsVisible(androidx.databinding.ObservableBoolean LoyaltyVmIsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x2 lies in 0xe but not 0xc, so a flipped isVisible updates container
                    // visibility without resetting the include's model.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so changes arriving during this pass set fresh bits for
        // the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel loyaltyVm = mLoyaltyVm;
        androidx.databinding.ObservableBoolean loyaltyVmIsVisible = null;
        boolean loyaltyVmIsVisibleGet = false;

        // 0xe covers flags 1 to 3: isVisible changed, model replaced, or full invalidation.
        if ((dirtyFlags & 0xeL) != 0) {



                if (loyaltyVm != null) {
                    // read loyaltyVm.isVisible
                    loyaltyVmIsVisible = loyaltyVm.isVisible();
                }
                // Re-registers slot 1 on each such pass, with null when there is no model. This
                // moves the listener to the current ObservableBoolean and drops any earlier one.
                updateRegistration(1, loyaltyVmIsVisible);


                // With no model or no observable the value stays false, so the container is set
                // not visible.
                if (loyaltyVmIsVisible != null) {
                    // read loyaltyVm.isVisible.get()
                    loyaltyVmIsVisibleGet = loyaltyVmIsVisible.get();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.loyaltyWashContainer, loyaltyVmIsVisibleGet);
        }
        // 0xc: the include needs the model again only when loyaltyVm changed or everything was
        // invalidated.
        if ((dirtyFlags & 0xcL) != 0) {

            this.loyaltyWashView.setVm(loyaltyVm);
        }
        // Runs on every pass, after the include's model is set.
        executeBindingsOn(loyaltyWashView);
    }
    /**
     * Starts with every bit set, so all mask tests pass even before invalidateAll runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loyaltyWashView
        flag 1 (0x2L): loyaltyVm.isVisible
        flag 2 (0x4L): loyaltyVm
        flag 3 (0x8L): null
    flag mapping end*/
}
