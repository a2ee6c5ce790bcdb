/*
 * Binds the activity_trip_back_play layout, whose root must be a ConstraintLayout, and exposes no
 * child views. Both inflate overloads funnel into bind, which performs the cast of the root.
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

public final class ActivityTripBackPlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityTripBackPlayBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripBackPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTripBackPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards keeps the parent's layout params on the
    // root; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_trip_back_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTripBackPlayBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view class fails this cast with a ClassCastException, so the layout's
    // top element must stay a ConstraintLayout.
    return new ActivityTripBackPlayBinding((ConstraintLayout) rootView);
  }
}
