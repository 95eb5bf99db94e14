/*
 * Wraps the select-product layout. Either inflate builds the layout or bind receives an existing
 * root, and bind then finds each required child by id, wrapping the included option selector in
 * its own ViewOptionSelectorBinding. Lookups run in a fixed order, and the first id that is absent
 * aborts binding with a NullPointerException naming that id.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.views.SuperButton;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * Holds the views of fragment_select_product. optionSelectorLayout is the binding of the included
 * option selector, not a View. The root is a ViewGroup, so it can host transitions.
 */
public final class FragmentSelectProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SuperButton confirmButton;

  @NonNull
  public final SuperTextView confirmUpgradeDisclaimer;

  @NonNull
  public final SuperTextView infoText;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SuperTextView optionInfoText;

  @NonNull
  public final ViewOptionSelectorBinding optionSelectorLayout;

  @NonNull
  public final SuperTextView subtitle;

  private FragmentSelectProductBinding(@NonNull LinearLayout rootView,
      @NonNull SuperButton confirmButton, @NonNull SuperTextView confirmUpgradeDisclaimer,
      @NonNull SuperTextView infoText, @NonNull RecyclerView list,
      @NonNull SuperTextView optionInfoText, @NonNull ViewOptionSelectorBinding optionSelectorLayout,
      @NonNull SuperTextView subtitle) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.confirmUpgradeDisclaimer = confirmUpgradeDisclaimer;
    this.infoText = infoText;
    this.list = list;
    this.optionInfoText = optionInfoText;
    this.optionSelectorLayout = optionSelectorLayout;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectProductBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the parent only supplies LayoutParams; it is
    // added by hand below.
    View root = inflater.inflate(R.layout.fragment_select_product, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectProductBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of the block leaves id set to
    // the view that was missing.
    missingId: {
      id = R.id.confirm_button;
      SuperButton confirmButton = rootView.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }
      id = R.id.confirm_upgrade_disclaimer;
      SuperTextView confirmUpgradeDisclaimer = rootView.findViewById(id);
      if (confirmUpgradeDisclaimer == null) {
        break missingId;
      }
      id = R.id.info_text;
      SuperTextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }
      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }
      id = R.id.option_info_text;
      SuperTextView optionInfoText = rootView.findViewById(id);
      if (optionInfoText == null) {
        break missingId;
      }
      id = R.id.option_selector_layout;
      View optionSelectorLayout = rootView.findViewById(id);
      if (optionSelectorLayout == null) {
        break missingId;
      }
      // The nested bind does its own lookups and throws with its own missing id if the included
      // layout lacks one of its children.
      ViewOptionSelectorBinding binding_optionSelectorLayout = ViewOptionSelectorBinding.bind(optionSelectorLayout);
      id = R.id.subtitle;
      SuperTextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }
      // The root must be a LinearLayout; any other root type fails with a ClassCastException here.
      return new FragmentSelectProductBinding((LinearLayout) rootView, confirmButton,
          confirmUpgradeDisclaimer, infoText, list, optionInfoText, binding_optionSelectorLayout,
          subtitle);
    }
    // Turns the numeric id into its full resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
