/*
 * Shows a world-selection map built from a Spine skeleton, with one WorldButton pinned to a named
 * bone per world and a final "upcoming" slot. initWorldData must run before the constructor,
 * because the constructor reads worldIds. A touch is tracked from pointerPressed through
 * pointerDragged, which build velocity and drag distance; update damps, clamps and applies that
 * velocity, and pointerReleased treats a short drag as a tap. Each button keeps its locked,
 * unlocked and purchased flags in Storage, and the end of each button animation is what triggers
 * navigation, the low-gem prompt or the saving of an unlock. While currentScreen is set, it takes
 * all input, updating and painting.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.DynamicPanels.DictionaryKeyValueConcurrent;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.ScreenInsufficientGems;
import com.taltavik.IdleGame.ScreenPoint;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.Utility;

public class ViewWorldSelect extends GameView implements AnimationEventListener {


    //animation Names
    public static final int idleAnimId = PlatformService.stringToId("idle");

    /**
     * Ordered slots on the map; createUnlockText and the tutorial read positions from this list,
     * so order matters.
     */
    public ArrayList<WorldButton> buttons;
    public float centerX;
    public float centerY;
    /**
     * When set, update shifts the map vertically each frame so this bone sits at mid-screen, in
     * place of applying the vertical velocity.
     */
    public Bone focusBone;
    /**
     * Bones at the map's edges; clampX and clampY read their world positions to stop the map
     * scrolling past the screen.
     */
    public Bone leftBound;
    public Bone rightBound;
    public Bone topBound;
    public Bone bottomBound;
    public int lastTouchX, lastTouchY;
    /**
     * Pointer being tracked for scrolling; -999 means no pointer is tracked, so a second finger
     * cannot take over a drag already in progress.
     */
    public int activeTouchId;
    /**
     * Running totals of absolute velocity during one drag; on release, a total above 10 on either
     * axis means a scroll, not a tap.
     */
    public int dragDistanceY;
    public int dragDistanceX;
    public float velocityY, velocityX;
    /**
     * Damping factor passed to lerp each update to pull both velocities toward zero.
     */
    public float friction = 0.1f; //friction

    public SpineSkeleton worldSkeleton;

    /**
     * Slot index whose button alone answers taps while the tutorial is active.
     */
    public int selectedButtonIndex = 1; //selected world button when the tutorial is active
    public GUIObject creditsButton, cheatGemsButton, cheatConsumeButton;

    public Timer timer = new Timer(0.5f);
    /**
     * The constructor sets this to true before the buttons are built, so a button's first
     * updateAnimation can switch it off to start a celebration.
     */
    public boolean inputEnabled; //input is disabled while an unlock celebration plays

    /**
     * World name to stage number; WorldButton uses these numbers to find "world" + number bones
     * and to pick out stage 1 as the always-owned world.
     */
    public static DictionaryKeyValueConcurrent worldIds;
    /**
     * Unlock chain from each world to the one it opens; factory has no entry, so
     * saveSelectedWorldUnlock writes nothing for it.
     */
    public static DictionaryKeyValueConcurrent nextWorldMap;
    public static String selectedWorld;

    /**
     * Builds the map, the buttons, music and the credits button; worldIds must already be filled,
     * or the casts and bone lookups below fail.
     */
    public ViewWorldSelect() {
        super("WorldSelect");
        isExiting = false;
        inputEnabled = true;

        SkeletonResources buttonSkeletonResource = new SkeletonResources("Images/WorldSelect/worldSelectSkel",1.5f); //load the spine skeleton
        worldSkeleton = new SpineSkeleton(this, buttonSkeletonResource);                  //load texture and hitbox

        worldSkeleton.setAnimationLooped(idleAnimId, true);

        SoundManager.loadGuiSounds();

        screenInsufficientGems = new ScreenInsufficientGems(this);

        buttons = new ArrayList<WorldButton>();
        SkeletonResources selectResource = new SkeletonResources("Images/WorldSelect/selecter_Skel", 1);

        try {
            // A font load failure is only printed, and Game.blackFontLarge keeps whatever value it
            // had.
            Game.blackFontLarge = new GameFont("fonts/black/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // useAlternateLayout may also write factory flags to Storage, and it runs before any
        // button is built, so the factory button reads those values.
        if (useAlternateLayout()) {
            WorldButton farmButton = new WorldButton((Integer) worldIds.get("farm"), "farm", selectResource, worldSkeleton.skeleton.findBone("world" + worldIds.get("farm")));
            buttons.add(farmButton);

            // In this layout factory takes the second slot on restaurant's bone, restaurant sits
            // on zoo's bone and zoo on factory's, so the list order is farm, factory, restaurant,
            // zoo.
            buttons.add(new WorldButton((Integer) worldIds.get("factory"), "factory", selectResource, worldSkeleton.skeleton.findBone("world" + worldIds.get("restaurant"))));
            buttons.add(new WorldButton((Integer) worldIds.get("restaurant"), "restaurant", selectResource, worldSkeleton.skeleton.findBone("world" + worldIds.get("zoo"))));
            buttons.add(new WorldButton((Integer) worldIds.get("zoo"), "zoo", selectResource, worldSkeleton.skeleton.findBone("world" + worldIds.get("factory"))));
            // The extra slot gets the number after the last real world; with four entries it is
            // stage 5 on bone "world5".
            buttons.add(new WorldButton(worldIds.size() + 1, "upcoming", selectResource, worldSkeleton.skeleton.findBone("world" + (worldIds.size() + 1))));
        } else {
            WorldButton farmButton = new WorldButton((Integer) worldIds.get("farm"), "farm", selectResource, worldSkeleton.skeleton.findBone("world" + worldIds.get("farm")));
            buttons.add(farmButton);

            buttons.add(new WorldButton((Integer) worldIds.get("restaurant"), "restaurant", selectResource, worldSkeleton.skeleton.findBone("world" + worldIds.get("restaurant"))));
            buttons.add(new WorldButton((Integer) worldIds.get("zoo"), "zoo", selectResource, worldSkeleton.skeleton.findBone("world" + worldIds.get("zoo"))));
            buttons.add(new WorldButton((Integer) worldIds.get("factory"), "factory", selectResource, worldSkeleton.skeleton.findBone("world" + worldIds.get("factory"))));
            buttons.add(new WorldButton(worldIds.size() + 1, "upcoming", selectResource, worldSkeleton.skeleton.findBone("world" + (worldIds.size() + 1))));
        }

        //create unlock text after all buttons have been added to the list
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).createUnlockText();
        }

        centerX = GameManager.screenWidth / 2;
        centerY = GameManager.screenHeight / 2;

        // Centres the map and updates it once so the bound bones have world positions before the
        // first clampX or clampY call.
        worldSkeleton.skeleton.setX(centerX);
        worldSkeleton.skeleton.setY(centerY);
        worldSkeleton.update();
        leftBound = worldSkeleton.skeleton.findBone("left");
        rightBound = worldSkeleton.skeleton.findBone("right");
        topBound = worldSkeleton.skeleton.findBone("top");
        bottomBound = worldSkeleton.skeleton.findBone("bottom");

        activeTouchId = -999;
        BitmapCacher.loadTutorialSkeleton();


        //<editor-fold desc="load the menu music">
        SoundManager.stopAll();
        MusicManager.stopOnMainThread();
        // Volume multipliers are kept as strings and default to "1" when none is stored.
        PlayerProfile.setMusicVolume(Float.parseFloat(Storage.getString("storageMusicMultiplier", "1")), false, null);
        PlayerProfile.setSfxVolume(Float.parseFloat(Storage.getString("storageSFXMultiplier", "1")), false);
        MusicManager.startPlaylist(new String[]{"audio/music/menuMusic/menuMusic.ogg","audio/music/menuMusic/menuMusic7.ogg","audio/music/menuMusic/menuMusic11.ogg","audio/music/menuMusic/menuMusic2.ogg","audio/music/menuMusic/menuMusic3.ogg","audio/music/menuMusic/menuMusic8.ogg","audio/music/menuMusic/menuMusic10.ogg","audio/music/menuMusic/menuMusic9.ogg"});
        //</editor-fold>

        Bitmap[] creditsBitmap = new Bitmap[2];
        creditsBitmap[0] = new Bitmap("Images/GUI/Credits/credits.png");
        creditsBitmap[1] = new Bitmap("Images/GUI/Credits/creditsPressed.png");
        // Places the credits button at 52% of screen width and 5% of screen height, plus the
        // platform offsets, scaled to 0.7.
        creditsButton = GUIObject.fromFramesScaled(id,(int) (GameManager.screenWidth * 0.52f + GameManager.screenOffsetX), (int) (GameManager.screenHeight * 0.05f + GameGDX.offsetX), creditsBitmap,0.7f);

        ScreenPoint cloudSyncButtonPosition = Game.cloudSyncButtonPosition;
        IAP.refresh();
    }

    /**
     * Starts the half-interval timer; when it fires, update triggers sound 153 once and stops the
     * timer.
     */
    public final void restartSoundTimer() {
        timer.start();
    }

    /**
     * Consumes every purchased product among the IAPManager ids, then the "remove_ads" purchase
     * too; it is reachable from the cheat consume button.
     */
    public static void consumeIapPurchases() {
        IAPProduct[] consumables = IAP.getProducts(IAPManager.getIapIds());
        // An exception on any product is logged and ends this first loop, but the "remove_ads"
        // step below still runs.
        try {
            for (int i = 0; i < consumables.length; i++) {
                if (consumables[i] == null || consumables[i].purchase == null)
                    continue;
                Debug.log("**IAP** Cosuming " + consumables[i]);
                IAP.consume(consumables[i].purchase);
            }
        } catch (Exception e) {
            Debug.log("**IAP** " + e.toString());
        }

        IAPProduct[] neverConsumables = IAP.getProducts(new String[]{"remove_ads"});
        for (int i = 0; i < neverConsumables.length; i++) {
            IAPPurchase purchase = neverConsumables[i].purchase;
            if (purchase != null)
                IAP.consume(purchase);
        }
    }
    /**
     * Set by the quit dialog result; paint then draws nothing and the next update releases
     * resources and exits.
     */
    public static boolean isExiting;

    /**
     * Disposes the registered lists and the current view, then turns list tracking off; the
     * platform exit runs even if disposal threw.
     */
    private void releaseResources() {
        try {
            ListsToDisposeLists.disposeAll();
            GameManager.currentView.deallocate();
            ListsToDisposeLists.setEnabled(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        PlatformService.exit();
    }
    public static void consumeAllPurchases() {
        consumeIapPurchases();
    }


    /**
     * Resets the exit flag and rebuilds the world tables; farm is the selected world until a
     * purchased button is opened.
     */
    public static void initWorldData() {
        isExiting=false;
        worldIds = new DictionaryKeyValueConcurrent<String, Integer>();
        worldIds.put("farm", 1);
        worldIds.put("restaurant", 2);
        worldIds.put("zoo", 3);
        worldIds.put("factory", 4);
        selectedWorld = "farm"; //Default selected world

        nextWorldMap = new DictionaryKeyValueConcurrent<String, String>();
        nextWorldMap.put("farm", "restaurant"); //maps a world to the next world it unlocks
        nextWorldMap.put("restaurant", "zoo");
        nextWorldMap.put("zoo", "factory");
    }

    /**
     * Marks the world after the selected one as unlocked, e.g. selectedWorld "zoo" writes
     * "factory_unlocked" = "true", which the factory button reads the next time the view is built.
     */
    public static void saveSelectedWorldUnlock() {
        if (ViewWorldSelect.selectedWorld != null && ViewWorldSelect.nextWorldMap.get(ViewWorldSelect.selectedWorld) != null) {
            Storage.putString((String) ViewWorldSelect.nextWorldMap.get(ViewWorldSelect.selectedWorld) + "_unlocked", "true");
        }
        GameStorageManager.setWorldSelectUnlocked();
    }


    public void animationStateCompleteOfSkeleton(int AnimId) {

    }

    public void animationEventOfSkeleton(int animationId, float animationTime, String eventName) {

    }

    public void animationInterruptedOfSkeleton(int animationId, int trackId) {
    }

    public void onEvent(int eventId, String objectReference) {
    }

    public void resume() {
    }

    /**
     * Order of checks: an open screen takes the release, then credits (which works even while a
     * celebration blocks input), then the tutorial, then tap detection.
     */
    public void pointerReleased(int pointerId, int x, int y) {

        if (currentScreen != null) {
            currentScreen.pointerReleased(pointerId, x, y);
            return;
        }

        if (creditsButton.containsPoint(x, y) ) {
            Game.updateViewState(502);
            Game.playClickSound();
            return;
        }
        if(!inputEnabled)
            return;

        // During the tutorial only the button at selectedButtonIndex can be clicked, and only when
        // the list has at least two buttons.
        if (TutorialManager.getInstance().isActive() && buttons != null && buttons.size() > 1) {
            if (buttons.get(selectedButtonIndex).isTouched(x, y)) {
                buttons.get(selectedButtonIndex).onClick();
            }
            return;
        }

        // Ends tracking of this pointer; if either drag total is over 10, e.g. three moves of
        // about 4 pixels each for a total of 12, the release counts as a scroll and no button is
        // clicked.
        if (activeTouchId == pointerId) {
            activeTouchId = -999;

            if (dragDistanceY > 10 || dragDistanceX > 10) {
                return;
            }
        }

        // Only the first button under the point is clicked, so overlapping hit areas resolve in
        // list order.
        for (int i = 0; i < buttons.size(); i++) {
            WorldButton button = buttons.get(i);
            if (button.isTouched(x, y)) {
                button.onClick();
                break;
            }
        }
    }

    /**
     * Draw order is map, buttons, debug bound lines, tutorial, credits, then either the open
     * screen or the player id, so the open screen is drawn over the map.
     */
    public void paint(PolygonSpriteBatch spriteBatch, float alpha) {
        if(isExiting)
            return;

        SpineSkeleton.renderAtOrigin(spriteBatch, worldSkeleton.skeleton);

        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).render(spriteBatch);
        }

        if (Debug.debugMode) {
            Bitmap.drawLine(spriteBatch, 0, topBound.getWorldY(), GameManager.screenWidth, topBound.getWorldY(), 2, 255, 0, 0, 255);
            Bitmap.drawLine(spriteBatch, 0, bottomBound.getWorldY(), GameManager.screenWidth, bottomBound.getWorldY(), 2, 255, 0, 0, 255);
            Bitmap.drawLine(spriteBatch, leftBound.getWorldX(), 0, leftBound.getWorldX(), GameManager.screenHeight, 2, 255, 0, 0, 255);
            Bitmap.drawLine(spriteBatch, rightBound.getWorldX(), 0, rightBound.getWorldX(), GameManager.screenHeight, 2, 255, 0, 0, 255);
        }
        TutorialManager.getInstance().paint(spriteBatch);
        creditsButton.draw(spriteBatch);

        if (currentScreen != null) {
            currentScreen.paint(spriteBatch);
        } else {
            try {
                if (Game.showPlayerId) {
                    // player ID
                    String text = "Player ID: " + Utility.getPlayerId() + " ";

                    // Drawn only when no screen is open; any failure while building or drawing the
                    // text is printed and the frame carries on.
                    GuiViewAssetCacher.font.drawString(spriteBatch, text, 10, (int) (GameManager.screenHeight * 0.01f), 0.9f);
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Limits a horizontal step so the left bound never moves right of x = 0 and the right bound
     * never moves left of screenWidth; e.g. with the left bound at -30, a step of 50 gives 20 > 0,
     * so the step becomes 30.
     */
    public final float clampX(float x) {
        if (x > 0) {
            if (leftBound.getWorldX() + x > 0) {
                x = 0 - leftBound.getWorldX();
            }
        } else if (x < 0) {
            if (rightBound.getWorldX() + x < GameManager.screenWidth) {
                x = GameManager.screenWidth - rightBound.getWorldX();
            }
        }
        return x;
    }

    /**
     * Same limit vertically: with the bottom bound at 1940 on a 1920-high screen, a step of -50
     * gives 1890 < 1920, so the step becomes -20 and the bottom edge stops at the screen edge.
     */
    public final float clampY(float y) {
        if (y > 0) {
            if (topBound.getWorldY() + y > 0) {
                y = 0 - topBound.getWorldY();
            }
        } else if (y < 0) {
            if (bottomBound.getWorldY() + y < GameManager.screenHeight) {
                y = GameManager.screenHeight - bottomBound.getWorldY();
            }
        }
        return y;
    }

    public void keyReleased(int keyCode, int extra) {
    }

    public void paint3D(ModelBatch sb2) {
    }

    public void paintHUD(PolygonSpriteBatch sb1) {
    }

    /**
     * An open screen freezes the map by taking the whole update; otherwise velocities are snapped,
     * damped, clamped and applied, then the buttons follow their bones.
     */
    public void update() {
        if(isExiting){
            releaseResources();
            return;
        }
        if (currentScreen != null) {
            currentScreen.update();
            return;
        }

        TutorialManager.getInstance().update();
        //snap small velocities to zero
        if (Math.abs(velocityX) < 0.1f) {
            velocityX = 0;
        }
        if (Math.abs(velocityY) < 0.1f) {
            velocityY = 0;
        }

        //dampen x and y velocities
        velocityX = com.taltavik.gamemanager.Utility.lerp(velocityX, 0, friction);
        velocityY = com.taltavik.gamemanager.Utility.lerp(velocityY, 0, friction);

        //clamp movement on X and Y based on bounds
        velocityX = clampX(velocityX);
        velocityY = clampY(velocityY);

        // Only the vertical axis moves the map; the horizontal velocity is damped and clamped but
        // not applied here. With a focus bone at y 1300 and a height of 1000, the offset is 800,
        // so the map moves up by 800 and the bone lands at 500.
        if (focusBone != null) {
            float offset = focusBone.getWorldY() - GameManager.screenHeight / 2;
            float change = worldSkeleton.skeleton.getY() - offset;
            worldSkeleton.skeleton.setY(change);
        } else {
            worldSkeleton.skeleton.setY(worldSkeleton.skeleton.getY() + velocityY);
        }

        // The skeleton must update before the buttons copy their anchor positions, or they would
        // lag one frame behind the map.
        worldSkeleton.update();

        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).updatePosition();
        }

        if (timer.update()) {
            timer.stop();
            SoundManager.setSoundLooping(153, false);
        }

    }

    /**
     * Pressing credits shows its pressed frame; the matching release opens the credits view.
     */
    public void pointerPressed(int pointerId, int x, int y) {

        if (currentScreen != null) {
            currentScreen.pointerPressed(pointerId, x, y);
            return;
        }

        if (creditsButton.containsPoint(x, y)) {
            creditsButton.nextFrame();
            return;
        }

        if(!inputEnabled)
            return;

        if (TutorialManager.getInstance().isActive()) {
            return;
        }

        // Only a press with no tracked pointer starts a drag; it records the start point and
        // clears the drag totals.
        if (activeTouchId == -999) {
            activeTouchId = pointerId;
            lastTouchY = y;
            lastTouchX = x;
            dragDistanceX = 0;
            dragDistanceY = 0;
        }

        // Cheat buttons are checked only when they exist; they add 50 gems or consume all
        // purchases.
        if (Game.cheatsEnabled) {
            if (cheatGemsButton != null && cheatGemsButton.containsPoint(x, y)) {
                PlayerWallet.addCurrency(50f, 0, null);
            }

            if (cheatConsumeButton != null && cheatConsumeButton.containsPoint(x, y)) {
                consumeIapPurchases();
            }
        }
    }

    public void pointerDragged(int pointerId, int x, int y) {

        if (currentScreen != null) {
            currentScreen.pointerDragged(pointerId, x, y);
            return;
        }

        if(!inputEnabled)
            return;

        if (TutorialManager.getInstance().isActive()) {
            return;
        }

        // Velocity is blended at 0.5 toward the finger's movement since the last event, so a jerky
        // drag is smoothed.
        if (activeTouchId == pointerId) {
            velocityY = com.taltavik.gamemanager.Utility.lerp(velocityY, y - lastTouchY, 0.5f);
            velocityX = com.taltavik.gamemanager.Utility.lerp(velocityX, x - lastTouchX, 0.5f);
            lastTouchX = x;
            lastTouchY = y;

            // A positive velocity above 100 on either axis leaves the drag totals unchanged for
            // this event.
            if(velocityX>100)
                return;

            if(velocityY>100)
                return;

            dragDistanceY += (int) Math.abs(velocityY);
            dragDistanceX += (int) Math.abs(velocityX);
        }
    }

    public void pause() {
    }

    /**
     * Priority rises to 10 only while the screen with id 424 is open; dismiss clears that same
     * screen.
     */
    public int getPriority() {
        if (currentScreen != null && currentScreen.id == 424)
            return 10;

        return 1;
    }

    public int getBasePriority() {
        return 1;
    }

    public void pointerMoved(int keyCode, int extra) {
    }

    /**
     * Cheat keys: key 150 adds 50 gems and key 165 restarts the sound timer.
     */
    public void keyPressed(int keyCode, int extra) {
        if (Game.cheatsEnabled) {
            if (keyCode == 150) {
                PlayerWallet.addCurrency(50f, 0, null);
            }

            if (keyCode == 165) {
                restartSoundTimer();
            }
        }
    }

    /**
     * Each resource is disposed only if present and then set to null, so a second call skips work
     * already done.
     */
    public void deallocate() {
        DeallocateStatic.deallocateAll();
        if(Game.blackFontLarge!=null){
            Game.blackFontLarge.dispose();
        }
        Game.blackFontLarge =null;



        if (worldSkeleton != null) {
            worldSkeleton.dispose();
        }
        worldSkeleton = null;

        if(creditsButton!=null){
            creditsButton.deallocate();
        }
        creditsButton=null;

        if(currentScreen!=null){
            currentScreen.deallocate();
        }
        currentScreen=null;
    }

    /**
     * Result for the quit dialog opened in backPressed, matched by id 2011; a count of 0 sets
     * isExiting so the next update exits.
     */
    public void onActivityResult(int what, int count, String st[]) {
        if (what == 2011) {
            if (count == 0) {
                isExiting = true;
            }
        }
    }

    public void dismiss() {
        if (currentScreen != null && currentScreen.id == 424) {
            currentScreen = null;
        }
    }

    /**
     * An open screen handles back itself; otherwise the quit dialog is shown with id 2011, which
     * onActivityResult checks for.
     */
    public void backPressed() {
        if (currentScreen != null) {
            currentScreen.onExit();
            return;
        }

        try {
            PlatformService.showDialog(2011, "Quit?", "Do you want to quit?", new String[]{"Yes", "No"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onEnter runs only after the screen is set as current, so calls it makes back into this view
     * already see it as current.
     */
    public void setCurrentScreen(Screen screen) {
        currentScreen = screen;
        if (screen != null) {
            screen.onEnter();
        }
    }


    /**
     * One world slot that follows a map bone and drives its own Spine animation from its stored
     * unlocked and purchased state; the end of each animation decides what happens next.
     */
    public class WorldButton implements AnimationEventListener {
        public SpineSkeleton buttonSkeleton;
        public CollisionSpine buttonCollision;
        public Bone anchorBone;
        public String worldName;
        public boolean unlocked;
        public boolean purchased;
        public int clickAnimId;
        public int lockedClickAnimId;
        public int unlockCelebrationId;
        public int purchaseCelebrationId;
        public int purchasedAnimId;
        public int unlockedAnimId;
        public int lockedAnimId;
        public int stageNumber;
        /**
         * Fallback price of 50 when the config has no valid entry for this world.
         */
        public int gemCost = 50;
        /**
         * Whether this world's first unlock celebration has already played; it is saved so the
         * celebration plays only once.
         */
        public boolean unlockTextShown;
        public TextBox unlockTextBox;
        public Bone unlockTextBone;
        public Bone unlockPanelBone;
        public Bone gemsBone;
        public String previousWorld;
        /**
         * Number of stages in the previous world shown in the unlock text; it is 1 when the config
         * entry is missing or invalid.
         */
        public int unlockThreshold;

        /**
         * Animation ids come from the world name plus a suffix, so the selecter skeleton must have
         * matching animations for each name.
         */
        public WorldButton(int stageNumber_, String worldName_, SkeletonResources resource, Bone bone) {
            worldName = worldName_;
            stageNumber = stageNumber_;
            lockedAnimId = PlatformService.stringToId(worldName + "_locked");
            unlockedAnimId = PlatformService.stringToId(worldName + "_unlocked");
            clickAnimId = PlatformService.stringToId("click");
            unlockCelebrationId = PlatformService.stringToId(worldName + "_unlockedCelebration");
            purchaseCelebrationId = PlatformService.stringToId(worldName + "_purchaseCelebration");
            purchasedAnimId = PlatformService.stringToId(worldName + "_purchased");
            lockedClickAnimId = PlatformService.stringToId(worldName + "_lockedClick");
            buttonSkeleton = new SpineSkeleton(this, resource);
            buttonCollision = new CollisionSpine(buttonSkeleton.skeleton);

            anchorBone = bone;

            GameConfigManager.initValueTables();
            try {
                GameConfigManager.loadGemsSource();
                GameConfigManager.loadGemsSink();
                // A missing or non-numeric config value throws, which is printed, and gemCost
                // stays 50.
                this.gemCost = Integer.parseInt(GameConfigManager.gemsSinkConfig.getString(worldName));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (stageNumber == 1) { //the first world is always unlocked and purchased
                unlockTextShown = true;
                purchased = true;
                unlocked = true;
            } else {
                unlocked = Boolean.parseBoolean(Storage.getString(worldName + "_unlocked", "false"));
                purchased = Boolean.parseBoolean(Storage.getString(worldName + "_purchased", "false"));
                unlockTextShown = Boolean.parseBoolean(Storage.getString(worldName + "_lockedToUnlockedShown", "false"));
            }

            // Cheats force both flags on but leave unlockTextShown as stored, so a world not yet
            // celebrated still plays its celebration once.
            if(Game.cheatsEnabled) {
                unlocked = true;
                purchased = true;
            }

            gemsBone = buttonSkeleton.skeleton.findBone("gems");
            unlockTextBone = buttonSkeleton.skeleton.findBone("unlockText");
            unlockPanelBone = buttonSkeleton.skeleton.findBone("unlockPanel");

            // May start a celebration and set the map's focus and input state during construction.
            updateAnimation(stageNumber_);

        }

        /**
         * Any non-empty collision name at the point counts as a hit.
         */
        public boolean isTouched(float x, float y) {
            return !buttonCollision.getCollisionName((int) x, (int) y).equals("");
        }

        public void animationStateCompleteOfSkeleton(int AnimId) {
            if (AnimId == clickAnimId || AnimId == lockedClickAnimId) {
                updateAnimation(stageNumber);

                // After a plain click on an unpurchased world in a gem mode, a balance below
                // gemCost opens the low-gem prompt; the upcoming slot is left out.
                if (AnimId == clickAnimId && !purchased && (Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndGems || Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndAdsAndGems) && (int) PlayerWallet.getBalance(0) < gemCost) {
                    if (worldName.equals("upcoming")) {
                        return;
                    }
                    onNotEnoughGems("WorldSelectButton_" + stageNumber);
                }

                // Navigation happens only when the click animation ends, and sets selectedWorld
                // for saveSelectedWorldUnlock; the upcoming slot matches no case.
                if (purchased) {
                    switch (worldName) {
                        case "farm":
                            Game.updateViewState(600);
                            ViewWorldSelect.selectedWorld = "farm";
                            break;
                        case "restaurant":
                            Game.updateViewState(603);
                            ViewWorldSelect.selectedWorld = "restaurant";
                            break;
                        case "zoo":
                            Game.updateViewState(604);
                            ViewWorldSelect.selectedWorld = "zoo";
                            break;
                        case "factory":
                            Game.updateViewState(601);
                            ViewWorldSelect.selectedWorld = "factory";
                            break;
                    }
                }
            } else if (AnimId == unlockCelebrationId) {
                buttonSkeleton.setAnimationLooped(unlockedAnimId, true);
                inputEnabled = true;
                markUnlocked();
                setFocusBone(null);
            } else if (AnimId == purchaseCelebrationId) {
                buttonSkeleton.setAnimationLooped(purchasedAnimId, true);
                inputEnabled = true;
                markUnlocked();
                markPurchased();
                setFocusBone(null);
            }
        }

        public void animationEventOfSkeleton(int animationId, float animationTime, String eventName) {
        }

        public void animationInterruptedOfSkeleton(int animationId, int trackId) {
        }

        public void render(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.renderAtOrigin(spriteBatch, buttonSkeleton.skeleton);
            buttonCollision.paint(spriteBatch, Point.ZERO);
            // An unlocked but unpaid world shows its price at the text bone, scaled by that bone.
            if (unlocked && !purchased)
                Game.levelFont.drawString(spriteBatch, "| " + gemCost + " TO PLAY", unlockTextBone.getWorldX(), unlockTextBone.getWorldY(), unlockTextBone.getScaleX());

            if (!unlocked && !worldName.equals("upcoming") && unlockTextBox != null) {
                unlockTextBox.draw(spriteBatch, unlockTextBone.getWorldX(), unlockTextBone.getWorldY(), unlockTextBone.getScaleX(), 255, 255, 255, 255);
            }
        }

        /**
         * Builds the "complete N stages" text from the world one slot earlier in the list; stage 1
         * is always unlocked and returns early, so index - 1 is at least 0. E.g. restaurant in
         * slot 1 reads "farm_nextWorldUnlockThreshold".
         */
        public void createUnlockText() { //we do not want to create a text box for upcoming world
            if (unlocked || worldName.equals("upcoming")) {
                return;
            }
            // Holds the list index, not the stageNumber field, so in the alternate layout the
            // previous world follows slot order.
            int stageNumber = buttons.indexOf(this);
            previousWorld = buttons.get(stageNumber - 1).worldName;

            try {
                unlockThreshold = Integer.parseInt(GameConfigManager.gemsSinkConfig.getString(previousWorld + "_nextWorldUnlockThreshold"));
            } catch (Exception e) {
                e.printStackTrace();
                unlockThreshold = 1;
            }
            unlockTextBox = new TextBox(Game.blueFont, 370, ("Complete " + previousWorld + " world's \n " + unlockThreshold + " stages").toUpperCase(), 1, 4, 0.8f, (int) (Game.levelFont.lineHeight * 0.2f), null, null);
        }

        /**
         * Copies the anchor bone's world position, which update refreshed just before, then
         * updates hit areas to match.
         */
        public void updatePosition() {
            buttonSkeleton.skeleton.setX(anchorBone.getWorldX());
            buttonSkeleton.skeleton.setY(anchorBone.getWorldY());
            buttonSkeleton.update();
            buttonCollision.update();
            // In coinsAndAds mode the gems bone, and the unlock panel once unlocked, are moved to
            // (2000, 2000), away from the button.
            if(Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndAds){
                gemsBone.setPosition(2000,2000);
                if(unlocked){
                    unlockPanelBone.setPosition(2000,2000);
                }
            }

        }

        public void markUnlocked() {
            unlocked = true;
            Storage.putString(worldName + "_unlocked", "true");
        }

        public void markPurchased() {
            purchased = true;
            Storage.putString(worldName + "_purchased", "true");
        }

        public final void markUnlockTextShown() {
            unlockTextShown = true;
            Storage.putString(worldName + "_lockedToUnlockedShown", "true");
        }

        /**
         * Ignored while the purchase celebration plays, so a second tap cannot charge twice.
         */
        public void onClick() {
            if (buttonSkeleton.animationId == purchaseCelebrationId)
                return;

            if (purchased) {
                Game.playClickSound();
                buttonSkeleton.setAnimationLooped(clickAnimId, false);
            } else {
                buttonSkeleton.setAnimationLooped(clickAnimId, false);
                if (unlocked) {
                    Game.playClickSound();

                    //<editor-fold desc="Coins and Gems Buy Logic">
                    if (Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndGems || Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndAdsAndGems) {
                        if ((int) PlayerWallet.getBalance(0) < gemCost) {
                            return;
                        }

                        // The click animation set above is replaced at once by the purchase
                        // celebration, so the click-end navigation is skipped; the player taps
                        // again to enter.
                        PlayerWallet.spend(gemCost, 0);
                        markPurchased();
                        SoundManager.setSoundLooping(153, false);
                        buttonSkeleton.setAnimationLooped(purchaseCelebrationId, false);
                    }
                    //</editor-fold>

                    //<editor-fold desc="Purchase with Ads Logic">
                    else if (Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndAds) {
                        markPurchased();
                        SoundManager.setSoundLooping(153, false);
                        buttonSkeleton.setAnimationLooped(purchaseCelebrationId, false);
                    }
                    //</editor-fold>

                } else {
                    if (worldName == "upcoming")
                        return;

                    SoundManager.setSoundLooping(152, false);
                    buttonSkeleton.setAnimationLooped(lockedClickAnimId, false);
                }
            }
        }

        /**
         * Picks the animation from the stored flags; a first-time unlock focuses the map on this
         * button, saves that it was shown and blocks input until the celebration ends.
         */
        public final void updateAnimation(int stageNumber) {
            if (stageNumber == 1) { //the first world is always shown as purchased
                buttonSkeleton.setAnimationLooped(purchasedAnimId, true);
            } else if (unlocked) {
                if (!unlockTextShown) {
                    restartSoundTimer();
                    setFocusBone(anchorBone);
                    markUnlockTextShown();
                    inputEnabled = false;
                    // A free world, one already purchased, or ad mode plays the purchase
                    // celebration, which on completion also marks the world purchased; e.g.
                    // gemCost 0 makes the world playable without spending.
                    if (gemCost == 0 || purchased) {
                        buttonSkeleton.setAnimationLooped(purchaseCelebrationId, false);
                    } else {
                        if (Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndAds) {
                            buttonSkeleton.setAnimationLooped(purchaseCelebrationId, false);
                        } else {
                            buttonSkeleton.setAnimationLooped(unlockCelebrationId, false);
                        }
                    }
                } else {
                    if (purchased) {
                        buttonSkeleton.setAnimationLooped(purchasedAnimId, true);
                    } else {
                        buttonSkeleton.setAnimationLooped(unlockedAnimId, true);
                    }
                }
            } else {
                buttonSkeleton.setAnimationLooped(lockedAnimId, true);
            }
        }
    }

    /**
     * Returns the bone it was given so a call can set the focus and use the bone in one step.
     */
    private Bone setFocusBone(Bone bone) {
        focusBone = bone;
        return bone;
    }

    /**
     * Returns true only when a stored "factory_Stage0" key exists and restaurant or zoo is still
     * locked; as a side effect, when that key exists it marks factory unlocked, purchased and
     * shown.
     */
    public final boolean useAlternateLayout() {
        if (Storage.prefs.contains("factory_Stage0")) {
            if (!Boolean.parseBoolean(Storage.getString("factory_unlocked", "false"))) {
                Storage.putString("factory_unlocked", "true");
                Storage.putString("factory_purchased", "true");
                Storage.putString("factory_lockedToUnlockedShown", "true");
            }
            if (!Boolean.parseBoolean(Storage.getString("restaurant_unlocked", "false")) ||
                    !Boolean.parseBoolean(Storage.getString("zoo_unlocked", "false")))
                return true; //the factory was already played but restaurant or zoo is still locked

            return false;

        } else {
            return false;
        }
    }
}
