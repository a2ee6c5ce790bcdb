package com.taldeza.dv.manager.ffmpeg;

import android.text.TextUtils;

/**
 * One queued FFmpeg command; masterId and branchId tag which flow and step it belongs to, and
 * output is the file to delete if the command fails.
 */
public class FFmpegCmdBean {
    private String[] args = null;
    private int masterId = 0;
    private int branchId = 0;
    private String output = null;

    public String getCmd() {
        return TextUtils.join(" ", args);
    }

    public String[] getArgs() {
        return args;
    }

    /** The command as its argument list, so a path with spaces stays one argument; getCmd gives its text. */
    public void setCmd(String... args) {
        this.args = args;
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
