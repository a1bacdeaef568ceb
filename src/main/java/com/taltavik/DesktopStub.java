/*
 * Supplies desktop runs with the app details and remote configuration that a device build would
 * get. loadAppInfo reads the version, package and app name from AndroidManifest.xml and
 * res/values/strings.xml beside the assets folder. buildParams turns those values, plus the
 * platform's device and push identifiers, into request parameters. fetchRemoteConfig sends them by
 * HTTP POST on a new thread and feeds the JSON reply into the config, remote asset and dynamic
 * config managers. loadAppInfo must have set appInfo before any parameters are built.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class DesktopStub {

    /**
     * Holds the values read by loadAppInfo; ready is true for every instance, and a missing
     * manifest attribute leaves an empty string while a missing app_name line leaves appName null.
     */
    public static class AppInfo {
        public String versionName;
        public String packageName;
        public String appName;
        public String versionCode;
        public final boolean ready;

        public AppInfo() {
            ready = true;
        }
    }

    /**
     * Null until loadAppInfo parses the manifest; buildParams dereferences it.
     */
    public static AppInfo appInfo;

    /**
     * Every pair is prefixed with an ampersand, so the result starts with one and an empty
     * dictionary gives an empty string. Keys and values are URL-encoded as UTF-8, and a null value
     * becomes the text null; key a with value x y gives &a=x+y. A pair that fails to encode is
     * logged and left out.
     */
    public static String buildQueryString(DictionaryKeyValueTyped<String, String> params) {

        Object values[] = params.getAllKeys();
        String queryString = "";
        for (int i = 0; i < values.length; i++)
            try {
                queryString += "&" + URLEncoder.encode((String) values[i], "UTF-8") + "=" + URLEncoder.encode(params.get((String) values[i]) + "", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return queryString;
    }

    public static Map getCommonParams() {
        return DesktopStub.buildParams(true);
    }

    /**
     * Platform and build type are always sent as android. installation_id is added only when the
     * platform returns one, and forFetch adds the platform's fetch parameters, which replace any
     * entries with the same keys.
     */
    public static Map buildParams(boolean forFetch) {
        Map params = new HashMap();
        params.put("platform", "android");
        params.put("appVersionName", appInfo.versionName);
        params.put("buildType", "android");
        params.put("appVersion", appInfo.versionCode);
        params.put("packageName", appInfo.packageName);
        params.put("appName", appInfo.appName);
        params.put("deviceUID", ExtensionGDX.platform.getDeviceUID() + "");
        String pushId = ExtensionGDX.platform.getInstallationId();
        if (pushId != null) {
            params.put("installation_id", pushId + "");
        }


        if (forFetch) {
            params.putAll(ExtensionGDX.platform.getFetchParams());
        }

        return params;
    }

    public static void fetchRemoteConfig() {
        // Runs on a new thread so the POST does not block the caller; any failure reaching the
        // outer Throwable handler is only logged.
        new Thread(new Runnable() {
            public boolean running = true;

            public void run() {
                try {
                    DictionaryKeyValueTyped<String, String> params = new DictionaryKeyValueTyped();

                    Map paramMap = getCommonParams();
                    // Extension parameters are merged last and win over common ones with the same
                    // key; entries with null keys are dropped while copying.
                    paramMap.putAll(ExtensionGDX.getExtensionParams());
                    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) paramMap.entrySet()) {
                        if (entry != null) {
                            if (entry.getKey() == null) continue;
                            params.put(entry.getKey(), entry.getValue());
                        }
                    }
                    String urlParameters = buildQueryString(params);
                    // The system property backend.url takes precedence over the BACKEND_URL
                    // environment variable, which takes precedence over the built-in default.
                    String url = System.getProperty("backend.url", System.getenv().getOrDefault("BACKEND_URL", "https://backend.example/BackendManager/BackendManager.php"));

                    AssetsBundleManager.BundlesMetaData bundleData = AssetsBundleManager.getBundlesMetaData();
                    // The bundle name and the initialize flag are sent only while bundles are not
                    // yet initialized.
                    if (!AssetsBundleManager.isBundleInitialized()) {
                        urlParameters += "&bundleName=" + bundleData.bundleName;

                        urlParameters += "&initialize=true";
                    }

                    //fetch new config values
                    String response = new PlatformService().httpPost(url, urlParameters, 15000);

                    //set the newly fetched data

                    if (response != null)
                        ExtensionManager.configJson = new JSONObject(response);
                    // A null reply keeps the previous configJson; if none was ever set, the has
                    // check below throws and ends the run through the outer handler. A parsing
                    // failure here is logged without stopping the asset and dynamic config steps.
                    try {
                        RemoteConfigManager.parseConfig();
                        //update global variables
                        RemoteConfigManager.updateGlobalVariables();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A remote_asset failure is rethrown, which skips the dynamic config step and
                    // the final log.
                    if (ExtensionManager.configJson.has("remote_asset")) {
                        try {
                            JSONObject remoteAssets = ExtensionManager.configJson.getJSONObject("remote_asset");
                            AssetsBundleManager.updateRemoteAssets(bundleData.bundleId, remoteAssets, false);

                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                    try {
                        // The list is replaced before processing, so entries from an earlier fetch
                        // are not kept; only Errors are caught here, and exceptions fall to the
                        // outer handler.
                        ExtensionManager.dynamicConfigList = new ArrayList();
                        DynamicConfigManager.processConfig(ExtensionManager.configJson);
                    } catch (Error e) {

                        e.printStackTrace();
                    }

                    Debug.log("Response " + response);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * The project directory is the local storage path cut at its last separator followed by
     * assets; when that text is absent, substring receives -1 and throws, which is caught and
     * logged. appInfo is replaced only after the manifest parses, so a failure there leaves the
     * previous value.
     */
    public static void loadAppInfo() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Reject DOCTYPE declarations so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            Document doc = dBuilder.parse(new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + "" + File.separator + "" + "AndroidManifest.xml"));
            doc.getDocumentElement().normalize();
            appInfo = new AppInfo();
            // DOM getAttribute returns an empty string for an absent attribute.
            appInfo.versionCode = doc.getDocumentElement().getAttribute("android:versionCode");
            appInfo.versionName = doc.getDocumentElement().getAttribute("android:versionName");
            appInfo.packageName = doc.getDocumentElement().getAttribute("package");

            File f = new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + "" + File.separator + "" + "res" + File.separator + "values" + File.separator + "strings.xml");
            BufferedReader br = new BufferedReader(new FileReader(f));

            String line;
            // The last line containing app_name wins. The name is the text between its last
            // quote-and-bracket and its last closing-tag start, so the app_name string element
            // holding Demo yields Demo.
            while ((line = br.readLine()) != null) {
                // process the line.
                if (line.contains("app_name")) {
                    appInfo.appName = line.substring(line.lastIndexOf("\">") + 2, line.lastIndexOf("</"));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
