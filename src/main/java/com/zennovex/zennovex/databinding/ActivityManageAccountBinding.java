/*
 * Gives typed access to the views of the manage-account layout, whose root is a ScrollView. Both
 * inflate methods end in bind. bind looks up each child by id and passes them all to the private
 * constructor. After that the instance only holds final references, and getRoot returns the
 * ScrollView for setContentView or a parent. If any view is absent from the tree, bind throws
 * instead of returning a partial binding, so the public fields are non-null whenever an instance
 * exists.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.kyleduo.switchbutton.SwitchButton;
import com.zennovex.zennovex.R;
import com.zennovex.zennovex.views.NamedTextInputView;
import com.zennovex.zennovex.views.SuperButton;
import com.zennovex.zennovex.views.SuperSwitch;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * Implements ViewBinding, so code written against that interface can reach the root through
 * getRoot without knowing this class.
 */
public final class ActivityManageAccountBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed from the
   * interface's View to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final NamedTextInputView billingEmail;

  @NonNull
  public final NamedTextInputView businessId;

  @NonNull
  public final NamedTextInputView companyName;

  @NonNull
  public final NamedTextInputView email;

  @NonNull
  public final NamedTextInputView firstName;

  @NonNull
  public final NamedTextInputView lastName;

  @NonNull
  public final SuperButton manageUsersButton;

  @NonNull
  public final LinearLayout manageUsersButtonContainer;

  @NonNull
  public final LinearLayout marketingEnabledContainer;

  @NonNull
  public final SuperTextView marketingTitle;

  @NonNull
  public final NamedTextInputView phoneNumber;

  @NonNull
  public final LinearLayout receiptDeliveryMethodContainer;

  @NonNull
  public final SuperSwitch receiveEmailMarketing;

  /**
   * Unlike the two marketing toggles, which are SuperSwitch, this toggle is the library
   * SwitchButton type, so code driving it must use that class's API.
   */
  @NonNull
  public final SwitchButton receiveEmailReceipts;

  @NonNull
  public final SuperSwitch receiveSmsMarketing;

  @NonNull
  public final NamedTextInputView zipCode;

  /**
   * Only bind calls this, once every view has been found. Several parameters share a type, so a
   * swapped argument order in bind would still compile and put views in the wrong fields.
   */
  private ActivityManageAccountBinding(@NonNull ScrollView rootView,
      @NonNull NamedTextInputView billingEmail, @NonNull NamedTextInputView businessId,
      @NonNull NamedTextInputView companyName, @NonNull NamedTextInputView email,
      @NonNull NamedTextInputView firstName, @NonNull NamedTextInputView lastName,
      @NonNull SuperButton manageUsersButton, @NonNull LinearLayout manageUsersButtonContainer,
      @NonNull LinearLayout marketingEnabledContainer, @NonNull SuperTextView marketingTitle,
      @NonNull NamedTextInputView phoneNumber,
      @NonNull LinearLayout receiptDeliveryMethodContainer,
      @NonNull SuperSwitch receiveEmailMarketing, @NonNull SwitchButton receiveEmailReceipts,
      @NonNull SuperSwitch receiveSmsMarketing, @NonNull NamedTextInputView zipCode) {
    this.rootView = rootView;
    this.billingEmail = billingEmail;
    this.businessId = businessId;
    this.companyName = companyName;
    this.email = email;
    this.firstName = firstName;
    this.lastName = lastName;
    this.manageUsersButton = manageUsersButton;
    this.manageUsersButtonContainer = manageUsersButtonContainer;
    this.marketingEnabledContainer = marketingEnabledContainer;
    this.marketingTitle = marketingTitle;
    this.phoneNumber = phoneNumber;
    this.receiptDeliveryMethodContainer = receiptDeliveryMethodContainer;
    this.receiveEmailMarketing = receiveEmailMarketing;
    this.receiveEmailReceipts = receiveEmailReceipts;
    this.receiveSmsMarketing = receiveSmsMarketing;
    this.zipCode = zipCode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false returns a detached tree that the caller must attach. LayoutInflater
    // then has no parent against which to resolve the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view afterwards. That way root is the layout's
    // own ScrollView, not the parent that LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.activity_manage_account, parent, false);
    // attachToParent true requires a non-null parent, because parent is dereferenced here without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageAccountBinding bind(@NonNull View rootView) {
    // The id is recorded before each lookup so the error can name the missing view.
    int id;
    // Labeled block: each failed lookup breaks to the throw below with id still holding the id
    // that was not found. Reaching the return means all sixteen views exist.
    missingId: {
      id = R.id.billing_email;
      // findViewById searches rootView and its descendants. The assignment to a typed local casts
      // the result, so a view with this id but another class raises ClassCastException rather than
      // taking the missing-view path.
      NamedTextInputView billingEmail = rootView.findViewById(id);
      if (billingEmail == null) {
        break missingId;
      }

      id = R.id.business_id;
      NamedTextInputView businessId = rootView.findViewById(id);
      if (businessId == null) {
        break missingId;
      }

      id = R.id.company_name;
      NamedTextInputView companyName = rootView.findViewById(id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.email;
      NamedTextInputView email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.first_name;
      NamedTextInputView firstName = rootView.findViewById(id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.last_name;
      NamedTextInputView lastName = rootView.findViewById(id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.manage_users_button;
      SuperButton manageUsersButton = rootView.findViewById(id);
      if (manageUsersButton == null) {
        break missingId;
      }

      id = R.id.manage_users_button_container;
      LinearLayout manageUsersButtonContainer = rootView.findViewById(id);
      if (manageUsersButtonContainer == null) {
        break missingId;
      }

      id = R.id.marketing_enabled_container;
      LinearLayout marketingEnabledContainer = rootView.findViewById(id);
      if (marketingEnabledContainer == null) {
        break missingId;
      }

      id = R.id.marketing_title;
      SuperTextView marketingTitle = rootView.findViewById(id);
      if (marketingTitle == null) {
        break missingId;
      }

      id = R.id.phone_number;
      NamedTextInputView phoneNumber = rootView.findViewById(id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.receipt_delivery_method_container;
      LinearLayout receiptDeliveryMethodContainer = rootView.findViewById(id);
      if (receiptDeliveryMethodContainer == null) {
        break missingId;
      }

      id = R.id.receive_email_marketing;
      SuperSwitch receiveEmailMarketing = rootView.findViewById(id);
      if (receiveEmailMarketing == null) {
        break missingId;
      }

      id = R.id.receive_email_receipts;
      SwitchButton receiveEmailReceipts = rootView.findViewById(id);
      if (receiveEmailReceipts == null) {
        break missingId;
      }

      id = R.id.receive_sms_marketing;
      SuperSwitch receiveSmsMarketing = rootView.findViewById(id);
      if (receiveSmsMarketing == null) {
        break missingId;
      }

      id = R.id.zip_code;
      NamedTextInputView zipCode = rootView.findViewById(id);
      if (zipCode == null) {
        break missingId;
      }

      // The cast requires the bound tree's root itself to be a ScrollView, otherwise
      // ClassCastException is thrown even when every child was found.
      return new ActivityManageAccountBinding((ScrollView) rootView, billingEmail, businessId,
          companyName, email, firstName, lastName, manageUsersButton, manageUsersButtonContainer,
          marketingEnabledContainer, marketingTitle, phoneNumber, receiptDeliveryMethodContainer,
          receiveEmailMarketing, receiveEmailReceipts, receiveSmsMarketing, zipCode);
    }
    // Turns the numeric id into its full resource name, such as package:id/zip_code, so the
    // message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need not catch it, and it keeps the promise made by the fields'
    // @NonNull annotations.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
