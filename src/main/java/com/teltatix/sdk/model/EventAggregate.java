package com.teltatix.sdk.model;

/**
 * Events of one type within one time bucket.
 */
public class EventAggregate {
    private String type;
    private long firstMeasuredAt;
    private long lastMeasuredAt;
    private long averageTimeSinceLast;
    private int count;

    public void setType(String type) {
        this.type = type;
    }

    public void setFirstMeasuredAt(long firstMeasuredAt) {
        this.firstMeasuredAt = firstMeasuredAt;
    }

    public void setLastMeasuredAt(long lastMeasuredAt) {
        this.lastMeasuredAt = lastMeasuredAt;
    }

    public void setAverageTimeSinceLast(long averageTimeSinceLast) {
        this.averageTimeSinceLast = averageTimeSinceLast;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
