/*
 * Each platform supplies the host hooks behind this interface. Sound reads getSoundDuration
 * through GameGDX.instance.platform to know when a non-looping play ends.
 */
package com.taltavik.platform;

/**
 * Host services GameGDX is built with; each platform (desktop, Android, ...) supplies its own.
 */
public interface PlatformUtilities {
    public String getAppName();

    public String getPlatformName();

    public void init();

    public void onStartup();

    public void update();

    public void stop();

    public void sendMessage(int code, String data);

    public void onViewChanged();

    public void rateApp();

    /**
     * Device memory in gigabytes.
     */
    public float getTotalRam();

    /**
     * Length of the sound file in milliseconds.
     */
    public int getSoundDuration(String path);

    public void setEnabled(boolean enabled);
}
