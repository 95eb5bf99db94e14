/*
 * Declares typed references to the views of fragment_user_details, a slot for a
 * UserDetailsViewModel, and static methods that produce a binding for that layout. The inflate
 * overloads create the view hierarchy through ViewDataBinding.inflateInternal, and the bind
 * overloads wrap a view that is already inflated. The overloads without a component fill in
 * DataBindingUtil's default one. A concrete subclass supplies every view to the protected
 * constructor and implements setVm, which is where mVm gets its value.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kyleduo.switchbutton.SwitchButton;
import com.zennovex.zennovex.R;
import com.zennovex.zennovex.view_models.login.UserDetailsViewModel;
import com.zennovex.zennovex.views.SuperButton;
import com.zennovex.zennovex.views.SuperEditText;
import com.zennovex.zennovex.views.SuperSwitch;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * Abstract, so a subclass decides what setting the view model does to the views.
 */
public abstract class FragmentUserDetailsBinding extends ViewDataBinding {
  @NonNull
  public final SuperEditText businessId;

  @NonNull
  public final SuperEditText companyName;

  @NonNull
  public final SuperTextView dataAgreementTitle;

  /**
   * The three agreement toggles use the kyleduo SwitchButton, whereas the two marketing toggles
   * are SuperSwitch.
   */
  @NonNull
  public final SwitchButton dataProcessAgreement;

  @NonNull
  public final LinearLayout dataProcessingAgreementContainer;

  @NonNull
  public final SwitchButton dataTransferAgreement;

  @NonNull
  public final LinearLayout dataTransferAgreementContainer;

  @NonNull
  public final SwitchButton dataUsageAgreement;

  @NonNull
  public final LinearLayout dataUsageAgreementContainer;

  @NonNull
  public final SuperButton doneButton;

  @NonNull
  public final SuperEditText email;

  @NonNull
  public final SuperEditText firstName;

  @NonNull
  public final SuperEditText lastName;

  @NonNull
  public final LinearLayout marketingEnabledContainer;

  @NonNull
  public final SuperTextView marketingTitle;

  @NonNull
  public final SuperEditText phoneNumber;

  @NonNull
  public final SuperSwitch receiveEmailMarketing;

  @NonNull
  public final SuperSwitch receiveSmsMarketing;

  /**
   * In FragmentUserDetailsBindingImpl this scroll view is slot 0, the root of the layout.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SuperTextView subtitle;

  @NonNull
  public final SuperTextView termsAndConditions;

  @NonNull
  public final SuperEditText zipCode;

  @Bindable
  protected UserDetailsViewModel mVm;

  /**
   * _localFieldCount is the number of observable fields the subclass watches. The view arguments
   * are stored as given, so a subclass must pass them in exactly this order.
   */
  protected FragmentUserDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SuperEditText businessId, SuperEditText companyName, SuperTextView dataAgreementTitle,
      SwitchButton dataProcessAgreement, LinearLayout dataProcessingAgreementContainer,
      SwitchButton dataTransferAgreement, LinearLayout dataTransferAgreementContainer,
      SwitchButton dataUsageAgreement, LinearLayout dataUsageAgreementContainer,
      SuperButton doneButton, SuperEditText email, SuperEditText firstName,
      SuperEditText lastName, LinearLayout marketingEnabledContainer,
      SuperTextView marketingTitle, SuperEditText phoneNumber, SuperSwitch receiveEmailMarketing,
      SuperSwitch receiveSmsMarketing, ScrollView scrollView, SuperTextView subtitle,
      SuperTextView termsAndConditions, SuperEditText zipCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.businessId = businessId;
    this.companyName = companyName;
    this.dataAgreementTitle = dataAgreementTitle;
    this.dataProcessAgreement = dataProcessAgreement;
    this.dataProcessingAgreementContainer = dataProcessingAgreementContainer;
    this.dataTransferAgreement = dataTransferAgreement;
    this.dataTransferAgreementContainer = dataTransferAgreementContainer;
    this.dataUsageAgreement = dataUsageAgreement;
    this.dataUsageAgreementContainer = dataUsageAgreementContainer;
    this.doneButton = doneButton;
    this.email = email;
    this.firstName = firstName;
    this.lastName = lastName;
    this.marketingEnabledContainer = marketingEnabledContainer;
    this.marketingTitle = marketingTitle;
    this.phoneNumber = phoneNumber;
    this.receiveEmailMarketing = receiveEmailMarketing;
    this.receiveSmsMarketing = receiveSmsMarketing;
    this.scrollView = scrollView;
    this.subtitle = subtitle;
    this.termsAndConditions = termsAndConditions;
    this.zipCode = zipCode;
  }

  public abstract void setVm(@Nullable UserDetailsViewModel vm);

  @Nullable
  public UserDetailsViewModel getVm() {
    // Returns null until setVm has stored a model.
    return mVm;
  }

  @NonNull
  public static FragmentUserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_user_details under root, attaching it when
    // attachToRoot is true, and returns the binding typed to this class.
    return ViewDataBinding.<FragmentUserDetailsBinding>inflateInternal(inflater, R.layout.fragment_user_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent with attachToRoot false, so the returned hierarchy is detached, and the
    // caller must add binding.getRoot() to a container itself.
    return ViewDataBinding.<FragmentUserDetailsBinding>inflateInternal(inflater, R.layout.fragment_user_details, null, false, component);
  }

  @NonNull
  public static FragmentUserDetailsBinding bind(@NonNull View view) {
    // Uses the default component for a view that already holds this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets bind build the binding that matches this layout, and the cast relies on
    // that binding being of this type.
    return (FragmentUserDetailsBinding)bind(component, view, R.layout.fragment_user_details);
  }
}
