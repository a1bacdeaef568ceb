/*
 * Builds one remote asset from a JSON description and keeps its state in Storage. The description
 * gives a type, an id, a bundle name, string attributes and two maps from original name to
 * replacement name. The equipped flag lives under its own key, the id plus "_isEquipped", so equip
 * and unequip can change it without rewriting the JSON. save stores the JSON under the bare id and
 * registers the asset with RemoteAssetManager.
 */
package com.taltavik.IdleGame.DynamicPanels.RemoteAssets;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAsset {
    public String bundleName;
    public JSONObject json;
    public String storageTag = "_storage";
    public boolean equipped = false;
    public DictionaryKeyValue attributes;
    public DictionaryKeyValue replaceOnEquip;
    public DictionaryKeyValue replaceOnLoad;
    public String assetType;

    public String assetId;

    /**
     * Throws JSONException if type, id, bundle, assetsToReplaceOnEquip or assetsToReplaceOnLoad is
     * missing. Only attributes is optional.
     */
    public RemoteAsset(JSONObject json) throws JSONException {
        this.json = json;
        this.assetType = json.getString("type");
        this.assetId = json.getString("id");
        this.bundleName = json.getString("bundle");
        this.attributes = new DictionaryKeyValue();
        if (json.has("attributes")) {
            JSONObject attributesJson = json.getJSONObject("attributes");
            Iterator<String> keys = attributesJson.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                // Attribute values are read with getString, so they are kept as strings.
                this.attributes.put(next, attributesJson.getString(next));
            }
        }
        this.replaceOnEquip = new DictionaryKeyValue();
        JSONArray equipArray = json.getJSONArray("assetsToReplaceOnEquip");
        for (int i = 0; i < equipArray.length(); i++) {
            JSONObject entry = equipArray.getJSONObject(i);
            String original = entry.getString("original");
            // Names the assets to swap in only while this asset is equipped;
            // RemoteAssetManager.equip applies them and unequip removes them.
            this.replaceOnEquip.put(original, "" + entry.getString("replace"));
        }
        this.replaceOnLoad = new DictionaryKeyValue();
        JSONArray loadArray = json.getJSONArray("assetsToReplaceOnLoad");
        for (int i2 = 0; i2 < loadArray.length(); i2++) {
            JSONObject entry = loadArray.getJSONObject(i2);
            String original = entry.getString("original");
            // Load replacements take effect as soon as RemoteAssetManager.register runs, whether
            // or not the asset is equipped.
            this.replaceOnLoad.put(original, "" + entry.getString("replace"));
        }
        // With no stored flag the default is "false". Any stored text other than "true" (case
        // ignored) also gives false.
        this.equipped = Boolean.parseBoolean(Storage.getString(this.assetId + "_isEquipped", "false"));
    }

    public void loadBundle() {
        if (!AssetsBundleManager.isBundleLoaded(this.bundleName)) {
            AssetsBundleManager.loadBundle(this.bundleName);
        }
        // Also loads a second bundle whose name has every underscore turned into a slash, e.g.
        // "hat_red" becomes "hat/red". This second call is not guarded by isBundleLoaded.
        String replace = this.bundleName.replace("_", "/");
        AssetsBundleManager.loadBundle(replace);
    }

    public void equip() {
        this.equipped = true;
        Storage.putString(this.assetId + "_isEquipped", "true");
    }

    public boolean isEquipped() {
        return this.equipped;
    }

    /**
     * register skips ids it already holds, so repeated saves do not duplicate the asset in the
     * manager's lists.
     */
    public void save() {
        RemoteAssetManager.register(this);
        Storage.putString(this.assetId, this.json.toString());
    }

    public void unequip() {
        this.equipped = false;
        Storage.putString(this.assetId + "_isEquipped", "false");
    }
}
