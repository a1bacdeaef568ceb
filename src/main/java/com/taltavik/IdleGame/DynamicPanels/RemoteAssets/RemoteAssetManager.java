/*
 * Keeps the static registry of remote assets: assets by id, lists of assets by type, the active
 * map of asset-name replacements, and the equipped id for each type. load must run first because
 * it creates every collection. It scans all stored preferences for keys that start with
 * "remoteAsset_", rebuilds each asset, loads its bundle, registers it, and re-equips it if its
 * stored flag is set. An asset's load replacements apply once it is registered; its equip
 * replacements are added on equip and removed on unequip.
 */
package com.taltavik.IdleGame.DynamicPanels.RemoteAssets;

import com.taltavik.IdleGame.DynamicPanels.DynamicIapPanelManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import java.util.Iterator;

import org.json.JSONObject;

public class RemoteAssetManager
{
    public static DictionaryKeyValue assetsById;
    public static DictionaryKeyValue assetsByType;

    /**
     * Combined map from original name to replacement name. Load lists feed it at register time and
     * equip lists at equip time.
     */
    public static DictionaryKeyValue replacements;
    public static DictionaryKeyValue equippedIdByType;
    /**
     * Storage keys found by load. getAssetJson uses DynamicIapPanelManager.remoteAssetMap only for
     * keys listed here.
     */
    public static ArrayList remoteKeys;
    public static boolean initialized = false;

    public static void applyLoadReplacements(RemoteAsset remoteAsset) {
        DictionaryKeyValue loadReplacements = remoteAsset.replaceOnLoad;
        for (Object key : loadReplacements.keys()) {
            String original = (String) key;
            replacements.put(original, loadReplacements.get(original));
        }
    }

    /**
     * Tries three sources in order: a remoteAssetMap entry for a key that load has seen, then a
     * game config string, then the stored preference with null as its default.
     */
    public static String getAssetJson(String key) {
        if (DynamicIapPanelManager.remoteAssetMap.get(key) != null && remoteKeys.contains(key)) {
            return ((RemoteAsset) DynamicIapPanelManager.remoteAssetMap.get(key)).json.toString();
        }
        if (Game.getConfigStringOrDefault(key, null) != null) {
            return Game.getConfigStringOrDefault(key, null);
        }
        return Storage.getString(key, null);
    }

    public static void load() {
        assetsById = new DictionaryKeyValue();
        assetsByType = new DictionaryKeyValue();
        replacements = new DictionaryKeyValue();
        equippedIdByType = new DictionaryKeyValue();
        remoteKeys = new ArrayList();


        Iterator it = Storage.getAllPrefs().keySet().iterator();
        String key ;
        while (it.hasNext()) {
            key = (String) it.next();
            if (key != null) {
                // Only ids that start with "remoteAsset_" are found here, because save stores the
                // JSON under the bare id. The separate "_isEquipped" flag keys are skipped.
                if (key.startsWith("remoteAsset_") && !key.endsWith("_isEquipped"))
                {
                    if (!remoteKeys.contains(key)) {
                        remoteKeys.add(key);
                    }
                    // Unparsable JSON, missing JSON or missing fields are printed and skipped, so
                    // one bad entry does not stop the scan.
                    try {
                        RemoteAsset remoteAsset = new RemoteAsset(new JSONObject(getAssetJson(key)));
                        remoteAsset.loadBundle();
                        register(remoteAsset);
                        if (remoteAsset.isEquipped()) {
                            // equip unequips whatever is already recorded for this type, so if
                            // several stored assets of one type are flagged, the one processed
                            // last stays equipped and the others get a stored flag of false.
                            equip(remoteAsset.assetType, remoteAsset.assetId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (key.startsWith("expired_")){
                    // The whole key, including its "expired_" prefix, is passed on.
                    DynamicIapPanelManager.addExpiredBundle(key);
                }
            }
        }
        initialized = true;
    }

    public static void register(RemoteAsset remoteAsset) {
        String id = remoteAsset.assetId;
        // A duplicate id is ignored entirely, so neither its type list nor its load replacements
        // are applied twice.
        if (!assetsById.containsKey(id)) {
            assetsById.put(id, remoteAsset);
            ArrayList assetsOfType = (ArrayList) assetsByType.get(remoteAsset.assetType);
            if (assetsOfType == null) {
                assetsOfType = new ArrayList();
            }
            assetsOfType.add(remoteAsset);
            // Putting the list back is what stores it the first time a type is seen, when a new
            // list was just created.
            assetsByType.put(remoteAsset.assetType, assetsOfType);
            applyLoadReplacements(remoteAsset);
        }
    }

    /**
     * Example: with "b" registered and "a" equipped for "hat", equip("hat","b") first clears b's
     * flag. It then unequips "a", clearing its flag and its equip replacements. Finally it adds
     * b's equip replacements, sets b's flag and records "b" for "hat".
     */
    public static void equip(String type, String id) {
        RemoteAsset remoteAsset = (RemoteAsset) assetsById.get(id);
        if (equippedIdByType.get(type) != null) {
            if (remoteAsset != null) {
                remoteAsset.unequip();
            }
            unequip((String) equippedIdByType.get(type));
        }
        if (remoteAsset != null) {
            DictionaryKeyValue equipReplacements = remoteAsset.replaceOnEquip;
            for (Object key : equipReplacements.keys()) {
                String original = (String) key;
                replacements.put(original, equipReplacements.get(original));
            }
            remoteAsset.equip();
        }
        // This runs even when id is not registered; a later equip of the type then calls unequip
        // on that id, which does nothing for unknown ids.
        equippedIdByType.put(type, id);
    }

    public static void unequip(String id) {
        RemoteAsset remoteAsset = (RemoteAsset) assetsById.get(id);
        if (remoteAsset != null) {
            remoteAsset.unequip();
            // Removal goes by original name only, so a replacement for the same name added from a
            // load list or by another asset is removed too.
            for (Object key : remoteAsset.replaceOnEquip.keys()) {
                replacements.remove((String) key);
            }
        }
    }
}
