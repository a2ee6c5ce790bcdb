/*
 * Binds a list of TestItem steps to rows showing each title and a coloured result word, and passes
 * taps on a row to an IItemClick. The list is held by reference; setData swaps it and redraws
 * every row.
 */
package com.taldeza.dv.activitys.test.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolix.base.R;
import com.taldeza.dv.activitys.test.bean.TestItem;
import com.taldeza.dv.activitys.test.iface.IItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the self-test screen: each step's title and its result (0 not run, 1 running, 2 failed,
 * 3 passed). Tapping a row hands the step to the IItemClick.
 */
public class TestAdapter extends RecyclerView.Adapter<TestAdapter.Holder> {
    private final Context mContext;
    private List<TestItem> mList = new ArrayList<>();
    private IItemClick mItemClick;

    /**
     * A null list becomes an empty one; a non-null list is kept as is, so the caller's later
     * changes show only after a rebind.
     */
    public TestAdapter(Context context, List<TestItem> list) {
        mContext = context;
        if (list != null) {
            mList = list;
        }
    }

    public void setOnItemClick(IItemClick itemClick) {
        mItemClick = itemClick;
    }

    public void setData(List<TestItem> list) {
        // notifyDataSetChanged rebinds every row, which also refreshes the item and position each
        // click listener holds.
        mList = list == null ? new ArrayList<TestItem>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.test_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        final TestItem item = mList.get(position);
        holder.title.setText(item.getDialogTitle());
        // Any result other than 1, 2 or 3, including 0, shows no text.
        switch (item.getResult()) {
            case 1:
                holder.result.setText("...");
                holder.result.setTextColor(Color.GRAY);
                break;
            case 2:
                holder.result.setText("FAIL");
                holder.result.setTextColor(Color.RED);
                break;
            case 3:
                holder.result.setText("PASS");
                holder.result.setTextColor(Color.GREEN);
                break;
            default:
                holder.result.setText("");
                break;
        }
        // The click hands over the item and the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnItemClick may come after the rows
                // are bound.
                if (mItemClick != null) {
                    mItemClick.itemClick(item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView result;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ItemTitle);
            result = itemView.findViewById(R.id.testResult);
        }
    }
}
