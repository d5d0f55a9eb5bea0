/*
 * Binds one list row: a LinearLayout root with a location name TextView and a location info
 * TextView. inflate reads the row layout and passes it to bind, which looks up both children. If
 * one is missing, bind throws a NullPointerException that names the first missing one. bind also
 * accepts any view already inflated from a layout with these ids.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView locationInfo;

  @NonNull
  public final TextView locationName;

  private ListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView locationInfo,
      @NonNull TextView locationName) {
    this.rootView = rootView;
    this.locationInfo = locationInfo;
    this.locationName = locationName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, the row gets that parent's layout params without being attached.
    // addView attaches it only if asked, so a caller that adds the row itself should pass false.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      // location_info is checked before location_name, so when both are missing only location_info
      // is named.
      id = R.id.location_info;
      TextView locationInfo = ViewBindings.findChildViewById(rootView, id);
      if (locationInfo == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = ViewBindings.findChildViewById(rootView, id);
      if (locationName == null) {
        break missingId;
      }

      // Throws ClassCastException if the row root is not a LinearLayout.
      return new ListItemBinding((LinearLayout) rootView, locationInfo, locationName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
