/*
 * Shows a loading screen with an animated Spine skeleton or a static image, plus a progress bar,
 * and runs the game's resource load. The first update call disables platform input, begins loading
 * and returns; later calls build the gameplay screens, load texture packs and fonts chosen by the
 * view type, call view.loadGameplay, and end loading. setProgress turns a percentage into a target
 * fill width in pixels, and paintGUI eases the drawn bar toward it each frame. initialize, run
 * from onEnter, creates the bitmaps, skeleton and bar bone, so it must run before setProgress or
 * paintGUI.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenLoadingIdleFarm extends Screen {
    /**
     * Loading-screen skeleton; its "bar" bone sets where the progress bar is drawn.
     */
    public SpineSkeleton skeleton;
    /**
     * Horizontal scale for the fill image, recomputed every paintGUI as displayedProgress divided
     * by the fill image width.
     */
    public float fillRatio;
    public Point position;

    public Bitmap barImage;
    public Bitmap sideFillImage;
    public Bitmap coinImage;
    public Bitmap fillImage;
    public Bitmap frameImage;

    public Bone barBone;
    /**
     * Fill width in pixels that the bar moves toward, written only by setProgress.
     */
    public float targetProgress;
    /**
     * Fill width actually drawn, eased toward targetProgress once per paintGUI.
     */
    public float displayedProgress;
    /**
     * Set on the first update call and never cleared here.
     */
    public boolean initialized;

    public Bitmap loadingScreenImage;
    /**
     * Chooses the texture packs and the loading background by its runtime type, so setView must be
     * called before update runs the load.
     */
    public IViewIdle view;

    public ScreenLoadingIdleFarm(int id, GameView gameView) {
        super(id, gameView);
    }

    @Override
    public void pointerDragged(int key, int x, int y) {

    }

    @Override
    public void pointerReleased(int key, int x, int y) {

    }

    @Override
    public void keyPressed(int key) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void update() {
        try {
            // The first call only prepares loading; later calls load the game resources.
            if (!initialized) {
                GameGDX.instance.platform.setEnabled(false);
                PlatformService.beginLoading();
                initialized = true;
                return;
            }
            System.out.println("LOADING SCREEN.....");
            // Created before any texture pack or font is loaded.
            gameView.screenInsufficientGems = new ScreenInsufficientGems(gameView);
            loadResources();

            // Runs only after loadResources returns without throwing.
            LevelUpManager.getInstance().view.dismissScreen();
            ((GameView) LevelUpManager.getInstance().view).initialize();

            PlatformService.endLoading();
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            // endLoading runs here only if no loading thread is recorded or this is that thread; a
            // call from any other thread leaves loading open.
            if (GameGDX.instance.loadingThread == null) {
                PlatformService.endLoading();
            } else if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                PlatformService.endLoading();
            }
            if (Debug.debugMode)
                e.printStackTrace();
        }
        // Reached after a successful load or a caught exception, re-enabling input in both cases.
        GameGDX.instance.platform.setEnabled(true);
    }

    public final void loadResources() {
        // There is a fixed 5 second pause on every non-desktop platform unless
        // Game.isRemoteConfigReady is set.
        if (!Game.isRemoteConfigReady && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            PlatformService.sleep(5000);
        }
        // Loaded before the texture packs and fonts.
        LowEndDeviceConfigManager.loadConfig();

        // Each of the three named view types gets its own pack list; any other view falls through
        // to the factory list, which also adds "Images/GUI/mats" and "fonts/orange".
        if (view instanceof ViewIdleClickerGamePlay) {
            Bitmap.loadTexturePacks("Images/GUI/buttons", "Images/GameObjects/animals", "Images/GameObjects/buildings/farmhut", "Images/GameObjects/buildings/warehouseWorld",
                    "Images/GameObjects/Farm", "fonts/black", "fonts/blue", "fonts/capacityFont", "fonts/count", "fonts/red", "fonts/productFont", "fonts/stageFont", "Images/farmBG", "fonts/yellow", "fonts/symbolFont", "Images/GameObjects/truck", "fonts/warehouseFont", "fonts/blueFont", "fonts/greenFont", "fonts/whiteFont");
        } else if (view instanceof ViewIdleRestaurantGamePlay) {
            Bitmap.loadTexturePacks("Images/GUI/buttons", "Images/GameObjects/buildings/restaurantWarehouse", "Images/GameObjects/buildings/restaurantWarehouseWorld",
                    "Images/GameObjects/restaurant",  "fonts/black", "fonts/blue", "fonts/capacityFont", "fonts/count", "fonts/red", "fonts/productFont", "fonts/stageFont", "Images/farmBG", "fonts/yellow", "fonts/symbolFont", "fonts/warehouseFont", "fonts/blueFont", "fonts/greenFont");
        } else if (view instanceof ViewIdleZooGamePlay) {
            Bitmap.loadTexturePacks("Images/GUI/buttons", "Images/GameObjects/buildings/zooWarehouse", "Images/GameObjects/buildings/zooWarehouseWorld",
                    "Images/GameObjects/restaurant/customers", "Images/GameObjects/zoo", "fonts/black", "fonts/blue", "fonts/capacityFont", "fonts/count", "fonts/red", "fonts/productFont", "fonts/stageFont", "Images/farmBG", "fonts/yellow", "fonts/symbolFont", "fonts/warehouseFont", "fonts/blueFont", "fonts/greenFont");
        } else {
            Bitmap.loadTexturePacks("Images/GUI/buttons", "Images/GUI/mats", "Images/GameObjects/factory", "Images/GameObjects/buildings/factoryWarehouseWorld",
                    "Images/GameObjects/buildings/factoryWarehouse", "fonts/black", "fonts/blue", "fonts/capacityFont", "fonts/count", "fonts/red", "fonts/productFont", "fonts/stageFont", "Images/farmBG", "fonts/yellow", "fonts/symbolFont", "fonts/orange", "fonts/warehouseFont", "fonts/blueFont", "fonts/greenFont");
        }

        //fonts
        PlatformService.sleep(400);
        // Any IOException from a font skips the remaining fonts and the ScreenNoInternet creation.
        // view.onBackPressed still runs afterwards.
        try {
            Game.rewardFont = new GameFont("fonts/symbolFont/fonts");
            Game.priceFont = new GameFont("fonts/priceBlack/fonts");
            Game.blackFontLarge = new GameFont("fonts/black/fonts");
            Game.blueFont = new GameFont("fonts/blue/fonts");
            Game.highlightFont = new GameFont("fonts/orange/fonts");
            Game.statusFont = new GameFont("fonts/red/fonts");
            Game.headerFont = new GameFont("fonts/stageFont/fonts");
            Game.yellowFont = new GameFont("fonts/yellow/fonts");
            Game.infoFont = new GameFont("fonts/productFont/fonts");
            Game.menuFont = new GameFont("fonts/warehouseFont/fonts");
            Game.buttonFont = new GameFont("fonts/greenFont/fonts");
            Game.dialogFont = new GameFont("fonts/whiteFont/fonts");
            // Both fonts get spacing 8, set only after both have been constructed.
            Game.dialogFont.spacing = Game.buttonFont.spacing = 8;

            // A wallet config failure is caught here, so the ScreenNoInternet creation after it
            // still runs.
            try {
                OfflineLevelWallet.loadConfig(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            gameView.screenNoInternet = new ScreenNoInternet(99, gameView);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs whether or not the font block above threw.
        view.loadGameplay();
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polySpriteBatch) {
        // Easing with factor 0.6 makes the bar slide toward the latest setProgress value instead
        // of jumping.
        displayedProgress = Utility.lerp(displayedProgress, targetProgress, 0.6f);
        // Example: fill image 200 px wide and displayedProgress 100 give fillRatio 0.5, so the
        // fill is drawn at half its width.
        fillRatio = displayedProgress / (fillImage.getWidth());
        skeleton.update();
        // Clicker and zoo views draw the skeleton; every other view draws loadingScreenImage
        // centred on the screen.
        if (view instanceof ViewIdleClickerGamePlay || view instanceof ViewIdleZooGamePlay) {
            SpineSkeleton.renderAtOrigin(polySpriteBatch, skeleton.skeleton);
        } else {
            Bitmap.drawBitmap(polySpriteBatch, loadingScreenImage, GameManager.screenWidth / 2f - loadingScreenImage.getWidth() / 2f, GameManager.screenHeight / 2f - loadingScreenImage.getHeight() / 2f);
        }
        // The bar follows the bone's world position each frame, replacing the position set in
        // initialize.
        position.x = barBone.getWorldX();
        position.y = barBone.getWorldY();
        Bitmap.drawBitmap(polySpriteBatch, barImage, position.x - barImage.getWidth() / 2, position.y - barImage.getHeight() / 2);
        // Left end cap, drawn at the bar's left edge.
        Bitmap.drawBitmap(polySpriteBatch, sideFillImage, position.x - barImage.getWidth() / 2, position.y - barImage.getHeight() / 2);
        // Fill starts one cap width in from the bar's left edge, scaled by fillRatio across and
        // 0.9 down.
        Bitmap.drawBitmapTransformed(polySpriteBatch, fillImage, position.x - barImage.getWidth() / 2 + (sideFillImage.getWidth()), position.y - barImage.getHeight() / 20 - (fillImage.getHeight() / 2) * 0.8f, 0, 0, 0, fillRatio, 0.9f);
        // Right cap, mirrored with x scale -1, placed where the fill ends: left edge plus cap
        // width plus fill width times fillRatio.
        Bitmap.drawBitmapTransformed(polySpriteBatch, sideFillImage, position.x - barImage.getWidth() / 2 + (sideFillImage.getWidth()) + (fillImage.getWidth() * fillRatio), position.y - barImage.getHeight() / 2, sideFillImage.getWidth() / 2, sideFillImage.getHeight() / 2, 0, -1, 1);
        Bitmap.drawBitmap(polySpriteBatch, frameImage, position.x - frameImage.getWidth() / 2, position.y - frameImage.getHeight() / 2);
    }

    /**
     * Loads the loading bar images, the background image and the loading screen skeleton.
     */
    @Override
    public void initialize() {
        barImage = new Bitmap("Images/GUI/loadingBar/bar.png");
        coinImage = new Bitmap("Images/GUI/loadingBar/coin.png");
        fillImage = new Bitmap("Images/GUI/loadingBar/fill.png");
        frameImage = new Bitmap("Images/GUI/loadingBar/frame.png");
        sideFillImage = new Bitmap("Images/GUI/loadingBar/sideFill.png");
        // The background image is chosen from gameView here, while paintGUI decides whether to
        // draw it from view.
        if (gameView instanceof ViewIdleFactoryGamePlay) {
            loadingScreenImage = new Bitmap("Images/GUI/factoryLoadingScreen.png");
        } else if (gameView instanceof ViewIdleRestaurantGamePlay) {
            loadingScreenImage = new Bitmap("Images/GUI/restaurantLoadingScreen");
        }
        String skelPrefix = "";
        if (gameView instanceof ViewIdleZooGamePlay) {
            // Zoo views load skeleton resources from "Images/GUI/LoadingScreen_zoo".
            skelPrefix = "_zoo";
        }
        position = new Point(GameManager.screenWidth / 2, GameManager.screenHeight * 0.8f);
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/LoadingScreen"+skelPrefix, 1f));
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        skeleton.setAnimationByName("idle", -1);
        barBone = skeleton.skeleton.findBone("bar");
        // Cleared on every initialize.
        StageAbstract.configLoaded = false;
    }

    @Override
    public void onPause() {

    }

    public void setProgress(int progress) {
        // Usable fill width is the bar width minus both end caps. Example: bar 400 px and caps 20
        // px give 360; progress 50 then gives a target of 180.
        targetProgress = barImage.getWidth() - (sideFillImage.getWidth() * 2);
        targetProgress = (progress / 100f) * targetProgress;
    }

    @Override
    public void onEnter() {
        // Every entry reloads the bitmaps and the skeleton.
        initialize();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDataReceived(String keyValues) {

    }

    @Override
    public void onExit() {
    }

    @Override
    public void onActivityResult(int condition, int key, String[] parameter) {

    }

    public void setView(IViewIdle view) {
        this.view = view;
    }
}
