package com.teltatix.sdk.model;

/**
 * One access point of a Wi-Fi scan. timestamp is when the access point was last seen, scannedAt
 * when the results were collected.
 */
public class WifiScanResult implements LocatedRecord {
    private String bssid;
    private String ssid;
    private String venueName;
    private int rssi;
    private long timestamp;
    private long scannedAt;
    private int frequency;
    private LocationFix location;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getScannedAt() {
        return scannedAt;
    }

    public void setScannedAt(long scannedAt) {
        this.scannedAt = scannedAt;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public LocationFix getLocation() {
        return location;
    }

    @Override
    public void setLocation(LocationFix location) {
        this.location = location;
    }
}
