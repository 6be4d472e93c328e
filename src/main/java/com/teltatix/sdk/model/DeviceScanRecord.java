package com.teltatix.sdk.model;

/**
 * A row of the usage_stats table, as UsageStatsDao maps it: the package in label, its last use in
 * lastSeenAt, the measuring time in endedAt, the time in foreground in startedAt and the number of
 * uses in signal.
 */
public class DeviceScanRecord {
    private String label;
    private long lastSeenAt;
    private long endedAt;
    private long startedAt;
    private int signal;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLastSeenAt(long lastSeenAt) {
        this.lastSeenAt = lastSeenAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }
}
