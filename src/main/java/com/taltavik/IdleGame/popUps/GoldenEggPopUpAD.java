/*
 * Runs the golden egg reward pop-up. A Spine skeleton plays the enter, idle, crack, ad, gem and
 * exit animations picked by an integer state, and the skeleton's completion callbacks move that
 * state on. Taps on the egg's bounding box raise crackProgress, which fills a bar and scales
 * pendingReward. Taps on the ad, lose-it and gems boxes lead to a rewarded ad, a zero reward or a
 * gem purchase. A countdown runs while the egg is tapped and forces the exit animation when it
 * ends; after that the reward is paid and the pop-up goes back to gameplay. init must run before
 * setState or update because it fills animationIds, and resetPopUp prepares each new round.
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

/**
 * Implements both listener interfaces, so the skeleton reports finished animations here and the
 * rewarded ad reports back through onAdRewarded.
 */
public class GoldenEggPopUpAD extends GamePlayPopUp implements AnimationEventListener, AdEventListener {
    
    /**
     * Set by init from the pop-up config and compared with Game.sourceAndSkinModes names to choose
     * the animation name prefix.
     */
    public String skinMode;
    /**
     * Gem price of breaking the egg, shared by all instances; loadConfig sets it and falls back to
     * 1 when the config read throws.
     */
    public static int breakCost;

    /**
     * Holds one of the state_ constants; only setState should write it, because setState also
     * starts the matching animation.
     */
    public int state;

    public SpineSkeleton skeleton;

    public boolean isShowing = false;

    /**
     * The clock face shows duration minus elapsed; once update sees it finish outside the no-crack
     * and ad-generating states, the egg moves to exit.
     */
    public Timer timer = new Timer(10);

    /**
     * Each egg tap adds this percentage of maxBarWidth; with maxBarWidth 260 a tap adds 3.6 / 100
     * * 260 = 9.36, so 28 taps fill the bar.
     */
    public float coinCollectRate = 3.6f; // percent
    /**
     * Divides the per-render drain in idle and collect: the step is maxBarWidth / (600 * 1.2), so
     * a full bar empties after 720 render calls.
     */
    public float crackSpeed = 1.2f;
    /**
     * resetPopUp multiplies the level's bonus amount by this to get pendingReward.
     */
    public float rewardScale = 0.75f;

    public CollisionSpine collision;

    /**
     * Holds the last id given to playAnimation; -999 marks a cleared pose, and update then skips
     * the skeleton and collision updates.
     */
    public int currentAnimation;

    /**
     * Order matters: setState and animationStateCompleteOfSkeleton read fixed indices 0 to 8.
     * Index 8 (gems click) exists only after a prefixed set is loaded, so the completion handler
     * checks the length first.
     */
    public int[] animationIds;

    /**
     * One slot per crack, shown in order: update attaches the first min(tapCount, 9) of them, so
     * the egg looks more broken with each tap.
     */
    public Slot[] crackSlots;
    public Attachment[] crackAttachments;

    public Bone clockBone;
    public Bone barBone;
    public Bone smallRotateBone;
    public Bone bigRotateBone;
    public GUIObject progressBarCover;
    public GUIObject progressBarGlow;
    /**
     * Pixel width of the fill at 100 percent; crackProgress is kept between 0 and this value.
     */
    public final float maxBarWidth;
    public float crackProgress;

    /**
     * Egg taps since resetPopUp; it only decides how many crack images show, while the reward
     * comes from crackProgress.
     */
    public int tapCount = 0;
    public Bone collectBone;
    public Bone watchAdBone;
    public Bone gemsBone;
    public Bone coinUpBone, coinDownBone, watchAdUpBone, watchAdDownBone, gemsUpBone, gemsDownBone;
    /**
     * Full reward for a full bar; collectReward pays floor(pendingReward * crackProgress /
     * maxBarWidth).
     */
    public BigDouble pendingReward;

    /**
     * Looks up all slots, attachments and bones once so update and render avoid name searches each
     * frame; loadConfig runs last to read the gem price.
     */
    public GoldenEggPopUpAD() {
        BitmapCacher.loadGoldenEggPopUpAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.goldenEggPopUpSkeletonResources);

        collision = new CollisionSpine(skeleton.skeleton);

        // keeping reference for crack attachment and slots for tapping
        crackSlots = new Slot[9];
        crackAttachments = new Attachment[9];
        // The first five cracks use their own image names; the other four borrow images of earlier
        // cracks below.
        for (int i = 0; i < 9; i++) {
            crackSlots[i] = skeleton.skeleton.findSlot("goldenEgg/crack" + (i + 1));
            if (i < 5)
                crackAttachments[i] = skeleton.skeleton.getAttachment("goldenEgg/crack" + (i + 1), "goldenEgg/crack" + (i + 1));
        }
        // slots 6-9 reuse the images of other cracks
        crackAttachments[5] = skeleton.skeleton.getAttachment("goldenEgg/crack6", "goldenEgg/crack5");
        crackAttachments[6] = skeleton.skeleton.getAttachment("goldenEgg/crack7", "goldenEgg/crack1");
        crackAttachments[7] = skeleton.skeleton.getAttachment("goldenEgg/crack8", "goldenEgg/crack4");
        crackAttachments[8] = skeleton.skeleton.getAttachment("goldenEgg/crack9", "goldenEgg/crack1");

        // Storing bone references
        clockBone = skeleton.skeleton.findBone("clock");
        barBone = skeleton.skeleton.findBone("bar");
        smallRotateBone = skeleton.skeleton.findBone("smallRotate");
        bigRotateBone = skeleton.skeleton.findBone("bigRotate");

        // Animated items
        progressBarCover = GUIObject.fromBitmap(0, 0, 0, BitmapCacher.goldenEggBarCover);
        progressBarGlow = GUIObject.fromBitmap(0, 0, 0, BitmapCacher.goldenEggBarGlow);
        // width of bar minus width of both ends
        maxBarWidth = BitmapCacher.goldenEggBarCover.getWidth() - 2 * BitmapCacher.goldenEggBarEnd.getWidth();

        collectBone = skeleton.skeleton.findBone("collect");
        watchAdBone = skeleton.skeleton.findBone("watchAd");
        gemsBone = skeleton.skeleton.findBone("gems");
        coinUpBone = skeleton.skeleton.findBone("coinUp");
        coinDownBone = skeleton.skeleton.findBone("coinDown");
        watchAdUpBone = skeleton.skeleton.findBone("watchAdUp");
        watchAdDownBone = skeleton.skeleton.findBone("watchAdDown");
        gemsUpBone = skeleton.skeleton.findBone("gemsUp");
        gemsDownBone = skeleton.skeleton.findBone("gemsDown");

        loadConfig();
    }

    /**
     * Shifts x left by half the scaled string width and y by half the scaled line height, so (x,
     * y) is the text centre; a 80 px string at scale 1.5 moves left by 60.
     */
    private  void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch, String str, float x, float y,  GameFont gameFont,   float scale, int r, int g, int b) {
        float textWidth = gameFont.getStringWidth(str) / 2.0f * scale;
        float textHeight = gameFont.getLineHeight() / 2.0f * scale;
        gameFont.drawString(str,polygonSpriteBatch, x - textWidth, y - textHeight, r, g, b, 255, scale);
    }

    /**
     * Loads the default eight animation ids, then swaps in a nine-id prefixed set for the two gem
     * skin modes, so that only those modes have a gems-click animation.
     */
    public void init() {
        skinMode = GameConfigManager.getPopUpSinkValue("GoldenEggPopUpAD");

        setAnimationIds(new int[]{
                PlatformService.stringToId("enter1"),
                PlatformService.stringToId("idle"),
                PlatformService.stringToId("click"),
                PlatformService.stringToId("watchAdClick"),
                PlatformService.stringToId("exit"),
                PlatformService.stringToId("collectClick"),
                PlatformService.stringToId("idle1"),
                PlatformService.stringToId("loseItClick")
        });

        if (skinMode.equals(Game.sourceAndSkinModes.coinsAndGems.name())) {
            loadAnimationIdsWithPrefix("gems");
        } else if (skinMode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name())) {
            loadAnimationIdsWithPrefix("ad_gems");
        }


        // Starting the enter animation and updating once poses the skeleton before the first
        // render; the enter animation's completion later moves the pop-up to the ad choice.
        setState(state_no_crack);
        skeleton.update();

        setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
    }

    // Loads the skin specific animations, named with the given prefix
    private void loadAnimationIdsWithPrefix(String prefix) {
        setAnimationIds(new int[]{
                PlatformService.stringToId(prefix + "_enter1"), // anim_no_crack
                PlatformService.stringToId(prefix + "_idle"),// anim_idle
                PlatformService.stringToId(prefix + "_click"), // anim_hasCrack
                PlatformService.stringToId(prefix + "_watchAdClick"), // anim_watchAdClick
                PlatformService.stringToId(prefix + "_exit"), // anim_eggBreak
                PlatformService.stringToId(prefix + "_collectClick"), // anim_collectClick
                PlatformService.stringToId(prefix + "_idle1"),// anim_ad_generating
                PlatformService.stringToId(prefix + "_loseItClick"), // anim_eggLoseit
                PlatformService.stringToId(prefix + "_gemsClick")
        });
    }

    /**
     * The collision shapes are rebuilt after the move, so taps hit the boxes where the egg is now
     * drawn.
     */
    public void setPosition(float x, float y) {
        skeleton.skeleton.setPosition(x, y);
        collision.update();
    }

    public void setAnimationIds(int[] a) {
        this.animationIds = a;
    }

    /**
     * index is an animation id taken from animationIds, not a position in that array.
     */
    private void playAnimation(int index, boolean loop) {
        // -999 clears the skeleton pose instead of playing. update also skips skeleton updates
        // while currentAnimation holds this value.
        if (index == -999) // -999 means there is no animation to play
        {
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimationLooped(index, loop);
        }
        currentAnimation = index;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        if(trackIndex == 12){
            timer.start();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {

        if (animationID == animationIds[0]) {//anim_no_crack
            setState(state_ad_generating);
        } else if (animationID == animationIds[2]) {//anim_hasCrack
            setState(state_idle);
        } else if (animationID == animationIds[7]) {//anim_eggLoseIt
            collectReward(new BigDouble(0));
        } else if (animationID == animationIds[3]) {//anim_watchAdClick
            // While the ad runs, the state stays on ad_generating, which keeps the countdown reset
            // each frame; onAdRewarded later moves it to idle.
            setState(state_ad_generating);
            Game.showRewardedAd("superGoldenEggAd", this, "superGoldenEggAd");
        } else if (animationID == animationIds[5]) {//anim_collectClick
            setState(state_exit);
        } else if (animationID == animationIds[4]) {//anim_eggBreak
            collectReward(pendingReward);
        }  else if (animationIds.length>8 && animationID ==animationIds[8]) {//anim_gemsClick
           tryBreakEgg();
        }
    }

    /**
     * Clamps progress, then scales the reward by the filled fraction; for example, pendingReward
     * 1000 with crackProgress 130 of 260 pays floor(1000 * 0.5) = 500. A zero reward skips the
     * coin effects and the achievement but still goes through collectPowerUpCoins and closes.
     */
    private void collectReward(BigDouble pendingReward) {

        if(crackProgress > maxBarWidth)
            crackProgress = maxBarWidth;

        BigDouble reward = BigDouble.floor(pendingReward.times(crackProgress/ ( maxBarWidth * 1)));
        if (reward.greaterThan(0)) {
            BurstingCoinGenerator.getInstance().burst(0);
            BurstingCoinGenerator.getInstance().setActive(true);
            LevelUpManager.getInstance().view.addFloatingText("+~"+ NumberUtils.formatDefault(BigDouble.floor(pendingReward.times(crackProgress/ ( maxBarWidth * 1)))), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, 255, 255, 255, 1.5f);
            for (int i = 0; i < 10; i++) {
                LevelUpManager.getInstance().view.addCoinEmitter(GameManager.screenWidth / 2.0f + PlatformService.randomInt(-70, 70), GameManager.screenHeight / 2.0f + PlatformService.randomInt(-50, 50));
            }
            AchievementTracker.unlock("goldenEggs");
        }

        LevelUpManager.getInstance().collectPowerUpCoins(reward);
        closePopUp();
    }

    /**
     * Resets the level timers and restarts the golden egg ad timer before handing control back to
     * gameplay.
     */
    private void closePopUp() {
        LevelUpManager.getInstance().resetTimers();
        LevelUpManager.getInstance().restartGoldenEggADTimer();
        PopUpManager.getInstance().showGamePlay(this);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationID, int playedCount) {

    }

    /**
     * Each state maps to one animationIds index in setState: 0 to 5 map to 0 to 5,
     * state_ad_generating to 6, state_loseit to 7 and state_buy_egg to 8.
     */
    static final int state_no_crack = 0,
            state_idle = 1,
            state_egg_crack = 2,
            state_watch_ad = 3,
            state_exit = 4,
            state_collect = 5,
            state_ad_generating = 6,
            state_loseit = 7,
            state_buy_egg=8;


    /**
     * Pauses the level timers for as long as the pop-up shows, clears the cracks and progress,
     * fixes the round's reward and restarts the enter animation.
     */
    public void resetPopUp(boolean res) {
        LevelUpManager.getInstance().pauseTimers();

        // removing additional animated crack attachments from spine
        for (int i = 0; i < 9; i++) {
            // Clearing every crack slot hides all cracks before a new round, since update only
            // ever adds them.
            skeleton.skeleton.setAttachment("goldenEgg/crack" + (i + 1), null);
            if (i < 5)
                skeleton.skeleton.setAttachment("goldenEgg/crack" + (i + 1), null);
        }
        skeleton.skeleton.setAttachment("goldenEgg/crack6", null);
        skeleton.skeleton.setAttachment("goldenEgg/crack7", null);
        skeleton.skeleton.setAttachment("goldenEgg/crack8", null);
        skeleton.skeleton.setAttachment("goldenEgg/crack9", null);

        tapCount = 0;
        crackProgress = 0;
        // For example, a bonus of 4000 at rewardScale 0.75 gives a pendingReward of 3000.
        pendingReward = LevelUpManager.getInstance().getBonusAmount().times(rewardScale);
        setState(state_no_crack);
    }

    /**
     * Setting a state always calls playAnimation again, so each egg tap restarts the crack
     * animation.
     */
    public void setState(int state) {
        this.state = state;
        switch (this.state) {
            case state_no_crack:
                playAnimation(animationIds[0], false);
                break;
            case state_idle:
                playAnimation(animationIds[1], true);
                break;
            case state_egg_crack:
                playAnimation(animationIds[2], false);
                break;
            case state_watch_ad:
                playAnimation(animationIds[3], false);
                break;
            case state_exit:
                playAnimation(animationIds[4], false);
                break;
            case state_collect:
                playAnimation(animationIds[5], false);
                break;
            case state_loseit:
                playAnimation(animationIds[7], false);
                break;
            case state_ad_generating:
                playAnimation(animationIds[6], true);
                break;
            case state_buy_egg:
                playAnimation(animationIds[8], false);
                break;
        }
    }

    @Override
    public boolean onTouch(int x, int y) {
        if (state == state_exit || state == state_no_crack)
            return false;

        String col = collision.getCollisionName(x, y);

        if (col.equals("boundingbox") && (state == state_idle || state == state_egg_crack)) {
            // Add coin vfx

            VFX.createVFX(VFX.COIN_BURST, x, y, 1, 0.5f, InvalidEntity.getInstance());
            // Progress builds only through taps in idle or crack; render drains it back toward 0
            // in idle.
            crackProgress += coinCollectRate / 100.0f * maxBarWidth;

            if (crackProgress > maxBarWidth)
                crackProgress = maxBarWidth;

            tapCount++;

            stopAnimalSound();
            // When the crack animation finishes, its completion callback returns to idle, where
            // the bar starts draining again.
            setState(state_egg_crack);
        } else if (col.equals("watchAD_box") && state == state_ad_generating) {
                stopAnimalSound();
            setState(state_watch_ad);
        }else if (col.equals("loseIt_box") && state == state_ad_generating){
            {
                // Lose-it calls loseItAction, then plays its animation; when that finishes,
                // collectReward is called with zero.
                loseItAction();
                setState(state_loseit);
            }
        }else if (col.equals("gems_box") && state == state_ad_generating){
            // Start buy egg animation, the gems are paid when it completes
            setState(state_buy_egg);

        }
        return false;
    }

    public void stopAnimalSound() {
        SoundManager.playLooped(Constants.ANIMAL_SOUNDS.GOLDEN_EGG, false);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Make bg dim
        Bitmap.fillRect(polygonSpriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);

        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        collision.paint(polygonSpriteBatch, Point.ZERO);

        // During exit the clock shows zero, because the timer has been stopped.
        if(state == state_exit)
            drawCenteredText(polygonSpriteBatch, Time.formatTime(0L), clockBone.getWorldX(), clockBone.getWorldY(), Game.blackFontLarge, clockBone.getScaleX(), 255, 255, 255);
         else
            drawCenteredText(polygonSpriteBatch, Time.formatTime((long)((timer.getDuration() - timer.getElapsed())) * 1000L), clockBone.getWorldX(), clockBone.getWorldY(), Game.blackFontLarge, clockBone.getScaleX(), 255, 255, 255);

        // Render progress bar
        progressBarCover.draw(polygonSpriteBatch);
        // Left end of the bar
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.goldenEggBarEnd, barBone.getWorldX() - progressBarCover.width / 2.0f,
                barBone.getWorldY() - BitmapCacher.goldenEggBarEnd.getHeight() / 2.0f);
        // Progress fill, scaled by the crack progress

        float barRightEnd = barBone.getWorldX() - progressBarCover.width / 2.0f + BitmapCacher.goldenEggBarEnd.getWidth();
        // p scales the fill bitmap's width; a 10 px fill with crackProgress 130 gives p = 13,
        // which draws 130 px.
        float p = crackProgress / (BitmapCacher.goldenEggBarFill.getWidth());
        // The drain runs after p is taken, so this frame still shows the value from before the
        // drain.
        if (state == state_idle || state == state_collect)
            crackProgress = Utility.approach(crackProgress, 0, maxBarWidth / (600 * crackSpeed));
        Bitmap.drawBitmapTransformed(polygonSpriteBatch, BitmapCacher.goldenEggBarFill,
                barRightEnd,
                barBone.getWorldY() - BitmapCacher.goldenEggBarFill.getHeight() / 2.0f,
                0.0f,
                BitmapCacher.goldenEggBarFill.getHeight() / 2.0f,
                0.0f,
                p, 1.0f
        );

        // Flipped end of the bar, following the fill
        float pos = barRightEnd + BitmapCacher.goldenEggBarFill.getWidth() * p - 1;
        Bitmap.drawBitmapTransformed(polygonSpriteBatch, BitmapCacher.goldenEggBarEnd, pos,
                barBone.getWorldY() - BitmapCacher.goldenEggBarEnd.getHeight() / 2.0f,
                BitmapCacher.goldenEggBarEnd.getWidth() / 2.0f, BitmapCacher.goldenEggBarEnd.getHeight() / 2.0f,
                0.0f, -1.0f, 0.97f);
        // main glow

        progressBarGlow.draw(polygonSpriteBatch);

        // Render reward range at both ends of the bar
        int off = (int) (Game.rewardFont.getStringWidth("~0") * 1.5f);
        Game.rewardFont.drawString(polygonSpriteBatch, "~0", barBone.getWorldX() - progressBarCover.width / 2.0f - off / 2.0f,
                barBone.getWorldY() + Game.rewardFont.getLineHeight(), 1.5f);
        String text = "~" + NumberUtils.formatDefault(pendingReward);
        off = (int) (Game.rewardFont.getStringWidth(text) * 1.5f);
        Game.rewardFont.drawString(polygonSpriteBatch, text, barBone.getWorldX() + progressBarCover.width / 2.0f - off / 2.0f,
                barBone.getWorldY() + Game.rewardFont.getLineHeight(), 1.5f);


        // The ad button label is fixed; the gems label shows the breakCost loaded from config.
        drawCenteredText(polygonSpriteBatch,  "FOR 1", watchAdBone.getWorldX(), watchAdBone.getWorldY(), Game.blueFont, watchAdBone.getScaleX(), 255, 255, 255);
        drawCenteredText(polygonSpriteBatch,  "FOR "+breakCost, gemsBone.getWorldX(), gemsBone.getWorldY(), Game.blueFont, gemsBone.getScaleX(), 255, 255, 255);


        if (Debug.debugMode) {
            Bitmap.drawString(polygonSpriteBatch, PlatformService.idToString(skeleton.animationId),
                    GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
            Bitmap.drawString(polygonSpriteBatch, "state: " + state,
                    GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f + 50);
            Bitmap.drawString(polygonSpriteBatch, "" + skeleton.skeleton.getTime(),
                    GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f + 100);

        }
    }

    /**
     * After this, update, render, setPosition and onTouch can no longer be called, because they
     * use skeleton and collision.
     */
    public void deallocate() {
        collision = null;
        skeleton = null;
    }

    // Called at every frame
    @Override
    public void update() {

        // Updating crack slots
        for (int i = 0; i < Math.min(tapCount, 9); i++) {
            crackSlots[i].setAttachment(crackAttachments[i]);
        }

        // Updating clock
        if(!timer.isActive())
            timer.start();
        if(timer.isActive()){
            smallRotateBone.setRotation(Utility.normalizeAngle(smallRotateBone.getRotation() - 2));
            bigRotateBone.setRotation(Utility.normalizeAngle(bigRotateBone.getRotation() - 4));
        }

        // Time is up, break the egg
        if(state != state_no_crack && state != state_ad_generating && timer.update()) {
            timer.stop();
            setState(state_exit);
        }


        // Resetting on every frame of the ad choice makes the countdown start from full once
        // tapping begins.
        if(state == state_ad_generating)
            timer.reset();

        // Updating spine animation
        if (currentAnimation != -999) {
            skeleton.update();
            collision.update();
        }

        progressBarCover.setPosition(barBone.getWorldX(), barBone.getWorldY());
        progressBarGlow.setPosition(barBone.getWorldX(), barBone.getWorldY());
    }

    @Override
    public void onAdFailed() {

    }

    /**
     * Used both after a rewarded ad and after a gem purchase; it resumes gameplay and opens the
     * tapping phase in idle.
     */
    @Override
    public void onAdRewarded() {
        resumeGameplay();
        setState(state_idle);
    }

    @Override
    public void onAdClosed() {

    }
    /**
     * Any exception from the config read leaves the price at 1 instead of failing construction.
     */
    public void loadConfig() {
        try {
            breakCost = GameConfigManager.getGemsSinkValue("GoldenEggPopUpAD");
        } catch (Exception e) {
            e.printStackTrace();
            breakCost = 1;
        }
    }

    /**
     * Compares the whole part of balance 0 with breakCost; a balance of 12.7 counts as 12, so a
     * price of 10 succeeds and a price of 13 goes back to the ad choice with a not-enough-gems
     * message.
     */
    private void tryBreakEgg(){
        if ((int)PlayerWallet.getBalance(0) >= breakCost) {
            // sufficient gems, collect reward
            stopAnimalSound();
            LevelUpManager.getInstance().view.addFloatingText("-" +  breakCost  + "|", gemsBone.getWorldX(), gemsBone.getWorldY(), 255, 0, 0, 1.5f);
            // onAdRewarded resumes play and goes to idle before the gems are deducted.
            onAdRewarded();
            PlayerWallet.spend( breakCost, 0);
        } else {
            Game.playClickSound();
            setState(state_ad_generating);
           GameManager.currentView.onNotEnoughGems("GoldenEggAdPopUp");
        }
    }
}
