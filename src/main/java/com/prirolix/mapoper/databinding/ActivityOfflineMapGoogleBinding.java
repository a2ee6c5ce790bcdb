/*
 * Holds the root view inflated from activity_offline_map_google and binds no child views. Both
 * inflate overloads and any direct call to bind end in bind, which builds the instance.
 */
package com.prirolix.mapoper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prirolix.mapoper.R;

public final class ActivityOfflineMapGoogleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ActivityOfflineMapGoogleBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfflineMapGoogleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfflineMapGoogleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from it, while
    // the adding happens only below; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_offline_map_google, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfflineMapGoogleBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so a null root is rejected here with a named exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityOfflineMapGoogleBinding(rootView);
  }
}
