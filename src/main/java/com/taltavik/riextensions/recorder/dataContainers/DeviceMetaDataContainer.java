/*
 * Snapshot of device and build metadata that reuses the recorder container type but holds no
 * per-frame samples. The constructor stores the display size and build name and creates empty info
 * maps for callers to fill. It also copies the frame and event limits from RecorderConfig, stamps
 * the creation time and reads three rule values from the extension configuration.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceMetaDataContainer extends RecorderDataContainer
{

    private static final long serialVersionUID = 6829685098267757690L;

    public int width, height;
    public String buildName;

    public HashMap deviceInfo;
    public HashMap systemInfo;
    public HashMap displayInfo;
    public HashMap memoryInfo;
    public HashMap cpuInfo;
    public HashMap batteryInfo;
    public HashMap networkInfo;
    public HashMap storageInfo;
    public HashMap sensorInfo;

    public HashMap featureFlags;

    public int maxFrames;
    public int maxEvents;

    public String deviceId = null;
    public String appVersion = null;

    public String timestamp;
    public String remoteSdRule;
    public String iapSdRule;
    public String assetSdRule;

    /**
     * Parameter order is height then width, the reverse of the field order.
     */
    public DeviceMetaDataContainer(int displayHeight, int displayWidth, String buildName)
    {
        width = displayWidth;
        height = displayHeight;

        this.buildName = buildName;

        deviceInfo = new HashMap<>();
        systemInfo = new HashMap<>();
        displayInfo = new HashMap<>();
        memoryInfo = new HashMap<>();
        cpuInfo = new HashMap<>();
        batteryInfo = new HashMap<>();
        networkInfo = new HashMap<>();
        storageInfo = new HashMap<>();
        sensorInfo = new HashMap<>();

        featureFlags = new HashMap<>();

        // No sample arrays are kept, so serialized output holds only metadata.
        counts = null;
        states = null;
        scales = null;
        angles = null;
        zValues = null;
        yPositions = null;
        xPositions = null;

        // Copies RecorderConfig.maxFrames and maxEvents at construction; later changes to them are not reflected
        // here.
        maxFrames = RecorderConfig.maxFrames;
        maxEvents = RecorderConfig.maxEvents;

        deviceId = null;
        appVersion = null;

        try
        {
            // Formats as year_month_day then 24-hour time in UTC, with an English locale so the
            // layout does not vary by device; if formatting fails, timestamp stays null.
            DateFormat df = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss", Locale.ENGLISH);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            timestamp = df.format(new Date(System.currentTimeMillis()));

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Each value is read in turn from a nested configJson object; the first missing object
            // or key ends the block, leaving that rule and any later ones null.
            this.remoteSdRule = ExtensionManager.configJson.getJSONObject("remote_config").getString("sd_rule_number");
            this.iapSdRule = ExtensionManager.configJson.getJSONObject("iap_pack").getString("sd_rule_number");
            this.assetSdRule = ExtensionManager.configJson.getJSONObject("remote_asset").getString("sd_rule_number");
        } catch (Exception ignored)
        {
        }
    }
}
