/*
 * Offers a timed double-production or double-truck boost in a Spine-animated pop-up; the boost is
 * granted after a rewarded ad or for gems, and a lose-it button declines it. setPopupType chooses
 * the panel image, the config keys for the mode and the gem price, and which boost a claim starts.
 * It must run before initialize, which reads popUpMode to choose the animation set. Touches count
 * only in idle state 1, each button plays a press animation, and animationStateCompleteOfSkeleton
 * starts the ad or the gem purchase when that animation ends. The end of state 4 hands control
 * back through PopUpManager.showGamePlay.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.Achievements.ScreenAchievements;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.PopUpManager;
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
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DoubleOverAllProductionPopUp extends GamePlayPopUp implements AnimationEventListener, AdEventListener {
    /**
     * Static, so the last setPopupType call on any instance sets the price that every instance
     * shows and charges.
     */
    public static int gemCost;
    public String popUpMode;
    /**
     * Indexed by state, since setState(n) plays animationIds[n]: six entries by default and seven
     * in gem modes, with the gems-press animation at index 6.
     */
    public int[] animationIds;
    public int currentAnimation, state;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * watchAd places the ad-button label and the coin burst, time places the boost duration, and
     * gems places the gem price and the floating cost text.
     */
    public Bone watchAdBone,timeBone,gemsBone;
    public Point touchPoint;
    /**
     * 1 and 4 select the double-production boost and 2 and 3 the double-truck boost; it stays -1
     * until setPopupType runs, and render then shows no duration.
     */
    public int popupType=-1;
    public boolean isClaimed=false;
    /**
     * Ad rewards are granted only while this equals "doubleProduction"; it also ends the ad
     * placement name.
     */
    public String productionKey ="doubleProduction";

    /**
     * The mode and gem price are not loaded here; setPopupType loads them.
     */
    public DoubleOverAllProductionPopUp() {
        BitmapCacher.loadPopUpSkeletons();

        this.skeleton = new SpineSkeleton(this, BitmapCacher.doubleProductionSkeleton);
        this.collision = new CollisionSpine(this.skeleton.skeleton);

        watchAdBone=this.skeleton.skeleton.findBone("watchAd");
        timeBone=this.skeleton.skeleton.findBone("time");
        gemsBone=this.skeleton.skeleton.findBone("gems");
    }

    public void initialize() {
        // Default six-animation set; popUpMode must already be set by setPopupType, or the
        // comparison below fails.
        setAnimationIds(new int[]{PlatformService.stringToId("out"), PlatformService.stringToId("idle"), PlatformService.stringToId("coinButtonPressed"), PlatformService.stringToId("claimPressed"), PlatformService.stringToId("in"), PlatformService.stringToId("loseItPressed") });
        // Gem modes use the prefixed animation set, which also has the gems button
        if (this.popUpMode.equals(Game.sourceAndSkinModes.coinsAndGems.name()))
        {
            setAnimationSet("gems");

        }
        else if(this.popUpMode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name()))
        {
            setAnimationSet("ad_gems");
        }

        // State 0 plays animationIds[0]; when it ends the pop-up goes to idle state 1.
        setState(0);
        skeleton.update();

        this.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
    }


    private void setAnimationSet(String animationPrefix)
    {
        setAnimationIds(new int[]{PlatformService.stringToId(animationPrefix+"_out"), PlatformService.stringToId(animationPrefix+"_idle"), PlatformService.stringToId(animationPrefix+"_coinButtonPressed"), PlatformService.stringToId(animationPrefix+"_claimPressed"), PlatformService.stringToId(animationPrefix+"_in"), PlatformService.stringToId(animationPrefix+"_loseItPressed"),PlatformService.stringToId(animationPrefix+"_gemsPressed")});
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // This check stands apart from the chain below. In the chain, the lose-it and coin-button
        // presses move on to state 4, the claim press returns to idle and requests the ad, the
        // gems press tries the purchase, and the end of state 4 returns to gameplay.
        if (animationId == this.animationIds[0]) {
            setState(1);
        }
        if (animationId == this.animationIds[5]) {
            setState(4);
        }
        else if (animationId == this.animationIds[2]) {
            setState(4);
        } else if (animationId == this.animationIds[3]) {
            // Idle again before the ad, so a failed or closed ad leaves the buttons usable.
            setState(1);
            Game.showRewardedAd("doubleOverallProductionButton_"+ productionKey,this, "doubleOverallProductionButton_"+ productionKey);
        }
        else if (this.animationIds.length>6 && animationId == this.animationIds[6]) {
            this.claimWithGems();
        }
        else if (animationId == this.animationIds[4]) {
            PopUpManager.getInstance().showGamePlay(this);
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
        // Touches are ignored unless idle, which stops a second claim during a press animation;
        // the method always returns false.
        if(state !=1)
        {
            return false;
        }
        String shape = collision.getCollisionName(x, y);
        if (shape.equals("claimBox")) {
            // The coin burst is skipped when the skeleton has no watchAd bone.
            if(this.watchAdBone!=null) {
                VFX.createVFX(VFX.COIN_BURST, this.watchAdBone.getWorldX(), this.watchAdBone.getWorldY(), 1, 0.5F, InvalidEntity.getInstance());
            }
            playAnimalSound();
            setState(3);
            this.touchPoint=new Point(x,y);
        }
        else if(shape.equals("gemsBox"))
        {
            // No gems are charged yet; claimWithGems runs when this press animation ends.
            setState(6);
        }
        else if(shape.equals("loseItBox"))
        {
            Game.playClickSound();
            // Declines the offer: loseItAction runs now, and the end of animation 5 leads to state
            // 4 and back to gameplay.
            setState(5);
            loseItAction();
        }

        return false;
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        SpineSkeleton.renderAtOrigin(batch, this.skeleton.skeleton);
        collision.paint(batch, Point.ZERO);
        // The duration text depends on the boost type; the level view computes it from the
        // power-up config, and it is cut to an int before formatting.
        switch (this.popupType){
            case 1:
            case 4:
                String message = "" + Time.formatTime((int) LevelUpManager.getInstance().view.getDoubleProductionDuration(GameConfigManager.getPowerUpsConfig()));
                ScreenAchievements.font.drawCentered(batch, message, this.timeBone.getWorldX(), this.timeBone.getWorldY(), this.timeBone.getScaleX());
                break;
            case 2:
            case 3:
                message = "" + Time.formatTime((int) LevelUpManager.getInstance().view.getDoubleTruckDuration(GameConfigManager.getPowerUpsConfig()));
                ScreenAchievements.font.drawCentered(batch, message, this.timeBone.getWorldX(), this.timeBone.getWorldY(), this.timeBone.getScaleX());
                break;
        }

        Game.blueFont.drawCentered(batch, "FOR 1", this.watchAdBone.getWorldX(), this.watchAdBone.getWorldY(), this.watchAdBone.getScaleX());
        Game.blueFont.drawCentered(batch, "FOR "+ gemCost, this.gemsBone.getWorldX(), this.gemsBone.getWorldY(), this.gemsBone.getScaleX());
    }

    private void claimWithGems() {
        // Charges wallet slot 0 only when the int-cast balance covers gemCost, then starts the
        // boost chosen by popupType and plays closing state 4.
        if ((int) PlayerWallet.getBalance(0) >= gemCost) {
            playAnimalSound();
            PlayerWallet.spend(gemCost, 0);
            LevelUpManager.getInstance().view.addFloatingText("-" + gemCost + "|", this.gemsBone.getWorldX(), this.gemsBone.getWorldY(), 255, 0, 0, 1.5f);
            switch (this.popupType){
                case 1:
                    LevelUpManager.getInstance().view.startDoubleProduction();
                    AchievementTracker.unlock("overallDoubleProduction");
                    break;
                case 2:
                case 3:
                    LevelUpManager.getInstance().view.startDoubleTruck();
                    break;
                case 4:
                    LevelUpManager.getInstance().view.startDoubleProduction();
                    AchievementTracker.unlock("overallDoubleProduction");
                    break;
            }
            setState(4);
        }
        else
        {
            Game.playClickSound();
            setState(1);
            // Not enough gems: the pop-up returns to idle and hands off to the current view's
            // not-enough-gems handling.
            GameManager.currentView.onNotEnoughGems("DoubleOverAllProductPopUp");
        }
    }

    /**
     * Drops the skeleton and collision; update, render and setState use them, so none may run
     * afterwards.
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

    /**
     * Only state 1 loops; state 6 reads animationIds[6], which exists only in the gem modes'
     * seven-animation set.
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
            case 6:
                playAnimation(this.animationIds[6], false);
                break;
        }
    }
    @Override
    public void onAdFailed() {
        // A failed or closed ad returns to idle with no boost granted.
        this.setState(1);
    }

    @Override
    public void onAdClosed() {
        this.setState(1);
    }
    @Override
    public void onAdRewarded() {
        // The boost is granted only when productionKey is "doubleProduction"; in every case the
        // pop-up then plays closing state 4.
        resumeGameplay();
            if (this.productionKey.equals("doubleProduction")) {
                switch (this.popupType){
                    case 1:
                        LevelUpManager.getInstance().view.startDoubleProduction();
                        AchievementTracker.unlock("overallDoubleProduction");
                        break;
                    case 2:
                    case 3:
                        LevelUpManager.getInstance().view.startDoubleTruck();
                        break;
                    case 4:
                        LevelUpManager.getInstance().view.startDoubleProduction();
                        AchievementTracker.unlock("overallDoubleProduction");
                        break;
                }
            }
        setState(4);
    }
    /**
     * Puts the panel for this type into the panel/Panel_House slot, stores the type, and loads the
     * mode and gem price from the stage keys (types 1 and 4) or the truck keys (types 2 and 3).
     * Any other type changes only popupType.
     */
    public void setPopupType(int popupType)
    {
        switch (popupType){
            case 1:
                //production of stage
                skeleton.skeleton.setAttachment("panel/Panel_House", "panel/Panel_House");
                break;
            case 2:
                //production of Truck
                skeleton.skeleton.setAttachment("panel/Panel_House", "panel/Panel_Truck");
                break;
            case 3:
                //production of current Box
                skeleton.skeleton.setAttachment("panel/Panel_House", "panel/Panel_box");
                break;
            case 4:
                //production of factory
                skeleton.skeleton.setAttachment("panel/Panel_House", "panel/Panel_factory");
                break;
        }
        this.popupType=popupType;
        try {
            if (popupType==1||popupType==4) {
                this.popUpMode = GameConfigManager.getPopUpSinkValue("DoubleProductionPopupStage");
                gemCost=GameConfigManager.getGemsSinkValue("DoubleProductionPopupStage");
            }
            else if(popupType==2||popupType==3){
                //truck, box
                this.popUpMode =GameConfigManager.getPopUpSinkValue("DoubleProductionPopupTruck");
                gemCost=GameConfigManager.getGemsSinkValue("DoubleProductionPopupTruck");
            }
        } catch (Exception e) {
            // On a config error the gem price falls back to 1, and popUpMode keeps whatever value
            // it had before.
            gemCost=1;
            e.printStackTrace();
        }
    }

    public void playAnimalSound() {
        SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.REWARD_COLLECTED, false);
    }
    public void setAnimationIds(int[] animationIds) {
        this.animationIds = animationIds;
    }

    private void playAnimation(int animationId, boolean loop) {
        // -999 means no animation: the bones go back to the setup pose, and update stops advancing
        // the skeleton.
        if (animationId == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimationLooped(animationId, loop);
        }
        this.currentAnimation = animationId;
    }

    public void setPosition(float x, float y) {
        this.skeleton.skeleton.setPosition(x, y);
        // Refreshes the collision shapes so touch tests follow the moved skeleton.
        this.collision.update();
    }
}
