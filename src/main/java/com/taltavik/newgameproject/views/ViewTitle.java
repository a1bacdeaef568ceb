/*
 * Runs the title screen: a menu Spine skeleton drawn as the background, a play box that starts the
 * play animation, and a timed switch to another view. The constructor sets bitmap packing,
 * initializes both loot crate builders, sets designHeight to 540, creates 15 random Stars and
 * records the start time that update measures against. Each update advances the menu skeleton and
 * its collision boxes; after 2000 ms it calls Game.initAds once and, unless launchMode is 1,
 * requests view state 505. When a menu animation completes, level 0 becomes current and view state
 * 500 is requested.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionManager;

public class ViewTitle extends GameView implements AnimationEventListener {
    public Bitmap haloBitmap;
    public Bitmap backgroundBitmap;
    public Bitmap overlayBitmap;
    public Bitmap titleBitmap;
    public Bitmap pressOkBitmap;
    public Bitmap cloudBitmap;
    public Bitmap starBitmap;
    public Bitmap glowBitmap;
    public ArrayList stars;
    public Thread loaderThread;

    public float timer = 0f;
    public float alphaLimit = 180f;
    public int alpha = 255;

    /**
     * Guards disposeResources against re-entry.
     */
    public boolean disposing = false;

    public GameFont titleFont = GuiViewAssetCacher.font;
    public String pressOkText = "Press Ok to continue".toUpperCase();
    public float textDuration = 2f;
    public SpineSkeleton menuSkeleton;
    public CollisionSpine menuCollision;
    public SpineSkeleton titleSkeleton;
    public boolean isStarted;
    public int enterAnim = PlatformService.nameToId("enter");
    public int idleAnim = PlatformService.nameToId("idle");
    public boolean menuTriggered;
    public int layoutHeight = 160;
    public boolean introDone;
    public int lastFrame = 0;
    /**
     * Counts update calls until isStarted is set; update runs the timer check only on even counts.
     */
    public int frameCount;
    public long startTime;
    public final ArrayList particles;

    public ViewTitle()
    {
        Debug.print("hey5");

        Bitmap.setPacking(Bitmap.Packing.NONE);
        CommonLootCrateBuilder.initialize();
        RareLootCrateBuilder.initialize();
        menuTriggered = false;
        designHeight = 540;
        setupTitle();
        introDone = false;
        GameManager.camera.setZoom(1f);
        Debug.print("hey7");
        stars = new ArrayList<Stars>();
        // Each star's position, scale, speed and starting alpha are randomized by the Stars
        // initializers and constructor.
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }
        particles = new ArrayList();

        // Places the pointer at half the screen width and 60% of the screen height.
        PlatformService.setPointerPosition(GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.6f));
        startTime = PlatformService.currentTimeMillis();
    }

    public static void releaseStatics() {
    }

    @Override
    public void disposeResources() {
        // Each bitmap and the title skeleton are disposed only when non-null and are then nulled,
        // so a second call finds nothing to free; loaderThread is only dropped, not stopped.
        if (disposing) {
            return;
        }
        disposing = true;

        if (stars != null) {
            stars.clear();
        }
        stars = null;

        loaderThread = null;

        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;

        if (haloBitmap != null) {
            haloBitmap.dispose();
        }
        haloBitmap = null;

        if (overlayBitmap != null) {
            overlayBitmap.dispose();
        }
        overlayBitmap = null;

        if (titleBitmap != null) {
            titleBitmap.dispose();
        }
        titleBitmap = null;

        if (pressOkBitmap != null) {
            pressOkBitmap.dispose();
        }
        pressOkBitmap = null;

        if (cloudBitmap != null) {
            cloudBitmap.dispose();
        }
        cloudBitmap = null;

        if (starBitmap != null) {
            starBitmap.dispose();
        }
        starBitmap = null;

        if (glowBitmap != null) {
            glowBitmap.dispose();
        }
        glowBitmap = null;

        if (titleSkeleton != null) {
            titleSkeleton.dispose();
        }
        titleSkeleton = null;

        disposing = false;
    }

    @Override
    public void onEnter(String lastView) {

    }

    @Override
    public void onExit(String nextView) {

    }

    @Override
    public void animationEventOfSkeleton(int arg0, float arg1, String arg2) {
        // Skeleton event id 10 switches the music to mode 1 and starts its fade-out.
        if (arg0 == 10) {
            MusicManager.startMode(1);
            MusicManager.beginFadeOut();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int arg0, int arg1) {

    }

    /**
     * Any completed animation state moves on: level 0 is made current and view state 500 is
     * requested.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int arg0) {
        LevelInfo.setCurrentLevel(0);
        Game.updateViewState(500);

    }

    @Override
    public void onResize(int w, int h) {

    }

    @Override
    public void onOrientationChanged(int w, int h) {

    }

    @Override
    public void deallocate() {

        // The music fade-in starts only when music isn't muted; after cleanup, list disposal is
        // re-enabled for the next view.
        if (!PlayerProfile.musicMuted) {
            MusicManager.startFadeIn();
        }
        disposeResources();
        releaseStatics();

        ListsToDisposeLists.setEnabledInternal(true);
    }

    @Override
    public void onHover(int x, int y) {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polyBatch, float delta) {

        SpineSkeleton.renderAtOrigin(polyBatch, menuSkeleton.skeleton);

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void draw(PolygonSpriteBatch polyBatch) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDrag(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Only a touch on the box named play_Box starts the play animation, unlooped.
        if (menuCollision.getBoxNameAt(x, y).equals("play_Box")) {
            menuSkeleton.setAnimationByNameLooped("play", false);
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void update() {


        // Outside launchMode 1, the play bone gets t(1000f, 1000f) on every update, before the
        // skeleton and collision boxes update.
        if (ExtensionManager.launchMode != 1) {
            menuSkeleton.skeleton.findBone("play").t(1000f, 1000f);
        }
        menuSkeleton.update();
        menuCollision.update();

        if (!isStarted) {
            frameCount++;
            // Count 8 ends the update here. The timer check runs on counts 2, 4, 6, 10 and so on,
            // so the first such count after 2000 ms have passed triggers it.
            if (frameCount == 8) {
                return;
            }
            if (frameCount % 2 == 0) {

                if (!menuTriggered) {
                    if (PlatformService.currentTimeMillis() - startTime > 2000) {
                        // initAds runs only once because menuTriggered is set right after and
                        // gates the outer check. The change to 505 is requested in the same call
                        // unless introDone is true or launchMode is 1.
                        if (!menuTriggered) {
                            Game.initAds();
                            menuTriggered = true;
                        }
                        if (!introDone) {
                            if (ExtensionManager.launchMode != 1) {
                                Game.updateViewState(505);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPlatformMessage(int msgId, String msg) {

    }

    @Override
    public void onActivityResult(int resultId, int msgId, String[] values) {

    }

    public void setupTitle() {
    }

    /**
     * A non-static inner class, so each star needs an enclosing ViewTitle. Initializers give a
     * scale from 0.2 to 1, an x across the screen width and a y from 0 to 0.6 of the screen
     * height. The constructor then draws speed from getRandomInt(3, 6) and a threshold from 0 to
     * 255; a star whose threshold exceeds 100 starts at alpha 0 instead of 255.
     */
    public class Stars {
        public float alpha = 255f;
        public float speed = 2f;
        public float twinkleThreshold;
        public float scale = PlatformService.getRandomFloat(0.2f, 1f);
        public Point position = new Point(PlatformService.getRandomInt(0, GameManager.screenWidth), PlatformService.getRandomFloat(0f, GameManager.screenHeight * 0.6f));

        public Stars() {
            speed = PlatformService.getRandomInt(3, 6);
            twinkleThreshold = PlatformService.getRandomInt(0, 255);
            if (twinkleThreshold > 100) {
                alpha = 0;
            }
        }
    }
}
