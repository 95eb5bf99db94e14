/*
 * Abstract data-binding class for the site list layout. It declares typed fields for the map, the
 * sliding panel, the notification and booking banners, the QR scan controls and the loyalty status
 * area, plus a bindable LoyaltyWashViewModel. Every inflate and bind overload resolves to
 * ViewDataBinding with R.layout.activity_site_list, which creates the concrete subclass and fills
 * these fields. That subclass implements setLoyaltyVm and the update logic. The non-deprecated
 * entry points pass DataBindingUtil's default component.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zennovex.zennovex.R;
import com.zennovex.zennovex.view_models.discount.LoyaltyWashViewModel;
import com.zennovex.zennovex.views.SuperButton;
import com.zennovex.zennovex.views.SuperImageView;
import com.zennovex.zennovex.views.SuperTextView;

import eightbitlab.com.blurview.BlurView;

public abstract class ActivitySiteListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bookingAttention;

  @NonNull
  public final RelativeLayout bookingBanner;

  @NonNull
  public final SuperTextView bookingContent;

  @NonNull
  public final SuperImageView expandArrow;

  @NonNull
  public final BlurView loyaltyWashContainer;

  @NonNull
  public final ConstraintLayout loyaltyWashInnerContainer;

  /**
   * Binding of the included status layout, so its views are reached through that object's own
   * fields.
   */
  @NonNull
  public final ViewLoyaltyWashStatusBinding loyaltyWashView;

  /**
   * The fragment hosted here is managed by the FragmentManager; this binding holds only the
   * container view.
   */
  @NonNull
  public final FragmentContainerView map;

  @NonNull
  public final ImageView notificationAttention;

  @NonNull
  public final ConstraintLayout notificationBanner;

  @NonNull
  public final FrameLayout notificationBannerLayout;

  @NonNull
  public final SuperTextView notificationContent;

  @NonNull
  public final SuperTextView notificationCountIndicator;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final SuperButton scanQrButton;

  @NonNull
  public final LinearLayout scanQrContainer;

  @NonNull
  public final FrameLayout siteListFragment;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  /**
   * Written by the subclass's setLoyaltyVm and read through getLoyaltyVm; null until set.
   */
  @Bindable
  protected LoyaltyWashViewModel mLoyaltyVm;

  /**
   * Arguments are positional and many share a type, such as the two ImageViews and several
   * SuperTextViews. A swapped order at the call site would compile and assign the wrong views.
   */
  protected ActivitySiteListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bookingAttention, RelativeLayout bookingBanner, SuperTextView bookingContent,
      SuperImageView expandArrow, BlurView loyaltyWashContainer,
      ConstraintLayout loyaltyWashInnerContainer, ViewLoyaltyWashStatusBinding loyaltyWashView,
      FragmentContainerView map, ImageView notificationAttention,
      ConstraintLayout notificationBanner, FrameLayout notificationBannerLayout,
      SuperTextView notificationContent, SuperTextView notificationCountIndicator,
      RelativeLayout rootLayout, SuperButton scanQrButton, LinearLayout scanQrContainer,
      FrameLayout siteListFragment, SlidingUpPanelLayout slidingLayout) {
    // _localFieldCount tells the base class how many observable slots to reserve for change
    // listeners.
    super(_bindingComponent, _root, _localFieldCount);
    this.bookingAttention = bookingAttention;
    this.bookingBanner = bookingBanner;
    this.bookingContent = bookingContent;
    this.expandArrow = expandArrow;
    this.loyaltyWashContainer = loyaltyWashContainer;
    this.loyaltyWashInnerContainer = loyaltyWashInnerContainer;
    this.loyaltyWashView = loyaltyWashView;
    this.map = map;
    this.notificationAttention = notificationAttention;
    this.notificationBanner = notificationBanner;
    this.notificationBannerLayout = notificationBannerLayout;
    this.notificationContent = notificationContent;
    this.notificationCountIndicator = notificationCountIndicator;
    this.rootLayout = rootLayout;
    this.scanQrButton = scanQrButton;
    this.scanQrContainer = scanQrContainer;
    this.siteListFragment = siteListFragment;
    this.slidingLayout = slidingLayout;
  }

  /**
   * Abstract because setting the model must also flag it dirty and request a rebind. Assigning
   * mLoyaltyVm directly would not update the views.
   */
  public abstract void setLoyaltyVm(@Nullable LoyaltyWashViewModel loyaltyVm);

  @Nullable
  public LoyaltyWashViewModel getLoyaltyVm() {
    return mLoyaltyVm;
  }

  @NonNull
  public static ActivitySiteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ActivitySiteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id ties the result to activity_site_list. attachToRoot is honoured inside
    // inflateInternal, so the caller does no addView.
    return ViewDataBinding.<ActivitySiteListBinding>inflateInternal(inflater, R.layout.activity_site_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySiteListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same default-component path as the three-argument overload, but without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ActivitySiteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root with attach false: the returned tree is detached and must be attached by the
    // caller, for example through setContentView.
    return ViewDataBinding.<ActivitySiteListBinding>inflateInternal(inflater, R.layout.activity_site_list, null, false, component);
  }

  public static ActivitySiteListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  public static ActivitySiteListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding created for this layout id is an ActivitySiteListBinding.
    return (ActivitySiteListBinding)bind(component, view, R.layout.activity_site_list);
  }
}
