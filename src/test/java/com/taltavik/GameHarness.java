/*
 * Launches the game once per JVM on a daemon thread, after it clears the preferences folder,
 * writes a starting save and serves a merged backend config from a local HTTP server. Every later
 * step reaches the render thread through call, which posts a runnable and blocks for up to 20
 * seconds for its result; run, frames and the tap helpers are built on call. waitFor polls a
 * condition this way, and open and waitForView use it to wait for a view with no screen over it.
 * The static started field ties the whole JVM to one set of config keys.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.taltavik.desktop.DesktopLauncher;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;
import com.taltavik.stubs.BackendStubServer;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the program once per test run through its desktop launcher (under the display the
 * tests run with), and runs test steps on its render thread. Preferences live under the test
 * run's own user.home, cleared before the start.
 */
public final class GameHarness {
    /**
     * Holds the config keys of the launch this JVM made, or null before any launch; the keys are
     * compared as strings, so the same keys written in a different order count as another launch.
     */
    private static String started;
    /** The thread the program runs on; it ends when the program quits. */
    public static Thread app;

    /** Starts the program if it isn't running, and then waits until the farm, view 600, runs. */
    public static synchronized void start() {
        // Launches only when nothing runs yet; unlike start(configKeys), it never throws after a
        // launch with other keys and simply reuses that launch.
        if (started == null) start("{}");
    }

    /**
     * Starts the program as start() does, with the config server answering stubs/backend-config.json
     * with these keys put over it (objects merged key by key). A test class that needs keys of its own
     * is a launch of its own: its name ends in LaunchTest, and the build runs it in a JVM of its own.
     */
    public static synchronized void start(String configKeys) {
        start(configKeys, new Properties(), 600);
    }

    /**
     * Starts the program as start(configKeys) does, over a save that holds these keys, and waits
     * until the view the program goes to first runs.
     */
    public static synchronized void start(String configKeys, Properties savedKeys, int firstView) {
        // A JVM holds one game, so a second set of keys cannot be applied once the game runs.
        if (started != null && !started.equals(configKeys)) throw new IllegalStateException("this test class needs a launch of its own");
        if (started == null) {
            File prefs = new File(System.getProperty("user.home"), ".prefs");
            // Clearing the folder first means no save or setting from an earlier run reaches this
            // launch.
            deleteTree(prefs);
            try {
                prefs.mkdirs();
                try (OutputStream out = new FileOutputStream(new File(prefs, "com.taltavik.Idle_Farm"))) {
                    savedKeys.storeToXML(out, null);
                }
                // The path is relative to the working directory, one level above it; a missing
                // file fails the launch with an IOException wrapped in a RuntimeException.
                JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("../stubs/backend-config.json").toPath()), "UTF-8"));
                merge(config, new JSONObject(configKeys));
                File file = File.createTempFile("backend", ".json");
                // The file is removed only when the JVM exits, because the server keeps reading it
                // for as long as it runs.
                file.deleteOnExit();
                Files.write(file.toPath(), config.toString().getBytes("UTF-8"));
                startBackend(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            app = new Thread(() -> DesktopLauncher.main(new String[0]), "game");
            // As a daemon thread, the game does not keep the JVM alive after the tests finish.
            app.setDaemon(true);
            app.start();
            // The field is set before the wait, so if the first view never comes, later start
            // calls do not launch again.
            started = configKeys;
            waitForView(firstView);
        }
    }

    /**
     * Copies keys onto into: a key whose new and old values are both objects is merged
     * recursively, and any other value replaces the old one. Example: into {a:{x:1,y:2},b:3} with
     * keys {a:{y:5},b:{z:1}} gives {a:{x:1,y:5},b:{z:1}}, because the old b was not an object.
     */
    private static void merge(JSONObject into, JSONObject keys) {
        for (String key : keys.keySet()) {
            if (keys.get(key) instanceof JSONObject && into.optJSONObject(key) != null) merge(into.getJSONObject(key), keys.getJSONObject(key));
            else into.put(key, keys.get(key));
        }
    }

    /**
     * Starts the stand-in config server on a free loopback port, answering with that config file
     * (read at each request), and points the game's fetches (property backend.url) at it.
     */
    public static HttpServer startBackend(File config) {
        try {
            HttpServer server = BackendStubServer.start(0, config);
            // The port is read back from the bound address, so the URL names the port the server
            // actually got.
            System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/BackendManager/BackendManager.php");
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serves that config from a file it writes, until the returned handle is closed; then the
     * fetches go to the server they went to before.
     */
    public static AutoCloseable backend(String configJson) throws IOException {
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), configJson.getBytes("UTF-8"));
        String previous = System.getProperty("backend.url");
        HttpServer server = startBackend(file);
        return () -> {
            server.stop(0);
            System.setProperty("backend.url", previous);
        };
    }

    /**
     * Opens a view the way the game does, unless it is already open, and waits until it runs. A world
     * (600/601/603/604) is entered with its name as the selected world, as world select's buttons set it
     * (the world's boost times are saved under that name).
     */
    public static void open(int viewId) {
        start();
        String world = viewId == 600 ? "farm" : viewId == 601 ? "factory" : viewId == 603 ? "restaurant" : viewId == 604 ? "zoo" : null;
        // The current view id is read on the render thread, and changeView also runs there; a view
        // that is already open is not reopened, but it is still waited for.
        if (call(() -> GameManager.currentViewId) != viewId) run(() -> {
            if (world != null) com.taltavik.newgameproject.views.ViewWorldSelect.selectedWorld = world;
            Game.changeView(viewId);
        });
        waitForView(viewId);
    }

    /** Waits until that view is current with no screen (loading, pop-up) over it. */
    public static void waitForView(int viewId) {
        // A screen over the view keeps the wait going, with a limit of 120000 ms, two minutes.
        waitFor(() -> GameManager.currentViewId == viewId && GameManager.currentView != null
                && GameManager.currentView.getCurrentScreen() == null, 120_000);
    }

    /** Runs a step on the render thread and returns its result. */
    public static <T> T call(Callable<T> step) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Any throwable from the step is carried back through the future rather than reaching the
        // render thread's loop.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // Must not be called on the render thread: the posted step cannot run while this wait
            // blocks that thread, so the call would fail after 20 s.
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            // An ExecutionException is unwrapped to the step's own throwable; a timeout has no
            // cause, so it is reported as itself.
            throw new AssertionError("step failed on the render thread", e.getCause() != null ? e.getCause() : e);
        }
    }

    public static void run(Runnable step) {
        call(() -> {
            step.run();
            return null;
        });
    }

    /** Polls the condition on the render thread until it holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Until the launcher has set Gdx.app and GameGDX.initialized, nothing is posted, and
            // the loop only sleeps 50 ms between checks.
            if (Gdx.app != null && GameGDX.initialized && call(condition::getAsBoolean)) return;
            sleep(50);
        }
        throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
    }

    /** Lets the game run for about that many frames. */
    public static void frames(int count) {
        // libGDX runs posted runnables once per frame, so each empty step waits for about one
        // frame.
        for (int i = 0; i < count; i++) run(() -> { });
    }

    /** A finger press and release at a window point, as a player gives it. */
    public static void tap(float x, float y) {
        // Uses pointer 0 and button 0; the two frames between press and release let the game see
        // the finger held down before it lifts.
        run(() -> GameGDX.instance.touchDown((int) x, (int) y, 0, 0));
        frames(2);
        run(() -> GameGDX.instance.touchUp((int) x, (int) y, 0, 0));
        frames(2);
    }

    /** Taps the middle of a named bounding box of a hit-tested skeleton (null: its first box). */
    public static void tapBox(java.util.function.Supplier<com.taltavik.gamemanager.collisions.CollisionSpine> collision, String name) {
        float[] at = call(() -> {
            com.esotericsoftware.spine.SkeletonBounds bounds = collision.get().bounds;
            for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
                if (name != null && !bounds.getBoundingBoxes().get(i).getName().equals(name)) continue;
                com.badlogic.gdx.utils.FloatArray polygon = bounds.getPolygons().get(i);
                float x = 0, y = 0;
                // The polygon stores x,y pairs, so size is twice the vertex count and x*2/size is
                // the mean x. Example: corners (0,0), (10,0), (10,20) and (0,20) give size 8 and
                // sums 20 and 40, so the tap lands at (5,10).
                for (int k = 0; k < polygon.size; k += 2) {
                    x += polygon.get(k);
                    y += polygon.get(k + 1);
                }
                return new float[]{x * 2 / polygon.size, y * 2 / polygon.size};
            }
            throw new AssertionError("no box " + name);
        });
        tap(at[0], at[1]);
    }

    /** A quick tap on the middle of a box that walks: press and release in the same frame. */
    public static void tapNow(java.util.function.Supplier<com.taltavik.gamemanager.collisions.CollisionSpine> box) {
        run(() -> {
            // Press and release share one step and therefore one frame, so the box cannot move
            // away between them.
            int x = (int) ((box.get().getLeft() + box.get().getRight()) / 2), y = (int) ((box.get().getTop() + box.get().getBottom()) / 2);
            GameGDX.instance.touchDown(x, y, 0, 0);
            GameGDX.instance.touchUp(x, y, 0, 0);
        });
        frames(2);
    }

    /** Saves what the window shows as a PNG, to look at while writing a test. */
    public static void screenshot(String path) {
        run(() -> {
            int width = Gdx.graphics.getBackBufferWidth(), height = Gdx.graphics.getBackBufferHeight();
            // Rows are flipped on read, because OpenGL returns them bottom-up and the PNG needs
            // them top-down.
            byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
            Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
            PixmapIO.writePNG(new FileHandle(path), pixmap);
        });
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, so those are simply deleted;
        // a failed delete is ignored.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
