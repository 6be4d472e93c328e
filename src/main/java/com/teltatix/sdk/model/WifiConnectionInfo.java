package com.teltatix.sdk.model;

/**
 * The Wi-Fi network the device was connected to at timestamp.
 */
public class WifiConnectionInfo implements LocatedRecord {
    private String bssid;
    private String ssid;
    private int rssi;
    private String supplicantState;
    private long timestamp;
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

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSupplicantState() {
        return supplicantState;
    }

    public void setSupplicantState(String supplicantState) {
        this.supplicantState = supplicantState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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
