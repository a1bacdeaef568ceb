/*
 * Host services for the extension layer, built over the shared gameClientInterface. It offers a
 * blocking HTTP POST helper on HttpURLConnection, the device id, a fixed null installation id, and
 * the game's stored values as strings for a config request. Methods that read gameClientInterface
 * need it to be set first.
 */
package com.taltavik.ext_gamemanager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The host services the extensions use: HTTP, device identity and the parameters sent with a
 * config fetch.
 */
public class PlatformService {

    /**
     * POSTs the form-encoded body and returns the response body, or null when the request fails
     * or the server answers with an error status.
     */
    public String httpPost(String url, String body, int timeoutMillis) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // The one value bounds connecting and, separately, each wait for response data.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Only 2xx statuses pass: 200 and 204 give 2, while 302 gives 3 and 404 gives 4. Those
            // return null without reading the body.
            if (connection.getResponseCode() / 100 != 2) {
                System.out.println("httpPost " + url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return response.toString("UTF-8");
        } catch (Exception e) {
            System.out.println("httpPost " + url + " failed: " + e);
            return null;
        } finally {
            // This runs on every exit, including the early null returns and caught exceptions.
            if (connection != null) connection.disconnect();
        }
    }

    public String getDeviceUID() {
        return ExtensionGDX.gameClientInterface.getDeviceUid();
    }

    /**
     * The push-service installation id: always null, so the config request is sent without one.
     */
    public String getInstallationId() {
        return null;
    }

    /**
     * The game's stored values, as strings.
     */
    public Map getFetchParams() {
        Map params = new HashMap();
        Map stored = ExtensionGDX.gameClientInterface.getStoredValues();
        if (stored != null) {
            for (Object key : stored.keySet()) {
                // Values become strings through String.valueOf, so a stored 5 becomes "5" and a
                // null value becomes "null". Keys are kept as they are.
                params.put(key, String.valueOf(stored.get(key)));
            }
        }
        return params;
    }
}
