/*
 * Fluent builder for a WifiConfiguration with an SSID, an optional password and a security mode
 * that defaults to open. setSsid and setPassword wrap their values in double quotes, which is the
 * form WifiConfiguration expects for plain-text names and passphrases. The raw setters store
 * values unchanged, for example hex keys.
 */
package com.teltatix.sdk.util;

import android.net.wifi.WifiConfiguration;

public class WifiConfigurationBuilder {
    public enum SecurityMode {
        OPEN, WEP, PSK
    }

    private String ssid;
    private String password;
    private SecurityMode securityMode = SecurityMode.OPEN;

    public WifiConfigurationBuilder() {

    }

    public WifiConfigurationBuilder setSsid(String ssid) {
        // For example, MyNet is stored as "MyNet", with the quotes as part of the string.
        this.ssid = "\"" + ssid + "\"";

        return this;
    }

    public WifiConfigurationBuilder setRawSsid(String ssid) {
        this.ssid = ssid;

        return this;
    }

    public WifiConfigurationBuilder setPassword(String password) {
        this.password = "\"" + password + "\"";

        return this;
    }

    public WifiConfigurationBuilder setRawPassword(String password) {
        this.password = password;

        return this;
    }

    public WifiConfigurationBuilder setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;

        return this;
    }

    public WifiConfiguration build() {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = ssid;
        wifiConfig.status = WifiConfiguration.Status.ENABLED;

        applySecurity(wifiConfig);

        return wifiConfig;
    }

    private void applySecurity(WifiConfiguration wifiConfig) {
        switch (securityMode) {
            // Default shares the OPEN branch, so an unmatched mode falls back to open, and a null
            // mode throws NullPointerException at the switch.
            default:
            case OPEN:
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                break;
            case WEP:
                // WEP puts the password in key slot 0 and transmits with that slot, while key
                // management stays NONE because WEP uses no WPA key management.
                wifiConfig.wepKeys[0] = password;
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                break;
            case PSK:
                // PSK sets only the passphrase and leaves allowedKeyManagement untouched.
                wifiConfig.preSharedKey = password;

                break;
        }
    }
}
