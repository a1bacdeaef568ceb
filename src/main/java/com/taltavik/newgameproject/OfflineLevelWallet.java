/*
 * Reads the offline-level settings from remote config, using a copy cached in Storage when the
 * remote value is missing or empty.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLevelWallet {

    public static boolean enabled;
    public static String removeAdsSku = "NA";
    public static int noInternetPopupTime = 30;

    public static void parseConfig(String s) throws JSONException {
        JSONObject jSONObject = new JSONObject(s);

        // Both keys are required string values; a missing key makes getString throw JSONException.
        // Because of the order, enabled may already be set when the popup time fails to parse.
        enabled = Boolean.parseBoolean(jSONObject.getString("enabled"));
        noInternetPopupTime = Integer.parseInt(jSONObject.getString("noInternetPopupTime"));

        // The SKU is optional; when absent, the previous value, initially "NA", remains.
        if (jSONObject.has("remove_ads_sku"))
            removeAdsSku = jSONObject.getString("remove_ads_sku");
    }

    public static void loadConfig(boolean loadFromStorage) {
        try {
            if (RemoteConfigManager.getValue(ExtensionConstants.offlineLevelWalletKey, null) == null ||
                    RemoteConfigManager.getValue(ExtensionConstants.offlineLevelWalletKey, null).equalsIgnoreCase("")) {
                // The cached copy is used only when loadFromStorage is true and the stored string
                // is non-empty.
                if (loadFromStorage && !Storage.getString(ExtensionConstants.offlineLevelWalletKey, "").equals("")) {
                    parseConfig(Storage.getString(ExtensionConstants.offlineLevelWalletKey, ""));
                }
                return;
            }
            parseConfig(RemoteConfigManager.getValue(ExtensionConstants.offlineLevelWalletKey, null));
            // Each usable remote value is cached after it parses, so a later load without remote
            // config can fall back to it.
            Storage.putString(ExtensionConstants.offlineLevelWalletKey, RemoteConfigManager.getValue(ExtensionConstants.offlineLevelWalletKey, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
