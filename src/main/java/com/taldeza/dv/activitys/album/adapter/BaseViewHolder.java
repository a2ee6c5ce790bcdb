/*
 * Base holder that finds its child views according to the view type and forwards row clicks to the
 * adapter's item listener, along with the holder's adapter position.
 */
package com.taldeza.dv.activitys.album.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldeza.dv.activitys.album.iface.OnItemClickListener;
import com.prirolix.base.R;
import com.prirolix.base.ui.HiImageView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected HiImageView imgThumbnail;
    protected ImageView imgDownload;
    protected RelativeLayout itemLayout;
    protected TextView header;
    protected TextView videoTime;
    protected ImageView imgSelect;
    protected View lastClick;
    protected OnItemClickListener mOnItemClickListener;

    public BaseViewHolder(View itemView, int viewType, OnItemClickListener listener) {
        super(itemView);
        mOnItemClickListener = listener;
        // A title row finds only the header, and every other type finds only the media views, so
        // the fields of the other group stay null.
        if (viewType == BaseRecyclerAdapter.ITEM_VIEW_TYPE_TITLE) {
            header = itemView.findViewById(R.id.title_textview);
        } else {
            videoTime = itemView.findViewById(R.id.videoTime);
            imgSelect = itemView.findViewById(R.id.imgSelect);

            imgThumbnail = itemView.findViewById(R.id.show_picture_img_id);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            lastClick = itemView.findViewById(R.id.lastClick);
        }

        // The whole row is the click target.
        itemView.setOnClickListener(this);
    }

    public abstract void bindViewHolder(T t);

    @Override
    public void onClick(View view) {
        if (null != mOnItemClickListener) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the holder is being
            // removed; that value is passed on unchanged.
            mOnItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
