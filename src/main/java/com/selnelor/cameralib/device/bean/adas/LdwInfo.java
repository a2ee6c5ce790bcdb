/*
 * Carries a lane-departure warning snapshot, a state code plus left and right LaneInfo values,
 * between Android components as a Parcelable. The Parcel constructor reads fields in the same
 * order writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package com.selnelor.cameralib.device.bean.adas;

import android.os.Parcel;
import android.os.Parcelable;

public class LdwInfo implements Parcelable {

    private LaneInfo left;
    private LaneInfo right;
    private int state;

    /**
     * Reads state first, then left, then right, matching writeToParcel; changing either order
     * makes lanes come back swapped or corrupt.
     */
    protected LdwInfo(Parcel in) {
        state = in.readInt();
        left = in.readParcelable(LaneInfo.class.getClassLoader());
        right = in.readParcelable(LaneInfo.class.getClassLoader());
    }

    public static final Creator<LdwInfo> CREATOR = new Creator<LdwInfo>() {
        @Override
        public LdwInfo createFromParcel(Parcel in) {
            return new LdwInfo(in);
        }

        @Override
        public LdwInfo[] newArray(int size) {
            return new LdwInfo[size];
        }
    };

    /**
     * Either lane may be null, because writeParcelable records a null marker that readParcelable
     * turns back into null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeParcelable(left, flags);
        dest.writeParcelable(right, flags);
    }

    public LdwInfo() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public LaneInfo getLeft() {
        return left;
    }

    public void setLeft(LaneInfo left) {
        this.left = left;
    }

    public LaneInfo getRight() {
        return right;
    }

    public void setRight(LaneInfo right) {
        this.right = right;
    }

    @Override
    public int describeContents() {
        return 0;
    }

	@Override
	public String toString() {
		return "LdwInfo{" +
				"state=" + state +
				", left=" + left +
				", right=" + right +
				'}';
	}
}
