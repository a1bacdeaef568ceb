/*
 * Shows a credits screen that scrolls a tree of titled categories and text lines over a
 * background, with a close button, a privacy button and controller navigation. The constructor
 * sets the fonts, builds the tree into creditsRoot, and creates the buttons and timers. Each
 * update then moves scrollY by scrollSpeed plus any finger drag, places the tree there, and wraps
 * it when it leaves the screen. Touch, key and back input mostly set state that update consumes
 * (drag delta, exitTimer, exitRequested, scroll speed). Every way out goes through openNextScreen.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

public class ViewCredits extends GameView {

    /* ==============================
     * STATIC REFERENCES
     * ============================== */
    public static int returnViewId = 0;
    public static String pendingText = null;
    /* ==============================
     * INITIAL CONFIG
     * ============================== */
    public static final float INITIAL_SCROLL_Y = GameManager.screenHeight * 0.7f;
    /* ==============================
     * SCROLL STATE
     * ============================== */
    public float scrollSpeed;
    /**
     * Vertical position handed to creditsRoot on each update. It starts at INITIAL_SCROLL_Y, which
     * is computed once when the class loads: a 1080-pixel screen height gives 756, and the value
     * does not follow later height changes.
     */
    public float scrollY;
    /* ==============================
     * EXIT TIMER
     * ============================== */
    public Timer exitTimer;
    /**
     * Set by backPressed. update checks it before scrolling and leaves through openNextScreen.
     */
    public boolean exitRequested;
    /* ==============================
     * CREDIT DATA
     * ============================== */
    public CreditComponent creditsRoot; //Root Element
    /* ==============================
     * TOUCH DRAG STATE
     * ============================== */
    public int dragPointerId;      // Finger ID used for scrolling
    /**
     * This value is cleared in update once it has been applied, so each drag event moves the
     * credits only once.
     */
    public float dragDeltaY;       // Vertical movement since last frame
    /**
     * Updated on every accepted drag, so dragDeltaY is the change since the previous drag event
     * rather than since the press.
     */
    public float lastDragY;        // Last known touch Y position
    /* ==============================
     * UI BACKGROUND
     * ============================== */
    public Bitmap background;
    public GUIObject closeButton;
    /* ==============================
    CONTROLLER SUPPORT
     * ============================== */
    public ButtonSelector buttonSelector;

    /* ==============================
     * PERMISSION BUTTON STATE
     * ============================== */
    public GUIObject privacyButton;
    /**
     * Kept as a field so deallocateResources can dispose it; initButtons places the privacy button
     * from it.
     */
    public Point privacyButtonPosition;
    /**
     * While active, presses on the privacy button are ignored, so a quick run of taps opens the
     * permission screen only once.
     */
    public Timer permissionCooldown;

    /* ==============================
     * LIFECYCLE / SAFETY
     * ============================== */
    public boolean isReleased = false;

    /* ==============================
     * INPUT EVENT THROTTLING
     * ============================== */
    public int pressedButtonId = -999;    // Pointer that pressed a button

    public ViewCredits() {
        super("ViewCredits");
        id = 502;
        permissionCooldown = new Timer(2f);
        scrollSpeed = 1.0f;
        // Start credits partway down the screen
        scrollY = INITIAL_SCROLL_Y;
        // The fonts are set on the category and content classes before buildCreditsList creates
        // any component.
        initCreditFonts();
        buildCreditsList();                // Build the scrolling credit content
        SoundManager.loadGuiSounds();
        initButtons();                     // UI initialization
        exitTimer = new Timer(0.05f);      // Delay before switching screens
        exitRequested = false;
        buttonSelector = new ButtonSelector();
    }

    /**
     * Puts both statics back to their starting values. With returnViewId back at 0, deallocate no
     * longer stops the music.
     */
    public static void resetStaticState() {
        returnViewId = 0;
        pendingText = null;
    }

    public static void releaseStatics() {

    }

    public final CreditComponent createCopyrightSection() {

        CreditCategory copyrightCategory = new CreditCategory("Copyright 2020");
        copyrightCategory.add(new CreditContent("Northwind Studio Co."));
        copyrightCategory.add(new CreditContent(""));
        copyrightCategory.add(new CreditContent("Game characters, Northwind Studio"));
        copyrightCategory.add(new CreditContent("and logo are copyrights of Northwind Studio"));
        copyrightCategory.add(new CreditContent(" Co. and are protected by"));
        copyrightCategory.add(new CreditContent("copyrights and trademark laws."));
        copyrightCategory.add(new CreditContent(""));
        copyrightCategory.add(new CreditContent("All rights reserved"));

        CreditCategory taltaVikCategory = new CreditCategory("Northwind Studio");
        CreditComponent infoCategory = new CreditCategory("Info and Support");
        infoCategory.add(new CreditContent("www.northwind.example"));
        infoCategory.add(new CreditContent("support@northwind.example"));
        CreditComponent privacyCategory = createPrivacySection();
        CreditComponent disclaimerCategory = createDisclaimerSection();

        CreditComponent copyrightElement = new CreditCategory("");
        copyrightElement.add(copyrightCategory);
        copyrightElement.add(new CreditCategory(""));
        copyrightElement.add(taltaVikCategory);
        copyrightElement.add(new CreditCategory(""));
        copyrightElement.add(infoCategory);
        copyrightElement.add(new CreditCategory(""));
        copyrightElement.add(privacyCategory);
        copyrightElement.add(new CreditCategory(""));
        copyrightElement.add(disclaimerCategory);

        return copyrightElement;
    }

    /**
     * Returns a category titled CREDITS holding one empty spacer and then the role sections in
     * display order. Each role ends with an empty line, which separates consecutive roles without
     * spacer categories.
     */
    public final CreditComponent createCreditsSection() {
        CreditComponent designComponent = new CreditCategory("Design");
        designComponent.add(new CreditContent("Alex Carter"));
        designComponent.add(new CreditContent(""));

        CreditComponent mainProgrammingComponent = new CreditCategory("Main Programming");
        mainProgrammingComponent.add(new CreditContent("Blake Morgan"));
        mainProgrammingComponent.add(new CreditContent(""));

        CreditComponent additionalContentComponent = new CreditCategory("Additional Programming");
        additionalContentComponent.add(new CreditContent("Casey Reed"));
        additionalContentComponent.add(new CreditContent(""));

        CreditComponent artComponent = new CreditCategory("Art");
        artComponent.add(new CreditContent("Dana Brooks"));
        artComponent.add(new CreditContent("Emery Lane"));
        artComponent.add(new CreditContent("Finley Hart "));
        artComponent.add(new CreditContent(""));

        CreditComponent animAndVfxComponent = new CreditCategory("Animation and Vfx");
        animAndVfxComponent.add(new CreditContent("Gray Ellis"));
        animAndVfxComponent.add(new CreditContent(""));


        CreditCategory testingComponent = new CreditCategory("Testing");
        testingComponent.add(new CreditContent("Harper Quinn"));
        testingComponent.add(new CreditContent("Indigo Lane"));
        testingComponent.add(new CreditContent("Jordan Wells"));
        testingComponent.add(new CreditContent("Kai Porter"));
        testingComponent.add(new CreditContent(""));

        CreditCategory musicAndSoundComponent = new CreditCategory("Music and Sounds");
        musicAndSoundComponent.add(new CreditContent("www.zapsplat.com"));
        musicAndSoundComponent.add(new CreditContent("www.soundscrate.com"));
        musicAndSoundComponent.add(new CreditContent("www.opengameart.org"));
        musicAndSoundComponent.add(new CreditContent(""));

        CreditCategory qualityAssuranceComponent = new CreditCategory("Quality Assurance");
        qualityAssuranceComponent.add(new CreditContent("Logan Stone"));
        qualityAssuranceComponent.add(new CreditContent("Morgan Stone"));
        qualityAssuranceComponent.add(new CreditContent(""));

        CreditCategory specialThanksComponent = new CreditCategory("Special Thanks to");
        specialThanksComponent.add(new CreditContent(""));
        specialThanksComponent.add(new CreditContent("libGDX"));
        specialThanksComponent.add(new CreditContent("Blender"));
        specialThanksComponent.add(new CreditContent("Audacity"));
        specialThanksComponent.add(new CreditContent(""));


        CreditComponent creditsElement = new CreditCategory("CREDITS");

        //Add Elements
        creditsElement.add(new CreditCategory(""));
        creditsElement.add(designComponent);

        creditsElement.add(mainProgrammingComponent);
        creditsElement.add(additionalContentComponent);

        creditsElement.add(artComponent);
        creditsElement.add(animAndVfxComponent);

        creditsElement.add(testingComponent);

        creditsElement.add(musicAndSoundComponent);

        creditsElement.add(qualityAssuranceComponent);

        creditsElement.add(specialThanksComponent);

        return creditsElement;
    }

    public final CreditComponent createDisclaimerSection() {

        CreditComponent disclaimerComponent = new CreditCategory("Disclaimer");
        disclaimerComponent.add(new CreditContent("This software is provided without"));
        disclaimerComponent.add(new CreditContent("warranty of any kind. Developer"));
        disclaimerComponent.add(new CreditContent("will not be liable to any damages"));
        disclaimerComponent.add(new CreditContent("or loss relating to your use"));
        disclaimerComponent.add(new CreditContent("of this software"));
        disclaimerComponent.add(new CreditContent("Visit www.northwind.example"));
        disclaimerComponent.add(new CreditContent("for more details"));

        return disclaimerComponent;
    }

    public final CreditComponent createPrivacySection() {
        CreditComponent privacyCategory = new CreditCategory("Privacy Policy");
        privacyCategory.add(new CreditContent("www.northwind.example/privacy"));

        return privacyCategory;
    }

    /**
     * Goes to view state 602 only when the world select has been both opened and unlocked; if
     * either flag is false it goes to 600. For example, opened but still locked gives 600.
     */
    public final void openNextScreen() {
        if (!GameStorageManager.worldSelectOpened || !GameStorageManager.worldSelectUnlocked) {
            Game.updateViewState(600);
        } else {
            Game.updateViewState(602);
        }
    }

    /* ==============================
     * INITIALIZATION
     * ============================== */

    public final void initButtons() {
        // Positions are fractions of the screen size, cast to int. On a 1920 by 1080 screen the
        // close button goes to (192, 54) and the privacy button to (1689, 993).
        background = new Bitmap("Images/GUI/Credits/bg.png");
        Point p = new Point();
        p.x = (int) (GameManager.screenWidth * 0.1f);
        p.y = (int) (GameManager.screenHeight * 0.05f);
        Bitmap backButtonBmp = new Bitmap("Images/close.png");
        closeButton = GUIObject.fromBitmapSized(12, (int) p.x, (int) p.y, backButtonBmp, 100.0f, 100.0f);

        //Permission button
        privacyButtonPosition = new Point();
        privacyButtonPosition.x = (int) (GameManager.screenWidth * 0.88f);
        privacyButtonPosition.y = (int) (GameManager.screenHeight * 0.92f);
        Bitmap privacyBtnBitmap = new Bitmap("Images/privacyPolicy.png");
        privacyButton = GUIObject.fromBitmapSized(13, (int) privacyButtonPosition.x, (int) privacyButtonPosition.y, privacyBtnBitmap, 100.0f, 100.0f);

        // Without permission settings the button is only hidden by clearing visible. It is still
        // created, so later calls on it need no null checks.
        if (!Utility.hasPermissionSettings()) {
            privacyButton.visible = false;
        }
    }

    public final void buildCreditsList() {
        // The version line and the player ID line are added only on Android or iOS. On other
        // platforms these categories keep just their titles.
        CreditComponent gameName = new CreditCategory("Idle Farming Tycoon");
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            gameName.add(new CreditContent(" "));
            gameName.add(new CreditContent("Version " + Utility.getAppVersion()));
        }

        CreditComponent playerId = new CreditCategory("Player ID");
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            playerId.add(new CreditContent(" "));
            playerId.add(new CreditContent(Utility.getPlayerId()));
        }

        CreditComponent copyrightSection = createCopyrightSection();
        CreditComponent creditsSection = createCreditsSection();

        // Root element holds all sections
        creditsRoot = new CreditCategory("");
        creditsRoot.add(gameName);

        // The player ID section and its spacer are added only when Game.showPlayerId is true.
        if (Game.showPlayerId) {
            creditsRoot.add(new CreditCategory(""));
            creditsRoot.add(playerId);
        }

        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(copyrightSection);

        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(creditsSection);

        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(new CreditCategory("THANKS FOR PLAYING!!"));

        // Places the whole tree at the starting scroll position, truncated to an int, before the
        // first update moves it.
        creditsRoot.setY((int) scrollY);

    }
    /* -------------------- DRAG INPUT -------------------- */

    public final boolean isOutsideSafeArea(int x, int y) {
        // A 5% margin on each edge counts as outside. On a 1920 by 1080 screen, any y below 54 or
        // above 1026, or any x below 96 or above 1824, returns true.
        float screenPaddingX = 0.05f;
        float screenPaddingY = 0.05f;
        if (y < GameManager.screenHeight * screenPaddingY || y > GameManager.screenHeight * (1 - screenPaddingY)) {
            return true;
        }
        if (x < GameManager.screenWidth * screenPaddingX || x > GameManager.screenWidth * (1 - screenPaddingX)) {
            return true;
        }
        return false;
    }

    public final void initCreditFonts() {
        // Any exception is printed and swallowed, so the constructor goes on building the credits
        // even when the fonts could not be set.
        try {
            CreditCategory.setFont(Game.yellowFont, 30);
            CreditContent.setFont(Game.levelFont, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ==============================
     * GDX CALLBACKS
     * ============================== */

    @Override
    public void pointerDragged(int pointer, int xScreen, int yScreen) {
        // Only the finger that started a drag in pointerPressed moves the credits. Other pointers
        // are ignored, and so is a drag that began on the close button, because dragPointerId then
        // holds -99.
        if (dragPointerId != pointer) {
            return;
        }
        // For example, a finger moving from y 400 to 430 gives a delta of 30, which update adds to
        // scrollY once.
        dragDeltaY = yScreen - lastDragY;
        lastDragY = yScreen;
        // Entering the edge margin ends the drag as if the finger had lifted. This also clears the
        // pending delta, so that last movement is not applied.
        if (isOutsideSafeArea(xScreen, yScreen)) {
            pointerReleased(pointer, xScreen, yScreen);
        }
    }

    // Leave the credits on the next update.
    @Override
    public void backPressed() {
        exitRequested = true;
    }

    /* ==============================
     * TOUCH INPUT
     * ============================== */

    // -------------------- TOUCH PRESS --------------------
    @Override
    public void pointerPressed(int pointer, int xScreen, int yScreen) {
        // Any new touch cancels previous scroll features
        dragPointerId = -99;
        // Clearing both ids first means a new finger takes over, and the earlier drag or button
        // press stops being tracked.
        pressedButtonId = -99;
        if (closeButton.containsPoint(xScreen, yScreen)) {
            // The press only records the pointer and changes the button frame; leaving waits for
            // the matching release.
            pressedButtonId = pointer;
            closeButton.nextFrame();
            Game.playClickSound();
        } else {
            // Start dragging
            dragPointerId = pointer;
            lastDragY = yScreen;
            dragDeltaY = 0f;
        }
        // Checked separately from the close button and blocked while the cooldown runs. A tap here
        // also starts a drag, since it is not on the close button.
        if (privacyButton.containsPoint(xScreen, yScreen) && !permissionCooldown.isActive()) {
            permissionCooldown.start();
            Game.playClickSound();
            PermissionManager.showPermissions(true);
        }
    }

    // -------------------- TOUCH RELEASE --------------------
    @Override
    public void pointerReleased(int pointer, int xScreen, int yScreen) {

        // Handle back button release
        if (pointer == pressedButtonId) {
            // Only the pointer that pressed the close button starts the exit timer. The release
            // position is not checked, so lifting that finger anywhere still leaves. nextFrame is
            // called a second time, matching the call made on press.
            closeButton.nextFrame();
            exitTimer.start();
        }

        // Reset interaction state
        dragDeltaY = 0f;
        // Every release, from any pointer, ends both the drag and the button press.
        pressedButtonId = -99;
        dragPointerId = -99;
    }

    @Override
    public void keyPressed(int keyCode, int repeat) {
        // Key 118 replays a touch press at the selected button's selection point using pointer 0,
        // so controller input goes through the same press logic as touch.
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);

            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getSelectionX(), (int) buttonSelector.getSelectedButton().getSelectionY());
                }
            }
        }

        // Each press of key 114 doubles the speed, and each press of key 115 doubles it and flips
        // its sign. Starting from 1, pressing 115 twice gives -2 and then 4. Releasing either key
        // sets the speed back to 1.
        if (keyCode == 114) {
            scrollSpeed *= 2.0f;
        }
        else if (keyCode == 115) {
            scrollSpeed = -scrollSpeed * 2.0f;
        }
        else if (keyCode == 101) {
            // Key 101 leaves at once, without waiting for update or the exit timer.
            openNextScreen();
        }
    }

    @Override
    public void pointerMoved(int jx, int jy) {
    }

    @Override
    public void keyReleased(int keyCode, int repeat) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);

            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    // Sends the matching release for pointer 0, which starts the exit timer when
                    // the replayed press landed on the close button.
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getSelectionX(), (int) buttonSelector.getSelectedButton().getSelectionY());
                }
            }
        }

        //Reset scrolling speed.
        if (keyCode == 114 || keyCode == 115) {
            scrollSpeed = 1f;
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void update() {
        // Expects the constructor to have run and deallocateResources not to have run, since
        // permissionCooldown and creditsRoot are used without null checks.
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Stopping the cooldown once it reports done lets pointerPressed accept the next privacy
        // tap.
        if (permissionCooldown.update()) {
            permissionCooldown.stop();
        }
        // The exit check comes before scrolling, so the frame that leaves does not move the
        // credits. A back press and the exit timer both end up here.
        if (exitRequested || exitTimer.update()) {
            exitTimer.stop();
            openNextScreen();
            return;
        }
        // Vertical slow auto-scroll
        scrollY -= scrollSpeed;
        // Apply touch drag
        scrollY += dragDeltaY * 1f;
        // Each drag delta is applied once. Clearing it here keeps a finger that has stopped moving
        // from scrolling the list any further.
        dragDeltaY = 0f;

        creditsRoot.setY(scrollY);

        // Reset text to bottom once it leaves the top of screen
        if (creditsRoot.bottom < 0) {
            // The reset value is only applied on the next update's setY, after that update's own
            // scroll step. With speed 1 and a 1080-pixel screen, the root is placed at 1079.
            scrollY = GameManager.screenHeight;
        }

        // Crossing either edge resets scrollY to the same value, the screen height.
        if (creditsRoot.top > GameManager.screenHeight) {
            scrollY = GameManager.screenHeight;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float gameTime) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintHUD(PolygonSpriteBatch pSBatch) {
        // The background is centred by subtracting half its size from the screen centre; a
        // 2048-pixel-wide image on a 1920 screen starts at x -64. Layers are drawn as background,
        // credits, close button, privacy button, then the selector on top.
        Bitmap.drawBitmap(pSBatch, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);
        creditsRoot.paint(pSBatch);
        closeButton.draw(pSBatch);
        privacyButton.draw(pSBatch);

        // Draw button selector (if active)
        if (buttonSelector != null) {
            buttonSelector.paint(pSBatch);
        }
    }

    @Override
    public void onEvent(int messageId, String message) {

    }

    @Override
    public void onActivityResult(int messageId, int x, String[] fullMessage) {

    }


    @Override
    public void deallocate() {
        // The view's own resources go first, then the shared static state, then the music check.
        deallocateResources();
        DeallocateStatic.deallocateAll();
        // Music is stopped only when returnViewId is 506. After resetStaticState sets it to 0,
        // this step is skipped.
        if (returnViewId == 506) {
            MusicManager.stopMusic();
        }
    }

    @Override
    public void deallocateResources() {
        // Each reference is null-checked before release, so a field that was never created is
        // skipped. Every field is set to null after its release.
        if (isReleased) return;
        isReleased = true;
        if (creditsRoot != null) creditsRoot.release();
        creditsRoot = null;
        if (background != null) background.dispose();
        background = null;
        if(closeButton != null)closeButton.release();
        closeButton = null;
        if(privacyButton != null)privacyButton.release();
        privacyButton = null;
        if(privacyButtonPosition != null)privacyButtonPosition.dispose();
        privacyButtonPosition = null;
        if(permissionCooldown != null)permissionCooldown.dispose();
        permissionCooldown = null;
        isReleased = false;
    }

    @Override
    public void onAdDownloaded(String classID) {
    }

    @Override
    public void onAdDownloadFailed(String classID) {
    }
}
