/*
 * Collects the game's calls to its host into static methods over shared static state: the name-id
 * tables, one Random and GameGDX's loading fields. stringToId and idToString share one lock, so
 * ids stay dense and consistent across threads. Dialogs with buttons answer by posting
 * GameGDX.onActivityResult to the render thread, so the reply always arrives later. beginLoading
 * and endLoading go in pairs, and endLoading resets the fields that beginLoading's thread start
 * set on non-desktop platforms.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.IdleGame.IViewIdle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Random;

/**
 * Static facade over the host: ids for names, random numbers, time, device facts, dialogs and
 * messages, loading state and http. On a desktop, dialogs and messages are logged and answered
 * with their default button.
 */
public class PlatformService {
    /**
     * Ids start here, so they never meet the small hand-written ids (sounds, screens, dialogs)
     * or the sentinels 0, -1 and -999.
     */
    public static final int FIRST_ID = 10000;
    /**
     * Together with namesById this forms a two-way table, in which an id is FIRST_ID plus the
     * name's index in namesById.
     */
    public static HashMap<String, Integer> idsByName = new HashMap<String, Integer>();
    public static java.util.ArrayList<String> namesById = new java.util.ArrayList<String>();
    /**
     * Unseeded, so the numbers differ from run to run; resetPlatformState replaces it.
     */
    public static Random random = new Random();

    /**
     * The same name always gives the same id for the whole run; idToString gives the name back.
     */
    public static synchronized int stringToId(String name) {
        Integer id = idsByName.get(name);
        if (id == null) {
            // Ids go out in order of first request: the first name gets 10000 and the next 10001.
            // Nothing here removes entries, which keeps each id equal to FIRST_ID plus its index.
            id = FIRST_ID + namesById.size();
            idsByName.put(name, id);
            namesById.add(name);
        }
        return id;
    }

    /**
     * Null for an id no name was given for.
     */
    public static synchronized String idToString(int id) {
        int index = id - FIRST_ID;
        // Ids below FIRST_ID and ids never handed out both give null. For example, 10002 with two
        // names stored gives index 2, which is past the end.
        if (index < 0 || index >= namesById.size()) return null;
        return namesById.get(index);
    }

    /**
     * From min up to but not including max, e.g. (1, 11) gives 1 to 10.
     */
    public static int randomInt(int min, int max) {
        // max must be above min, or nextInt throws; (5, 5) throws because the bound is 0.
        return min + random.nextInt(max - min);
    }

    /**
     * From 0 up to but not including n, so it can index an array of length n.
     */
    public static int randomInt(int n) {
        // n must be positive, as Random.nextInt requires.
        return random.nextInt(n);
    }

    public static float randomFloat(float min, float max) {
        // Scales nextFloat, which lies in [0, 1), onto the range, so (2, 4) gives values from 2 up
        // to about 4.
        return min + random.nextFloat() * (max - min);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void sleep(int millis) {
        try {
            // An interrupt ends the sleep early, and its stack trace is only printed.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void showMessage(String title, String message) {
        System.out.println("MESSAGE: " + title + ": " + message);
    }

    public static void showDialog(int dialogId, String title, String message) {
        System.out.println("DIALOG " + dialogId + ": " + title + ": " + message);
    }

    /**
     * The answer comes back later through GameGDX.onActivityResult(dialogId, button, labels),
     * with the first button, the default one of a desktop message box.
     */
    public static void showDialog(final int dialogId, String title, String message, final String[] buttons) {
        // buttons needs at least one entry, since the first is both logged and sent back.
        System.out.println("DIALOG " + dialogId + ": " + title + ": " + message + " " + java.util.Arrays.toString(buttons) + " -> " + buttons[0]);
        // Posting defers the answer to a later frame on the render thread, so showDialog has
        // returned before onActivityResult runs.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // 0 is the index of the pressed button, and the array holds that button's label.
                GameGDX.instance.onActivityResult(dialogId, 0, new String[]{buttons[0]});
            }
        });
    }

    /**
     * The buttons carry no callback the desktop could press, so the box is only logged.
     */
    public static void showDialogBox(int dialogId, String title, String message, boolean negativeButton, DialogBoxButtonInfo[] buttons) {
        System.out.println("DIALOG " + dialogId + ": " + title + ": " + message + " (" + buttons.length + " buttons, negative: " + negativeButton + ")");
    }

    public static void showLoading(int x, int y) {
        System.out.println("LOADING shown at " + x + "," + y);
    }

    public static void hideLoading() {
        System.out.println("LOADING hidden");
    }

    /**
     * Textures, atlases and fonts need the GL context, which on a desktop only the render thread
     * has, so there loading runs in the render thread's next update. Elsewhere game updates move
     * to GameGDX's loading thread until endLoading.
     */
    public static void beginLoading() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            System.out.println("LOADING on the render thread");
            return;
        }
        GameGDX.instance.startLoadingThread();
    }

    public static void endLoading() {
        // Only the flag and the reference are reset here; the thread itself is neither joined nor
        // interrupted.
        GameGDX.instance.loading = false;
        GameGDX.instance.loadingThread = null;
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    /**
     * A build runs as release unless debug mode is on.
     */
    public static boolean isReleaseBuild() {
        return !Debug.debugMode;
    }

    /**
     * No cloud sign-in on a desktop.
     */
    public static boolean isCloudLoginSupported() {
        return false;
    }

    public static boolean isInGameplay() {
        // Gameplay is recognised by the current view implementing IViewIdle.
        return GameManager.currentView instanceof IViewIdle;
    }

    public static void exit() {
        Gdx.app.exit();
    }

    public static void openStorePage() {
        System.out.println("STORE PAGE: no store on this platform");
    }

    public static void showPlatformScreen() {
        System.out.println("PLATFORM SCREEN: none on this platform");
    }

    /**
     * postRequest sends at once, so nothing is ever left to flush.
     */
    public static void flushPendingRequests() {
        System.out.println("NETWORK: no pending requests");
    }

    public static void resetPlatformState() {
        // Only the generator is replaced, with a new unseeded one; the name-id tables keep their
        // entries, so ids stay valid.
        random = new Random();
    }

    public static void logGameEvent(float x, float y, int progressionStatus) {
        com.taltavik.riextensions.utilities.collections.DictionaryKeyValue params = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
        // Each value is stored as decimal text, so x 12.5 is sent as "12.5".
        params.put("x", "" + x);
        params.put("y", "" + y);
        params.put("progressionStatus", "" + progressionStatus);
        AnalyticsManager.logEvent("gameEvent", params, false);
    }

    /**
     * POSTs the form-encoded body and returns the reply, or null when the request fails.
     */
    public static String postRequest(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and each read give up after 15 seconds by throwing, which ends in the
            // null return below. Until then the call blocks the calling thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing the body sends the request, and the stream is closed before the response
            // code is asked for.
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status outside 200 to 299 returns null without reading the body; 404 / 100 gives
            // 4.
            if (connection.getResponseCode() / 100 != 2) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) reply.write(buffer, 0, read);
            in.close();
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return and a caught exception.
            if (connection != null) connection.disconnect();
        }
    }
}
