/*
 * Builds two y-down orthographic cameras over the same design size, each driven by its own
 * ExtendViewport, and records the game camera's resting position. Each frame, applyShake must run
 * before the game pass and paintShake after it. applyShake moves the game camera away from rest,
 * and only paintShake moves it back. applyEffect and deallocate are static and act on the shake
 * state in CamShakeSpine and CamTranslateShake, which every instance shares.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.platform.PlatformService;

/**
 * The game and HUD cameras (y-down, centred on the design area) and their viewports; GameGDX.resize
 * updates the viewports. Camera events from Spine start a shake that moves the game camera for the
 * game pass only.
 */
public class CameraController {
    public OrthographicCamera gameCamera, hudCamera;
    public Viewport gameViewport, fullViewport;
    public float restX, restY;

    public CameraController(int designWidth, int designHeight) {
        gameCamera = new OrthographicCamera();
        // setToOrtho with yDown true flips the y axis and centres the camera on the design area,
        // so a 720 x 1280 design puts it at (360, 640).
        gameCamera.setToOrtho(true, designWidth, designHeight);
        hudCamera = new OrthographicCamera();
        hudCamera.setToOrtho(true, designWidth, designHeight);
        // ExtendViewport keeps the whole design area visible and extends the world along one axis
        // to match the screen's aspect ratio.
        gameViewport = new ExtendViewport(designWidth, designHeight, gameCamera);
        fullViewport = new ExtendViewport(designWidth, designHeight, hudCamera);
        // The rest position is read once here, and both shake methods position the camera relative
        // to it.
        restX = gameCamera.position.x;
        restY = gameCamera.position.y;
    }

    /**
     * Starts the shake named by a Spine camera event. info describes the source for the log.
     */
    public static void applyEffect(int effectId, String info) {
        // effectId only reaches the log message; every camera effect starts the same shake.
        if (info != null) {
            Debug.log("camera effect " + PlatformService.idToString(effectId) + " from " + info);
        }
        CamShakeSpine.start();
    }

    public static void deallocate() {
        // Stops the running Spine shake and clears the translate shake's active flag, so neither
        // stays on.
        CamShakeSpine.stop();
        CamTranslateShake.active = false;
    }

    /**
     * Moves the game camera by this frame's shake offset before the game pass.
     */
    public void applyShake() {
        // The offsets are added to the rest position rather than to the current one, so they never
        // accumulate from frame to frame.
        CamShakeSpine.update();
        gameCamera.position.set(restX + CamShakeSpine.offsetX, restY + CamShakeSpine.offsetY, 0);
        gameCamera.update();
    }

    /**
     * Called in the HUD pass after the game pass was drawn shaken: puts the game camera back at
     * rest, so the shake never outlives the frame it was drawn in.
     */
    public void paintShake(PolygonSpriteBatch batch) {
        // Resetting here also means the HUD pass and anything after it read an unshaken game
        // camera.
        gameCamera.position.set(restX, restY, 0);
        gameCamera.update();
    }
}
