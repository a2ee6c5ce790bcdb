/*
 * Gives typed access to the views of the offline_downloaded_list layout, whose root is itself a
 * ListView, so the same view is exposed both as the root and as downloadedMapList. Both inflate
 * overloads end in bind, which only checks the root for null and casts it.
 */
package com.prirolix.mapoper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prirolix.mapoper.R;

public final class OfflineDownloadedListBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView downloadedMapList;

  private OfflineDownloadedListBinding(@NonNull ListView rootView,
      @NonNull ListView downloadedMapList) {
    this.rootView = rootView;
    this.downloadedMapList = downloadedMapList;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineDownloadedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineDownloadedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, so attachToParent
    // true needs a non-null parent or addView fails.
    View root = inflater.inflate(R.layout.offline_downloaded_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineDownloadedListBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done here; the cast throws ClassCastException if the layout root stops
    // being a ListView.
    ListView downloadedMapList = (ListView) rootView;

    return new OfflineDownloadedListBinding((ListView) rootView, downloadedMapList);
  }
}
