/*
 * Gives typed access to the offlinemap_group layout: a RelativeLayout root holding a group image
 * and a group label. inflate builds the view unattached, optionally adds it to the parent and
 * calls bind, which looks up both children and throws a NullPointerException naming the first id
 * it cannot find.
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

public final class OfflinemapGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView groupImage;

  @NonNull
  public final TextView groupText;

  private OfflinemapGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView groupImage, @NonNull TextView groupText) {
    this.rootView = rootView;
    this.groupImage = groupImage;
    this.groupText = groupText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflinemapGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflinemapGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added manually, so a non-null parent is needed when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.offlinemap_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflinemapGroupBinding bind(@NonNull View rootView) {
    int id;
    // group_image is checked before group_text; the id assigned just before each lookup is what
    // gets reported after a break, so if both are absent only group_image is named.
    missingId: {
      id = R.id.group_image;
      ImageView groupImage = ViewBindings.findChildViewById(rootView, id);
      if (groupImage == null) {
        break missingId;
      }

      id = R.id.group_text;
      TextView groupText = ViewBindings.findChildViewById(rootView, id);
      if (groupText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new OfflinemapGroupBinding((RelativeLayout) rootView, groupImage, groupText);
    }
    // Turns the id of the missing view into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
