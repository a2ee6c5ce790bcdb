/*
 * Lists directory entries as rows that show each entry's note name and color a divider to mark the
 * checked entry. A tap on a row is accepted at most once per 500 ms across all rows and marks only
 * that entry checked. If the tapped row differs from preClickPositon, a message with what 12, arg1
 * 1 and the entry's name goes to the UI handler. refreshData sends the same kind of message for
 * the entry at preClickPositon with an arg1 chosen by the caller. preClickPositon changes only
 * while a checked row is bound, so clicks and refreshData both act on the position the last bind
 * recorded.
 */
package com.taldeza.dv.activitys.album.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.struct.DirectoryBean;
import com.selnelor.cameralib.utils.LogHelper;
import com.prirolix.base.R;

import java.util.LinkedList;
import java.util.List;

/**
 * <pre>
 *     desc   :  相册-左侧-文件夹列表
 * </pre>
 */
public class AlbumColumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index of the row last bound while checked. It can point past the end after the list shrinks,
     * which both the click handler and refreshData guard against.
     */
    private int preClickPositon = 0;
    private List<DirectoryBean> data;

    private Context context;
    private Handler uiHandler;
    /**
     * Time of the last accepted click; every row shares it, so the throttle spans the whole list.
     */
    private long lastSyncResrefhTime = 0;

    public AlbumColumAdapter(Context context, Handler handler, List<DirectoryBean> list) {
        this.context = context;
        this.uiHandler = handler;
        // The caller's list is kept by reference, so checked flags set here are visible to the
        // caller and the caller's later changes show up here.
        this.data = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(GlobalOem.oem.getLayoutId().item_line_switch_list(), parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView lineName;
        public TextView divider;

        public ViewHolder(View item) {
            super(item);
            lineName = item.findViewById(R.id.line_name);
            divider = item.findViewById(R.id.divider);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        final View itemView = viewHolder.itemView;
        itemView.setTag(viewHolder);

        final DirectoryBean currentItem = data.get(position);
        LogHelper.d("onBindViewHolder", " " + data.get(position).getNoteName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: clicks at 1000 ms and 1300 ms. The second is dropped because 300 < 500
                // and it does not move the timestamp, so a click at 1600 ms is accepted.
                long date = System.currentTimeMillis();
                if (date - lastSyncResrefhTime < 500) {
                    return;
                }
                lastSyncResrefhTime = date;

                if (preClickPositon != position) {
                    // The old index is cleared only while still in range; the loop below then
                    // resets every flag anyway.
                    if (preClickPositon < data.size()) {
                        data.get(preClickPositon).setChecked(false);
                    }
                    for (int i = 0; i < data.size(); i++) {
                        if (position == i) {
                            data.get(i).setChecked(true);
                        } else {
                            data.get(i).setChecked(false);
                        }
                    }
                    // uiHandler is used without a null check, so the adapter needs a non-null
                    // handler from its constructor.
                    Message message = uiHandler.obtainMessage();
                    message.what = 12;
                    message.arg1 = 1;
                    message.obj = data.get(position).getName();
                    uiHandler.sendMessage(message);
                } else {
                    // Tapping the row that is already tracked only reasserts the flags and sends
                    // no message.
                    currentItem.setChecked(true);
                    for (int i = 0; i < data.size(); i++) {
                        if (position == i) {
                            data.get(i).setChecked(true);
                        } else {
                            data.get(i).setChecked(false);
                        }
                    }
                }

            }
        });
        // Selection is shown only by the divider color, which is taken from the checked flag at
        // bind time; the click handler changes flags but does not rebind any row.
        viewHolder.divider.setVisibility(View.VISIBLE);
        if (currentItem.isChecked()) {
            // If several entries are checked, the last one bound becomes the tracked position.
            preClickPositon = position;
            viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.guide_indicator_checked));
        } else {
            viewHolder.divider
                    .setBackgroundColor(context.getResources().getColor(R.color.guide_indicator));
        }

        viewHolder.lineName.setText(currentItem.getNoteName());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows; getData later replaces null with an empty LinkedList.
        return data != null ? data.size() : 0;
    }

    public List<DirectoryBean> getData() {
        if (data == null) {
            data = new LinkedList<>();
        }
        return data;
    }

    /**
     * Returns null when the list is empty.
     */
    public DirectoryBean getLastItem() {
        if (getData().size() > 0) {
            return getData().get(getData().size() - 1);
        }
        return null;
    }

    /**
     * 刷新UI
     *
     * @param flag passed as arg1 of the message
     */
    public void refreshData(int flag) {

        if (data != null && data.size() > 0) {
            // For example, a tracked index of 5 with three entries falls back to entry 0.
            if (preClickPositon >= data.size()) {
                preClickPositon = 0;
            }
            final DirectoryBean currentItem = data.get(preClickPositon);

            Message message = uiHandler.obtainMessage();
            message.what = 12;
            message.arg1 = flag;
            message.obj = currentItem.getName();
            LogHelper.d("774411", " 目录名 " + currentItem.getName() + " getTag " +
                    currentItem.getTag() + " preClickPositon " + preClickPositon);
            uiHandler.sendMessage(message);

        } else {
            // With a null or empty list nothing is sent and only an error is logged.
            LogHelper.e("774411", " data!=null&&data.size()>0");
        }
    }
}
