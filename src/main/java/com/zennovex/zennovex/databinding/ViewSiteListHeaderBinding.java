/*
 * Wraps the site list header layout, whose only required child is the title text view. bind looks
 * that view up by id and throws a NullPointerException naming the id when it is absent, and
 * inflate always inflates unattached, adding the root to the parent itself when asked.
 */
package com.zennovex.zennovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zennovex.zennovex.R;
import com.zennovex.zennovex.views.SuperTextView;

/**
 * Holds the views of view_site_list_header, the drag header of the site list panel.
 */
public final class ViewSiteListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SuperTextView siteListTitle;

  private ViewSiteListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull SuperTextView siteListTitle) {
    this.rootView = rootView;
    this.siteListTitle = siteListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSiteListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSiteListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies LayoutParams; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_site_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSiteListHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is stored first so the error path below can name it if the lookup fails.
      id = R.id.site_list_title;
      SuperTextView siteListTitle = rootView.findViewById(id);
      if (siteListTitle == null) {
        break missingId;
      }
      // The root must be a LinearLayout or this cast throws.
      return new ViewSiteListHeaderBinding((LinearLayout) rootView, siteListTitle);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
