package com.teltatix.sdk.model;

/**
 * A row of the transfer table, as TransferDao maps it: the package in label, its sent bytes in
 * startTime, received bytes in endTime and the measuring time in duration.
 */
public class TimingRecord {
    private String label;
    private long startTime;
    private long endTime;
    private long duration;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
