/*
 * Binds map_view_layout, a FrameLayout root carrying 28 required child views: ten TextView, four
 * ImageButton, four RelativeLayout, two LinearLayout, two HistogramChart, two
 * HorizontalScrollView, one ImageView, one DashboardView4, an AMap TextureMapView and a Google
 * Maps MapView. bind resolves every id beneath the root in a fixed sequence and constructs the
 * binding only when all 28 are present. The first absent id stops the search and is thrown as a
 * NullPointerException naming that resource. Both inflate overloads end in bind, so removing or
 * renaming any of these ids in the layout makes every binding attempt fail.
 */
package com.prirolix.mapoper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.TextureMapView;
import com.google.android.gms.maps.MapView;
import com.prirolix.mapoper.R;
import com.prirolix.mapoper.view.DashboardView4;
import com.prirolix.mapoper.view.HistogramChart;

public final class MapViewLayoutBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, typed as FrameLayout because bind casts the
   * inflated root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public field below is final and non-null once construction succeeds, since bind never
   * passes a missing view to the constructor.
   */
  @NonNull
  public final RelativeLayout gpsRssiLayout;

  /**
   * histogramChartView and histogramChartView2 have the same type, as do the two scroll views, so
   * only their ids keep them apart.
   */
  @NonNull
  public final HistogramChart histogramChartView;

  @NonNull
  public final HistogramChart histogramChartView2;

  @NonNull
  public final HorizontalScrollView histogramScrollView;

  @NonNull
  public final HorizontalScrollView histogramScrollView2;

  @NonNull
  public final LinearLayout histogramTextLl;

  @NonNull
  public final LinearLayout histogramTextWholeLl;

  @NonNull
  public final RelativeLayout infoViewLayout;

  /**
   * Ten of the fields are TextView, including the four lable and four value fields, so a wrong id
   * or argument position among them compiles without complaint.
   */
  @NonNull
  public final TextView lableAcceleration;

  @NonNull
  public final TextView lableAltitude;

  @NonNull
  public final TextView lablePosition;

  @NonNull
  public final TextView lableRelativeAlt;

  @NonNull
  public final ImageButton mapToggle;

  /**
   * mapViewGaud is the AMap SDK's TextureMapView and mapViewGoogle is the Google Maps MapView; the
   * binding requires both to be present in the layout at the same time.
   */
  @NonNull
  public final TextureMapView mapViewGaud;

  @NonNull
  public final MapView mapViewGoogle;

  @NonNull
  public final RelativeLayout mapViewLayout;

  @NonNull
  public final ImageButton offlineMap;

  @NonNull
  public final ImageView rssi;

  @NonNull
  public final ImageButton toggleContent;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final ImageButton trackLocation;

  @NonNull
  public final TextView tvGpsRssi;

  @NonNull
  public final TextView tvRssi;

  @NonNull
  public final TextView valueAcceleration;

  @NonNull
  public final TextView valueAltitude;

  @NonNull
  public final TextView valuePosition;

  @NonNull
  public final TextView valueRelativeAlt;

  /**
   * valueSpeed is a DashboardView4, not a TextView like the other value fields.
   */
  @NonNull
  public final DashboardView4 valueSpeed;

  /**
   * The constructor only stores references; its 29 parameters must be passed in exactly this
   * order, and because many share a type, the compiler catches few mistakes.
   */
  private MapViewLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout gpsRssiLayout, @NonNull HistogramChart histogramChartView,
      @NonNull HistogramChart histogramChartView2,
      @NonNull HorizontalScrollView histogramScrollView,
      @NonNull HorizontalScrollView histogramScrollView2, @NonNull LinearLayout histogramTextLl,
      @NonNull LinearLayout histogramTextWholeLl, @NonNull RelativeLayout infoViewLayout,
      @NonNull TextView lableAcceleration, @NonNull TextView lableAltitude,
      @NonNull TextView lablePosition, @NonNull TextView lableRelativeAlt,
      @NonNull ImageButton mapToggle, @NonNull TextureMapView mapViewGaud,
      @NonNull MapView mapViewGoogle, @NonNull RelativeLayout mapViewLayout,
      @NonNull ImageButton offlineMap, @NonNull ImageView rssi,
      @NonNull ImageButton toggleContent, @NonNull RelativeLayout topBar,
      @NonNull ImageButton trackLocation, @NonNull TextView tvGpsRssi, @NonNull TextView tvRssi,
      @NonNull TextView valueAcceleration, @NonNull TextView valueAltitude,
      @NonNull TextView valuePosition, @NonNull TextView valueRelativeAlt,
      @NonNull DashboardView4 valueSpeed) {
    this.rootView = rootView;
    this.gpsRssiLayout = gpsRssiLayout;
    this.histogramChartView = histogramChartView;
    this.histogramChartView2 = histogramChartView2;
    this.histogramScrollView = histogramScrollView;
    this.histogramScrollView2 = histogramScrollView2;
    this.histogramTextLl = histogramTextLl;
    this.histogramTextWholeLl = histogramTextWholeLl;
    this.infoViewLayout = infoViewLayout;
    this.lableAcceleration = lableAcceleration;
    this.lableAltitude = lableAltitude;
    this.lablePosition = lablePosition;
    this.lableRelativeAlt = lableRelativeAlt;
    this.mapToggle = mapToggle;
    this.mapViewGaud = mapViewGaud;
    this.mapViewGoogle = mapViewGoogle;
    this.mapViewLayout = mapViewLayout;
    this.offlineMap = offlineMap;
    this.rssi = rssi;
    this.toggleContent = toggleContent;
    this.topBar = topBar;
    this.trackLocation = trackLocation;
    this.tvGpsRssi = tvGpsRssi;
    this.tvRssi = tvRssi;
    this.valueAcceleration = valueAcceleration;
    this.valueAltitude = valueAltitude;
    this.valuePosition = valuePosition;
    this.valueRelativeAlt = valueRelativeAlt;
    this.valueSpeed = valueSpeed;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the returned root is unattached and has no layout params
    // derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false gives the root layout params from parent without adding it; the
    // add happens only below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.map_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapViewLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, and whichever id fails first is the one
      // reported; with both rssi and valueSpeed missing, the message names rssi.
      id = R.id.gpsRssiLayout;
      RelativeLayout gpsRssiLayout = ViewBindings.findChildViewById(rootView, id);
      if (gpsRssiLayout == null) {
        break missingId;
      }

      id = R.id.histogram_chart_view;
      HistogramChart histogramChartView = ViewBindings.findChildViewById(rootView, id);
      if (histogramChartView == null) {
        break missingId;
      }

      id = R.id.histogram_chart_view2;
      HistogramChart histogramChartView2 = ViewBindings.findChildViewById(rootView, id);
      if (histogramChartView2 == null) {
        break missingId;
      }

      id = R.id.histogramScrollView;
      HorizontalScrollView histogramScrollView = ViewBindings.findChildViewById(rootView, id);
      if (histogramScrollView == null) {
        break missingId;
      }

      id = R.id.histogramScrollView2;
      HorizontalScrollView histogramScrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (histogramScrollView2 == null) {
        break missingId;
      }

      id = R.id.histogram_text_ll;
      LinearLayout histogramTextLl = ViewBindings.findChildViewById(rootView, id);
      if (histogramTextLl == null) {
        break missingId;
      }

      id = R.id.histogram_text_whole_ll;
      LinearLayout histogramTextWholeLl = ViewBindings.findChildViewById(rootView, id);
      if (histogramTextWholeLl == null) {
        break missingId;
      }

      id = R.id.infoViewLayout;
      RelativeLayout infoViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoViewLayout == null) {
        break missingId;
      }

      id = R.id.lableAcceleration;
      TextView lableAcceleration = ViewBindings.findChildViewById(rootView, id);
      if (lableAcceleration == null) {
        break missingId;
      }

      id = R.id.lableAltitude;
      TextView lableAltitude = ViewBindings.findChildViewById(rootView, id);
      if (lableAltitude == null) {
        break missingId;
      }

      id = R.id.lablePosition;
      TextView lablePosition = ViewBindings.findChildViewById(rootView, id);
      if (lablePosition == null) {
        break missingId;
      }

      id = R.id.lableRelativeAlt;
      TextView lableRelativeAlt = ViewBindings.findChildViewById(rootView, id);
      if (lableRelativeAlt == null) {
        break missingId;
      }

      id = R.id.mapToggle;
      ImageButton mapToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapToggle == null) {
        break missingId;
      }

      id = R.id.mapViewGaud;
      // The type comes from the assignment target, so a view under mapViewGaud that is not a
      // TextureMapView raises a ClassCastException here instead of reaching the null check.
      TextureMapView mapViewGaud = ViewBindings.findChildViewById(rootView, id);
      if (mapViewGaud == null) {
        break missingId;
      }

      id = R.id.mapViewGoogle;
      // Nothing in this class calls lifecycle methods on either map view; bind only hands back the
      // instances found in the hierarchy.
      MapView mapViewGoogle = ViewBindings.findChildViewById(rootView, id);
      if (mapViewGoogle == null) {
        break missingId;
      }

      id = R.id.mapViewLayout;
      RelativeLayout mapViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapViewLayout == null) {
        break missingId;
      }

      id = R.id.offlineMap;
      ImageButton offlineMap = ViewBindings.findChildViewById(rootView, id);
      if (offlineMap == null) {
        break missingId;
      }

      id = R.id.rssi;
      // rssi is the only plain ImageView bound here; the id rssi and the field tvRssi refer to
      // different views.
      ImageView rssi = ViewBindings.findChildViewById(rootView, id);
      if (rssi == null) {
        break missingId;
      }

      // mapToggle, offlineMap, toggleContent and trackLocation are the four ImageButton fields,
      // and no listener is set on any of them in this class.
      id = R.id.toggleContent;
      ImageButton toggleContent = ViewBindings.findChildViewById(rootView, id);
      if (toggleContent == null) {
        break missingId;
      }

      id = R.id.topBar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.trackLocation;
      ImageButton trackLocation = ViewBindings.findChildViewById(rootView, id);
      if (trackLocation == null) {
        break missingId;
      }

      id = R.id.tvGpsRssi;
      TextView tvGpsRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsRssi == null) {
        break missingId;
      }

      id = R.id.tvRssi;
      TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvRssi == null) {
        break missingId;
      }

      id = R.id.valueAcceleration;
      TextView valueAcceleration = ViewBindings.findChildViewById(rootView, id);
      if (valueAcceleration == null) {
        break missingId;
      }

      id = R.id.valueAltitude;
      TextView valueAltitude = ViewBindings.findChildViewById(rootView, id);
      if (valueAltitude == null) {
        break missingId;
      }

      id = R.id.valuePosition;
      TextView valuePosition = ViewBindings.findChildViewById(rootView, id);
      if (valuePosition == null) {
        break missingId;
      }

      id = R.id.valueRelativeAlt;
      TextView valueRelativeAlt = ViewBindings.findChildViewById(rootView, id);
      if (valueRelativeAlt == null) {
        break missingId;
      }

      id = R.id.valueSpeed;
      // This is the last required lookup; getting past it means all 28 children exist.
      DashboardView4 valueSpeed = ViewBindings.findChildViewById(rootView, id);
      if (valueSpeed == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a FrameLayout, and the argument list
      // follows the constructor's parameter order exactly.
      return new MapViewLayoutBinding((FrameLayout) rootView, gpsRssiLayout, histogramChartView,
          histogramChartView2, histogramScrollView, histogramScrollView2, histogramTextLl,
          histogramTextWholeLl, infoViewLayout, lableAcceleration, lableAltitude, lablePosition,
          lableRelativeAlt, mapToggle, mapViewGaud, mapViewGoogle, mapViewLayout, offlineMap, rssi,
          toggleContent, topBar, trackLocation, tvGpsRssi, tvRssi, valueAcceleration, valueAltitude,
          valuePosition, valueRelativeAlt, valueSpeed);
    }
    // getResourceName turns the int id left by the last break into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException rather than a custom type, with the
    // resource name carried in its message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
