/*
 * Draws a 32dp white band across the top of the grid after the rows, so it covers the rows beneath
 * it, and shows the date of the group in view. The date comes from the file list passed in, which
 * must match the adapter's list; setFileList swaps that list.
 */
package com.taldeza.dv.activitys.album.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.utils.DateUtils;

import java.util.List;

/**
 * Sticky header of the album grid: draws over the top of the list the date title of the group
 * the first visible row belongs to.
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private List<PathConnection> fileList;

    public ItemHeaderDecoration(Context context, List<PathConnection> fileList) {
        this.context = context;
        this.fileList = fileList;
        float density = context.getResources().getDisplayMetrics().density;
        height = Math.round(32 * density);
        bgPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * density);
    }

    public void setFileList(List<PathConnection> fileList) {
        this.fileList = fileList;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (fileList == null || fileList.isEmpty() || parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is the topmost laid-out row, which may be only partly visible.
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position < 0 || position >= fileList.size()) {
            return;
        }
        // The group's title is the nearest header row at or above the first visible row.
        int header = position;
        // Walks up from the first visible row: with row 0 a header, rows 1 to 5 files and row 4
        // first visible, the search ends at 0; index 0 is used even when it is not a header.
        while (header > 0 && fileList.get(header).getViewType() == 0) {
            header--;
        }
        // The title is built from the found row's time and is recomputed on every frame.
        String title = DateUtils.timeFormatTitle(fileList.get(header).getNameTime(), context);
        // The band spans the list's width inside its horizontal padding, from the top edge down to
        // the band height.
        c.drawRect(parent.getPaddingLeft(), 0, parent.getWidth() - parent.getPaddingRight(), height, bgPaint);
        // The text starts half a band height in from the left padding, and its baseline sits at
        // 65% of the band: 20.8 px of 32 px at density 1.
        c.drawText(title, parent.getPaddingLeft() + height / 2f, height * 0.65f, textPaint);
    }
}
