// Stand-in for the dynamic-config service's IAP-pack callback interface (riextensions dynamicConfig).
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

public interface IAPPackListener {
    void onIAPPackReceived(JSONObject iapPack);
}
