/*
 * Declares the typed view fields and a bindable LoyaltyWashViewModel for the offers layout, and
 * leaves the update logic to a concrete subclass. Each inflate and bind overload funnels into
 * ViewDataBinding's inflateInternal or bind with R.layout.activity_offers, which create the
 * instance and fill the fields. The non-deprecated overloads supply DataBindingUtil's default
 * component. Callers then pass a model to setLoyaltyVm, and the subclass applies it on the next
 * rebind.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel;
import com.zennovex.zennovex.views.SuperTextView;

public abstract class ActivityOffersBinding extends ViewDataBinding {
  @NonNull
  public final SuperTextView carpayDescription;

  @NonNull
  public final SuperTextView carpayHeader;

  @NonNull
  public final SuperTextView description;

  @NonNull
  public final SuperTextView header;

  @NonNull
  public final FrameLayout loyaltyWashContainer;

  /**
   * A nested binding for the included status layout, not a View. Its views are reached through
   * that binding's own fields.
   */
  @NonNull
  public final ViewLoyaltyWashStatusBinding loyaltyWashView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @Bindable
  protected LoyaltyWashViewModel mLoyaltyVm;

  /**
   * _localFieldCount tells the base class how many observable slots to reserve for change
   * listeners.
   */
  protected ActivityOffersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperTextView carpayDescription, SuperTextView carpayHeader, SuperTextView description,
      SuperTextView header, FrameLayout loyaltyWashContainer,
      ViewLoyaltyWashStatusBinding loyaltyWashView, ConstraintLayout rootLayout,
      NestedScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.carpayDescription = carpayDescription;
    this.carpayHeader = carpayHeader;
    this.description = description;
    this.header = header;
    this.loyaltyWashContainer = loyaltyWashContainer;
    this.loyaltyWashView = loyaltyWashView;
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
  }

  /**
   * Abstract so the implementation can mark the binding dirty and schedule a rebind, not just
   * store the field.
   */
  public abstract void setLoyaltyVm(@Nullable LoyaltyWashViewModel loyaltyVm);

  @Nullable
  public LoyaltyWashViewModel getLoyaltyVm() {
    return mLoyaltyVm;
  }

  @NonNull
  public static ActivityOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ActivityOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects which binding is built. attachToRoot is passed through, so attaching
    // is handled inside inflateInternal.
    return ViewDataBinding.<ActivityOffersBinding>inflateInternal(inflater, R.layout.activity_offers, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOffersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ActivityOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root with attach false returns a detached tree for the caller to attach.
    return ViewDataBinding.<ActivityOffersBinding>inflateInternal(inflater, R.layout.activity_offers, null, false, component);
  }

  public static ActivityOffersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  public static ActivityOffersBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from activity_offers.
    return (ActivityOffersBinding)bind(component, view, R.layout.activity_offers);
  }
}
