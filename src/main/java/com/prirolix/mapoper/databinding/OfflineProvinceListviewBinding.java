/*
 * Gives typed access to the offline_province_listview layout, whose root is itself an
 * ExpandableListView, so one view serves as both the root and provinceDownloadList. The inflate
 * overloads delegate to bind, which checks for null and casts.
 */
package com.prirolix.mapoper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prirolix.mapoper.R;

public final class OfflineProvinceListviewBinding implements ViewBinding {
  @NonNull
  private final ExpandableListView rootView;

  @NonNull
  public final ExpandableListView provinceDownloadList;

  private OfflineProvinceListviewBinding(@NonNull ExpandableListView rootView,
      @NonNull ExpandableListView provinceDownloadList) {
    this.rootView = rootView;
    this.provinceDownloadList = provinceDownloadList;
  }

  @Override
  @NonNull
  public ExpandableListView getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineProvinceListviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineProvinceListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; when attachToParent is true the view is added afterwards, so
    // parent must not be null in that case.
    View root = inflater.inflate(R.layout.offline_province_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineProvinceListviewBinding bind(@NonNull View rootView) {
    // With no child lookups there is nothing else to fail on a null root, so it is rejected here
    // with the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not an ExpandableListView.
    ExpandableListView provinceDownloadList = (ExpandableListView) rootView;

    return new OfflineProvinceListviewBinding((ExpandableListView) rootView,
        provinceDownloadList);
  }
}
