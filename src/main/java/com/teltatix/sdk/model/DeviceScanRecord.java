package com.teltatix.sdk.model;

/**
 * A row of the usage_stats table: a package's last use, its time in foreground and number of uses,
 * and when they were measured.
 */
public class DeviceScanRecord {
    private String packageName;
    private long lastUsageTimestamp;
    private long measuredAt;
    private long timeInForeground;
    private int usageCount;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLastUsageTimestamp(long lastUsageTimestamp) {
        this.lastUsageTimestamp = lastUsageTimestamp;
    }

    public void setMeasuredAt(long measuredAt) {
        this.measuredAt = measuredAt;
    }

    public void setTimeInForeground(long timeInForeground) {
        this.timeInForeground = timeInForeground;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }
}
