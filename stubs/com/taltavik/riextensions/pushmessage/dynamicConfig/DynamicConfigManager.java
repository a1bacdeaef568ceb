// Stand-in for the dynamic-config (server-driven products and IAP packs) service (riextensions
// DynamicConfigManager). Config comes from the config server through the desktop requests; each
// created manager that is also a listener hears the processed config.
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.IdleGame.DynamicPanels.DesktopStub;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.util.ArrayList;

import org.json.JSONObject;

public class DynamicConfigManager {
    public enum iapOnlyRequestStates {pending, finished}

    public static volatile iapOnlyRequestStates iapOnlyRequestState = iapOnlyRequestStates.finished;
    public static ArrayList<DynamicConfigListener> listeners = new ArrayList<DynamicConfigListener>();

    public interface DynamicConfigListener {
        void onConfigReceived(JSONObject config);

        void onMessage(String message);

        void onProductReceived(DynamicIAPProduct product, boolean deferred);

        void onProductUpdated(DynamicIAPProduct product, String message);

        void onProductRemoved(DynamicIAPProduct product);

        boolean onPurchase(DynamicIAPProduct product, IAPPurchase purchase);
    }

    public DynamicConfigManager() {
        if (this instanceof DynamicConfigListener) {
            synchronized (listeners) {
                listeners.add((DynamicConfigListener) this);
            }
        }
    }

    /**
     * Keeps the config in ExtensionManager.dynamicConfigList and tells the listeners.
     */
    public static void processConfig(JSONObject config) {
        if (ExtensionManager.dynamicConfigList == null) ExtensionManager.dynamicConfigList = new ArrayList();
        ExtensionManager.dynamicConfigList.add(config);
        ArrayList<DynamicConfigListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<DynamicConfigListener>(listeners);
        }
        for (DynamicConfigListener listener : targets) {
            listener.onConfigReceived(config);
        }
    }

    /**
     * Asks the config server for an IAP pack; here that is the desktop IAP-only request.
     */
    public static void saveIAPPack(com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, String> values) {
        DictionaryKeyValue<String, String> packOnly = new DictionaryKeyValue<String, String>();
        for (Object key : values.hashMap.keySet()) {
            packOnly.put((String) key, (String) values.get((String) key));
        }
        DesktopStub.sendIapRequest(packOnly);
    }
}
