/*
 * Fixed scan intervals, given in minutes and converted once to milliseconds.
 */
package com.teltatix.sdk.scheduling;

public enum ScanInterval {
    DAY (24 * 60),
    HALF_DAY (12 * 60),
    TWO_HOURS (120),
    HOUR (60),
    HALF_HOUR (30),
    FIFTEEN_MINUTES (15),
    TEN_MINUTES (10),
    FIVE_MINUTES (5);

    private long intervalMillis;

    ScanInterval(int interval) {
        intervalMillis = toMillis(interval);
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    private long toMillis(int interval) {
        // The multiplication is done in int before widening, and DAY gives 1440 * 60 * 1000 =
        // 86,400,000, which is within int range.
        return interval * 60 * 1000;
    }
}
