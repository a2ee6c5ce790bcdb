/*
 * Lazily created singleton whose synchronized methods share the last URL, its time and a
 * requesting flag across threads.
 */
package com.selnelor.cameralib.manager;

/**
 * @Description 记录正在进行的请求，过滤过于频繁的重复请求
 * 同一个url在上一次请求还未结束且间隔不足 FILTER_INTERVAL 毫秒时被过滤
 */
public class HttpManager {

    private static final long FILTER_INTERVAL = 500;

    private static HttpManager instance;

    private String url;
    private long urlTime;
    private boolean requesting;

    private HttpManager() {
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public synchronized boolean isFilter(String url) {
        // With the flag set and the same URL, a call 300 ms after setUrl is filtered and one at
        // 600 ms is not. Without setRequesting(true), nothing is ever filtered.
        return requesting && url != null && url.equals(this.url)
                && System.currentTimeMillis() - urlTime < FILTER_INTERVAL;
    }

    public synchronized void setUrl(String url) {
        this.url = url;
        this.urlTime = System.currentTimeMillis();
    }

    public synchronized void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }
}
