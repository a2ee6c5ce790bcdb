/*
 * Holds SD card status as four ints: a state code from the SD_STATE_ constants, the total space,
 * the free space and the partition count. The constructor calls clear, so a fresh instance reads
 * SD_STATE_NONE (2) for the state and -1, not 0, for the three numbers. copy writes these four
 * values into another instance, and clear can return an existing instance to the same defaults the
 * constructor sets.
 */
package com.selnelor.cameralib.device.bean;

/**
 * @Description 记录sd卡信息
 */
public class SdInfo {
    /**
     *  sd卡已插入
     */
    public static final int SD_STATE_OK = 0;
    /**
     *  sd卡已满
     */
    public static final int SD_STATE_FULL = 1;
    /**
     *  sd卡未插入
     */
    public static final int SD_STATE_NONE = 2;
    /**
     *  sd卡存在错误
     */
    public static final int SD_STATE_ERROR = 3;
    /**
     *  sd卡格式化失败
     */
    public static final int SD_STATE_FORMAT_FAILED = 4;
    /**
     *  sd卡不显示
     */
    public static final int SD_STATE_NOT_DISPLAY = 4;

    /**
     *   sd卡需要格式化
     */
    public static final int SD_STATE_NEED_FORMAT = 5;

    /**
     *  sd卡正在格式化
     */
    public static final int SD_STATE_FORMAT_ING = 6;

    /**
     *  通讯协议不完整
     */
    public static final int SD_STATE_PROTOCOL_ERROR = 7;

    /**
     *  sd卡状态
     */
    private int sdState;

    /**
     * sd卡的总大小
     */
    private int sdtotalspace;

    /**
     * sd卡剩余空间
     */
    private int sdfreespace;

    /**
     * sd卡分区数目
     */
    private int partitionnum;

    /**
     * Delegates to clear, so construction and reset share one set of defaults.
     */
    public SdInfo() {
        clear();
    }

    public int getSdState() {
        return sdState;
    }

    public int getSdtotalspace() {
        return sdtotalspace;
    }

    public int getSdfreespace() {
        return sdfreespace;
    }

    public int getPartitionnum() {
        return partitionnum;
    }

    public void setSdState(int sdState) {
        this.sdState = sdState;
    }

    public void setSdtotalspace(int sdtotalspace) {
        this.sdtotalspace = sdtotalspace;
    }

    public void setSdfreespace(int sdfreespace) {
        this.sdfreespace = sdfreespace;
    }

    public void setPartitionnum(int partitionnum) {
        this.partitionnum = partitionnum;
    }

    public void copy(SdInfo dst) {
        if (dst == null) {
            dst = new SdInfo();
        }
        // Copies the four fields one by one, so afterwards dst matches this instance field for
        // field.
        dst.setSdState(getSdState());
        dst.setSdtotalspace(getSdtotalspace());
        dst.setSdfreespace(getSdfreespace());
        dst.setPartitionnum(getPartitionnum());
    }

    /**
     * Uses -1 for the sizes and the partition count so an unset value stays distinct from a real 0
     * reading; the state goes back to SD_STATE_NONE.
     */
    public void clear() {
        sdState = SD_STATE_NONE;
        sdtotalspace = -1;
        sdfreespace = -1;
        partitionnum = -1;
    }

    @Override
    public String toString() {
        return "SdInfo{" +
                "sdState=" + sdState +
                ", sdtotalspace=" + sdtotalspace +
                ", sdfreespace=" + sdfreespace +
                ", partitionnum=" + partitionnum +
                '}';
    }
}
