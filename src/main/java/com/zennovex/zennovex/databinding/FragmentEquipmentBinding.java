/*
 * Holds typed references to the views of the fragment_equipment layout, whose root is a
 * ScrollView. inflate builds the view hierarchy and hands it to bind. bind looks up each required
 * child by id and either builds the binding from all of them or throws, naming the first id it
 * could not find. The binding only stores these references and does no updates of its own.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.views.SlideToUnlockView;
import com.zennovex.zennovex.views.SuperImageView;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * The constructor is private, so instances come only from inflate or bind.
 */
public final class FragmentEquipmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SuperTextView message;

  @NonNull
  public final SuperImageView messageBackground;

  @NonNull
  public final RelativeLayout messageContainer;

  @NonNull
  public final SuperImageView messageIcon;

  @NonNull
  public final SuperTextView messageTitle;

  @NonNull
  public final SuperTextView price;

  @NonNull
  public final ConstraintLayout selectOptionButton;

  @NonNull
  public final SuperTextView selectOptionButtonLabel;

  @NonNull
  public final ConstraintLayout selectVehicleButton;

  @NonNull
  public final SuperTextView selectVehicleButtonLabel;

  @NonNull
  public final SuperTextView selectVehicleButtonValue;

  @NonNull
  public final SuperTextView selectionOptionButtonValue;

  @NonNull
  public final SlideToUnlockView startSlider;

  @NonNull
  public final LinearLayout unavailableContainer;

  @NonNull
  public final SuperTextView vat;

  @NonNull
  public final LinearLayout washInfo;

  /**
   * Receives views that bind has already checked as non-null, and stores them as they are.
   */
  private FragmentEquipmentBinding(@NonNull ScrollView rootView, @NonNull SuperTextView message,
      @NonNull SuperImageView messageBackground, @NonNull RelativeLayout messageContainer,
      @NonNull SuperImageView messageIcon, @NonNull SuperTextView messageTitle,
      @NonNull SuperTextView price, @NonNull ConstraintLayout selectOptionButton,
      @NonNull SuperTextView selectOptionButtonLabel,
      @NonNull ConstraintLayout selectVehicleButton,
      @NonNull SuperTextView selectVehicleButtonLabel,
      @NonNull SuperTextView selectVehicleButtonValue,
      @NonNull SuperTextView selectionOptionButtonValue, @NonNull SlideToUnlockView startSlider,
      @NonNull LinearLayout unavailableContainer, @NonNull SuperTextView vat,
      @NonNull LinearLayout washInfo) {
    this.rootView = rootView;
    this.message = message;
    this.messageBackground = messageBackground;
    this.messageContainer = messageContainer;
    this.messageIcon = messageIcon;
    this.messageTitle = messageTitle;
    this.price = price;
    this.selectOptionButton = selectOptionButton;
    this.selectOptionButtonLabel = selectOptionButtonLabel;
    this.selectVehicleButton = selectVehicleButton;
    this.selectVehicleButtonLabel = selectVehicleButtonLabel;
    this.selectVehicleButtonValue = selectVehicleButtonValue;
    this.selectionOptionButtonValue = selectionOptionButtonValue;
    this.startSlider = startSlider;
    this.unavailableContainer = unavailableContainer;
    this.vat = vat;
    this.washInfo = washInfo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToParent false, so the returned
    // root is detached and has no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEquipmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params while the view is
    // added separately below. When attachToParent is true, parent must not be null, because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_equipment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run against the same root whether or not it was added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentEquipmentBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so after a break it names the view that
    // was absent.
    int id;
    // Each lookup breaks out of this labelled block on the first null result; reaching the end of
    // the block means every view was found.
    missingId: {
      // Lookups follow the field order, so if both message and vat were absent the error would
      // name message, the first one checked.
      id = R.id.message;
      SuperTextView message = rootView.findViewById(R.id.message);
      if (message == null) {
        break missingId;
      }

      id = R.id.message_background;
      SuperImageView messageBackground = rootView.findViewById(R.id.message_background);
      if (messageBackground == null) {
        break missingId;
      }

      id = R.id.message_container;
      RelativeLayout messageContainer = rootView.findViewById(R.id.message_container);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.message_icon;
      SuperImageView messageIcon = rootView.findViewById(R.id.message_icon);
      if (messageIcon == null) {
        break missingId;
      }

      id = R.id.message_title;
      SuperTextView messageTitle = rootView.findViewById(R.id.message_title);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.price;
      SuperTextView price = rootView.findViewById(R.id.price);
      if (price == null) {
        break missingId;
      }

      id = R.id.select_option_button;
      ConstraintLayout selectOptionButton = rootView.findViewById(R.id.select_option_button);
      if (selectOptionButton == null) {
        break missingId;
      }

      id = R.id.select_option_button_label;
      SuperTextView selectOptionButtonLabel = rootView.findViewById(R.id.select_option_button_label);
      if (selectOptionButtonLabel == null) {
        break missingId;
      }

      id = R.id.select_vehicle_button;
      ConstraintLayout selectVehicleButton = rootView.findViewById(R.id.select_vehicle_button);
      if (selectVehicleButton == null) {
        break missingId;
      }

      id = R.id.select_vehicle_button_label;
      SuperTextView selectVehicleButtonLabel = rootView.findViewById(R.id.select_vehicle_button_label);
      if (selectVehicleButtonLabel == null) {
        break missingId;
      }

      id = R.id.select_vehicle_button_value;
      SuperTextView selectVehicleButtonValue = rootView.findViewById(R.id.select_vehicle_button_value);
      if (selectVehicleButtonValue == null) {
        break missingId;
      }

      id = R.id.selection_option_button_value;
      SuperTextView selectionOptionButtonValue = rootView.findViewById(R.id.selection_option_button_value);
      if (selectionOptionButtonValue == null) {
        break missingId;
      }

      id = R.id.start_slider;
      SlideToUnlockView startSlider = rootView.findViewById(R.id.start_slider);
      if (startSlider == null) {
        break missingId;
      }

      id = R.id.unavailable_container;
      LinearLayout unavailableContainer = rootView.findViewById(R.id.unavailable_container);
      if (unavailableContainer == null) {
        break missingId;
      }

      id = R.id.vat;
      SuperTextView vat = rootView.findViewById(R.id.vat);
      if (vat == null) {
        break missingId;
      }

      id = R.id.wash_info;
      LinearLayout washInfo = rootView.findViewById(R.id.wash_info);
      if (washInfo == null) {
        break missingId;
      }

      // The cast of rootView to ScrollView throws ClassCastException if the layout root has
      // another type.
      return new FragmentEquipmentBinding((ScrollView) rootView, message, messageBackground,
          messageContainer, messageIcon, messageTitle, price, selectOptionButton,
          selectOptionButtonLabel, selectVehicleButton, selectVehicleButtonLabel,
          selectVehicleButtonValue, selectionOptionButtonValue, startSlider, unavailableContainer,
          vat, washInfo);
    }
    // Turns the numeric id into its resource name so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException to report a layout that lacks a view this binding requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
