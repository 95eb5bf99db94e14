/*
 * Binds the site-list activity layout to a LoyaltyWashViewModel. The constructor maps the views
 * into a 20-slot array, and setters and observable callbacks raise bits in mDirtyFlags.
 * executeBindings consumes those bits to set the loyalty container's visibility and to pass the
 * view model into the nested loyalty-wash binding. That nested binding is kept in step through
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindingsOn. Every read and write
 * of mDirtyFlags happens inside synchronized(this), because several callers can raise flags.
 */
package com.zennovex.zennovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennovex.zennovex.BR;
import com.zennovex.zennovex.R;

public class ActivitySiteListBindingImpl extends ActivitySiteListBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 3, the inner ConstraintLayout, hosts the included view_loyalty_wash_status layout,
        // and that layout's binding lands in slot 5. The count 20 must match the array size passed
        // to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(20);
        sIncludes.setIncludes(3, 
            new String[] {"view_loyalty_wash_status"},
            new int[] {5},
            new int[] {R.layout.view_loyalty_wash_status});
        // Views with ids get fixed slots 6 through 19, which the private constructor reads back by
        // index and casts to their widget types.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.sliding_layout, 6);
        sViewsWithIds.put(R.id.map, 7);
        sViewsWithIds.put(R.id.site_list_fragment, 8);
        sViewsWithIds.put(R.id.booking_banner, 9);
        sViewsWithIds.put(R.id.booking_attention, 10);
        sViewsWithIds.put(R.id.booking_content, 11);
        sViewsWithIds.put(R.id.notification_banner_layout, 12);
        sViewsWithIds.put(R.id.notification_banner, 13);
        sViewsWithIds.put(R.id.notification_attention, 14);
        sViewsWithIds.put(R.id.notification_content, 15);
        sViewsWithIds.put(R.id.notification_count_indicator, 16);
        sViewsWithIds.put(R.id.scan_qr_container, 17);
        sViewsWithIds.put(R.id.scan_qr_button, 18);
        sViewsWithIds.put(R.id.expand_arrow, 19);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    @Nullable
    private final com.zennovex.zennovex.databinding.ViewSiteListHeaderBinding mboundView11;

    public ActivitySiteListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and fills a 20-element array from sIncludes and
        // sViewsWithIds, so the slot indices here and in the private constructor must agree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivitySiteListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields: id 0 is the included binding and id 1 is
        // loyaltyVm.isVisible, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[10]
            , (android.widget.RelativeLayout) bindings[9]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[11]
            , (com.zennovex.zennovex.views.SuperImageView) bindings[19]
            , (eightbitlab.com.blurview.BlurView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.zennovex.zennovex.databinding.ViewLoyaltyWashStatusBinding) bindings[5]
            , (androidx.fragment.app.FragmentContainerView) bindings[7]
            , (android.widget.ImageView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[12]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[15]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[16]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.zennovex.zennovex.views.SuperButton) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.FrameLayout) bindings[8]
            , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[6]
            );
        this.loyaltyWashContainer.setTag(null);
        this.loyaltyWashInnerContainer.setTag(null);
        // Registers the included binding so that its changes come back through onFieldChange as
        // local id 0.
        setContainedBinding(this.loyaltyWashView);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Slot 4 may be empty, in which case the header binding stays null.
        this.mboundView11 = (bindings[4] != null) ? com.zennovex.zennovex.databinding.ViewSiteListHeaderBinding.bind((View) bindings[4]) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Forces a first bind; it sets mDirtyFlags to 0x8 and overwrites the all-ones starting
        // value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is flag 3, which both masks in executeBindings include, so a full rebind
                // recomputes visibility and passes the view model again.
                mDirtyFlags = 0x8L;
        }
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
        // A parent with no dirty flags still reports pending work while the included binding has
        // changes it has not applied.
        if (loyaltyWashView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only loyaltyVm is accepted; any other id returns false so the caller can tell the
        // variable does not belong to this layout.
        if (BR.loyaltyVm == variableId) {
            setLoyaltyVm((com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoyaltyVm(@Nullable com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel LoyaltyVm) {
        this.mLoyaltyVm = LoyaltyVm;
        synchronized(this) {
            // Flag 2 falls inside both 0xe and 0xc, so a new view model runs both the visibility
            // step and the hand-off to loyaltyWashView.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.loyaltyVm);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding observes lifecycle-aware data with the same owner.
        loyaltyWashView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoyaltyWashView((com.zennovex.zennovex.databinding.ViewLoyaltyWashStatusBinding) object, fieldId);
            case 1 :
                return onChangeLoyaltyVmIsVisible((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoyaltyWashView(com.zennovex.zennovex.databinding.ViewLoyaltyWashStatusBinding LoyaltyWashView, int fieldId) {
        // Only fieldId 0 counts as a change here; every other property id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoyaltyVmIsVisible(androidx.databinding.ObservableBoolean LoyaltyVmIsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Flag 1 falls inside 0xe but not 0xc, so toggling isVisible reruns only the
                    // visibility step: 0x2 & 0xc is 0.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared in one locked step, so a change that arrives during the
        // bind raises a fresh flag for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel loyaltyVm = mLoyaltyVm;
        boolean loyaltyVmIsVisibleGet = false;
        androidx.databinding.ObservableBoolean loyaltyVmIsVisible = null;

        // 0xe covers flags 1, 2 and 3. Flag 0 alone, a change inside loyaltyWashView, skips both
        // blocks and only reaches executeBindingsOn.
        if ((dirtyFlags & 0xeL) != 0) {



                if (loyaltyVm != null) {
                    // read loyaltyVm.isVisible
                    loyaltyVmIsVisible = loyaltyVm.isVisible();
                }
                // Re-registering local id 1 moves the observer to the current ObservableBoolean,
                // or drops it when the view model or its observable is null.
                updateRegistration(1, loyaltyVmIsVisible);


                // With no view model or no observable, setIsVisible receives false.
                if (loyaltyVmIsVisible != null) {
                    // read loyaltyVm.isVisible.get()
                    loyaltyVmIsVisibleGet = loyaltyVmIsVisible.get();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            com.zennovex.zennovex.adapters.binding.ViewBindingAdaptersKt.setIsVisible(this.loyaltyWashContainer, loyaltyVmIsVisibleGet);
        }
        // 0xc is flags 2 and 3, so the view model is pushed only when it changes or on a full
        // invalidation, not on each isVisible toggle.
        if ((dirtyFlags & 0xcL) != 0) {

            this.loyaltyWashView.setVm(loyaltyVm);
        }
        // Runs the included binding's pending work in the same pass, so parent and child update
        // together.
        executeBindingsOn(loyaltyWashView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loyaltyWashView
        flag 1 (0x2L): loyaltyVm.isVisible
        flag 2 (0x4L): loyaltyVm
        flag 3 (0x8L): null
    flag mapping end*/
}
