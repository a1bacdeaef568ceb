/*
 * Shows a five-star rating dialog after a delay, once the launch count reaches a threshold and the
 * player has not rated yet. Presses pick a star or push the OK button, and releasing on OK logs
 * the rating, stores that the player rated and routes by score: 5 opens the platform rating, 1–4
 * log a bad rating and show a thank-you message, and 0 just closes.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class RateMePopUp {
    public Bank bank;
    public Point center;
    public Point starPos1;
    public Point starPos2;
    public Point starPos3;
    public Point starPos4;
    public Point starPos5;
    /**
     * The OK button's top-left anchor, fixed at construction; createOkButton reads it, so it must
     * be set first.
     */
    public final Point okButtonPos;
    public final GUIObject okButton;
    /**
     * Cleared by hide; while false, draw, onInput and onTouchReleased do nothing.
     */
    public boolean active;
    /**
     * Number of filled stars, 0 until the player taps one and at most 5.
     */
    public int rating;
    public Timer timer;


    public RateMePopUp(Bank bank) {
        this.bank = bank;
        this.center = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // The five stars sit in a row 74 px apart below the centre, the OK button further down.
        starPos1 = new Point(center.x - 169f, center.y + 54f);
        starPos2 = new Point(center.x - 95f, center.y + 54f);
        starPos3 = new Point(center.x - 21f, center.y + 54f);
        starPos4 = new Point(center.x + 53f, center.y + 54f);
        starPos5 = new Point(center.x + 127f, center.y + 54f);
        okButtonPos = new Point(center.x - 2f, center.y + 190f);
        okButton = createOkButton();
        String rateApp = Storage.getString("rateApp", "NA");
        // Shown only if the stored "rateApp" value is still the "NA" default and launchCount has
        // reached the threshold, e.g. with a threshold of 3 the third launch qualifies.
        active = rateApp.equals("NA") && ExtensionManager.launchCount >= Game.rateMeLaunchCount;
        // While this timer is active the dialog neither draws nor takes input, which delays its
        // appearance by the configured time.
        this.timer = new Timer(Game.rateMeDelay);
        this.timer.start();
    }

    /**
     * Reports the chosen star count, the formatted income and the unlocked level; any exception is
     * caught and only logged.
     */
    public final void logBadRating() {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue<>();

            data.put("UserRating", "" + rating);
            data.put("currency", NumberUtils.formatDefault(bank.getIncome()));
            data.put("unlockedLevel", LevelUpManager.getInstance().getLevel());
            AnalyticsManager.logEvent("BadRating", data, false);
        } catch (Exception e) {
            Debug.log("Error while logging event");
        }
    }

    /**
     * Two frames, unpressed then pressed; onInput calls nextFrame to show the pressed frame.
     */
    public final GUIObject createOkButton() {
        return GUIObject.fromFrames(
                1,
                (int) okButtonPos.x,
                (int) okButtonPos.y,
                new Bitmap[]{
                        BitmapCacher.rateButton,
                        BitmapCacher.rateButtonPressed
                }
        );
    }

    /**
     * Accepts x strictly between point.x and point.x plus the bitmap width, and y strictly within
     * one bitmap height above or below point.y.
     */
    public final boolean isStarHit(int x, int y, Point point, Bitmap bitmap) {

        if (x > point.x && x < point.x + bitmap.getWidth()) {
            if (y > point.y - bitmap.getHeight() && y < point.y + bitmap.getHeight()) {
                return true;
            }
        }
        return false;
    }

    public final void setRating(int rating) {

        this.rating = rating;
        Game.playClickSound();
    }

    public final void hide() {
        active = false;
    }

    /**
     * Dims the screen, then draws the background centred on the screen centre, the five stars and
     * the OK button.
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (!active) return;
        if (timer.isActive()) return;
        // The overlay extends 150 px beyond the top and bottom of the screen at alpha 150.
        Bitmap.fillRect(polygonSpriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 150);
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.rateMeBackground, (center.x - (BitmapCacher.rateMeBackground.getWidth() / 2)), (center.y - (BitmapCacher.rateMeBackground.getHeight() / 2)));
        // Star n is drawn filled when rating is at least n, e.g. rating 3 fills stars 1–3.
        if (rating > 0) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starFilled, starPos1.x, starPos1.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starEmpty, starPos1.x, starPos1.y);
        }
        if (rating > 1) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starFilled, starPos2.x, starPos2.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starEmpty, starPos2.x, starPos2.y);
        }

        if (rating > 2) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starFilled, starPos3.x, starPos3.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starEmpty, starPos3.x, starPos3.y);
        }

        if (rating > 3) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starFilled, starPos4.x, starPos4.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starEmpty, starPos4.x, starPos4.y);
        }

        if (rating > 4) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starFilled, starPos5.x, starPos4.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.starEmpty, starPos5.x, starPos5.y);
        }

        okButton.draw(polygonSpriteBatch);
    }

    /**
     * Handles a press. Stars are tested in order and the first hit wins, then the OK button gets
     * its pressed frame. Every press is consumed while the dialog is visible.
     */
    public boolean onInput(int x, int y) {
        if (!active) return false;
        if (timer.isActive()) return false;
        if (isStarHit(x, y, starPos1, BitmapCacher.starFilled)) {
            setRating(1);
        } else if (isStarHit(x, y, starPos2, BitmapCacher.starFilled)) {
            setRating(2);
        } else if (isStarHit(x, y, starPos3, BitmapCacher.starFilled)) {
            setRating(3);
        } else if (isStarHit(x, y, starPos4, BitmapCacher.starFilled)) {
            setRating(4);
        } else if (isStarHit(x, y, starPos5, BitmapCacher.starFilled)) {
            setRating(5);
        } else if (okButton.containsPoint(x, y)) {
            Game.playClickSound();
            okButton.nextFrame();
        }
        return true;
    }

    /**
     * Acts only when the release lands on the OK button, and consumes every release while the
     * dialog is visible.
     */
    public boolean onTouchReleased(int x, int y) {
        if (!active) return false;
        if (timer.isActive()) return false;
        if (okButton.containsPoint(x, y)) {
            try {
                DictionaryKeyValue data = new DictionaryKeyValue<>();
                data.put("UserRating", "" + rating);
                data.put("currency", NumberUtils.formatDefault(bank.getIncome()));
                data.put("unlockedLevel", LevelUpManager.getInstance().getLevel());
                AnalyticsManager.logEvent("RateApp", data, false);
            } catch (Exception e) {
                Debug.log("Error while logging event");
            }
            // Stored for every rating, including 0, so the check in the constructor keeps the
            // dialog hidden on later launches.
            Storage.putString("rateApp", "rated");
            switch (rating) {
                case 0:
                    hide();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    hide();
                    logBadRating();
                    PlatformService.showMessage("Idle Farming Tycoon", "Thank you for rating.");
                    break;
                case 5:
                    GameGDX.instance.platform.rateApp();
                    hide();
                    break;
            }
        }
        return true;
    }

    /**
     * Stops the timer when update() returns true.
     */
    public void cancelTimer() {
        if (timer.update()) {
            timer.stop();
        }
    }
}
