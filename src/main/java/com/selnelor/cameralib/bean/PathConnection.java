/*
 * Plain mutable row model with no logic. Which viewType values mean a file, a title or a filler,
 * and how nameTime is grouped, are decided by the code that fills it.
 */
package com.selnelor.cameralib.bean;

import com.selnelor.cameralib.device.bean.FileItem;

/**
 * One row of the album list: a file (view type normal), a date title, or an empty filler, with
 * its list id, the time used for grouping by day and whether the user selected it.
 */
public class PathConnection {
    private int nPathID;
    private int viewType;
    private long nameTime;
    /**
     * Starts false, so a new row is unselected.
     */
    private boolean bSelect;
    /**
     * Null until setFileItem is called, so rows that are not files may carry no item.
     */
    private FileItem fileItem;

    public int getnPathID() {
        return nPathID;
    }

    public void setnPathID(int nPathID) {
        this.nPathID = nPathID;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getNameTime() {
        return nameTime;
    }

    public void setNameTime(long nameTime) {
        this.nameTime = nameTime;
    }

    public boolean isbSelect() {
        return bSelect;
    }

    public void setbSelect(boolean bSelect) {
        this.bSelect = bSelect;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }
}
