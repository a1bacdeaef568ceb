/*
 * Shows a scrollable level map as a Spine skeleton with one animated button per level, lets the
 * player start an unlocked level, and handles the credits button and the exit dialog. The
 * constructor loads data and resources, builds the map skeleton, looks up its level bones and
 * creates buttons whose animation and star slots reflect saved progress. Each update moves the map
 * bone by scrollVelocity, re-places every button on its level bone and refreshes boss panels.
 * Touch callbacks feed scrollVelocity through applyDrag and decide on release whether a touch was
 * a scroll or a tap. The static overlayScreen, when set, is drawn on top and takes over updates
 * and touch releases.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Static, so it is shared by every instance; while it is non-null, update and onTouchUp hand
     * off to it and skip the map.
     */
    public static Screen overlayScreen;
    public static final int idleAnim = PlatformService.nameToId("idle");
    public static final int clickedAnim = PlatformService.nameToId("clicked");
    public static final int idleCurrentLevelAnim = PlatformService.nameToId("idle_currentLevel");
    public static final int idleLockAnim = PlatformService.nameToId("idle_lock");
    /**
     * The default of 80 is replaced in the constructor by LevelInfo.getLevelCount() before any
     * array is sized.
     */
    public static int totalLevels = 80;
    public final GUIObject creditsButton;
    public boolean exitConfirmed;
    // -999 means no pointer is currently tracked
    public int activeTouchId = -999;
    /**
     * Touch y from the tracked pointer's previous event; applyDrag takes the new y minus this
     * value.
     */
    public int lastTouchY;
    /**
     * Sum of absolute smoothed drag steps since touch down; more than 10 at release means the
     * touch was a scroll, not a tap.
     */
    public int dragDistance;
    public SpineSkeleton mapSkeleton;
    public SpineSkeleton overlaySkeleton;
    public CollisionSpine mapCollision;
    public Bone mapBone;
    public Bone[] levelBones;
    public GUIObjectAnimated[] levelButtons;
    public Bone comingSoonBone;
    /**
     * When true, onTouchUp still handles the credits button but ignores the overlay and the level
     * buttons.
     */
    public boolean inputBlocked;
    public float scrollVelocity = 0f;
    /**
     * Fraction passed to the lerp toward zero that updateScroll applies to scrollVelocity each
     * frame.
     */
    public float scrollFriction = 0.1f;
    public float scrollFactor = 0.68f;
    public int levelCount;
    public GameFont font;

    public ViewLevelSelect() {
        super("ViewLevelSelect");
        totalLevels = LevelInfo.getLevelCount();
        GameData.load();
        SoundManager.loadGuiSounds();
        LevelInfo.init();
        BitmapCacher.loadViewLevelSelectResources();
        BitmapCacher.loadGameFont();

        // The bone and button arrays are sized from levelCount, so it must be set before the init
        // calls.
        levelCount = totalLevels;
        // Order matters: initBones reads bones from mapSkeleton, and initLevelButtons places
        // buttons on levelBones.
        initSkeletons();
        initBones();
        initLevelButtons();
        PlatformService.refresh();
        font = Game.hudFont;

        Bitmap creditsBitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        // The credits button is offset by half its bitmap width and height from the right and
        // bottom edges, and the bottom is also shifted by centerOffset.
        int creditsX = GameManager.screenWidth - creditsBitmap.getWidth() / 2;
        int creditsY = GameManager.screenHeight - creditsBitmap.getHeight() / 2 - GameGDX.centerOffset;
        Bitmap[] creditsFrames = {creditsBitmap, new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")};
        // The two frames are normal and pressed; touch down and touch up each call nextFrame to
        // switch between them, and 111 is the button's id.
        creditsButton = GUIObject.fromFrames(111, creditsX, creditsY, creditsFrames);
    }

    /**
     * Stops the map at either end. With negative velocity it stops once levelBones[0].p() is below
     * screenHeight * 0.9 - centerOffset, the line initSkeletons starts the map at. With positive
     * velocity it stops once the last level bone's p() exceeds 200. The early return also skips
     * the lerp, so scrollVelocity keeps its value until a drag changes it or a touch up sets it to
     * zero.
     */
    public final void updateScroll() {
        if (scrollVelocity < 0 && levelBones[0].p() < GameManager.screenHeight * 0.9f - GameGDX.centerOffset) {
            return;
        }
        if (scrollVelocity > 0) {
            if (levelBones[levelBones.length - 1].p() > 200) {
                return;
            }
        }
        // The buttons follow the moved map bone because update re-places them on their bones after
        // this call.
        mapBone.B(mapBone.r() - scrollVelocity);
        scrollVelocity = Utility.lerp(scrollVelocity, 0f, scrollFriction);
    }

    public final void initSkeletons() {
        mapSkeleton = new SpineSkeleton(this, BitmapCacher.levelSelectMapData);
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f - GameGDX.centerOffset);
        overlaySkeleton = new SpineSkeleton(this, BitmapCacher.levelButtonData);
        overlaySkeleton.setAnimationLooped(idleAnim, true);
        mapCollision = new CollisionSpine(mapSkeleton.skeleton);
        mapSkeleton.update();
        overlaySkeleton.update();
    }

    public final void initBones() {
        mapBone = mapSkeleton.skeleton.findBone("map");
        // Bones are looked up by the names level1 to levelN, so index i holds the bone for level i
        // + 1.
        levelBones = new Bone[levelCount];
        for (int i = 0; i < levelCount; i++) {
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i + 1));
        }
        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
    }

    public final void initLevelButtons() {
        levelButtons = new GUIObjectAnimated[levelCount];

        for (int i = 0; i < levelCount; i++) {
            int levelId = i + 1;
            SpineSkeleton skeleton = new SpineSkeleton(this, BitmapCacher.levelButtonData);
            // The four animation names are rebuilt from their ids and passed by name to the button
            // factory.
            String[] animations = {
                    PlatformService.idToName(idleAnim),
                    PlatformService.idToName(idleLockAnim),
                    PlatformService.idToName(clickedAnim),
                    PlatformService.idToName(idleCurrentLevelAnim)
            };

            levelButtons[i] = GUIObjectAnimated.createFromSkeleton(
                    levelId,
                    skeleton,
                    GameManager.screenWidth / 2f,
                    GameManager.screenHeight / 2f,
                    animations,
                    this
            );

            levelButtons[i].levelNumber = levelId;
            // Three states: the unlocked level gets the current-level animation and the k() calls,
            // lower levels get the plain idle animation, and higher levels get the lock animation.
            if (levelId == LevelInfo.getUnlockedLevel()) {

                levelButtons[i].skeleton.setAnimationLooped(idleCurrentLevelAnim, true);
                levelButtons[i].skeleton.skeleton.k().x(0.1f);
                levelButtons[i].skeleton.skeleton.k().y(0.1f);
                // The map is repositioned only when levelBones[i].p() is below 0.3 of the screen
                // height. With screenHeight 1000 and p() of 200, 1300 - 200 = 1100, which exceeds
                // 1000, so the map moves to y 1100; a p() of 300 or more keeps the starting
                // position.
                if (GameManager.screenHeight * 1.3f - levelBones[i].p() > GameManager.screenHeight)
                    mapSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 1.3f - levelBones[i].p());
            } else if (levelId < LevelInfo.getUnlockedLevel()) {
                levelButtons[i].skeleton.setAnimationLooped(idleAnim, true);
            } else {
                levelButtons[i].skeleton.setAnimationLooped(idleLockAnim, true);
            }

            // A star count of 1 to 3 hides that many blank slots and shows that many filled stars;
            // any other count, such as 0, keeps the skeleton's default attachments.
            int star = LevelInfo.getStars(levelId);

            switch (star) {
                case 1:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    break;
                case 2:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    break;
                case 3:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar3", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star3", "Star");
                    break;
            }

            // This is the initial placement; update repeats it every frame as the map scrolls.
            levelButtons[i].setPosition(levelBones[i].o(), levelBones[i].p());
            levelButtons[i].update();
        }
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void onResize(int w, int h) {

    }

    @Override
    public void onOrientationChanged(int w, int h) {

    }

    /**
     * Button ids are 1-based level numbers. Levels up to the unlocked one always start, and higher
     * ones are refused only while useAdFlow is on and cheats are off. setCurrentLevel takes the
     * zero-based index, so the button for level 5 stores 4. Every branch returns false.
     */
    @Override
    public boolean onClicked(GUIObject button) {

        if (button.getId() >= Game.defaultFps) {
            PlatformService.showMessage(1, "Coming Soon", "More awesome levels on the way, Stay Tuned !!");
        } else if (button.getId() > LevelInfo.getUnlockedLevel() && Game.useAdFlow && !Game.cheatsEnabled) {
            PlatformService.showMessage(1, "Level Locked", "Complete the Previous Level to Unlock !!");
        } else {
            LevelInfo.setCurrentLevel((button.getId() - 1));
            Game.updateViewState(12121);
        }

        return false;
    }

    @Override
    public void onHover(int x, int y) {

    }

    /**
     * Releases bitmaps first, then this view's resources, static state, and the cacher's resources
     * and cache.
     */
    @Override
    public void deallocate() {
        Bitmap.releaseAll();
        disposeResources();
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.clearCache();
    }

    @Override
    public void onBackPressed() {
        // onActivityResult checks for dialog id 123; the answer arrives there, not here.
        PlatformService.showDecisionDialog(123, "Exit", "Are you sure you want to quit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polyBatch, float h) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void draw(PolygonSpriteBatch polyBatch) {
        // Drawn in this order so the credits button and the level buttons sit over the map, and
        // the overlay sits over everything.
        SpineSkeleton.renderAtOrigin(polyBatch, mapSkeleton.skeleton);

        creditsButton.draw(polyBatch);

        for (int i = 0; i < levelCount; i++) {
            levelButtons[i].drawWithLevel(polyBatch, font);
            if (Debug.debugMode) {
                // In debug mode each button's id is printed at its center x and max y.
                Bitmap.defaultFont.drawString(levelButtons[i].getId() + "", polyBatch, levelButtons[i].getCenterX(), levelButtons[i].getMaxY());
            }
        }
        if (overlayScreen != null) {
            overlayScreen.draw(polyBatch);
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDrag(int pointer, int x, int y) {
        if (activeTouchId == pointer) {
            applyDrag(x, y);
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Only the first pointer down is tracked; later pointers don't reset the drag state until
        // the tracked one lifts.
        if (activeTouchId == -999) {
            activeTouchId = pointer;
            lastTouchY = y;
            dragDistance = 0;
        }
        // Shows the pressed frame; onTouchUp switches it back.
        if (creditsButton.containsPoint(x, y)) {
            creditsButton.nextFrame();
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // Credits is checked before inputBlocked and the overlay, so it responds even when they
        // block other touches; a release on it switches the view state to 502.
        if (creditsButton.containsPoint(x, y)) {
            creditsButton.nextFrame();
            Game.updateViewState(502);
        }
        if (inputBlocked) return;
        if (overlayScreen != null) {
            overlayScreen.onTouchUp(pointer, x, y);
            return;
        }
        // A release from a pointer other than the tracked one skips the drag check and goes
        // straight to the button hit tests.
        if (activeTouchId == pointer) {
            activeTouchId = -999;
            if (dragDistance > 10) {
                // If we dragged too much, treat as scroll, not tap
                return;
            }
        }
        for (int i = 0; i < levelCount; i++) {
            levelButtons[i].containsPoint(x, y);
        }
        // Any release that gets this far stops leftover scroll motion.
        scrollVelocity = 0;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void update() {
        // currentView is cleared before the old view is deallocated, and exceptions are only
        // printed, so exitGame is reached either way.
        if (exitConfirmed) {
            try {
                GameView view = GameManager.currentView;
                GameManager.currentView = null;

                ListsToDisposeLists.disposeAll();
                if (view != null) view.deallocate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.exitGame();

        }
        // While an overlay is up, the map neither scrolls nor updates.
        if (overlayScreen != null) {
            overlayScreen.update();
            return;
        }
        updateScroll();
        mapSkeleton.update();

        // Buttons are re-placed after updateScroll and mapSkeleton.update, so they follow the
        // map's movement this frame.
        for (int i = 0; i < levelCount; i++) {
            levelButtons[i].setPosition(levelBones[i].o(), levelBones[i].p());
            levelButtons[i].update();
            // Level i + 1 gets the boss panel once i is below the unlocked level. With unlocked
            // level 10, boss level 10 (i = 9) shows it and level 11 does not.
            if (LevelInfo.isBossLevel(i + 1)) {

                if (i < LevelInfo.getUnlockedLevel())
                    levelButtons[i].skeleton.skeleton.setAttachment("base", "bossPanel");
            }


        }
    }

    @Override
    public void onPlatformMessage(int msgId, String msg) {

    }

    @Override
    public void onActivityResult(int resultId, int msgId, String[] values) {
        // An answer of 0 to the exit dialog sets exitConfirmed; the exit itself runs at the start
        // of the next update.
        if (resultId == 123 && msgId == 0) exitConfirmed = true;
    }

    @Override
    public void animationEventOfSkeleton(int arg0, float arg1, String arg2) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int arg0, int arg1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int arg0) {

    }

    @Override
    public boolean onPressed(GUIObject button) {
        return false;
    }

    /**
     * Blends the new y delta into scrollVelocity with factor 0.5 and stores y for the next event.
     * A smoothed value above 100 is not added to dragDistance; any other value adds its absolute
     * amount, so two smoothed values of 6 make 12 and the release counts as a scroll.
     */
    public void applyDrag(int x, int y) {
        scrollVelocity = Utility.lerp(scrollVelocity, (y - lastTouchY), 0.5f);
        lastTouchY = y;
        if (scrollVelocity > 100) return;
        dragDistance += (int) Math.abs(scrollVelocity);

    }
}
