/*
 * Gives typed access to the offline_map_layout screen: a LinearLayout root holding a back image, a
 * ViewPager for content and two text tabs. inflate builds the view unattached, optionally adds it
 * to the parent, then calls bind. bind looks up each required child by id in a fixed order, stops
 * at the first one not found, and reports it by resource name in a NullPointerException.
 */
package com.prirolix.mapoper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.prirolix.mapoper.R;

public final class OfflineMapLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backImageView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ViewPager contentViewpage;

  @NonNull
  public final TextView downloadListText;

  @NonNull
  public final TextView downloadedListText;

  private OfflineMapLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backImageView, @NonNull LinearLayout container,
      @NonNull ViewPager contentViewpage, @NonNull TextView downloadListText,
      @NonNull TextView downloadedListText) {
    this.rootView = rootView;
    this.backImageView = backImageView;
    this.container = container;
    this.contentViewpage = contentViewpage;
    this.downloadListText = downloadListText;
    this.downloadedListText = downloadedListText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineMapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineMapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added manually, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.offline_map_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineMapLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break out of this block leaves id naming
    // exactly the view that was not found, which the code after the block turns into the error
    // message.
    missingId: {
      id = R.id.back_image_view;
      ImageView backImageView = ViewBindings.findChildViewById(rootView, id);
      if (backImageView == null) {
        break missingId;
      }

      // The container is the root itself, not a child, so it needs no lookup and cannot be
      // reported missing.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.content_viewpage;
      ViewPager contentViewpage = ViewBindings.findChildViewById(rootView, id);
      if (contentViewpage == null) {
        break missingId;
      }

      id = R.id.download_list_text;
      TextView downloadListText = ViewBindings.findChildViewById(rootView, id);
      if (downloadListText == null) {
        break missingId;
      }

      id = R.id.downloaded_list_text;
      TextView downloadedListText = ViewBindings.findChildViewById(rootView, id);
      if (downloadedListText == null) {
        break missingId;
      }

      return new OfflineMapLayoutBinding((LinearLayout) rootView, backImageView, container,
          contentViewpage, downloadListText, downloadedListText);
    }
    // Example: if back_image_view is found but content_viewpage is not, id holds
    // R.id.content_viewpage at the break, and that resource name ends up in the message; views
    // after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
