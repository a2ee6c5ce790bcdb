package com.taldeza.dv.manager.ffmpeg;

/**
 * One queued FFmpeg command; masterId and branchId tag which flow and step it belongs to, and
 * output is the file to delete if the command fails.
 */
public class FFmpegCmdBean {
    private String cmd = null;
    private int masterId = 0;
    private int branchId = 0;
    private String output = null;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getMasterId() {
        return masterId;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }
}
