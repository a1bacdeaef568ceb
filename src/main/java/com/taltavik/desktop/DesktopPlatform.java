/*
 * Desktop implementation of the platform hooks. Most hooks finish at once or do nothing, and
 * messages go to the console. Two queries are answered directly: total RAM through the JVM's
 * operating-system bean, and sound length by scanning an Ogg Vorbis file's bytes with small
 * byte-search helpers.
 */
package com.taltavik.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IapListener;
import com.taltavik.platform.PlatformUtilities;

import java.lang.management.ManagementFactory;

/**
 * The desktop side of the platform layer that GameGDX is built with.
 */
public class DesktopPlatform implements PlatformUtilities {
    public static final String APP_NAME = "Idle Farm";

    @Override
    public String getAppName() {
        return APP_NAME;
    }

    @Override
    public String getPlatformName() {
        return "desktop";
    }

    /**
     * Hands the billing service the game's listener for purchases paid but not yet delivered.
     */
    @Override
    public void init() {
        IapListener.registerListener();
    }

    /**
     * Nothing on a desktop has to be waited for, so startup moves on at once.
     */
    @Override
    public void onStartup() {
        GameGDX.instance.startupStep++;
    }

    @Override
    public void update() {
    }

    @Override
    public void stop() {
        Gdx.app.exit();
    }

    @Override
    public void sendMessage(int code, String data) {
        System.out.println("Platform message " + code + ": " + data);
    }

    @Override
    public void onViewChanged() {
    }

    @Override
    public void rateApp() {
        System.out.println("Rate " + APP_NAME + ": there is no app store on this desktop");
    }

    @Override
    public float getTotalRam() {
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() / (1024f * 1024f * 1024f);
    }

    /**
     * Reads the length of an Ogg Vorbis file: the last page's granule position over the sample
     * rate of the identification header. 0 when the file is missing or not Ogg Vorbis.
     */
    @Override
    public int getSoundDuration(String path) {
        FileHandle file = AssetsBundleManager.getFileHandle(path);
        if (!file.exists()) return 0;
        byte[] data = file.readBytes();
        // The identification header is the first "vorbis" whose preceding byte is packet type 1.
        // Its sample rate starts 11 bytes after the word, past the 4-byte version and the 1-byte
        // channel count.
        int header = indexOf(data, "vorbis".getBytes(), 0);
        int last = lastIndexOf(data, "OggS".getBytes());
        // header < 1 keeps header - 1 inside the array, and last + 14 makes sure the 8-byte
        // granule position at last + 6 fits.
        if (header < 1 || data[header - 1] != 1 || last < 0 || last + 14 > data.length) return 0;
        long rate = littleEndian(data, header + 11, 4);
        // In an Ogg page header the granule position follows the 4-byte capture pattern, the
        // version byte and the header-type byte. On the last page it is the total sample count.
        long samples = littleEndian(data, last + 6, 8);
        // The result is in milliseconds: 441000 samples at 44100 Hz give 10000. A zero rate gives
        // 0 instead of dividing by zero.
        return rate == 0 ? 0 : (int) (samples * 1000 / rate);
    }

    @Override
    public void setEnabled(boolean enabled) {
        Gdx.input.setInputProcessor(enabled ? GameGDX.instance : null);
    }

    private static long littleEndian(byte[] data, int offset, int count) {
        long value = 0;
        // Bytes are read from the highest offset down, each shifted in below the ones before, and
        // & 0xff stops negative bytes from spreading sign bits. For example, 44 AC 00 00 gives
        // 0xAC44.
        for (int i = count - 1; i >= 0; i--) value = (value << 8) | (data[offset + i] & 0xff);
        return value;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            if (matches(data, pattern, i)) return i;
        }
        return -1;
    }

    private static int lastIndexOf(byte[] data, byte[] pattern) {
        for (int i = data.length - pattern.length; i >= 0; i--) {
            if (matches(data, pattern, i)) return i;
        }
        return -1;
    }

    private static boolean matches(byte[] data, byte[] pattern, int at) {
        for (int j = 0; j < pattern.length; j++) {
            if (data[at + j] != pattern[j]) return false;
        }
        return true;
    }
}
