/*
 * Binds activity_trip_list to a ConstraintLayout root with no child view fields; the one-argument
 * inflate delegates with a null parent, and every path ends in bind.
 */
package com.prirolix.mapoper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prirolix.mapoper.R;

public final class ActivityTripListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityTripListBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so whatever container
    // later adds the view has to supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTripListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_trip_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTripListBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly, because the annotation alone does not stop one from
    // arriving.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityTripListBinding((ConstraintLayout) rootView);
  }
}
