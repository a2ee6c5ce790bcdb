/*
 * Plays a list of SmoothMoveBean segments one after another: process takes the segment at
 * currentPos, advances the index and runs the subclass's move on a new thread, and when move
 * reports finish the next segment is started. isLastProcess allows one segment in flight at a
 * time, while isPause, set by setList and onPause and cleared by onPlay, blocks further starts.
 * onSeekTo moves the index by timestamp.
 */
package com.prirolix.mapoper.manager;

import android.util.Log;

import com.prirolix.mapoper.Bean.MapLatLng;
import com.prirolix.mapoper.Bean.SmoothMoveBean;
import com.prirolix.mapoper.Iface.IMoveListener;

import java.util.List;

public abstract class SmoothMoveManager {
    private final String TAG = "SmoothMoveManager";
    protected List<SmoothMoveBean> mlist = null;
    private SmoothMoveBean currentCmd;
    protected int currentPos = 0;
    private boolean isLastProcess = false;
    private boolean isPause = false;

    /**
     * 设置数据源
     */
    public void setList(List<SmoothMoveBean> list) {
        // A new list starts paused at index 0, so nothing moves until onPlay.
        Log.d(TAG, "设置数据源 " + (list == null ? 0 : list.size()));
        this.mlist = list;
        isPause = true;
        currentPos = 0;
    }

    /**
     * Only validates position and logs; currentPos is left unchanged.
     */
    public void setLinkedList(int position) {
        if (mlist == null || mlist.size() < 1) {
            Log.e(TAG, "未设置数据源");
            return;
        }
        if (position >= mlist.size()) {
            Log.e(TAG, "位置不合法 " + position);
        }
    }

    public void process() {
        if (mlist == null) {
            Log.d(TAG, "mlist == null");
            return;
        }
        // Example: with 3 segments, after the third starts currentPos is 3, which is greater than
        // 2, so playback ends.
        if (currentPos > mlist.size() - 1) {
            Log.d(TAG, "行程结束");
            return;
        }
        if (isLastProcess) {
            Log.d(TAG, "上一个行程正在执行");
            return;
        }
        if (isPause) {
            Log.d(TAG, "暂停");
            return;
        }
        // Set before the thread starts, so a second call made while move is running returns early.
        isLastProcess = true;
        currentCmd = mlist.get(currentPos);
        // Advanced before the thread runs, so move receives one past the segment's index: segment
        // 0 is played with position 1.
        currentPos++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // currentCmd and currentPos are read from the fields when the thread runs, not
                // copied at process time.
                move(currentCmd.getInfoWindowContent(), currentCmd.getList(), currentCmd.getDuration(), currentPos, new IMoveListener() {
                    @Override
                    public void finish() {
                        Log.d(TAG, "单次行程结束" + " 剩余 " + (mlist.size() - currentPos));
                        // Clearing the flag before calling process chains straight into the next
                        // segment on whatever thread move reports finish from.
                        isLastProcess = false;
                        process();
                    }
                });
            }
        }).start();
    }

    public void onPause() {
        isPause = true;
        // Clearing isLastProcess lets onPlay start the next segment at once even if the running
        // move has not finished; the running move is not stopped here.
        isLastProcess = false;

    }

    public void onPlay() {
        isPause = false;
        process();
    }

    public void onRelease() {
        Log.d(TAG, "onRelease()");
        onPause();
        if (mlist != null) {
            // The list given to setList is stored without a copy, so clearing it empties the
            // caller's list too.
            mlist.clear();
        }
    }

    //根据时间跳到数据源指定位置
    public void onSeekTo(long time) {
        // Needs a list set and at least two points in each segment checked, because the second
        // point's time is compared. Example: second-point times 10, 20, 30 and time 15 put
        // currentPos at 1.
        for (int i = 0; i < mlist.size(); i++) {
            SmoothMoveBean bean = mlist.get(i);
            MapLatLng info1 = bean.getList().get(1);
            long itemTime = info1.getTime();
            if (itemTime > time) {
                Log.d(TAG, "匹配到第" + currentPos + "个点");
                // Playback resumes at the first segment whose second point is later than time; if
                // none is later, currentPos is left as it was.
                currentPos = i;
                break;
            }
        }
    }


    /**
     * Implementations animate the given points over moveDuration and must call
     * iMoveListener.finish when done, or playback stops after this segment; it is called on a
     * background thread.
     */
    protected abstract void move(String infoWindowContent, List<MapLatLng> moveDistance, int moveDuration, int position, IMoveListener iMoveListener);
}
