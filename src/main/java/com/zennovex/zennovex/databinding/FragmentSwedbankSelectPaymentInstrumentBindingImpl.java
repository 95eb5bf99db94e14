/*
 * Connects the layout's card view, carpay view and skip button to a
 * SwedbankSelectPaymentInstrumentViewModel. The constructor places the inflated views into
 * numbered slots and hands them to the superclass. It then builds three click listeners with ids 1
 * to 3 and marks the binding dirty, so the next executeBindings attaches those listeners. A click
 * comes back through _internalCallbackOnClick, which reads the current mVm at that moment and
 * calls onSelect or onSkip on it, or does nothing while no view model is set. mDirtyFlags is the
 * shared state, and each method that reads or writes it does so inside synchronized(this).
 */
package com.zennovex.zennovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennovex.zennovex.BR;
import com.zennovex.zennovex.R;
import com.zennovex.zennovex.generated.callback.OnClickListener;

public class FragmentSwedbankSelectPaymentInstrumentBindingImpl extends FragmentSwedbankSelectPaymentInstrumentBinding implements com.zennovex.zennovex.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array that mapBindings fills. Slots 0 to 3 have no
        // entry here; they are the four views whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.subtitle, 4);
        sViewsWithIds.put(R.id.optional_title, 5);
        sViewsWithIds.put(R.id.separator_top, 6);
        sViewsWithIds.put(R.id.card_logo, 7);
        sViewsWithIds.put(R.id.card_title, 8);
        sViewsWithIds.put(R.id.mastercard_logo, 9);
        sViewsWithIds.put(R.id.visa_logo, 10);
        sViewsWithIds.put(R.id.card_chevron, 11);
        sViewsWithIds.put(R.id.card_separator, 12);
        sViewsWithIds.put(R.id.card_details, 13);
        sViewsWithIds.put(R.id.carpay_logo, 14);
        sViewsWithIds.put(R.id.carpay_title, 15);
        sViewsWithIds.put(R.id.carpay_chevron, 16);
        sViewsWithIds.put(R.id.carpay_details, 17);
        sViewsWithIds.put(R.id.carpay_separator, 18);
        sViewsWithIds.put(R.id.info, 19);
        sViewsWithIds.put(R.id.skip_details, 20);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback5;

    public FragmentSwedbankSelectPaymentInstrumentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the slot count, one more than the highest index put into sViewsWithIds (20), so
        // adding a higher index there means raising this count as well.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentSwedbankSelectPaymentInstrumentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast takes a view by slot index, and the argument order must follow the superclass
        // constructor's parameters. The root ConstraintLayout in slot 0 is not passed on; it is
        // kept as mboundView0. The 0 means no observable fields are tracked, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.zennovex.zennovex.views.SuperImageView) bindings[11]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[13]
            , (com.zennovex.zennovex.views.SuperImageView) bindings[7]
            , (android.view.View) bindings[12]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.zennovex.zennovex.views.SuperImageView) bindings[16]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[17]
            , (com.zennovex.zennovex.views.SuperImageView) bindings[14]
            , (android.view.View) bindings[18]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[15]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[19]
            , (com.zennovex.zennovex.views.SuperImageView) bindings[9]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[5]
            , (android.view.View) bindings[6]
            , (com.zennovex.zennovex.views.SuperButton) bindings[3]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[20]
            , (com.zennovex.zennovex.views.SuperTextView) bindings[4]
            , (com.zennovex.zennovex.views.SuperImageView) bindings[10]
            );
        // These four views, slots 0 to 3, are located through their tags rather than through map
        // entries, and the tags are cleared once the views are held in fields.
        this.card.setTag(null);
        this.carpay.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.skipButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 1);
        mCallback5 = new OnClickListener(this, 2);
        // Sets flag 0x2 so that the first executeBindings attaches the listeners; this replaces
        // the all-ones starting value of mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending 0x1 from setVm is dropped.
                // executeBindings acts only on 0x2, so nothing depends on that bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, so this stays true from construction until executeBindings
            // clears the flags.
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
            // The cast throws ClassCastException for a value of another type, while null passes
            // and clears the view model.
            setVm((com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentViewModel Vm) {
        // The model is stored before the flag is set and the rebind is requested, so the click
        // handlers and the next bind both see the new value.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags under one lock means a flag set by another thread
            // after this point leads to a later bind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentViewModel vm = mVm;
        // Listeners are attached only when 0x2 is set, that is, after invalidateAll. A setVm on
        // its own (0x1) changes nothing here, because each handler looks up mVm when the click
        // happens.
        if ((dirtyFlags & 0x2L) != 0) {
            this.card.setOnClickListener(mCallback4);
            this.carpay.setOnClickListener(mCallback5);
            this.skipButton.setOnClickListener(mCallback6);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // vm
                com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentViewModel vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;


                // mVm is copied into a local once, so a concurrent setVm cannot turn it null
                // between this check and the call. With no view model the tap is ignored.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {



                    // A tap on card (listener id 1) selects CreditCard.
                    vm.onSelect(com.zennovex.zennovex.models.SwedbankPaymentInstrumentType.CreditCard);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vm
                com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentViewModel vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;


                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {



                    // A tap on carpay (listener id 2) follows the same pattern and selects CarPay.
                    vm.onSelect(com.zennovex.zennovex.models.SwedbankPaymentInstrumentType.CarPay);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // vm
                com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentViewModel vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;


                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // The skip button (listener id 3) calls onSkip. Any other sourceId matches no
                    // case and does nothing.
                    vm.onSkip();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): null
    flag mapping end*/
}
