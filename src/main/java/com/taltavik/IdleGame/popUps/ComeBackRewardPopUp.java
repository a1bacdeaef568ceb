/*
 * Shows a returning player's reward in a Spine-animated pop-up and credits it to a Bank in one of
 * three ways: a plain collect, double the reward after a rewarded ad, or double the reward for
 * gems. Touches count only while the idle animation loops in state 1. Each button plays a press
 * animation, and animationStateCompleteOfSkeleton picks the next state when an animation ends, so
 * the reward is credited on touch, in claimWithGems or in onAdRewarded. initialize must run before
 * setRewardData, because setRewardData calls setState, which reads animationIds.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ComeBackRewardPopUp extends GamePlayPopUp implements AnimationEventListener, AdEventListener {

    /**
     * Indexed by state, since setState(n) plays animationIds[n]. There are five entries by default
     * and six in gem modes, where index 5 is the gems-press animation, and each path that reaches
     * index 5 checks the length first.
     */
    public int[] animationIds;
    /**
     * state is the last value passed to setState; currentAnimation is the id last played, and -999
     * there means the bones were reset and update stops advancing the skeleton.
     */
    public int currentAnimation, state;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public String popUpMode;

    /**
     * Bones whose world position and scale place the drawn texts and effects; render skips the gem
     * texts when gemsBone is null.
     */
    public Bone textBone,gemsBone,coinUpBone,coinDownBone,watchAdUpBone,watchAdDownBone,gemsUpBone,gemsDownBone;
    public BigDouble reward;
    public Bank bank;
    public boolean adEnabled,isClaimed=false;
    public long lastPlayedTime,timeSinceLastPlayed;
    /**
     * Static, so one price is shared by every instance of this class, and each constructor call
     * reloads it through loadConfig.
     */
    public static int gemCost;

    /**
     * Loads the skeleton data, builds the skeleton with this listener and its collision shapes,
     * and reads the gem price; animationIds stay unset until initialize runs.
     */
    public ComeBackRewardPopUp() {
        BitmapCacher.loadPopUpSkeletons();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.comeBackRewardSkeleton);
        this.collision = new CollisionSpine(this.skeleton.skeleton);

        textBone=this.skeleton.skeleton.findBone("text");
        gemsBone=this.skeleton.skeleton.findBone("gems");
        coinUpBone=this.skeleton.skeleton.findBone("coinUp");
        coinDownBone=this.skeleton.skeleton.findBone("coinDown");
        watchAdUpBone=this.skeleton.skeleton.findBone("watchAdUp");
        watchAdDownBone=this.skeleton.skeleton.findBone("watchAdDown");
        gemsUpBone=this.skeleton.skeleton.findBone("gemsUp");
        gemsDownBone=this.skeleton.skeleton.findBone("gemsDown");

        loadConfig();
    }

    /**
     * Centres the text on (x, y) by subtracting half the scaled width and half the scaled line
     * height. Example: a width of 200 at scale 0.5 starts the text 50 left of x.
     */
    private void drawText(PolygonSpriteBatch batch, String text, float x, float y, GameFont font, float scale, int r, int g, int b) {
        float width = font.getStringWidth(text) / 2.0F * scale;
        float height = font.getLineHeight() / 2.0F * scale;
        font.drawString(text, batch, x - width, y - height, r, g, b, 255, scale);
    }

    public void initialize() {
        this.popUpMode =GameConfigManager.getPopUpSinkValue("OfflinePopUp");
        // Default five-animation set for modes without a gems button.
        setAnimationIds(new int[]{PlatformService.stringToId("out"), PlatformService.stringToId("idle"), PlatformService.stringToId("buttonPressed"), PlatformService.stringToId("watchAdPressed"), PlatformService.stringToId("in")});

        // Gem modes use the prefixed animation set, which also has the gems button
        if (this.popUpMode.equals(Game.sourceAndSkinModes.coinsAndGems.name()))
        {
            setAnimationSet("coin_gems");
        }
        else if(this.popUpMode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name()))
        {
            setAnimationSet("coin_ad_gems");
        }

        // State 0 plays animationIds[0]; when it ends the pop-up goes to idle state 1 and begins
        // accepting touches.
        setState(0);
        skeleton.update();
        skeleton.update();

        // Centres the pop-up on screen; setPosition also refreshes the collision shapes so touches
        // line up.
        this.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
    }

    public final void setAnimationSet(String animationPrefix)
    {
        setAnimationIds(new int[]{PlatformService.stringToId(animationPrefix+"_out"), PlatformService.stringToId(animationPrefix+"_idle"), PlatformService.stringToId(animationPrefix+"_buttonPressed"), PlatformService.stringToId(animationPrefix+"_watchAdPressed"), PlatformService.stringToId(animationPrefix+"_in"), PlatformService.stringToId(animationPrefix+"_gemsPressed")});
    }

    /**
     * Each finished animation, matched by its index in animationIds, picks the next state or
     * action. The collect press moves on to state 4, and the end of state 4 closes the flow.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == this.animationIds[0]) {
            setState(1);
        } else if (animationId == this.animationIds[2]) {
            setState(4);
        } else if (animationId == this.animationIds[3]) {
            // Goes back to idle before requesting the ad; the ad callbacks then either return to
            // idle or credit the doubled reward.
            setState(1);
            Game.showRewardedAd("rewardX2_offlineCash", this, "rewardX2_offlineCash");
        } else if (animationId == this.animationIds[4]) {
            // The end of state 4 is the exit: progress is saved, gameplay resumes through
            // PopUpManager, five coin emitters spawn up to 50 pixels from screen centre on each
            // axis, and analytics are sent.
            LevelUpManager.getInstance().view.saveProgress();
            PopUpManager.getInstance().showGamePlay(this);
            for(int i=0;i<5;i++){
                LevelUpManager.getInstance().view.addCoinEmitter(GameManager.screenWidth/2.0F+PlatformService.randomInt(-50,50),GameManager.screenHeight/2.0F+PlatformService.randomInt(-50,50));
            }
            sendRewardAnalytics();
        }
        else if (this.animationIds.length>5 && animationId == this.animationIds[5]) {
            claimWithGems();
        }
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float timeOnTimeLine, String name) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int lopCount) {
    }

    @Override
    public boolean onTouch(int x, int y) {
        // Touches are ignored unless idle, which stops a second claim while a press animation is
        // playing; the method always returns false.
        if(state !=1)
        {
            return false;
        }
        String shape = collision.getCollisionName(x, y);
        if (shape.equals("coinBox")) {
            VFX.createVFX(VFX.COIN_BURST, textBone.getWorldX(), textBone.getWorldY(), 1, 0.5F, InvalidEntity.getInstance());
            playAnimalSound();
            setState(2);
            // The plain collect credits the reward at once; the press animation that follows only
            // leads to the closing state.
            this.bank.addIncome(reward, "comebackBonus");
            loseItAction();
        }
        else if(shape.equals("gemsBox") && this.animationIds.length>5)
        {
            // Gems are not charged here; claimWithGems runs when the gems-press animation ends.
            setState(5);
        }
        if (shape.equals("watchAdBox")) {
            playAnimalSound();
            // The ad is requested only after the watch-ad press animation finishes.
            setState(3);
        }

        return false;
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        SpineSkeleton.renderAtOrigin(batch, this.skeleton.skeleton);
        collision.paint(batch, Point.ZERO);
        drawText(batch,"COLLECT ",coinUpBone.getWorldX(),coinUpBone.getWorldY(), Game.dialogFont, coinUpBone.getScaleX(),255,255,255);
        drawText(batch,"~"+NumberUtils.formatDefault(reward),coinDownBone.getWorldX(),coinDownBone.getWorldY(), Game.dialogFont, coinDownBone.getScaleX(),255,255,255);
        drawText(batch,"FOR 1",watchAdUpBone.getWorldX(),watchAdUpBone.getWorldY(), Game.blueFont, watchAdUpBone.getScaleX(),255,255,255);
        // The ad and gems buttons both show twice the reward, matching what onAdRewarded
        // and claimWithGems credit.
        drawText(batch,"GET ~"+NumberUtils.formatDefault(reward.times(2.0)),watchAdDownBone.getWorldX(),watchAdDownBone.getWorldY(), Game.blueFont, watchAdDownBone.getScaleX(),255,255,255);
        if (this.gemsBone!=null)
        {
            // The gems button shows the static gemCost and the same doubled amount that
            // claimWithGems credits.
            drawText(batch,"FOR "+ gemCost,gemsUpBone.getWorldX(),gemsUpBone.getWorldY(), Game.blueFont, gemsUpBone.getScaleX(),255,255,255);
            drawText(batch,"GET ~"+NumberUtils.formatDefault(reward.times(2.0)),gemsDownBone.getWorldX(),gemsDownBone.getWorldY(), Game.blueFont, gemsDownBone.getScaleX(),255,255,255);
        }
    }

    /**
     * Drops the skeleton and collision; update, render and setState all use them, so none of these
     * may run afterwards.
     */
    public void deallocate() {
        this.collision = null;
        this.skeleton = null;
    }
    @Override
    public void update() {
        if (this.currentAnimation != -999) {
            this.skeleton.update();
            collision.update();
        }
    }

    @Override
    public void onAdFailed() {
        // A failed or closed ad returns to idle so another button can be chosen; nothing is
        // credited.
        this.setState(1);
    }

    @Override
    public void onAdClosed() {
        this.setState(1);
    }
    @Override
    public void onAdRewarded() {
        // Credits twice the reward, the same amount the gems path gives, then plays the closing
        // state 4.
        resumeGameplay();
        this.bank.addIncome(reward.times(2.0), "comeBackBonusWatchAd");
        setState(4);
    }

    public void sendRewardAnalytics()
    {
        // Any exception while building or logging the event is caught and only logged, so
        // analytics cannot stop the closing flow.
        try {
            DictionaryKeyValue data = new DictionaryKeyValue<>();
            data.put("currentLevel", LevelUpManager.getInstance().getLevel());
            data.put("currentBalance", NumberUtils.formatDefault(this.bank.getIncome()));
            data.put("productsInWarehouse", NumberUtils.formatDefault(this.bank.getWareHouse().getStoredProducts()));
            data.put("truckCapacity", NumberUtils.formatDefault(this.bank.getWareHouse().getCapacity()));
            data.put("actualSinceLastPlayed",this.timeSinceLastPlayed);
            data.put("world",GameStorageManager.getWorldName());
            data.put("mode", Game.sourceAndSkinMode);
            AnalyticsManager.logEvent("reward_pop_up", data,false);
        } catch (Exception e) {
            Debug.log( "Error While Creating Analytics Level clear Event");
        }
    }

    public void loadConfig(){
        try {

            // On any exception the price falls back to 1, so the gems button still shows a price.
            gemCost=GameConfigManager.getGemsSinkValue("OfflinePopUp");

        } catch (Exception e) {
            gemCost=1;
            e.printStackTrace();
        }
    }

    public final void claimWithGems() {
        // Checks wallet slot 0, the same slot that spend charges, after an int cast of the
        // balance.
        if ((int) PlayerWallet.getBalance(0) >= gemCost) {
            playAnimalSound();
            PlayerWallet.spend(gemCost, 0);
            LevelUpManager.getInstance().view.addFloatingText("-" + gemCost + "|", gemsBone.getWorldX(), gemsBone.getWorldY(), 255, 0, 0, 1.5f);
            bank.addIncome(reward.times(2.0),"comeBackBonus");
            setState(4);
        }
        else
        {
            // Not enough gems: the pop-up returns to idle and hands off to the current view's
            // not-enough-gems handling.
            Game.playClickSound();
            setState(1);
            GameManager.currentView.onNotEnoughGems("ComeBackRewardPopUp");
        }
    }

    public void playAnimalSound() {
        SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.REWARD_COLLECTED, false);
    }
    public void setAnimationIds(int[] animationIds) {
        this.animationIds = animationIds;
    }

    private void playAnimation(int animationId, boolean loop) {
        // -999 means no animation: the bones go back to the setup pose instead, and update stops
        // advancing the skeleton.
        if (animationId == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimationLooped(animationId, loop);
        }
        this.currentAnimation = animationId;
    }

    public void setPosition(float x, float y) {
        this.skeleton.skeleton.setPosition(x, y);
        this.collision.update();
    }
    /**
     * Must run after initialize, since setState(0) reads animationIds. It restarts the entrance
     * animation for the new reward, and timeSinceLastPlayed is later sent with the analytics
     * event.
     */
    public void  setRewardData(Bank bank, BigDouble reward, boolean show,long recentlyPlayed,long timeSinceLastPlayed,boolean adEnabled){
        this.bank=bank;
        this.reward=reward;
        setState(0);
        skeleton.update();
        this.adEnabled=adEnabled;
        this.lastPlayedTime=recentlyPlayed;
        this.timeSinceLastPlayed=timeSinceLastPlayed;
    }

    /**
     * Plays the animation at the same index as the state, and only state 1 loops. A number outside
     * 0 to 5 is stored but plays nothing, which also leaves touches disabled.
     */
    public void setState(int state) {
        this.state = state;

        switch (this.state) {
            case 0:
                playAnimation(this.animationIds[0], false);
                break;
            case 1:
                playAnimation(this.animationIds[1], true);
                break;
            case 2:
                playAnimation(this.animationIds[2], false);
                break;
            case 3:
                playAnimation(this.animationIds[3], false);
                break;
            case 4:
                playAnimation(this.animationIds[4], false);
                break;
            case 5:
                playAnimation(this.animationIds[5], false);
                break;
        }
    }
}
