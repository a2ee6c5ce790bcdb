package com.draggable.library;

public final class R {
  private R() {}

  public static final class color {
    public static int image_view_bg_color = 2131099816;

    private color() {
    }
  }

  public static final class drawable {
    public static int bg_view_origin_image = 2131230854;

    public static int icon_down_image = 2131231074;

    public static int place_holder_transparent = 2131231202;

    private drawable() {
    }
  }

  public static final class id {
    public static int mDraggableImageViewPhotoView = 2131362353;

    public static int mDraggableImageViewViewOProgressBar = 2131362354;

    public static int mDraggableImageViewViewOriginImage = 2131362355;

    public static int mImageGalleryViewOriginDownloadImg = 2131362356;

    public static int mImageViewerProgress = 2131362357;

    public static int mImageViewerTvIndicator = 2131362358;

    public static int mImageViewerViewPage = 2131362359;

    private id() {
    }
  }

  public static final class layout {
    public static int view_draggable_simple_image = 2131558684;

    public static int view_image_viewr = 2131558685;

    public static int view_simple_max_width_image_viewer = 2131558686;

    private layout() {
    }
  }

  public static final class string {
    public static int app_name = 2131886171;

    private string() {
    }
  }

  public static final class style {
    public static int DraggableTranslucentTheme = 2131951907;

    private style() {
    }
  }
}
