/*
 * Declares the view fields and the bindable view-model slot for the
 * fragment_swedbank_select_payment_instrument layout, leaving setVm to a concrete binding. The
 * static inflate and bind methods go through ViewDataBinding with this layout id, so the
 * data-binding library supplies the matching concrete instance. Overloads without a component use
 * DataBindingUtil's default component.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.fragments.payment.swedbank.SwedbankSelectPaymentInstrumentViewModel;
import com.zennovex.zennovex.views.SuperButton;
import com.zennovex.zennovex.views.SuperImageView;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * Abstract, so instances come only from the factory methods below, never by direct construction.
 */
public abstract class FragmentSwedbankSelectPaymentInstrumentBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout card;

  @NonNull
  public final SuperImageView cardChevron;

  @NonNull
  public final SuperTextView cardDetails;

  @NonNull
  public final SuperImageView cardLogo;

  @NonNull
  public final View cardSeparator;

  @NonNull
  public final SuperTextView cardTitle;

  @NonNull
  public final ConstraintLayout carpay;

  @NonNull
  public final SuperImageView carpayChevron;

  @NonNull
  public final SuperTextView carpayDetails;

  @NonNull
  public final SuperImageView carpayLogo;

  @NonNull
  public final View carpaySeparator;

  @NonNull
  public final SuperTextView carpayTitle;

  @NonNull
  public final SuperTextView info;

  @NonNull
  public final SuperImageView mastercardLogo;

  @NonNull
  public final SuperTextView optionalTitle;

  @NonNull
  public final View separatorTop;

  @NonNull
  public final SuperButton skipButton;

  @NonNull
  public final SuperTextView skipDetails;

  @NonNull
  public final SuperTextView subtitle;

  @NonNull
  public final SuperImageView visaLogo;

  /**
   * getVm returns this field exactly as stored, so it is null until a view model has been
   * assigned.
   */
  @Bindable
  protected SwedbankSelectPaymentInstrumentViewModel mVm;

  /**
   * _localFieldCount tells the base class how many observable fields the concrete binding tracks;
   * the view arguments arrive already resolved from the layout.
   */
  protected FragmentSwedbankSelectPaymentInstrumentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout card, SuperImageView cardChevron,
      SuperTextView cardDetails, SuperImageView cardLogo, View cardSeparator,
      SuperTextView cardTitle, ConstraintLayout carpay, SuperImageView carpayChevron,
      SuperTextView carpayDetails, SuperImageView carpayLogo, View carpaySeparator,
      SuperTextView carpayTitle, SuperTextView info, SuperImageView mastercardLogo,
      SuperTextView optionalTitle, View separatorTop, SuperButton skipButton,
      SuperTextView skipDetails, SuperTextView subtitle, SuperImageView visaLogo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.cardChevron = cardChevron;
    this.cardDetails = cardDetails;
    this.cardLogo = cardLogo;
    this.cardSeparator = cardSeparator;
    this.cardTitle = cardTitle;
    this.carpay = carpay;
    this.carpayChevron = carpayChevron;
    this.carpayDetails = carpayDetails;
    this.carpayLogo = carpayLogo;
    this.carpaySeparator = carpaySeparator;
    this.carpayTitle = carpayTitle;
    this.info = info;
    this.mastercardLogo = mastercardLogo;
    this.optionalTitle = optionalTitle;
    this.separatorTop = separatorTop;
    this.skipButton = skipButton;
    this.skipDetails = skipDetails;
    this.subtitle = subtitle;
    this.visaLogo = visaLogo;
  }

  /**
   * Each concrete binding supplies this method, while this class only declares it and holds mVm.
   */
  public abstract void setVm(@Nullable SwedbankSelectPaymentInstrumentViewModel vm);

  @Nullable
  public SwedbankSelectPaymentInstrumentViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentSwedbankSelectPaymentInstrumentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, so callers with no custom DataBindingComponent get the same
    // result as the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSwedbankSelectPaymentInstrumentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates the layout by its id and returns the binding created for it,
    // attaching to root only when attachToRoot is true.
    return ViewDataBinding.<FragmentSwedbankSelectPaymentInstrumentBinding>inflateInternal(inflater, R.layout.fragment_swedbank_select_payment_instrument, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSwedbankSelectPaymentInstrumentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses the default component with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSwedbankSelectPaymentInstrumentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passing null and false leaves the root unattached, so the caller must add it to a parent
    // itself.
    return ViewDataBinding.<FragmentSwedbankSelectPaymentInstrumentBinding>inflateInternal(inflater, R.layout.fragment_swedbank_select_payment_instrument, null, false, component);
  }

  @NonNull
  public static FragmentSwedbankSelectPaymentInstrumentBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSwedbankSelectPaymentInstrumentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this layout; a view from another layout does not
    // yield this binding type.
    return (FragmentSwedbankSelectPaymentInstrumentBinding)bind(component, view, R.layout.fragment_swedbank_select_payment_instrument);
  }
}
