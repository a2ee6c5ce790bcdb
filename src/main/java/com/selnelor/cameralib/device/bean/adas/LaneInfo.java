/*
 * Lane line data that can travel in a Bundle or Intent as a Parcelable. writeToParcel writes
 * exist, state and points in that order, and the Parcel constructor reads them back in the same
 * order. A field added to one must therefore be added to the other at the same position.
 */
package com.selnelor.cameralib.device.bean.adas;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lane line: whether it was detected (exist > 0), its warning state (1 pressed, 2 departure)
 * and its end points, the upper one first.
 */
public class LaneInfo implements Parcelable {

    private int exist;
    private int state;
    private Point[] points;

    public LaneInfo() {
    }

    protected LaneInfo(Parcel in) {
        exist = in.readInt();
        state = in.readInt();
        // createTypedArray returns null for an array that writeTypedArray wrote as null, and
        // rebuilds each Point through Point.CREATOR.
        points = in.createTypedArray(Point.CREATOR);
    }

    public static final Creator<LaneInfo> CREATOR = new Creator<LaneInfo>() {
        @Override
        public LaneInfo createFromParcel(Parcel in) {
            return new LaneInfo(in);
        }

        @Override
        public LaneInfo[] newArray(int size) {
            return new LaneInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exist);
        dest.writeInt(state);
        dest.writeTypedArray(points, flags);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Point[] getPoints() {
        return points;
    }

    public void setPoints(Point[] points) {
        this.points = points;
    }
}
