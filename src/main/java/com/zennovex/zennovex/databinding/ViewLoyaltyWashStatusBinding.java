/*
 * Declares the view fields of the loyalty wash status layout and the static entry points that
 * inflate or bind it. The inflate and bind overloads that take no component pass the default
 * DataBindingComponent to the deprecated overloads that take one, and those hand off to
 * ViewDataBinding to create the concrete binding for view_loyalty_wash_status. The bound view
 * model lives in mVm, which the subclass's setVm writes and getVm returns.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * Base for the loyalty wash status layout binding: header, progress and info text. Subclasses
 * implement setVm and the actual rebinding.
 */
public abstract class ViewLoyaltyWashStatusBinding extends ViewDataBinding {
  @NonNull
  public final SuperTextView header;

  @NonNull
  public final SuperTextView info;

  @NonNull
  public final ProgressBar progress;

  /**
   * Marked bindable so a property-change notification for vm reaches observers of this binding.
   */
  @Bindable
  protected LoyaltyWashViewModel mVm;

  /**
   * _localFieldCount is how many observable slots the subclass registers, which sizes the base
   * class's listener table.
   */
  protected ViewLoyaltyWashStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperTextView header, SuperTextView info, ProgressBar progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.info = info;
    this.progress = progress;
  }

  public abstract void setVm(@Nullable LoyaltyWashViewModel vm);

  @Nullable
  public LoyaltyWashViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ViewLoyaltyWashStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which may be null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ViewLoyaltyWashStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding class that ViewDataBinding looks
    // up for this layout id.
    return ViewDataBinding.<ViewLoyaltyWashStatusBinding>inflateInternal(inflater, R.layout.view_loyalty_wash_status, root, attachToRoot, component);
  }

  @NonNull
  public static ViewLoyaltyWashStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ViewLoyaltyWashStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewLoyaltyWashStatusBinding>inflateInternal(inflater, R.layout.view_loyalty_wash_status, null, false, component);
  }

  /**
   * The view must be the root of a view_loyalty_wash_status layout for the lookup to find this
   * binding.
   */
  public static ViewLoyaltyWashStatusBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  public static ViewLoyaltyWashStatusBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the layout id selecting a ViewLoyaltyWashStatusBinding subclass.
    return (ViewLoyaltyWashStatusBinding)bind(component, view, R.layout.view_loyalty_wash_status);
  }
}
