/*
 * Runs a timed tapping minigame shown as a popup: taps on an animated egg fill a progress bar, the
 * bar drains while idle, and when the timer expires the filled fraction of a bonus pool becomes
 * the coin reward. An integer state picks the Spine animation through setState, and the skeleton's
 * animation-complete callbacks move the state forward from enter to idle and tapped, then the
 * result screen, then collect, ad or gem payment, then exit. The pool is only set by reset, so
 * reset has to run before the timer can expire. show chooses the animation set from the config
 * mode, update advances the timer, cracks and skeletons each frame, and render draws everything
 * and also drains the bar. Every payout goes through grantReward, which scales by progress over
 * maxProgress and then calls finish to resume the level timers and hand the popup to PopUpManager.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.BurstingCoinGenerator;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GoldenEggPopUp extends GamePlayPopUp implements AnimationEventListener, AdEventListener {
    public boolean active = false;
    /**
     * Constructed with 10.0f; render shows duration minus elapsed on the clock as a countdown.
     */
    public Timer timer = new Timer(10.0f);
    /**
     * Played instead of the normal enter when skipEnter is set; onTouch ignores touches while it
     * is the current animation.
     */
    public static final int enterDelayAnimId = PlatformService.stringToId("enterDelay");
    /**
     * Percent of maxProgress added per egg tap: 3.6 means about 28 taps fill an empty bar (100 /
     * 3.6 ≈ 27.8).
     */
    public float tapIncrement = 3.6f;
    /**
     * Divides the drain step in render, so a larger value drains more slowly: the step is
     * maxProgress / (1.2 * 600), so a full bar empties after 720 idle render calls.
     */
    public float drainSpeed = 1.2f;
    /**
     * Multiplies the level's bonus amount to form the pool in reset.
     */
    public float initialFactor = 0.75f;
    /**
     * Also sets how many crack slots update shows, capped at nine.
     */
    public int tapCount = 0;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Slot[] crackSlots;
    public Attachment[] crackAttachments;
    public Bone clockBone, barBone, smallRotateBone, bigRotateBone, gemsBone,
            coinUpBone, coinDownBone, watchAdUpBone, watchAdDownBone,gemsUpBone,gemsDownBone;
    public GUIObject leftButton, rightButton;
    public int currentAnim;
    public int state;
    /**
     * reward and baseReward are computed the same way when the timer expires; reward feeds
     * coinText and baseReward, doubled, feeds adRewardText.
     */
    public BigDouble reward;
    public BigDouble baseReward;
    public String coinText;
    public String adRewardText;
    /**
     * Coin payout for a full bar; grantReward scales it by the filled fraction.
     */
    public BigDouble pool;
    public String mode;
    public boolean skipEnter;
    /**
     * Filled bar length in the same units as maxProgress, kept between 0 and maxProgress.
     */
    public float progress;
    /**
     * Usable bar length: the background width minus both end caps, e.g. 400 minus 2 × 20 gives
     * 360.
     */
    public final float maxProgress;
    public static final int blankAnimId = PlatformService.stringToId("blank");
    // enter, idle, click, watchAdClick, exit, idle2, collectClick and, for gem modes, gemsClick
    public int[] animIds;
    public boolean adWatched;
    public SpineSkeleton overlaySkeleton;
    /**
     * Static, so every instance shares the gem price read by loadCost.
     */
    public static int eggCost;
    public static final int fastTapAnimId = PlatformService.stringToId("fastTap");

    public void setAnimIds(int[] animIds) {
        this.animIds = animIds;
    }

    public GoldenEggPopUp() {
        // The assets have to be loaded before the skeleton is built from the cached skeleton data.
        BitmapCacher.loadGoldenEggPopUpAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.goldenEggPopUpSkeletonData);
        collision = new CollisionSpine(skeleton.skeleton);

        // Nine crack slots are revealed one per tap; the first five get attachments named after
        // their own slot.
        crackSlots = new Slot[9];
        crackAttachments = new Attachment[9];
        for (int i = 0; i < 9; i++) {
            crackSlots[i] = skeleton.skeleton.findSlot("goldenEgg/crack" + (i + 1));
            if (i < 5) {
                crackAttachments[i] = skeleton.skeleton.getAttachment("goldenEgg/crack" + (i + 1), "goldenEgg/crack" + (i + 1));
            }
        }
        // the last four slots reuse the images of earlier cracks
        crackAttachments[5] = skeleton.skeleton.getAttachment("goldenEgg/crack6", "goldenEgg/crack5");
        crackAttachments[6] = skeleton.skeleton.getAttachment("goldenEgg/crack7", "goldenEgg/crack1");
        crackAttachments[7] = skeleton.skeleton.getAttachment("goldenEgg/crack8", "goldenEgg/crack4");
        crackAttachments[8] = skeleton.skeleton.getAttachment("goldenEgg/crack9", "goldenEgg/crack1");

        clockBone = skeleton.skeleton.findBone("clock");
        barBone = skeleton.skeleton.findBone("bar");
        smallRotateBone = skeleton.skeleton.findBone("smallRotate");
        bigRotateBone = skeleton.skeleton.findBone("bigRotate");
        gemsBone = skeleton.skeleton.findBone("gems");
        coinUpBone = skeleton.skeleton.findBone("coinUp");
        coinDownBone = skeleton.skeleton.findBone("coinDown");
        watchAdUpBone = skeleton.skeleton.findBone("watchAdUp");
        watchAdDownBone = skeleton.skeleton.findBone("watchAdDown");
        gemsUpBone = skeleton.skeleton.findBone("gemsUp");
        gemsDownBone = skeleton.skeleton.findBone("gemsDown");

        leftButton = GUIObject.fromBitmap(0, 0, 0, BitmapCacher.goldenEggBarBackground);
        rightButton = GUIObject.fromBitmap(0, 0, 0, BitmapCacher.goldenEggBarFrame);

        maxProgress = BitmapCacher.goldenEggBarBackground.getWidth() - (BitmapCacher.goldenEggBarEnd.getWidth() * 2);


        // The overlay starts on the blank animation and is centred on the screen, independent of
        // the egg skeleton.
        overlaySkeleton = new SpineSkeleton(this, BitmapCacher.fastTapSkeletonData);
        overlaySkeleton.setAnimation(blankAnimId, -1);
        overlaySkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        loadCost();
    }

    /**
     * Centres text on a point: the width is scaled before halving and the line height is halved
     * then scaled, so both offsets follow the scale.
     */
    private void drawText(PolygonSpriteBatch spriteBatch, String text, float centerX, float centerY, GameFont font, float scale, int r, int g, int b) {
        float textWidth = scale * font.getStringWidth(text);
        float textHeight = font.getLineHeight();

        float x = centerX - textWidth / 2f;
        float y = centerY - textHeight / 2f * scale;

        font.drawString(text, spriteBatch, x, y, r, g, b, 255, scale);

    }


    private void finish() {
        // Resumes the level timers paused in reset and restarts the golden egg timer before
        // handing the popup back.
        LevelUpManager.getInstance().resetTimers();
        LevelUpManager.getInstance().restartGoldenEggTimer();
        PopUpManager.getInstance().showGamePlay(this);
    }

    /**
     * Paying gems doubles the pool; the balance of currency 0 is truncated to int before comparing
     * with eggCost.
     */
    private void collectEgg() {
        if ((int) (PlayerWallet.getBalance(0)) >= eggCost) {
            playSound();
            PlayerWallet.spend(eggCost, 0);
            // Shows the spent gems as red floating text at the gems bone.
            LevelUpManager.getInstance().view.addFloatingText("-" + eggCost + "|", gemsBone.getWorldX(), gemsBone.getWorldY(), 255, 0, 0, 1.5f);
            // grantReward still scales the doubled pool by progress, so paying doubles only what
            // was tapped.
            grantReward(pool.times(2));
        } else {
            Game.playClickSound();
            // Without enough gems the popup goes back to the result screen and the current view is
            // told about the shortfall.
            setState(5);
            GameManager.currentView.onNotEnoughGems("GoldenEggPopUp");
        }
    }

    @Override
    public void onAdRewarded() {
        // Gameplay is resumed first; adWatched must be set before the exit animation completes,
        // because that completion picks the doubled reward.
        resumeGameplay();
        adWatched = true;
        setState(4);
    }

    /**
     * Builds an eight-entry id set; index 7, gemsClick, exists only in these prefixed sets, which
     * is why animationStateCompleteOfSkeleton checks the length before reading it.
     */
    private void loadAnimIdsWithPrefix(String prefix) {
        setAnimIds(new int[]{
                PlatformService.stringToId(prefix +"_enter"),
                PlatformService.stringToId(prefix +"_idle"),
                PlatformService.stringToId(prefix +"_click"),
                PlatformService.stringToId(prefix + "_watchAdClick"),
                PlatformService.stringToId(prefix + "_exit"),
                PlatformService.stringToId(prefix + "_idle2"),
                PlatformService.stringToId(prefix + "_collectClick"),
                PlatformService.stringToId(prefix + "_gemsClick")
        });
    }

    private void playAnimation(int animationId, boolean loop) {
        // -999 stands for "no animation"
        if (animationId == -999) {
            // Resets the bones to the setup pose; while currentAnim stays -999, update skips the
            // skeleton and collision updates.
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimationLooped(animationId, loop);
        }
        currentAnim = animationId;
    }

    @Override
    public boolean onTouch(int x, int y) {
        // Touches are ignored during enter, exit and the enter delay; the method returns false on
        // every path.
        if (state == 4 || state == 0 || currentAnim == enterDelayAnimId) return false;
        String collisionType = collision.getCollisionName(x, y);
        // Egg taps count only in idle or tapped: each adds tapIncrement percent of the bar,
        // clamped at maxProgress, and replays the click animation.
        if (collisionType.equals("boundingbox") && (state == 1 || state == 2)) {
            VFX.createVFX(VFX.COIN_BURST, x, y, 1, 0.5f, InvalidEntity.getInstance());
            progress += tapIncrement / 100 * maxProgress;
            if (progress > maxProgress) progress = maxProgress;
            tapCount++;
            playSound();
            setState(2);
        } else if (collisionType.equals("collect_box")) {
            playSound();
            // update runs at once so the collect click animation starts advancing on this touch.
            setState(6);
            update();
        } else if (collisionType.equals("gems_box")) {
            // No sound here; collectEgg plays it when the gem click animation finishes and the
            // purchase goes through.
            setState(7);
        } else if (collisionType.equals("watchAD_box")) {
            playSound();
            setState(3);
        }
        return false;
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationIndex, int loopCount) {
    }

    @Override
    public void animationEventOfSkeleton(int eventID, float time, String str) {
        // When skipEnter is set, update never starts the timer itself, so this event is what
        // starts the round.
        if (eventID == 12) {
            timer.start();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex) {
        // The fast-tap hint is a one-off overlay; when it ends the overlay falls back to blank and
        // the egg state stays as it is.
        if (animationIndex == fastTapAnimId) {
            overlaySkeleton.setAnimation(blankAnimId, -1);
            return;
        }
        // The enter delay is matched by currentAnim rather than the completed index; after
        // entering, the fast-tap hint plays 15 times only when the enter was skipped.
        if (animationIndex == animIds[0] || currentAnim == enterDelayAnimId) {
            if (skipEnter) {
                overlaySkeleton.setAnimation(fastTapAnimId, 15);
            } else {
                overlaySkeleton.setAnimation(blankAnimId, -1);
            }
            setState(1);
        } else if (animationIndex == animIds[2]) {
            // A finished click returns to idle, so further taps restart the click from idle.
            setState(1);
        } else {
            if (animIds.length > 7 && animationIndex == animIds[7]) {
                // Gem payment is only attempted once its click animation has played out.
                collectEgg();
                return;
            }
            if (animationIndex == animIds[3]) {
                // The ad is shown only after its button animation finishes. onAdRewarded then marks
                // the ad as watched and plays the exit.
                Game.showRewardedAd("goldenEggAd", this, "goldenEggAd");
            } else if (animationIndex == animIds[6]) {
                // Collecting without ad or gems goes straight to the exit, whose completion pays
                // the plain pool.
                setState(4);
            } else if (animationIndex == animIds[4]) {
                if (adWatched) {
                    // The exit completion is where the coins are paid, doubled when an ad was
                    // watched in this round.
                    grantReward(pool.times(2));
                } else {
                    grantReward(pool);
                }
            }
        }
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Dims an area 20% larger than the screen on every side with alpha 200 behind the popup.
        Bitmap.fillRect(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);
        SpineSkeleton.renderAtOrigin(spriteBatch, skeleton.skeleton);
        collision.paint(spriteBatch, Point.ZERO);
        if(state == 4)
        {
            // In the exit state the clock is pinned to zero instead of reading the stopped timer.
            drawText(spriteBatch,Time.formatTime(0), clockBone.getWorldX(), clockBone.getWorldY(), Game.blackFontLarge, clockBone.getScaleX(), 255, 255, 255);
        }
        else{

            // The cast to long happens before multiplying by 1000, so the clock shows whole
            // seconds: 7.6 s left becomes 7000 ms.
            drawText(spriteBatch, Time.formatTime((long) (timer.getDuration() - timer.getElapsed()) * 1000L), clockBone.getWorldX(), clockBone.getWorldY(), Game.blackFontLarge, clockBone.getScaleX(), 255, 255, 255);
        }


        leftButton.draw(spriteBatch);

        Bitmap.drawBitmap(spriteBatch, BitmapCacher.goldenEggBarEnd,
                barBone.getWorldX() - (leftButton.width) / 2f,
                barBone.getWorldY() - BitmapCacher.goldenEggBarEnd.getHeight() / 2f
        );

        // The fill starts right after the left end cap.
        float progressX = (barBone.getWorldX() - (leftButton.width) / 2f) + (BitmapCacher.goldenEggBarEnd.getWidth());
        // The ratio is taken before draining, so this frame draws the value from before this
        // call's drain step.
        float fillRatio = progress / BitmapCacher.goldenEggBarFill.getWidth();

        // the bar drains while idling
        if(state == 1){
            // Draining sits in render, so its rate depends on how often render is called.
            progress  = Utility.approach(progress, 0, maxProgress / (drainSpeed * 600));
        }

        Bitmap.drawBitmapTransformed(spriteBatch, BitmapCacher.goldenEggBarFill,
                progressX,
                barBone.getWorldY() - BitmapCacher.goldenEggBarFill.getHeight() / 2f,
                0,
                BitmapCacher.goldenEggBarFill.getHeight() / 2f,
                0,
                fillRatio, 1
        );

        // The right cap is mirrored with scale −1 and placed at the end of the fill, overlapping
        // it by one unit to hide a seam.
        float barEndX = progressX + (BitmapCacher.goldenEggBarFill.getWidth() * fillRatio) - 1f;
        Bitmap.drawBitmapTransformed(spriteBatch, BitmapCacher.goldenEggBarEnd,
                barEndX,
                barBone.getWorldY() - BitmapCacher.goldenEggBarEnd.getHeight() / 2f,
                BitmapCacher.goldenEggBarEnd.getWidth() / 2f,
                BitmapCacher.goldenEggBarEnd.getHeight() / 2f,
                0,
                -1, 0.97f
        );

        rightButton.draw(spriteBatch);

        // The bar is labelled with zero at its left edge and the full pool at its right edge, each
        // centred on that edge.
        int text1Width = (int) (Game.rewardFont.getStringWidth("~0") * 1.5f);
        Game.rewardFont.drawString(spriteBatch, "~0", barBone.getWorldX() - (leftButton.width) / 2f - text1Width / 2f, barBone.getWorldY() + Game.rewardFont.getLineHeight(), 1.5f);

        String text2 = "~" + NumberUtils.formatDefault(pool);
        int text2Width = (int) (Game.rewardFont.getStringWidth(text2) * 1.5f);
        Game.rewardFont.drawString(spriteBatch, text2, barBone.getWorldX() + (leftButton.width) / 2f - text2Width / 2f, barBone.getWorldY() + Game.rewardFont.getLineHeight(), 1.5f);

        // The fast-tap overlay is drawn only while tapping is possible.
        if (state == 1 || state == 2) {
            SpineSkeleton.renderAtOrigin(spriteBatch, overlaySkeleton.skeleton);
        }

        drawText(spriteBatch, "COLLECT ", coinUpBone.getWorldX(), coinUpBone.getWorldY(), Game.buttonFont, coinUpBone.getScaleX(), 255, 255, 255);
        drawText(spriteBatch, "~" + coinText, coinDownBone.getWorldX(), coinDownBone.getWorldY(), Game.buttonFont, coinDownBone.getScaleX(), 255, 255, 255);

        drawText(spriteBatch, "FOR 1 ", watchAdUpBone.getWorldX(), watchAdUpBone.getWorldY(), Game.blueFont, watchAdUpBone.getScaleX(), 255, 255, 255);
        // The ad and gem buttons both show adRewardText, the doubled base reward for the current
        // progress.
        drawText(spriteBatch, "GET ~" + adRewardText, watchAdDownBone.getWorldX(), watchAdDownBone.getWorldY(), Game.blueFont, watchAdDownBone.getScaleX(), 255, 255, 255);

        drawText(spriteBatch, "FOR " + eggCost, gemsUpBone.getWorldX(), gemsUpBone.getWorldY(), Game.blueFont, gemsUpBone.getScaleX(), 255, 255, 255);
        drawText(spriteBatch, "GET ~" + adRewardText, gemsDownBone.getWorldX(), gemsDownBone.getWorldY(), Game.blueFont, gemsDownBone.getScaleX(), 255, 255, 255);

        // Debug mode prints the current animation name and state number near the top.
        if (Debug.debugMode) {
            Bitmap.drawString(spriteBatch, PlatformService.idToString(skeleton.animationId), GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
            Bitmap.drawString(spriteBatch, "state: " + state, GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f + 50);
        }
    }

    /**
     * After this, update and render can no longer run, since both use the skeleton and collision.
     */
    public void deallocate() {
        collision = null;
        skeleton = null;
    }

    @Override
    public void update() {
        overlaySkeleton.update();
        // Crack slots are revealed in order, one per tap, up to all nine.
        for (int i = 0; i < Math.min(tapCount, 9); i++) {
            crackSlots[i].setAttachment(crackAttachments[i]);
        }

        // Outside the skipped-enter path, the timer is started here as soon as it is inactive.
        if (!timer.isActive() && !skipEnter) {
            timer.start();
        }

        if (timer.isActive()) {
            // The decorative rotators spin 2 and 4 degrees per update, in the same direction, only
            // while the timer runs.
            smallRotateBone.setRotation(Utility.normalizeAngle(smallRotateBone.getRotation() - 2));
            bigRotateBone.setRotation(Utility.normalizeAngle(bigRotateBone.getRotation() - 4));
        }

        if (timer.update()) {
            timer.stop();
            // Example: pool 1000 with progress 180 of 360 gives a reward of 500, and the ad or gem
            // offer shows 1000.
            reward = pool.times(progress / maxProgress * 1);
            coinText = NumberUtils.formatDefault(reward);

            baseReward = pool.times(progress / maxProgress * 1);
            adRewardText = NumberUtils.formatDefault(baseReward.times(2f));
            // With no progress the round ends at once, skipping the result screen.
            if (reward.lessOrEqual(0)) {
                finish();
            } else {
                setState(5);
            }
        }

        // While currentAnim is -999, the skeleton is held in its setup pose and collision is not
        // refreshed.
        if (currentAnim != -999) {
            skeleton.update();
            collision.update();
        }

        // Both bar images follow the bar bone, which the animation may move.
        leftButton.setPosition(barBone.getWorldX(), barBone.getWorldY());
        rightButton.setPosition(barBone.getWorldX(), barBone.getWorldY());
    }

    public void loadCost(){
        try {
            // On any failure reading the config, the egg costs one gem and the stack trace is
            // printed.
            eggCost = GameConfigManager.getGemsSinkValue("GoldenEggPopUp");
        }catch (Exception e){
            eggCost = 1;
            e.printStackTrace();
        }
    }

    public final void grantReward(BigDouble baseReward) {
        // Clamping keeps the multiplier at or below 1.
        if (progress > maxProgress) progress = maxProgress;

        // The amount passes through double, so it is limited to double range; e.g. doubled pool
        // 2000 with progress 270 of 360 gives 1500.
        BigDouble finalReward = BigDouble.fromDouble(baseReward.toDouble() * (progress / maxProgress * 1));
        // The coin burst, floating text, emitters and achievement only happen for a positive
        // amount; collecting and finish run either way.
        if (finalReward.greaterThan(0)) {
            BurstingCoinGenerator.getInstance().burst(0);
            BurstingCoinGenerator.getInstance().setActive(true);

            LevelUpManager.getInstance().view.addFloatingText("+~" + NumberUtils.formatDefault(BigDouble.copy(baseReward.times(progress / (maxProgress * 1)))), GameManager.screenWidth / 2f, GameManager.screenHeight / 2f, 255, 255, 255, 1.5f);
            for (int i = 0; i < 10; i++) {
                LevelUpManager.getInstance().view.addCoinEmitter(GameManager.screenWidth / 2f + PlatformService.randomInt(-70, 70), GameManager.screenHeight / 2f + PlatformService.randomInt(-50, 50));
            }
            AchievementTracker.unlock("goldenEggs");
        }

        LevelUpManager.getInstance().collectPowerUpCoins(finalReward);
        finish();
    }

    public void playSound() {
        // The golden egg sound is played without looping.
        SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.GOLDEN_EGG, false);
    }

    @Override
    public void onAdClosed() {
    }

    public void show() {
        // The config mode decides whether gem or ad-and-gem animation sets replace the default
        // ones.
        this.mode = GameConfigManager.getPopUpSinkValue("GoldenEggPopUp");
        // The default set has seven ids and no gem click entry.
        setAnimIds(new int[]{
                PlatformService.stringToId("enter"),
                PlatformService.stringToId("idle"),
                PlatformService.stringToId("click"),
                PlatformService.stringToId("watchAdClick"),
                PlatformService.stringToId("exit"),
                PlatformService.stringToId("idle2"),
                PlatformService.stringToId("collectClick")
        });
        if (mode.equals(Game.sourceAndSkinModes.coinsAndGems.name())) {
            loadAnimIdsWithPrefix("gems");
        } else if (mode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name())) {
            loadAnimIdsWithPrefix("ad_gems");
        }
        // Entering state 0 also clears adWatched; the skeleton update applies the first frame
        // before the popup is centred.
        setState(0);
        skeleton.update();
        setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
    }

    public void setPosition(float x, float y) {
        skeleton.skeleton.setPosition(x, y);
        // Collision is refreshed so hit boxes match the moved skeleton.
        collision.update();
    }

    public void reset(boolean comingFromSettings) {
        // Level timers stay paused until finish resumes them.
        LevelUpManager.getInstance().pauseTimers();
        // skipEnter selects the enter delay in setState and leaves the timer start to the
        // animation event.
        skipEnter = comingFromSettings;
        setState(0);

        for (int i = 0; i < 9; i++) {
            // Clears every crack attachment so the egg starts whole; update shows them again as
            // tapCount grows.
            skeleton.skeleton.setAttachment("goldenEgg/crack" + (i + 1), null);
            if (i < 5) {
                skeleton.skeleton.setAttachment("goldenEgg/crack" + (i + 1), null);
            }
        }


        skeleton.skeleton.setAttachment("goldenEgg/crack6", null);
        skeleton.skeleton.setAttachment("goldenEgg/crack7", null);
        skeleton.skeleton.setAttachment("goldenEgg/crack8", null);
        skeleton.skeleton.setAttachment("goldenEgg/crack9", null);

        tapCount = 0;
        progress = 0;
        // Example: a bonus amount of 4000 with initialFactor 0.75 gives a pool of 3000.
        pool = LevelUpManager.getInstance().getBonusAmount().times(initialFactor);
        // Any fast-tap hint left from a previous round is cleared.
        overlaySkeleton.setAnimation(blankAnimId, -1);
    }

    // states: 0 enter, 1 idle, 2 tapped, 3 watch ad, 4 exit, 5 result, 6 collect, 7 pay with gems
    public void setState(int newState) {
        // The state is stored before the animation starts, so onTouch and render see the new state
        // at once.
        state = newState;
        switch (newState) {
            case 0:
                // Clearing adWatched on each entry keeps a doubled ad reward from carrying into
                // the next round.
                adWatched = false;
                if(skipEnter) playAnimation(enterDelayAnimId, false);
                else playAnimation(animIds[0], false);
                break;
            case 1:
                playAnimation(animIds[1], true);
                break;
            case 2:
                playAnimation(animIds[2], false);
                break;
            case 3:
                playAnimation(animIds[3], false);
                break;
            case 4:
                playAnimation(animIds[4], false);
                break;
            case 5:
                playAnimation(animIds[5], false);
                break;
            case 6:
                playAnimation(animIds[6], false);
                break;
            case 7:
                // Reads animIds[7], which only the prefixed gem sets loaded by
                // loadAnimIdsWithPrefix contain.
                playAnimation(animIds[7], false);
                break;
        }
    }
}
