/*
 * Binds dashboard_view_layout, a FrameLayout root that holds an AccelerationView, an AltitudeView,
 * a SpeedometerView and a GpsView. bind looks up each of the four by id beneath the root and
 * builds the binding only when all are found. Otherwise it throws a NullPointerException naming
 * the first missing id. Both inflate overloads end in bind, so the same check covers every path.
 */
package com.prirolix.mapoper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prirolix.mapoper.R;
import com.prirolix.mapoper.view.AccelerationView;
import com.prirolix.mapoper.view.AltitudeView;
import com.prirolix.mapoper.view.GpsView;
import com.prirolix.mapoper.view.SpeedometerView;

public final class DashboardViewLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AccelerationView accelerationProgressBar;

  @NonNull
  public final AltitudeView altitudeView;

  /**
   * The field is named dialProgressBar but holds a SpeedometerView, found under the id
   * dial_progress_bar.
   */
  @NonNull
  public final SpeedometerView dialProgressBar;

  @NonNull
  public final GpsView gpsView;

  private DashboardViewLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull AccelerationView accelerationProgressBar, @NonNull AltitudeView altitudeView,
      @NonNull SpeedometerView dialProgressBar, @NonNull GpsView gpsView) {
    this.rootView = rootView;
    this.accelerationProgressBar = accelerationProgressBar;
    this.altitudeView = altitudeView;
    this.dialProgressBar = dialProgressBar;
    this.gpsView = gpsView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so that attaching happens only through the explicit addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dashboard_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardViewLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The ids are checked in this order, so if both altitudeView and gpsView were absent, the
      // message would name only altitudeView.
      id = R.id.acceleration_progress_bar;
      // findChildViewById searches the root's descendants and returns the view as the declared
      // type, so a view with this id but another class fails with a ClassCastException rather than
      // coming back null.
      AccelerationView accelerationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (accelerationProgressBar == null) {
        break missingId;
      }

      id = R.id.altitudeView;
      AltitudeView altitudeView = ViewBindings.findChildViewById(rootView, id);
      if (altitudeView == null) {
        break missingId;
      }

      id = R.id.dial_progress_bar;
      SpeedometerView dialProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dialProgressBar == null) {
        break missingId;
      }

      id = R.id.gpsView;
      GpsView gpsView = ViewBindings.findChildViewById(rootView, id);
      if (gpsView == null) {
        break missingId;
      }

      return new DashboardViewLayoutBinding((FrameLayout) rootView, accelerationProgressBar,
          altitudeView, dialProgressBar, gpsView);
    }
    // getResourceName turns the numeric id left by the break into its full resource name, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
