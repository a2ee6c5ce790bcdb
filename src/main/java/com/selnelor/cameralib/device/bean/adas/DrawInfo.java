/*
 * Pairs one LdwInfo with one FcwInfo. Both are null until set, so a reader must allow for either
 * one being absent in a frame.
 */
package com.selnelor.cameralib.device.bean.adas;

/**
 * One ADAS frame to draw: lane departure and forward-collision results.
 */
public class DrawInfo {

    private LdwInfo ldwResults;
    private FcwInfo fcwResults;

    public LdwInfo getLdwResults() {
        return ldwResults;
    }

    public void setLdwResults(LdwInfo ldwResults) {
        this.ldwResults = ldwResults;
    }

    public FcwInfo getFcwResults() {
        return fcwResults;
    }

    public void setFcwResults(FcwInfo fcwResults) {
        this.fcwResults = fcwResults;
    }
}
