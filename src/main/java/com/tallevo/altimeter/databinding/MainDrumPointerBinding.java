/*
 * Inflates the main_drum_pointer layout, or wraps an already inflated one, and holds typed
 * references to its LinearLayout root and its DrumPointerIndicator child. Both inflate overloads
 * funnel into bind, which looks the child up and casts the root. It then either returns a binding
 * or throws when the child is absent.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

import info.altimeter.DrumPointerIndicator;

public final class MainDrumPointerBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Looked up by R.id.altimeter under the root; bind never stores null here.
   */
  public final DrumPointerIndicator altimeter;

  /**
   * Same object as rootView, exposed publicly under this name.
   */
  public final LinearLayout root;

  private MainDrumPointerBinding(LinearLayout rootView, DrumPointerIndicator altimeter,
      LinearLayout root) {
    this.rootView = rootView;
    this.altimeter = altimeter;
    this.root = root;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static MainDrumPointerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MainDrumPointerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater apply the parent's layout
    // params without adding the view. Adding happens below only when asked, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.main_drum_pointer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainDrumPointerBinding bind(View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      DrumPointerIndicator altimeter = ViewBindings.findChildViewById(rootView, R.id.altimeter);
      if (altimeter == null) {
        id = R.id.altimeter;
        break missingId;
      }
      // Throws ClassCastException if the layout's top view is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      return new MainDrumPointerBinding((LinearLayout) rootView, altimeter, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
