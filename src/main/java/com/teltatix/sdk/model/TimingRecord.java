package com.teltatix.sdk.model;

/**
 * A row of the transfer table: the bytes a package sent and received, and when they were measured.
 */
public class TimingRecord {
    private String packageName;
    private long txBytes;
    private long rxBytes;
    private long measuredAt;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setMeasuredAt(long measuredAt) {
        this.measuredAt = measuredAt;
    }
}
