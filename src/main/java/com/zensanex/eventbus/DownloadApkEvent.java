package com.zensanex.eventbus;

/**
 * Event saying whether the APK download succeeded. The no-argument form means true.
 */
public class DownloadApkEvent {
    private boolean isSucceed = true;

    public DownloadApkEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public DownloadApkEvent() {
        this(true);
    }

    public boolean isSucceed() {
        return isSucceed;
    }
}
