/*
 * Holds every gameplay HUD component in static fields and drives them as a group. initialize()
 * caches HUD bitmaps and builds the charge bar, coin icon and pause button. updateAll() and
 * render() run once per frame over whichever components are non-null. disposeAll(), deallocate()
 * and clearReferences() are three separate teardown paths that differ in which fields they release
 * and which they merely null. render() and deallocate() use pauseButton without a null check, so
 * initialize() must run before them.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

/**
 * This class is responsible for rendering HUD when in game play view.
 */
public class HUDManager {
    public static Bitmap coinIcon;
    public static GUIObject pauseButton;
    public static GameFont font;
    public static HUDPlayerInfo playerInfo;
    public static HUDWaveInfo waveInfo;
    public static QuickShop quickShop;
    public static HUDSlots slots;
    public static HUDThrowCoolDown throwCoolDown;
    public static HUDTimeElapsed timeElapsed;
    public static HUDChargeBar chargeBar;
    public static HudGoalInfo goalInfo;

    /**
     * Releases each component through its own release method before nulling it; coinIcon, font and
     * throwCoolDown are left as they are.
     */
    public static void disposeAll() {
        if(pauseButton != null) {  pauseButton.dispose2();  }
        pauseButton = null;

        if(quickShop != null) {  quickShop.release();  }
        quickShop = null;

        if(playerInfo != null) {  playerInfo.release();  }
        playerInfo = null;

        if(slots != null) {  slots.release();  }
        slots = null;

        if(waveInfo != null) {  waveInfo.disposeResources();  }
        waveInfo = null;

        if(timeElapsed != null){ timeElapsed.release(); }
        timeElapsed = null;

        if(goalInfo != null){ goalInfo.release(); }
        goalInfo = null;

        if(chargeBar != null){ chargeBar.clear(); }
        chargeBar = null;
    }

    /**
     * Only drops these four references, without releasing their resources.
     */
    public static void clearReferences() {
        pauseButton = null;
        playerInfo = null;
        slots = null;
        chargeBar = null;
    }

    /**
     * Needs playerInfo to be set; slots is optional.
     */
    public static void updatePlayerInfo() {
        playerInfo.resetRideIcon();
        if(slots != null){
            slots.clearBullet();
        }
    }

    public static void initialize() {
        BitmapCacher.cacheHudBitmaps();
        // HUDChargeBar's constructor copies HUDManager.font at this moment, so a font assigned
        // later is not seen by the bar.
        chargeBar = new HUDChargeBar();
        Bitmap pauseBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");

        //coin icon
        coinIcon = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");

        //pause button
        float buttonScaleX = (1.5f);
        float buttonScaleY = (1.5f);

        // With a 64-pixel-wide pause image scaled by 1.5 to 96, half is 48, so the button sits at
        // x = screenWidth - 48 and y = 48 plus centerOffset.
        float buttonTopLeftX = (GameManager.screenWidth - ((pauseBitmap.getWidth() * buttonScaleX) / 2));
        float buttonTopLeftY = ((pauseBitmap.getWidth() * buttonScaleX) / 2);

        pauseButton = GUIObject.createButton(111, buttonTopLeftX, buttonTopLeftY + GameGDX.centerOffset, pauseBitmap, pauseBitmap.getWidth() * buttonScaleX, pauseBitmap.getHeight() * buttonScaleY);
    }

    /**
     * Deallocates all textures
     */
    public static void deallocate() {
        // Unlike disposeAll(), this path also disposes the shared font.
        if(font != null) {
            font.dispose();
        }
        font = null;

        if(playerInfo != null) {
            playerInfo.deallocate();
        }
        if( waveInfo != null )
            waveInfo.deallocate();
        waveInfo = null;
        playerInfo = null;

        if( slots != null ) {
            slots.deallocate();  slots = null;
        }
        if(timeElapsed != null) {
            timeElapsed.deallocate();
        }

        // No null check here: calling deallocate() twice, or before initialize(), throws at this
        // call.
        pauseButton.deallocate();
        pauseButton = null;
        if( quickShop != null )
            quickShop.deallocate();
        quickShop = null;

        if(timeElapsed != null) {
            timeElapsed.deallocate();
        }
        timeElapsed = null;

        if( goalInfo != null ) {
            goalInfo.deallocate();
        }
        goalInfo = null;
    }

    /**
     * False when no button exists, so input arriving before initialize() or after teardown is
     * ignored.
     */
    public static boolean isPauseButtonHit(int ix, int iy) {
        return pauseButton != null && pauseButton.contains(ix, iy);
    }

    public static boolean isTimeElapsedOver() {
        return timeElapsed != null && timeElapsed.isTimeUp();
    }

    public static void emptyHandler(int screenId, int eventType, int eventId) {

    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {

        // Drawn first so every other HUD element is layered over it.
        pauseButton.render(polygonSpriteBatch);

        if(waveInfo != null) {
            waveInfo.render(polygonSpriteBatch);
        }

        // The global hideQuickShop flag takes precedence over a non-null quickShop.
        if(!GameGDX.hideQuickShop) {
            if(quickShop != null) {
                quickShop.render(polygonSpriteBatch);
            }
        }
        if( timeElapsed != null) {
            timeElapsed.render(polygonSpriteBatch);
        }

        if( goalInfo != null) {
            goalInfo.render(polygonSpriteBatch);
        }

        if(chargeBar != null){
            chargeBar.render(polygonSpriteBatch);
        }

        int score = ScoreManager.getCoins();

        // The coin sits half its width in from the left and two of its heights down; the count
        // text follows at half its own width plus the icon width plus 5 pixels, lowered by a
        // seventh of the font's line height.
        Bitmap.drawBitmap(polygonSpriteBatch, coinIcon, coinIcon.getWidth() * 0.5f, (coinIcon.getHeight() * 2.0f) + GameGDX.centerOffset);

        Game.mainFont.drawText(polygonSpriteBatch, score + "", (Game.mainFont.getTextWidth(score + "")/2.0f) + coinIcon.getWidth() + 5, ((Game.mainFont.getLineHeight()/7.0f) + (coinIcon.getHeight() * 2.0f)  + GameGDX.centerOffset) , 1.0f);
    }

    public static void selectRide(int id) {
        HUDManager.selectRideIcon(id, false);
    }

    /**
     * Sets the current ride icon and bullet image to the ones for the ride with {@code id}.
     */
    public static void selectRideIcon(int id, boolean override) {
        // Requires playerInfo; a ride id missing from its icon map only logs and keeps the current
        // icon.
        playerInfo.setRideIcon(id, override);
        if(slots != null) {
            slots.setBulletImage(id);
        }
    }

    public static void updateWaveInfo(float progress) {
        if(waveInfo != null) {
            waveInfo.setProgress(progress);
        }
    }

    public static void resetWave() {
        if(waveInfo != null) {
            waveInfo.reset();
        }
    }

    /**
     * Components are updated in this fixed order each frame, and any left null is skipped.
     */
    public static void updateAll() {
        if(slots != null) {
            slots.noOpUpdate();
        }
        if(waveInfo != null) {
            waveInfo.update();
        }
        if(throwCoolDown != null) {
            throwCoolDown.updateAngle();
        }
        if(chargeBar != null){
            chargeBar.update();
        }
    }
}
