/*
 * Shows an animated power-up offer that grants either coins or a speed-up, through a free collect
 * button, a rewarded ad or a gem purchase. The Spine skeleton's hit boxes feed onTouch, which
 * moves a numeric state; each state plays a clip, and animationStateCompleteOfSkeleton moves on to
 * the next state or pays out when that clip ends. Call order matters: setRewardType, then loadCost
 * and init (mode, clip ids, position), then configure (bank, amount, free flag), because each step
 * reads fields the earlier one set. Ad results come back through onAdRewarded, onAdClosed and
 * onAdFailed.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpPopUp extends GamePlayPopUp implements AnimationEventListener, AdEventListener {

    /**
     * Clip ids for the free variant, played instead of the mode clips for states 0, 1, 2 and 4
     * while free is true.
     */
    public static int freeOutAnim  = PlatformService.stringToId("free_out");
    public static int freeIdleAnim = PlatformService.stringToId("free_idle");
    public static int freeCoinPressedAnim = PlatformService.stringToId("free_coinButtonPressed");

    public static int freeInAnim = PlatformService.stringToId("free_in");
    /**
     * Static, so every instance shares it; whichever instance last ran loadCost sets the gem price
     * shown and charged.
     */
    public static int powerUpCost;
    /**
     * Accepted on completion alongside animations[5], so a plain "loseItPressed" clip also leads
     * to the closing state.
     */
    public static int loseItPressedAnim = PlatformService.stringToId("loseItPressed");

    /**
     * World positions anchor the VFX, the floating text and the labels; a bone the skeleton lacks
     * stays null, and render skips that button's labels.
     */
    public Bone coinBone, watchAdBone, gemsBone;

    public Bone coinUpBone, coinDownBone, watchAdUpBone, watchAdDownBone, gemsUpBone, gemsDownBone;
    /**
     * Indexed by state: 0 out, 1 idle, 2 coin pressed, 3 watch-ad pressed, 4 in, 5 lose-it
     * pressed, 6 gems pressed.
     */
    public int[] animations;
    public Bank bank;
    public BigDouble amount;
    public SpineSkeleton skeleton;
    public boolean free = false;
    /**
     * Only state 1 (idle) accepts touches; the other states wait for their clip to finish.
     */
    public int state;
    public CollisionSpine collision;
    /**
     * Holds -999 after a setup-pose reset, which update checks to stop stepping the skeleton and
     * collision.
     */
    public int currentAnim;
    public boolean pending = false;
    public String rewardType = ""; //coin or speedUp
    public String mode;
    /**
     * Set only by a touch on the lose-it box and cleared on every idle touch; when the closing
     * clip ends it suppresses the coin emitters.
     */
    public boolean loseIt = false;
    /**
     * Selects the ad skeleton, the rewarded-ad placement name and whether the ad reward is
     * multiplied.
     */
    public final boolean isAd;

    /**
     * rewardType is still empty here, so loadCost always reads the "PowerUpPopUpSpeed" price; run
     * loadCost again after setRewardType("coin").
     */
    public PowerUpPopUp(boolean isAd) {
        this.isAd = isAd;
        BitmapCacher.loadPopUpSkeletons();
        if (isAd) {
            skeleton = new SpineSkeleton(this, BitmapCacher.powerUpAdPopUp);
        } else {
            skeleton = new SpineSkeleton(this, BitmapCacher.powerUpPopUp);
        }

        collision = new CollisionSpine(skeleton.skeleton);
        coinBone = skeleton.skeleton.findBone("coin");
        watchAdBone = skeleton.skeleton.findBone("watchAd");
        gemsBone = skeleton.skeleton.findBone("gems");

        coinUpBone = skeleton.skeleton.findBone("coinUp");
        coinDownBone = skeleton.skeleton.findBone("coinDown");
        watchAdUpBone = skeleton.skeleton.findBone("watchAdUp");
        watchAdDownBone = skeleton.skeleton.findBone("watchAdDown");
        gemsUpBone = skeleton.skeleton.findBone("gemsUp");
        gemsDownBone = skeleton.skeleton.findBone("gemsDown");

        loadCost();
    }

    /**
     * Centres the text on (x, y) using the scaled width and line height: with a text width of 100,
     * scale 0.5 and x 300, drawing starts at 275.
     */
    private void drawLabel(PolygonSpriteBatch polygonSpriteBatch, String text, float x, float y, GameFont font, float scale, int r, int g, int b) {
        font.drawString(text, polygonSpriteBatch, x - ((font.getStringWidth(text) / 2f) * scale), y - ((font.getLineHeight() / 2f) * scale), r, g, b, 255, scale);
    }

    /**
     * Runs when the gems clip ends. If the balance in currency 0 covers the price, it charges the
     * player and pays out, then closes; otherwise it returns to idle and reports the shortfall
     * tagged with the pop-up kind.
     */
    private void claimReward() {
        // The balance is truncated to int before the comparison, so 4.9 gems does not cover a
        // price of 5.
        if ((int) PlayerWallet.getBalance(0) >= powerUpCost) {
            playSound();
            LevelUpManager.getInstance().view.addFloatingText("-" + powerUpCost + "|", gemsBone.getWorldX(), gemsBone.getWorldY(), 255, 0, 0, 1.5f);
            PlayerWallet.spend(powerUpCost, 0);
            if (rewardType.equals("coin")) {
                // The gem payout is the configured multiplier times amount, unlike the free coin
                // button, which pays amount alone.
                LevelUpManager.getInstance().collectPowerUpCoins(amount.times(Game.powerUpRewardMultiplier));
            } else if (rewardType.equals("speedUp")) {
                AchievementTracker.unlock("speedUpGift");
                MusicManager.playPowerUp30sec(StageManager.getStageName(StageManager.instance.musicStageIndex));
                // A gem-bought speed-up passes 5f, while the free button passes 1f.
                LevelUpManager.getInstance().speedUp(5f);
            }
            setState(4);
        } else {
            // Back to idle so the player can pick another option; the string tells the view which
            // pop-up kind ran short.
            setState(1);
            GameManager.currentView.onNotEnoughGems("PowerUpPopUp_" + (isAd ? "Ad" : "Free"));
        }
    }

    /**
     * Builds the seven clip ids in state order from a prefix, e.g. "ad_gems" gives "ad_gems_out",
     * "ad_gems_idle", … "ad_gems_gemsPressed".
     */
    private void loadAnimations(String modeString) {
        setAnimations(new int[]{
                PlatformService.stringToId(modeString + "_out"),
                PlatformService.stringToId(modeString + "_idle"),
                PlatformService.stringToId(modeString + "_coinButtonPressed"),
                PlatformService.stringToId(modeString + "_watchAdPressed"),
                PlatformService.stringToId(modeString + "_in"),
                PlatformService.stringToId(modeString + "_loseItPressed"),
                PlatformService.stringToId(modeString + "_gemsPressed")});
    }

    private void playAnimation(int anim, boolean loop) {

        // -999 calls setBonesToSetupPose() on the skeleton instead of setting a clip. update() stops advancing
        // frames while currentAnim holds it.
        if (anim == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimationLooped(anim, loop);
        }

        currentAnim = anim;

    }

    /**
     * Maps the hit box under (x, y) to a state change. It always returns false, and outside idle a
     * touch does nothing.
     */
    @Override
    public boolean onTouch(int x, int y) {
        if (state != 1) {
            return false;
        }

        // Cleared first so that only a touch on the lose-it box leaves it true.
        loseIt = false;
        String hit = collision.getCollisionName(x, y);
        if (hit.equals("coinBox")) {
            VFX.createVFX(VFX.COIN_BURST, coinBone.getWorldX(), coinBone.getWorldY(), 1, 0.5f, InvalidEntity.getInstance());

            playSound();
            // Pays immediately while the coin-pressed clip plays; closing waits for that clip to
            // finish.
            setState(2);
            if (rewardType.equals("coin")) {
                LevelUpManager.getInstance().collectPowerUpCoins(amount);
            } else if (rewardType.equals("speedUp")) {
                AchievementTracker.unlock("speedUpGift");
                MusicManager.playPowerUp30sec(StageManager.getStageName(StageManager.instance.musicStageIndex));

                LevelUpManager.getInstance().speedUp(1f);

            }

        } else if (hit.equals("watchAdBox")) {
            if (watchAdBone != null) {
                VFX.createVFX(VFX.COIN_BURST, watchAdBone.getWorldX(), watchAdBone.getWorldY(), 1, 0.5f, InvalidEntity.getInstance());
            }
            playSound();
            setState(3);
        } else if (hit.equals("gemsBox")) {
            // No gems are spent here; claimReward charges when the gems clip completes.
            setState(6);


        } else if (hit.equals("loseItBox")) {
            loseIt = true;
            setState(5);
            loseItAction();

        }
        return false;
    }

    /**
     * tracksIndex is compared with clip ids, not track numbers. Both if-chains run on every call,
     * so the first handles the mode clips and the second the free clips, the gems clip, the ad
     * clip and the closing clips.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int tracksIndex) {
        if (tracksIndex == animations[0]) {//move to idle
            setState(1);
        } else if (tracksIndex == animations[2]) {//Coin pressed -> move to in
            setState(4);
        } else if (tracksIndex == loseItPressedAnim || tracksIndex == animations[5]) {//loseItPressed -> move to in
            setState(4);

        }
        if (tracksIndex == freeOutAnim) {
            setState(1);
        } else if (tracksIndex == freeCoinPressedAnim) {//free coinPressed -> in
            setState(4);
        } else if (animations.length > 6 && tracksIndex == animations[6]) {
            claimReward();

        } else if (tracksIndex == animations[3]) {//watchAd pressed -> show rewarded ad
            // The ad pop-up and the regular pop-up report under different rewarded-ad placement
            // names. The reward arrives through onAdRewarded.
            if (isAd) {
                // The ad pop-up and the regular pop-up use different rewarded-ad placement names,
                // and both names carry the reward type.
                Game.showRewardedAd("rewardPowerUpAD_" + rewardType, this, "rewardPowerUpAD_" + rewardType);
            } else {
                Game.showRewardedAd("rewardX5_PowerUP_" + rewardType, this, "rewardX5_PowerUP_" + rewardType);
            }
            if ((state != 4) && (state != freeInAnim)) setState(1);

        } else if (tracksIndex == animations[4]) { //In -> Remove pop up from gamePlay

            // Hands control back to gameplay first; a lose-it exit returns before the coin
            // celebration.
            PopUpManager.getInstance().showGamePlay(this);
            if (loseIt) return;
            if (rewardType.equals("coin")) {
                // Five coin emitters, each at a random offset of up to 50 px on each axis from the
                // screen centre.
                for (int i = 0; i < 5; i++) {
                    LevelUpManager.getInstance().view.addCoinEmitter(GameManager.screenWidth / 2f + PlatformService.randomInt(-50, 50), GameManager.screenHeight / 2f + PlatformService.randomInt(-50, 50));
                }
            }
        } else if (tracksIndex == freeInAnim) {//free In -> remove pop up
            PopUpManager.getInstance().showGamePlay(this);

        }

    }

    public void animationEventOfSkeleton(int tracksIndex, float time, String value) {

    }

    public void animationInterruptedOfSkeleton(int tracksIndex, int lastAnimation) {

    }

    /**
     * Draws the skeleton, the collision overlay, and then the labels for each button whose bone
     * exists. The texts depend on rewardType, and any value other than "coin" or "speedUp" gets no
     * labels.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        collision.paint(polygonSpriteBatch, Point.ZERO);
        if (rewardType.equals("coin")) {
            // Only the main bone is checked; the matching up and down bones are dereferenced
            // without a null check.
            if (coinUpBone != null) {
                drawLabel(polygonSpriteBatch, "COLLECT", coinUpBone.getWorldX(), coinUpBone.getWorldY(), Game.buttonFont, coinUpBone.getScaleX(), 255, 255, 255);
                drawLabel(polygonSpriteBatch, "~" + NumberUtils.formatDefault(amount), coinDownBone.getWorldX(), coinDownBone.getWorldY(), Game.buttonFont, coinDownBone.getScaleX(), 255, 255, 255);
            }
            if (watchAdBone != null) {
                drawLabel(polygonSpriteBatch, "FOR 1", watchAdUpBone.getWorldX(), watchAdUpBone.getWorldY(), Game.blueFont, watchAdUpBone.getScaleX(), 255, 255, 255);
                drawLabel(polygonSpriteBatch, "GET ~" + NumberUtils.formatDefault(amount.times(Game.powerUpRewardMultiplier)), watchAdDownBone.getWorldX(), watchAdDownBone.getWorldY(), Game.blueFont, watchAdDownBone.getScaleX(), 255, 255, 255);
            }
            if (gemsBone != null) {
                drawLabel(polygonSpriteBatch, "FOR " + powerUpCost, gemsUpBone.getWorldX(), gemsUpBone.getWorldY(), Game.blueFont, gemsUpBone.getScaleX(), 255, 255, 255);
                drawLabel(polygonSpriteBatch, "GET ~" + NumberUtils.formatDefault(amount.times(Game.powerUpRewardMultiplier)), gemsDownBone.getWorldX(), gemsDownBone.getWorldY(), Game.blueFont, gemsDownBone.getScaleX(), 255, 255, 255);
            }
        } else if (rewardType.equals("speedUp")) {
            if (coinUpBone != null) {
                drawLabel(polygonSpriteBatch, "COLLECT", coinUpBone.getWorldX(), coinUpBone.getWorldY(), Game.buttonFont, coinUpBone.getScaleX(), 255, 255, 255);
                drawLabel(polygonSpriteBatch, "GET 30 sec", coinDownBone.getWorldX(), coinDownBone.getWorldY(), Game.buttonFont, coinDownBone.getScaleX(), 255, 255, 255);
            }
            if (watchAdBone != null) {
                drawLabel(polygonSpriteBatch, "FOR 1", watchAdUpBone.getWorldX(), watchAdUpBone.getWorldY(), Game.blueFont, watchAdUpBone.getScaleX(), 255, 255, 255);
                drawLabel(polygonSpriteBatch, "GET 150 sec", watchAdDownBone.getWorldX(), watchAdDownBone.getWorldY(), Game.blueFont, watchAdDownBone.getScaleX(), 255, 255, 255);
            }
            if (gemsBone != null) {
                drawLabel(polygonSpriteBatch, "FOR " + powerUpCost, gemsUpBone.getWorldX(), gemsUpBone.getWorldY(), Game.blueFont, gemsUpBone.getScaleX(), 255, 255, 255);
                drawLabel(polygonSpriteBatch, "GET 150 sec", gemsDownBone.getWorldX(), gemsDownBone.getWorldY(), Game.blueFont, gemsDownBone.getScaleX(), 255, 255, 255);

            }
        }

    }

    public void deallocate() {
        // After this, render, update and setPosition dereference null.
        collision = null;
        skeleton = null;
    }

    @Override
    public void update() {
        if (currentAnim != -999) {
            skeleton.update();
            collision.update();
        }
    }

    /**
     * The price comes from the gem-sink config under a key chosen by rewardType: "coin" uses
     * "PowerUpPopUp", any other value "PowerUpPopUpSpeed".
     */
    public void loadCost() {
        try {
            if (rewardType.equals("coin")) {
                powerUpCost = GameConfigManager.getGemsSinkValue("PowerUpPopUp");
            } else {
                powerUpCost = GameConfigManager.getGemsSinkValue("PowerUpPopUpSpeed");

            }
        } catch (Exception e) {
            // Any config failure leaves a price of 1 gem rather than an unset value.
            powerUpCost = 1;
            e.printStackTrace();
        }
    }

    public void playSound() {
        SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.REWARD_COLLECTED, false);
    }

    /**
     * Needs rewardType set first. It picks the mode, installs the unprefixed clip ids, replaces
     * them with prefixed ones for the two known modes, then starts the out clip and centres the
     * pop-up.
     */
    public void init() {
        if (rewardType.equals("coin")) {
            mode = GameConfigManager.getPopUpSinkValue("PowerUpPopUp");
        } else {
            mode = GameConfigManager.getPopUpSinkValue("PowerUpPopUpSpeed");

        }

        // Default ids, which stay in place when mode matches neither known mode name.
        setAnimations(new int[]{
                PlatformService.stringToId("out"),
                PlatformService.stringToId("idle"),
                PlatformService.stringToId("coinButtonPressed"),
                PlatformService.stringToId("watchAdPressed"),
                PlatformService.stringToId("in"),
                PlatformService.stringToId("loseItPressed"),
                PlatformService.stringToId("gemsPressed")});

        // For example, isAd with mode coinsAndGems loads the "gems_*" clips, and a non-ad pop-up
        // with coinsAndAdsAndGems loads "coin_ad_gems_*".
        if (isAd) {

            if (mode.equals(Game.sourceAndSkinModes.coinsAndGems.name())) {

                loadAnimations("gems");

            } else if (mode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name())) {
                loadAnimations("ad_gems");

            }
        } else {

            if (mode.equals(Game.sourceAndSkinModes.coinsAndGems.name())) {

                loadAnimations("coin_gems");

            } else if (mode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name())) {
                loadAnimations("coin_ad_gems");

            }
        }
        setState(0);
        // Steps the skeleton once so the bones have world positions before setPosition updates the
        // collision shapes.
        skeleton.update();
        setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

    }

    @Override
    public void onAdClosed() {
        setState(1);
    }

    public void setAnimations(int[] anims) {
        this.animations = anims;
    }

    public void setPosition(float x, float y) {
        skeleton.skeleton.setPosition(x, y);
        collision.update();
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * Needs animations already set, because setState(0) indexes them when the pop-up is not free.
     */
    public void configure(Bank bank, BigDouble amount, boolean isPending) {
        this.bank = bank;
        this.amount = amount;
        // Free only for a non-pending, non-ad offer: isPending false and isAd false give true, and
        // any other combination gives false.
        this.free = !isPending && !isAd;
        setState(0);
    }

    /**
     * Stores the state and starts its clip. Out, pressed and in clips play once, and only idle
     * loops; an id outside 0–6 only stores the state.
     */
    public void setState(int stateID) {
        this.state = stateID;
        switch (state) {

            case 0:
                if (free) {
                    playAnimation(freeOutAnim, false);
                } else {
                    playAnimation(animations[0], false);
                }
                break;
            case 1:
                if (free) {
                    playAnimation(freeIdleAnim, true);
                } else {
                    playAnimation(animations[1], true);
                }
                break;
            case 2:
                if (free) {
                    playAnimation(freeCoinPressedAnim, false);
                } else {
                    playAnimation(animations[2], false);
                }
                break;
            case 3:
                // Watch-ad, lose-it and gems have no free clips, so they always use the mode
                // array.
                playAnimation(animations[3], false);
                break;
            case 4:
                if (free) {
                    playAnimation(freeInAnim, false);
                } else {
                    playAnimation(animations[4], false);
                }
                break;
            case 5:
                playAnimation(animations[5], false);
                break;
            case 6:
                playAnimation(animations[6], false);
                break;
        }
    }

    @Override
    public void onAdFailed() {
        setState(1);
    }

    /**
     * The ad pop-up pays the base amount, and the regular one pays amount times the multiplier. A
     * speed-up passes 5f and switches to the looping power-up music before closing.
     */
    @Override
    public void onAdRewarded() {
        resumeGameplay();
        BigDouble reward = amount.times(Game.powerUpRewardMultiplier);
        if (isAd) {
            reward = amount;
        }
        if (rewardType.equals("coin")) {
            LevelUpManager.getInstance().collectPowerUpCoins(reward);
        } else if (rewardType.equals("speedUp")) {
            LevelUpManager.getInstance().speedUp(5f);
            MusicManager.playPowerUpLoop(StageManager.getStageName(StageManager.instance.musicStageIndex));
        }
        setState(4);
    }
}
