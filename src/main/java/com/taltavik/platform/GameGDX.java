/*
 * Drives the game's libGDX application loop. Each render() call first steps through a startup
 * sequence that builds the sprite batch, the shaders, the GameManager and the input mapper. After
 * that it runs one update (platform, input, GameManager, vibration expiry) and draws the passes
 * listed in renderPasses using the game, 3D and HUD projections. Touch, key and controller
 * callbacks reach GameManager and the UserToInputMapper, and touch positions are first converted
 * to world units through the game viewport. Tasks posted from any thread are gathered under a lock
 * at the end of a frame and run in order on a single-thread executor. The loading flag is shared
 * with a background thread that calls GameManager.update in a loop while the main update skips its
 * own.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.IdleGame.DynamicPanels.DynamicIapPanelManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener, RIWindowListener {
    /**
     * Set by the constructor, so static callers reach the most recently built GameGDX.
     */
    public static GameGDX instance;

    public final int maxBatchSize = 16;
    public Matrix4 gameMatrix, hudMatrix;
    /**
     * Recorded in initializeGame from the thread that runs startup, and passed to
     * ExtensionGDX.update every frame.
     */
    public static long mainThreadId;
    public final int sampleCount = 2;
    public final int retryLimit = 10;
    public boolean isLoaded = false;
    public Random random = new Random();
    public boolean loading = false;
    public int[] renderPasses = {1, 3, 2};        // 1 = game sprites, 3 = 3D, 2 = HUD
    public PolygonSpriteBatch spriteBatch;
    public SkeletonRenderer skeletonRenderer;
    public ModelBatch modelBatch;
    public GameManager gameManager;
    public PlatformUtilities platform;
    public MyGesture gestureDetector;
    public int loadCounter;
    public boolean gameStarted = false, paused = false;
    public long frameInterval = 1;
    public int frameIndex = 0;
    public static double pixelFillCount;
    public static double textureFillCount;
    public float[] tempFloats = new float[3];
    public int screenWidth;
    public int screenHeight;
    public static UserToInputMapper inputMapper;
    public int activeTouchPointer = -1;
    public Vector2 touchPoint = new Vector2();
    public static boolean initialized;
    public Thread loadingThread;
    public int startupStep;
    static public int bufferCount = 2;
    public int drawCallCount;
    public Runnable[] pendingRunnables = null;
    public AxisListener axisListener;
    public static ExecutorService executor;
    /**
     * Shared between postToMainThread and render(); every access that changes it is done while
     * holding the list itself as the lock.
     */
    public static final ArrayList mainThreadTasks = new ArrayList();
    public static boolean unusedFlag;
    public long lastFrameTime = 0;
    /**
     * Frames per second measured from the gap between render() calls, clamped to targetFps;
     * getFrameScale derives its multiplier from it.
     */
    public int currentFps = 60;
    public int targetFps = 60;

    //SHADER PRECISION
    public shaderPrecsions precision = shaderPrecsions.mediump;


    public enum shaderPrecsions {
        mediump,
        highp;

        public static shaderPrecsions[] getAll() {
            return (new shaderPrecsions[]{mediump, highp});
        }
    }

    /**
     * -999 marks the value as unset; the first resize() that has a GameManager replaces it, and
     * later resizes reuse that first value.
     */
    public static int baseOffset = -999;
    /**
     * Half the difference between the full and game viewport world widths, recomputed on each
     * resize.
     */
    public static int centerOffset;
    public static ShaderProgram defaultShader;
    public static ShaderProgram highpShader;
    public static float referenceX;
    /**
     * Half the design width (640) minus half the game viewport world width, so it is 0 when the
     * world is exactly 1280 wide.
     */
    public static float offsetX;
    /**
     * How far offsetX moved on the latest resize: the previous referenceX minus the new offset.
     */
    public static float deltaX;
    public static GameVibrationQueue vibrationQueue;
    /**
     * Set true by mouse movement and key events, and false by any controller button or axis event.
     */
    public static boolean hasInput;

    /**
     * Also replaces the static vibrationQueue, so every new instance starts with fresh vibration
     * slots.
     */
    public GameGDX(PlatformUtilities platform) {
        instance = this;
        this.platform = platform;
        vibrationQueue = new GameVibrationQueue();
    }

    /**
     * Must run before the first frame that finds posted tasks, or the submit in render() hits a null
     * executor.
     */
    public static void createExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The lock guards against posting from other threads while render() takes its snapshot.
     */
    public static void postToMainThread(Runnable runnable) {
        synchronized (mainThreadTasks) {
            mainThreadTasks.add(runnable);
        }
    }

    /**
     * Returns true while the app is still starting up, which makes render() skip the frame; after step
     * 5 it returns false for good.
     */
    public final boolean advanceStartupStep() {
        // Each call moves at most one step forward, and every step before the last returns true so
        // render() draws nothing while setup runs.
        switch (startupStep) {
            case 0:
                startupStep++;
                return true;
            case 1:
                startupStep++;
                platform.onStartup();
                return true;
            // Step 2 does not advance here, so frames stay skipped until another caller sets the
            // public startupStep to 3.
            case 2:
            case 4:
                // these steps do not advance here
                return true;
            case 3:
                // Moving to 4 before initializeGame means a re-entrant call during setup lands on
                // the holding case; the second increment then goes to 5.
                startupStep++;
                initializeGame();
                startupStep++;
                return true;
            case 5:
                // Steps to 6, so this is the last skipped frame and every later call reaches the
                // default false.
                startupStep++;
                // Runs resize() once with the reported width and height so the viewports and offsets
                // are set before the first real frame.
                resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
                return true;
        }
        return false;
    }

    public void trackHomePressed() {
        if (GameManager.currentView == null) {
            return;
        }
        try {
            DictionaryKeyValue param = new DictionaryKeyValue();
            String place = GameManager.currentView.name;
            // When the view has an empty name, its id is sent instead, for example "12". A null
            // name throws inside the try and is only printed.
            param.put("place", (place.equals("") ? "" + GameManager.currentView.id : place));
            AnalyticsManager.logEvent("HomePressed", param, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render() {
        // Elapsed milliseconds since the previous frame; lastFrameTime is 0 only before the first
        // frame, which is reported as 60 fps.
        long elapsedTime = System.currentTimeMillis() - lastFrameTime;
        if (lastFrameTime == 0) {
            currentFps = 60;
        } else {
            // For example, 20 ms gives 1/20*1000 = 50 fps. A 0 ms gap divides to Infinity, which
            // casts to Integer.MAX_VALUE and is then clamped to targetFps.
            currentFps = (int) (1.0f / elapsedTime * 1000);
        }
        if (currentFps <= 0) {
            currentFps = 60;
        }
        lastFrameTime = System.currentTimeMillis();
        if (currentFps > targetFps) {
            currentFps = targetFps;
        }
        // Startup frames return before the update, the draw, the preference flush and the task
        // drain, so posted tasks wait until startup ends.
        if (advanceStartupStep()) {
            return;
        }
        platform.update();
        updateFrame();
        renderFrame();
        // Preferences are written at most once per frame, after drawing, instead of on every
        // change.
        if (Storage.cacheDirty) {
            Storage.flushPrefs();
        }
        //run queued tasks on the executor
        if (mainThreadTasks.size() > 0) {
            // The size check outside the lock only decides whether to take a snapshot; a task
            // added after the copy is taken waits for the next frame.
            final ArrayList tasks;
            synchronized (mainThreadTasks) {
                // Copying and clearing under the lock lets other threads keep posting while the
                // executor iterates its own list.
                tasks = new ArrayList(mainThreadTasks);
                mainThreadTasks.clear();
            }
            // The snapshot runs on the single executor thread in the order the tasks were posted,
            // not on the render thread. createExecutor must have run before this point.
            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    if (tasks.size() > 0) {
                                        for (int i = 0; i < tasks.size(); i++) {
                                            Runnable runnable = (Runnable) tasks.get(i);
                                            runnable.run();
                                        }
                                        tasks.clear();
                                    }
                                }
                            }
            );

        }
    }

    public void updateFrame() {
        DebugScreenDisplay.drawCallCount = 0;   //reset draw counters
        DebugScreenDisplay.flushCount = 0;
        // While a load is running, the loading thread is already calling gameManager.update, so
        // input mapping, the main update and vibration expiry are all skipped here.
        if (!loading) {
            inputMapper.update();
            gameManager.update();
            vibrationQueue.processExpired();
        }
        // Swipe checks still run during loading.
        if (gestureDetector != null) gestureDetector.checkSwipes();
    }

    public void renderFrame() {
        if (GameplayRecorder.recording) {
            GameplayRecorder.update();
        }
        ExtensionGDX.update(mainThreadId);
        // highp applies only to the rest of the frame in which upgradePrecision was called; this
        // restores the mediump shader before any drawing.
        if (precision == shaderPrecsions.highp) {        //if shader was upgraded to highp then downgrade it back to mediump now
            spriteBatch.setShader(defaultShader);
            precision = shaderPrecsions.mediump;
        }
        pixelFillCount = 0;
        textureFillCount = 0;
        drawCallCount = 0;
        Bitmap.drawCallCount = 0;       //reset draw counter

        // Passes run in array order, so with {1, 3, 2} the 3D layer draws over the game sprites
        // and the HUD draws over both.
        for (int i = 0, n = renderPasses.length; i < n; i++) {
            switch (renderPasses[i]) {
                case 1: {        //----------GAME SPRITE STUFF----------------------------
                    if (CamTranslateShake.active || CamShakeSpine.active) {
                        // The shake offset is applied before the game pass so that it affects the
                        // game camera's projection.
                        GameManager.camera.applyShake();
                    }
                    spriteBatch.begin();
                    // gameMatrix is the camera's own combined matrix object, taken in
                    // initializeGame, so camera updates show up here without reassigning it.
                    spriteBatch.setProjectionMatrix(gameMatrix);
                    gameManager.paint(spriteBatch, 0);
                    spriteBatch.end();
                }
                break;
                case 3: {        //----------3D STUFF--------------------------------------
                    if (modelBatch != null) {
                        // The depth buffer is cleared after begin so 3D models depth-test only
                        // against each other, never against the 2D sprites drawn before them.
                        modelBatch.begin(GameManager.camera.gameCamera);
                        Gdx.gl.glClear(256);       // GL_DEPTH_BUFFER_BIT
                        gameManager.paint3D(modelBatch);
                        modelBatch.end();
                        if (DebugScreenDisplay.visible)
                            DebugScreenDisplay.addDebugText("rc_3D", drawCallCount);
                    }
                }
                break;
                case 2: {        //---------HUD STUFF----------------------------
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(hudMatrix);
                    gameManager.paintHUD(spriteBatch);
                    vibrationQueue.render(spriteBatch);
                    if (CamTranslateShake.active || CamShakeSpine.active) {
                        GameManager.camera.paintShake(spriteBatch);
                    }
                    spriteBatch.end();
                }
                break;
            }
        }

        if (DebugScreenDisplay.visible)     //DEBUG STUFF
        {
            // Fill counts are divided by one design screen (1280*720 = 921600 pixels); for
            // example, 1843200 filled pixels prints 2.000.
            DebugScreenDisplay.addDebugText("pixel_fill (screens)", String.format("%.3f", (pixelFillCount / (getDesignHeight() * getDesignWidth()))));
            DebugScreenDisplay.addDebugText("texture_fill (screens)", String.format("%.3f", (textureFillCount / (getDesignHeight() * getDesignWidth()))));
            if (DebugScreenRecorder.isRecording()) {
                DebugScreenRecorder.getInstance().paint(spriteBatch);
            }
            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(hudMatrix);
            spriteBatch.end();
        }

    }

    /**
     * Returns 60/fps as a per-frame multiplier: 30 fps gives 2.0 and 60 fps gives 1.0. Because
     * currentFps is capped at targetFps, with a target of 60 the result is never below 1.
     */
    public float getFrameScale() {
        float fps = currentFps;
        if (fps <= 0) {
            fps = 60;
        }
        if (fps > 0) {
            return 60 / fps;
        } else {
            return 1;
        }

    }

    @Override
    public void create() {

        // Only resets the frame timing; the real setup happens later through advanceStartupStep on
        // the first render() calls.
        lastFrameTime = 0;
        currentFps = 60;
        targetFps = 60;
    }

    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    @Override
    public void resize(int width, int height) {
        // Viewport work needs the camera that GameManager owns, so before initializeGame only the
        // screen size is stored.
        if (gameManager != null) {
            GameManager.camera.fullViewport.update(width, height, false);
            GameManager.camera.gameViewport.update(width, height, false);
            int worldHeight = GameManager.camera.gameViewport.getScreenHeight();
            // Caps the game viewport height at 1.35 times its fitted height. For example, a fitted
            // 720 on a 1080-pixel screen gives min(1080, 972) = 972 and an offset of 252.
            int limitedHeight = (int) Math.min(height, worldHeight * 1.35f);
            int offset = limitedHeight - worldHeight;
            GameManager.camera.gameViewport.setScreenHeight(limitedHeight);
            if (baseOffset == -999) {
                // With that example the base Y is the fitted screenY minus 126; later resizes
                // reuse this value instead of re-centering.
                baseOffset = GameManager.camera.gameViewport.getScreenY() - offset / 2;       // set baseOffset on app load
            }
            centerOffset = (int) (GameManager.camera.fullViewport.getWorldWidth() - GameManager.camera.gameViewport.getWorldWidth()) / 2;
            GameManager.camera.gameViewport.setScreenY(baseOffset);
            // A zero width or height skips the offset update, which keeps referenceX and deltaX
            // from being rewritten for an empty window.
            if (width != 0 && height != 0) {
                // For example, a world 1560 wide gives 640 - 780 = -140.
                float newOffsetX = 640.0f - GameManager.camera.gameViewport.getWorldWidth() * 0.5f;
                offsetX = newOffsetX;
                deltaX = referenceX - newOffsetX;
                referenceX = newOffsetX;
                if (LevelUpManager.isCreated()) {
                    try {
                        // The level-up view resets its scroll after the horizontal offset changes;
                        // a failure is printed only when Game.useAdFlow is false.
                        LevelUpManager.getInstance().view.resetScroll();
                    } catch (Exception e) {
                        if (!Game.useAdFlow) e.printStackTrace();
                    }
                }
            }
        }
        screenWidth = width;
        screenHeight = height;

    }

    public void startLoadingThread() {
        // The counter and the loading flag are set even when a thread is already running, and in
        // that case no second thread starts.
        loadCounter++;
        loading = true;

        if (loadingThread != null && loadingThread.isAlive()) {
            Debug.log("Loading Thread Already Active for this instance !!");
            return;
        }

        // Named from the counter and the current time, so each started thread gets its own name in
        // the logs.
        loadingThread = new Thread(loadCounter + "_" + System.currentTimeMillis()) {

            @Override
            public void run() {
                // Loops until the loading flag is cleared, calling gameManager.update directly on
                // this thread while updateFrame skips its update.
                while (loading) {
                    try {
                        // Ends the loop if the loadingThread field no longer refers to this
                        // thread.
                        if (Thread.currentThread().getId() == loadingThread.getId()) {
                            System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                            gameManager.update();
                        } else {
                            Debug.log("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
                        break;
                    }
                }
                System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());
                // Every exit path, whether a normal end, a thread mismatch or an exception, resets
                // loadCounter to 0.
                setLoadCounter(GameGDX.this, 0);
            }
        };

        loadingThread.start();
    }

    public static int setLoadCounter(GameGDX aThis, int l) {
        aThis.loadCounter = l;
        return l;
    }

    @Override
    public void resume() {
        paused = false;
        if (gameManager == null)
            return;
        gameManager.resume();
    }

    @Override
    public void pause() {
        paused = true;
        if (gameManager == null)
            return;
        gameManager.pause();
    }


    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        GameManager.touchActive = true;
        // unproject converts the screen position to game world units in place in touchPoint; the
        // position is then truncated to ints for GameManager and the gesture detector.
        touchPoint = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        int touchX = (int) touchPoint.x;
        int touchY = (int) touchPoint.y;
        gameManager.pointerPressed(pointer, touchX, touchY);
        if (gestureDetector != null) {
            // Any earlier track for this pointer is released before adding the first point, so
            // each press starts a new gesture.
            gestureDetector.release(pointer);
            gestureDetector.addPoint(pointer, touchX, touchY);
        }
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        touchPoint = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        int touchX = (int) touchPoint.x;
        int touchY = (int) touchPoint.y;
        gameManager.pointerReleased(pointer, touchX, touchY);
        if (gestureDetector != null) {
            // The last point is added before the reset so the swipe check can use the release
            // position.
            gestureDetector.addPoint(pointer, touchX, touchY);
            gestureDetector.reset(pointer);
        }
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        touchPoint = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        int touchX = (int) touchPoint.x;
        int touchY = (int) touchPoint.y;
        gameManager.pointerDragged(pointer, touchX, touchY);
        if (gestureDetector != null) gestureDetector.addPoint(pointer, touchX, touchY);
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        hasInput = true;
        if (gameManager != null)
            gameManager.mouseMoved(screenX, screenY);
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        hasInput = true;
        // Keys other than back and volume switch the game out of touch mode.
        if (keycode != 4 && keycode != 25 && keycode != 24) {       // BACK, VOLUME_DOWN, VOLUME_UP
            GameManager.touchActive = false;
        }
        if (keycode == 141 && Gdx.graphics.supportsDisplayModeChange()) {       // F11
            if (!Gdx.graphics.isFullscreen()) {
                Graphics graphics = Gdx.graphics;
                // Goes fullscreen at the current monitor's display mode; the other branch returns
                // to a window sized to the design width and height (1280x720).
                graphics.setFullscreenMode(graphics.getDisplayMode(graphics.getMonitor()));
            } else
                Gdx.graphics.setWindowedMode(getDesignWidth(), getDesignHeight());
        }

        inputMapper.keyPressed(keycode);
        // The entity editor receives keys only in debug mode when the build is not a release
        // build.
        if (!Debug.debugMode || PlatformService.isReleaseBuild()) {
        } else {
            DebugEntityEditor.getInstance().keyPressed(keycode, 0);
        }
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        hasInput = true;
        inputMapper.keyReleased(keycode);
        if (!Debug.debugMode || PlatformService.isReleaseBuild()) {
        } else {
            DebugEntityEditor.getInstance().keyReleased(keycode, 0);
        }
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    public final void setCursor() {
        Cursor cursor = Gdx.graphics.newCursor(new Pixmap(Gdx.files.internal("cursor.png")), 0, 0);
        Gdx.graphics.setCursor(cursor);
    }

    public final void initializeGame() {
        loadCounter = 0;
        mainThreadId = Thread.currentThread().getId();
        // Registering as input and controller listener comes before GameManager exists, so
        // callbacks that use gameManager or inputMapper without a null check must not fire until
        // this method ends.
        Controllers.addListener(this);
        Gdx.input.setInputProcessor(this);
        spriteBatch = new PolygonSpriteBatch();
        spriteBatch.setShader(defaultShader);
        // Reading the shader back means defaultShader names the shader the batch actually uses,
        // which renderFrame later restores.
        defaultShader = spriteBatch.getShader();
        // Same shader sources, with every "mediump" in the fragment source replaced by "highp",
        // for use by upgradePrecision.
        highpShader = new ShaderProgram(spriteBatch.getShader().getVertexShaderSource(), spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp"));
        skeletonRenderer = new SkeletonMeshRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);
        // The design size is published and statics are reset before GameManager is built, so its
        // construction sees both.
        GameManager.designHeight = getDesignHeight();
        GameManager.designWidth = getDesignWidth();
        StaticInitializer.resetStatics();
        gameManager = new GameManager();
        // The mapper is built with the GameManager it feeds, so it must come after that object.
        inputMapper = new UserToInputMapper(gameManager);
        gameMatrix = GameManager.camera.gameCamera.combined;
        hudMatrix = GameManager.camera.hudCamera.combined;
        gameManager.initialize();
        initialized = true;
        setCursor();
        DynamicIapPanelManager.initialize();
    }

    public String getAppName() {
        return platform.getAppName();
    }

    public String getPlatformName() {
        return platform.getPlatformName();
    }

    public void onPlatformInit() {
        platform.init();
    }

    public void onAppEvent(int eventId, String param) {
        gameManager.onEvent(eventId, param);
    }

    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        // Results with this one code return without reaching GameManager.
        if (resultCode == 0xffffff91) return;
        gameManager.onActivityResult(requestCode, resultCode, data);
    }

    public void notifyPlatformStop() {
        platform.stop();
    }

    public void sendPlatformMessage(int code, String data) {
        platform.sendMessage(code, data);
    }

    public boolean shouldShowRateApp() {
        // True on even launch counts while no "rateApp" value is stored; for example, launch 4
        // with nothing stored returns true.
        return ((ExtensionManager.launchCount % 2 == 0) && Storage.getString("rateApp", "NA").equals("NA"));
    }

    public int getDesignWidth() {
        return 1280;
    }

    public int getDesignHeight() {
        return 720;
    }

    public int getScaledWidth() {
        // Needs screenWidth set by resize() first; a zero screenWidth makes the float division give
        // Infinity or NaN before the cast.
        int newWidth = (int) ((float) Gdx.input.getX() * getDesignWidth() / screenWidth);
        return newWidth;
    }

    public int getScaledHeight() {
        // For example, a mouse y of 540 on a 1080-pixel screen maps to 540*720/1080 = 360. Needs
        // screenHeight set by resize() first.
        int newHeight = (int) ((float) Gdx.input.getY() * getDesignHeight() / screenHeight);
        return newHeight;
    }

    public void upgradePrecision() {
        // Only swaps the shader when not already highp, so repeated calls within a frame cost
        // nothing.
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);
        }
    }

    public void exitApp() {
        // Waits 100 ms before asking libGDX to exit.
        PlatformService.sleep(100);
        Gdx.app.exit();
    }

    @Override
    public void connected(Controller controller) {

    }

    @Override
    public void disconnected(Controller controller) {
        if (gameManager != null) {
            gameManager.controllerDisconnected(controller);
        }
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonIndex) {
        hasInput = false;
        inputMapper.buttonPressed(controller, buttonIndex);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        hasInput = false;
        inputMapper.buttonReleased(controller, buttonCode);
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        hasInput = false;
        // While an axisListener is set, it takes every axis event in place of the input mapper.
        if (axisListener != null) {
            axisListener.axisMoved(controller, axisCode, value);
        } else {
            inputMapper.axisMoved(controller, axisCode, value);
        }
        return false;
    }

}
