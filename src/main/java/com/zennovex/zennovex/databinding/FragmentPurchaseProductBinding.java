/*
 * An abstract data binding base for the fragment_purchase_product layout. It holds a final
 * reference to each of the layout's views, set once by the constructor, plus the bindable view
 * model mVm. Every static inflate and bind method ends in ViewDataBinding's inflateInternal or
 * bind with this layout id. The default binding component is used unless one is passed in, and the
 * concrete subclass is returned typed as this class. setVm is abstract, and getVm returns whatever
 * was last stored in mVm.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.fragments.product.PurchaseProductViewModel;
import com.zennovex.zennovex.views.NamedSelectView;
import com.zennovex.zennovex.views.SuperButton;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * Base for the purchase product layout binding. fragment is the container the child screens
 * (site list, product list, coupon) are placed in. Subclasses implement setVm and the rebinding.
 */
public abstract class FragmentPurchaseProductBinding extends ViewDataBinding {
  @NonNull
  public final SuperButton actionButton;

  @NonNull
  public final LinearLayout autoRenewContainer;

  @NonNull
  public final SwitchCompat autoRenewSubscription;

  @NonNull
  public final SuperTextView cancelInfo;

  @NonNull
  public final LinearLayout clubBanner;

  @NonNull
  public final ImageView clubIcon;

  @NonNull
  public final SuperTextView coupon;

  @NonNull
  public final LinearLayout couponContainer;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final SuperTextView info;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final NamedSelectView selectProduct;

  @NonNull
  public final NamedSelectView selectSite;

  @NonNull
  public final NamedSelectView selectVehicle;

  @NonNull
  public final SuperButton skipButton;

  @NonNull
  public final SuperTextView subtitle;

  @NonNull
  public final SuperTextView termsAndConditions;

  /**
   * Protected, so the subclass's setVm can store the model; it stays null until something assigns
   * it.
   */
  @Bindable
  protected PurchaseProductViewModel mVm;

  /**
   * The view arguments arrive already looked up from the inflated layout, and _localFieldCount is
   * passed to ViewDataBinding unchanged.
   */
  protected FragmentPurchaseProductBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperButton actionButton, LinearLayout autoRenewContainer,
      SwitchCompat autoRenewSubscription, SuperTextView cancelInfo, LinearLayout clubBanner,
      ImageView clubIcon, SuperTextView coupon, LinearLayout couponContainer, FrameLayout fragment,
      SuperTextView info, FrameLayout rootLayout, NamedSelectView selectProduct,
      NamedSelectView selectSite, NamedSelectView selectVehicle, SuperButton skipButton,
      SuperTextView subtitle, SuperTextView termsAndConditions) {
    // Java requires the super call first. The view fields are then assigned exactly once and,
    // being final, never change.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.autoRenewContainer = autoRenewContainer;
    this.autoRenewSubscription = autoRenewSubscription;
    this.cancelInfo = cancelInfo;
    this.clubBanner = clubBanner;
    this.clubIcon = clubIcon;
    this.coupon = coupon;
    this.couponContainer = couponContainer;
    this.fragment = fragment;
    this.info = info;
    this.rootLayout = rootLayout;
    this.selectProduct = selectProduct;
    this.selectSite = selectSite;
    this.selectVehicle = selectVehicle;
    this.skipButton = skipButton;
    this.subtitle = subtitle;
    this.termsAndConditions = termsAndConditions;
  }

  /**
   * Abstract here, so storing the model and any rebinding it triggers are up to the concrete
   * binding.
   */
  public abstract void setVm(@Nullable PurchaseProductViewModel vm);

  @Nullable
  public PurchaseProductViewModel getVm() {
    // This is null until a model has been stored in mVm.
    return mVm;
  }

  @NonNull
  public static FragmentPurchaseProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static FragmentPurchaseProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
    // and returns the binding created for it, typed by the type argument.
    return ViewDataBinding.<FragmentPurchaseProductBinding>inflateInternal(inflater, R.layout.fragment_purchase_product, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPurchaseProductBinding inflate(@NonNull LayoutInflater inflater) {
    // The overload with no parent delegates on with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static FragmentPurchaseProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the root is never attached, so the caller adds getRoot() to a
    // container itself.
    return ViewDataBinding.<FragmentPurchaseProductBinding>inflateInternal(inflater, R.layout.fragment_purchase_product, null, false, component);
  }

  public static FragmentPurchaseProductBinding bind(@NonNull View view) {
    // This is for a view already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  public static FragmentPurchaseProductBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general binding returned for the layout id to this class.
    return (FragmentPurchaseProductBinding)bind(component, view, R.layout.fragment_purchase_product);
  }
}
