/*
 * Keeps a HUD bar in step with the player. update() eases smoothedHealth toward the player's
 * health and steps displayedCharge toward the static chargeTarget, which the shared refillTimer
 * sets back to 100 when it fires. renderBars() draws the fill image whole and the frame cropped to
 * the player's HP ratio, with displayedCharge passed as the fourth colour value on both draws.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class HUDChargeBar {

    public Player player;

    public float smoothedHealth;
    public Bitmap fillBitmap, frameBitmap;
    public GameFont font;

    public static Timer refillTimer;

    public HUDChargeBar() {
        fillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
        frameBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");
        font = HUDManager.font;

        smoothedHealth = 100;
        chargeTarget = 100;
        // Static, so each new bar replaces the timer that all other code sees.
        refillTimer = new Timer(2.0f);
    }

    /**
     * Drops references only; nothing is disposed here, and the font belongs to HUDManager.
     */
    public void clear() {
        player = null;
        smoothedHealth = 0;
        fillBitmap = null;
        frameBitmap = null;
        font = null;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        renderBars(polygonSpriteBatch);

    }

    public final void renderBars(PolygonSpriteBatch polygonSpriteBatch) {

        // For example 30 of 120 HP gives 0.25, so the frame region below is cropped to a quarter
        // of its width.
        float fillRatio = ViewGameplay.instance.getPlayer().currentHP / ViewGameplay.instance.getPlayer().maxHP;

        //draw full fill bar
        Bitmap.drawRegion(polygonSpriteBatch, fillBitmap, 0, 0 + GameGDX.centerOffset + 14.5f,
                0, 0, fillBitmap.getWidth(), fillBitmap.getHeight(),
                255, 255, 255, displayedCharge, fillBitmap.getWidth() / 2, fillBitmap.getHeight() / 2, 0, 1.0f, 1.0f);
        //draw frame and clip
        Bitmap.drawRegion(polygonSpriteBatch, frameBitmap, 9, 0 + GameGDX.centerOffset + 14.5f + (fillBitmap.getHeight() - frameBitmap.getHeight()) / 2.0f,
                0, 0, frameBitmap.getWidth() * (fillRatio), frameBitmap.getHeight(),
                255, 255, 255, displayedCharge, frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2, 0, 1.0f, 1.0f);
    }


    public static int chargeTarget;
public void update() {

        player = ViewGameplay.instance.getPlayer();
        float actualHealth = player.getCurrentHealth();
        // A gap over 20, such as 100 smoothed against 50 actual, uses scale 5 to catch up quickly;
        // smaller gaps use 0.5.
        float smoothingScale = (float) Math.abs(actualHealth - smoothedHealth) > 20 ? 5 : 0.5f;

        smoothedHealth = Utility.interpolate(smoothedHealth, actualHealth, smoothingScale);

        // The && keeps a disabled timer from being updated at all.
        if(refillTimer.isEnabled() && refillTimer.update()){
            chargeTarget = 100;
        }

        displayedCharge = (int) MathUtils.k(displayedCharge, chargeTarget, 0.05f);
    }

    /**
     * Not set by the constructor, so it starts at 0.
     */
    public int displayedCharge;

}
