/*
 * Wraps the option selector row: a switch between two labels. bind finds the two labels and the
 * switch by id and reuses the root itself as optionSelectorLayout, so that field and getRoot
 * return the same LinearLayout. inflate always inflates unattached and adds the root to the parent
 * by hand when asked.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * Holds the views of view_option_selector, the monthly / pay-as-you-go switch row. The root has an
 * id, so it is also a field.
 */
public final class ViewOptionSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SuperTextView optionMonthly;

  @NonNull
  public final SuperTextView optionPayg;

  @NonNull
  public final LinearLayout optionSelectorLayout;

  @NonNull
  public final SwitchCompat optionSwitch;

  private ViewOptionSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull SuperTextView optionMonthly, @NonNull SuperTextView optionPayg,
      @NonNull LinearLayout optionSelectorLayout, @NonNull SwitchCompat optionSwitch) {
    this.rootView = rootView;
    this.optionMonthly = optionMonthly;
    this.optionPayg = optionPayg;
    // Holds the same object as rootView, because bind passes the root for both arguments.
    this.optionSelectorLayout = optionSelectorLayout;
    this.optionSwitch = optionSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOptionSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOptionSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; when attachToParent is true it must be non-null
    // for addView below.
    View root = inflater.inflate(R.layout.view_option_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOptionSelectorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves id naming the first missing view.
      id = R.id.option_monthly;
      SuperTextView optionMonthly = rootView.findViewById(id);
      if (optionMonthly == null) {
        break missingId;
      }
      id = R.id.option_payg;
      SuperTextView optionPayg = rootView.findViewById(id);
      if (optionPayg == null) {
        break missingId;
      }
      // The root itself: an include may give it another id, so it is not looked up.
      LinearLayout optionSelectorLayout = (LinearLayout) rootView;
      id = R.id.option_switch;
      SwitchCompat optionSwitch = rootView.findViewById(id);
      if (optionSwitch == null) {
        break missingId;
      }
      // The root must be a LinearLayout; another root type fails with a ClassCastException.
      return new ViewOptionSelectorBinding((LinearLayout) rootView, optionMonthly, optionPayg,
          optionSelectorLayout, optionSwitch);
    }
    // The full resource name of the missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
