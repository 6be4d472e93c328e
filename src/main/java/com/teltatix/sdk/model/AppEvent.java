package com.teltatix.sdk.model;

/**
 * A row of the actions table: what happened to an installed app.
 */
public class AppEvent {
    private int action;
    private String packageName;
    private long time;
    private int versionCode;
    private int systemApp;

    public enum EventType {
        INSTALLED(1),
        UPDATED(2),
        REMOVED(3);

        private int code;

        EventType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setSystemApp(int systemApp) {
        this.systemApp = systemApp;
    }
}
