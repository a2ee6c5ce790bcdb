/*
 * Replays a time-stamped list of ADAS records to a callback, paced by the gaps between their
 * timestamps, with one background thread per record. Each thread passes its record to the
 * callback, sleeps for the gap to the next record, then calls processNext, which calls process
 * again. The position, the pause and busy flags and the last gap are shared between the caller and
 * these threads. onStop bumps a generation counter so a running chain ends at its next step, and
 * onSeekTo moves the position by time.
 */
package com.taldeza.dv.adas;

import com.taldeza.dv.adas.iface.IPlayAdas;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.LogHelper;

import java.util.List;

public class AdasPlayerManager {

    public static final int PLAY_TYPE_LOADING_DIALOG_VISIBILITY = 1;
    public static final int PLAY_TYPE_BUTTON = 2;
    public static final int PLAY_TYPE_SEEKBAR = 3;
    public static final int PLAY_TYPE_PROGRESS = 4;
    private static AdasPlayerManager instance;
    private final String TAG = "AdasPlayerManager";
    private EeasytechAdasBean currentCmd;
    protected List<EeasytechAdasBean> mlist = null;              //数据源
    protected int currentPos = 0;                          //当前执行点
    private IPlayAdas iplayAdas;                        //adas回调
    /**
     * Set while a step's thread runs, so a second process call cannot start a parallel chain.
     */
    private boolean isLastProcess = false;                  //是否正在执行
    private boolean isPause = false;                             //是否暂停了
    private boolean isRePlay = false;                               //是否重试播放
    /**
     * After the last record is taken this becomes 0, which onPlay reads as the end.
     */
    private long delay = 300;                                   //时间间隔
    /**
     * Captured by each step; after onStop the stale value makes that chain end.
     */
    private int generation = 0;                                 //执行链编号

    public static AdasPlayerManager getInstance() {
        if (instance == null) {
            instance = new AdasPlayerManager();
        }
        return instance;
    }

    /**
     * Neither the busy flag nor the generation is reset, so a running chain continues into the new
     * list from its start.
     */
    public void setList(List<EeasytechAdasBean> mlist) {
        LogHelper.d(TAG, "Adas播放逻辑 设置数据源 " + mlist.size());
        this.mlist = mlist;
        isPause = false;
        currentPos = 0;
    }

    /**
     * Takes the record at the position and schedules it, unless there is no list, the list is used
     * up, a step is running or playback is paused.
     */
    public synchronized void process() {
        if (mlist == null) {
            LogHelper.d(TAG, "mlist == null");
            return;
        }
        if (currentPos > mlist.size() - 1) {
            LogHelper.d(TAG, "行程结束 currentPos " + currentPos + " mlist.size " + mlist.size());
            return;
        }
        if (isLastProcess) {
            return;
        }
        if (isPause) {
            LogHelper.d(TAG, "Adas播放逻辑 暂停，退出");
            return;
        }
        isLastProcess = true;
        currentCmd = mlist.get(currentPos);
        // The index moves past the last element once it is taken, so the end check above stops
        // the chain.
        currentPos++;
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AdasPlayerManager.this) {
                    // Example: records at 1000 and 1400 ms give position 1 after the first is
                    // taken, so the gap is 400; after the last record the position equals the size
                    // and the gap is 0.
                    if (currentPos > 0 && currentPos < mlist.size()) {
                        long timeSell = mlist.get(currentPos).getTime();
                        long timeLast = mlist.get(currentPos - 1).getTime();
                        delay = timeSell - timeLast;
                    } else {
                        delay = 0;
                    }
                }
                // Gaps under 50 ms, including the 0 after the last record, move on without passing
                // the current record to the callback.
                if (delay < 50) {
                    processNext(gen);
                } else {
                    if (iplayAdas != null) {
                        LogHelper.d(TAG, "画车辆 " + DateUtils.longToString(currentCmd.getTime(),
                                "ss.sss") + " 间隔 " + delay + " currentPosi " + currentPos);
                        iplayAdas.adasData(currentCmd);
                    }
                    try {
                        // An interrupt only cuts the wait short; the chain still moves on.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                    processNext(gen);
                }
            }
        }).start();
    }

    private void processNext(int gen) {
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            isLastProcess = false;
        }
        process();
    }

    /**
     * A running step still finishes; the next process call then returns.
     */
    public void onPause() {
        LogHelper.d(TAG, "Adas播放逻辑 onPause isPause = true");
        isPause = true;
    }

    /**
     * The list is kept; the position and flags are reset and a running chain ends after its current step.
     */
    public synchronized void onStop() {
        generation++;
        isPause = false;
        currentPos = 0;
        isLastProcess = false;
        isRePlay = false;
    }

    /**
     * Types 1 and 2 clear the pause, type 3 returns while paused, and any other type just tries to
     * continue.
     */
    public void onPlay(int type) {
        switch (type) {
            case PLAY_TYPE_LOADING_DIALOG_VISIBILITY:
                isPause = false;
                isRePlay = false;
                LogHelper.d(TAG, "Adas播放逻辑 加载框消失播放");
                break;
            case PLAY_TYPE_BUTTON:
                isRePlay = false;
                isPause = false;
                LogHelper.d(TAG, "Adas播放逻辑 按钮播放");
                break;
            case PLAY_TYPE_SEEKBAR:
                if (isPause) {
                    LogHelper.d(TAG, "Adas播放逻辑 因为已经暂停了，所以返回，不播放");
                    return;
                }
                LogHelper.d(TAG, "Adas播放逻辑 移动了SeekBar播放");
                isRePlay = false;
                break;
            default:
                LogHelper.d(TAG, "Adas播放逻辑 正常每秒检测播放");
        }
        if (delay == 0) {
            return;
        }
        process();
    }

    /**
     * This clears the list object passed to setList, so process then finds it used up.
     */
    public synchronized void onRelease() {
        LogHelper.d(TAG, "Adas播放逻辑 onRelease()");
        currentPos = 0;
        if (mlist != null) {
            LogHelper.d(TAG, "Adas播放逻辑 清除队列");
            mlist.clear();
        }
    }

    /**
     * 把播放点，设置为当前点
     *
     * @param progress
     */
    public void onSeekTo(long progress) {
        if (mlist == null) {
            return;
        }
        // Example: at progress 1000 with records at 1200 and 1800 ms, the position becomes 1; if
        // no record lies past the window the position stays unchanged.
        for (int i = 0; i < mlist.size(); i++) {
            //取播放点之后 700 毫秒以外的第一个点
            if (mlist.get(i).getTime() > progress + 700) {
                LogHelper.d(TAG, "adas 匹配到第" + i + "个点");
                currentPos = i;
                break;
            }
        }
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setOnPlayAdas(IPlayAdas cb) {
        this.iplayAdas = cb;
    }
}
