/*
 * Gives typed access to the offlinemap_child layout: a RelativeLayout root with text views for the
 * name, the size and the download progress, a status image, and a view with id view1. inflate
 * builds the view unattached, optionally adds it to the parent, then binds it. bind checks each
 * required child in turn and throws a NullPointerException naming the first id it cannot find.
 */
package com.prirolix.mapoper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prirolix.mapoper.R;

public final class OfflinemapChildBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView downloadProgressStatus;

  @NonNull
  public final ImageView downloadStatusImage;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView nameSize;

  @NonNull
  public final View view1;

  private OfflinemapChildBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView downloadProgressStatus, @NonNull ImageView downloadStatusImage,
      @NonNull TextView name, @NonNull TextView nameSize, @NonNull View view1) {
    this.rootView = rootView;
    this.downloadProgressStatus = downloadProgressStatus;
    this.downloadStatusImage = downloadStatusImage;
    this.name = name;
    this.nameSize = nameSize;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflinemapChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflinemapChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.offlinemap_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflinemapChildBinding bind(@NonNull View rootView) {
    int id;
    // Ids are checked in the order download_progress_status, download_status_image, name,
    // name_size, view1; id always holds the one being searched, so when several are absent only
    // the first in this order is reported.
    missingId: {
      id = R.id.download_progress_status;
      TextView downloadProgressStatus = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressStatus == null) {
        break missingId;
      }

      id = R.id.download_status_image;
      ImageView downloadStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadStatusImage == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_size;
      TextView nameSize = ViewBindings.findChildViewById(rootView, id);
      if (nameSize == null) {
        break missingId;
      }

      id = R.id.view1;
      // Typed as a plain View, so any widget with this id satisfies the lookup.
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root stops being a RelativeLayout.
      return new OfflinemapChildBinding((RelativeLayout) rootView, downloadProgressStatus,
          downloadStatusImage, name, nameSize, view1);
    }
    // The resource name of the id left over from the break becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
