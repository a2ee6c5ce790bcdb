/*
 * Base RecyclerView adapter over a list of T. A subclass picks a layout for each view type and
 * builds the matching holder, while this class does the inflating and binding and wires up the
 * listeners. onCreateViewHolder hands the current click listener to each new holder, but the
 * long-click listener is read on every long press. So setOnItemClickListener must be called before
 * holders are created, while setOnLongItemClickListener can be called at any time.
 */
package com.taldeza.dv.activitys.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldeza.dv.activitys.album.iface.OnItemClickListener;
import com.taldeza.dv.activitys.album.iface.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int ITEM_VIEW_TYPE_NORMAL = 0;
    public static final int ITEM_VIEW_TYPE_TITLE = 1;
    public static final int ITEM_VIEW_TYPE_EMPTY = 2;
    protected LayoutInflater mInflater;
    protected OnItemClickListener mListener;
    protected OnItemLongClickListener mLongListener;
    protected Context mContext;
    /**
     * If the constructor receives a null list, this empty default is kept.
     */
    protected List<T> mList = new ArrayList<>();

    public BaseRecyclerAdapter(Context context, List<T> list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        if (list != null) {
            mList = list;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setOnLongItemClickListener(OnItemLongClickListener longListener) {
        mLongListener = longListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is normal unless a subclass overrides this.
        return ITEM_VIEW_TYPE_NORMAL;
    }

    public abstract BaseViewHolder getHolder(View view, int viewType, OnItemClickListener listener);


    public abstract int getLayoutId(int viewType);


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public abstract View addImgView();

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return getHolder(mInflater.inflate(getLayoutId(viewType), parent, false), viewType, mListener);

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // Positions past the end of the list are left unbound.
        if (position > mList.size() - 1) {
            return;
        }
        //添加长按事件监听
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mLongListener != null) {
                    // The listener's result decides whether the long press is consumed; with no
                    // listener it is not.
                    return mLongListener.onItemClick(view, position);
                }
                return false;
            }
        });

        holder.bindViewHolder(mList.get(position));

    }
}
