/*
 * Spacing for the album grid that looks up each cell's type in the list the adapter shows. The
 * list must therefore be replaced here through setFileList whenever the adapter's list is
 * replaced.
 */
package com.taldeza.dv.activitys.album.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelor.cameralib.bean.PathConnection;

import java.util.List;

/**
 * Gap of 1dp around each file cell of the album grid; header rows (view type other than 0) get none.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private List<PathConnection> fileList;

    public GridDividerItemDecoration(Context context, List<PathConnection> fileList) {
        // One dp rounded to whole pixels, at least 1: density 2.75 gives 3 px, and density 0.75
        // gives 1 px.
        this.space = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        this.fileList = fileList;
    }

    public void setFileList(List<PathConnection> fileList) {
        this.fileList = fileList;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Positions the list does not cover, such as a view being removed (position -1), get no
        // gap.
        if (fileList == null || position < 0 || position >= fileList.size()
                || fileList.get(position).getViewType() != 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(space, space, space, space);
    }
}
