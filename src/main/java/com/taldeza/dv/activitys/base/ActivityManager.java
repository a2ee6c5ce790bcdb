/*
 * Holds one list of live activities for the whole process, behind synchronized methods. Screens
 * add themselves once and remove themselves on destroy. The pop and removeAll calls finish the
 * listed screens and take them off the list.
 */
package com.taldeza.dv.activitys.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities (each BaseActivity adds itself on create and leaves on destroy),
 * so one screen can close others: all of them, or those of one class.
 */
public class ActivityManager {
    private static ActivityManager instance;
    /**
     * Kept in insertion order and without duplicates, because pushActivity checks contains before
     * adding.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getActivityManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity of the given class. */
    public synchronized void popActivity(Class<?> cls) {
        // Loops over a copy because matching entries are removed inside the loop. Matching uses
        // the exact class, so subclasses of cls stay open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /** Finishes every open activity. */
    public synchronized void removeAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once here. When the finished activities later reach onDestroy, their
        // removeActivity calls find nothing left to remove.
        activities.clear();
    }
}
