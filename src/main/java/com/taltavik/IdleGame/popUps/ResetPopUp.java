/*
 * Spine-animated popup that resets the current stage from one of three buttons. The coin button
 * calls loseItAction and moves on to state 4 without resetting. The watch-ad button resets after a
 * rewarded ad, and the gems button resets after charging resetCost. Touches only start press
 * animations; animationStateCompleteOfSkeleton picks the next step when each one finishes, so the
 * reset itself runs from animation callbacks. Both reset paths run stage.onLevelLoaded,
 * saveProgress, sendResetAnalytics and the resetStages achievement, then go to state 4. setStage
 * must be called before update, which re-picks the product attachment every frame from the stage's
 * subtitle or default name.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ResetPopUp extends LevelUpPopUp implements AdEventListener{
    public StageAbstract stage;
    public Bone animalBone;
    public Bone gemsBone;
    public Bone watchAdBone2;

    /**
     * Static, so every instance shows and charges the same price; loadConfig falls back to 1 when
     * the config lookup throws.
     */
    public static int resetCost;
    /**
     * Config string compared against Game.sourceAndSkinModes names in init to choose between the
     * plain, gems and ad_gems animation sets.
     */
    public String resetMode;


    /**
     * Skeleton creation sits between loadPopUpSkeletons and finishPopUpLoading. The three bones
     * anchor the price labels in render and the floating gems text in tryReset.
     */
    public ResetPopUp(){
        BitmapCacher.loadPopUpSkeletons();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.resetPopUpSpine);
        collision = new CollisionSpine(skeleton.skeleton);

        BitmapCacher.finishPopUpLoading();
        this.animalBone = skeleton.skeleton.findBone("animal");
        gemsBone = skeleton.skeleton.findBone("gems");
        watchAdBone2 = skeleton.skeleton.findBone("watchAd");
        loadProductAttachments();
        loadConfig();
    }

    @Override
    public void playAnimalSound() {
        SoundManager.playLooped(Constants.ANIMAL_SOUNDS.LEVEL_UP, false);
    }

    /**
     * Back to state 1, the only state in which onTouch reacts, so the buttons work again after a
     * failed ad.
     */
    @Override
    public void onAdFailed() {
        setState(1);
    }

    @Override
    public void onAdClosed() {
        setState(1);
    }

    public void setStage(StageAbstract stage){
        this.stage = stage;

    }

    @Override
    public void setProductBySymbol(String value) {

        super.setProductBySymbol(value);
        // The "\\" symbol takes a stage-dependent image: stages whose configured name contains
        // "egypt" use the egypt/cash attachment of the product slot, and all others use the money
        // bag.
        if(value.equals("\\")){
            String stageName = GameConfigManager.getStageName(stage.getStageIndex());
            if(stageName.contains("egypt")){
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "egypt/cash"));
            }else {
                productSlot.setAttachment(moneyBagAttachment);
            }
        }
    }

    /**
     * Same reset steps as tryReset but with no gem charge; resumeGameplay runs first because the
     * ad interrupted play.
     */
    @Override
    public void onAdRewarded() {
        resumeGameplay();
        // onLevelLoaded runs before saveProgress, so the save holds the state that onLevelLoaded
        // leaves.
        stage.onLevelLoaded();
        stage.saveProgress();
        stage.sendResetAnalytics();
        AchievementTracker.unlock("resetStages");
        setState(4);
    }


    @Override
    public void setState(int state)
    {
        super.setState(state);

        // the gems animation only exists in the gems skins
        if(animationIds.length > 5 && state == 5){
            playAnimation(animationIds[5], false);
        }
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {

        super.render(spriteBatch);
        // The ad price label is fixed at "FOR 1", while the gems label follows resetCost; each
        // label is scaled by its bone's X scale.
        Game.dialogFont.drawString(spriteBatch, "FOR 1", watchAdBone2.getWorldX(), watchAdBone2.getWorldY(), watchAdBone2.getScaleX());
        Game.dialogFont.drawString(spriteBatch, "FOR "+resetCost, gemsBone.getWorldX(), gemsBone.getWorldY(),gemsBone.getScaleX());

    }

    @Override
    public void update() {

        super.update();
        // With no subtitle the product comes from the default stage name, then from stageKey
        // if productSlot.getAttachment() is still null. With a subtitle, that subtitle names the attachment.
        if (stage.getSubtitle().isEmpty()){
            setProductBySymbol(stage.getDefaultStageName());
            if(productSlot.getAttachment() == null)
                setProductByStage(stage.stageKey);
        }else {
            buyResetProduct();
        }
}

    /**
     * Reads the gems price stored under "ResetStagePopup" in the sink config; any exception leaves
     * the price at 1.
     */
    public void loadConfig() {
       try {
           resetCost = GameConfigManager.getGemsSinkValue("ResetStagePopup");
       }catch (Exception e) {
           resetCost = 1;
           e.printStackTrace();
       }
    }



    @Override
    public boolean onTouch(int p, int q) {

        // touches are handled only while idle
        if (state != 1) {
            return false;
        }

        // Name of the collision box under the touch point; only coinBox, watchAdBox and gemsBox
        // act, and every path returns false.
        String clickedBone = collision.getCollisionName(p, q);

        if(clickedBone.equals("coinBox")){
            Game.playClickSound();
            setState(2);
            // State 2 plays the coin press, and when it completes the popup moves to state 4
            // without touching the stage.
            loseItAction();

        }else if(clickedBone.equals("watchAdBox")){
            playAnimalSound();
           setState(3);

        }else if(clickedBone.equals("gemsBox")){
            // No charge here; the gems are checked and spent in tryReset once the gems press
            // animation completes.
            setState(5);
        }

        return false;
    }

    /**
     * Charges resetCost from wallet slot 0 and resets the stage, or returns to idle and lets the
     * current view report the shortfall. Example: a balance of 4.7 truncates to 4, so a cost of 5
     * fails and a cost of 4 succeeds.
     */
    private void tryReset() {

        if ((int) PlayerWallet.getBalance(0) >= resetCost) {

            playAnimalSound();
            LevelUpManager.getInstance().view.addFloatingText("-"+resetCost+"|", gemsBone.getWorldX(), gemsBone.getWorldY(), 255, 0, 0, 1.5f);
            PlayerWallet.spend(resetCost, 0);

            stage.onLevelLoaded();
            stage.saveProgress();
            stage.sendResetAnalytics();
            AchievementTracker.unlock("resetStages");

            setState(4);
        }else {
            Game.playClickSound();
            setState(1);
            GameManager.currentView.onNotEnoughGems("ResetPopUp");
        }

    }

    /**
     * Ids follow the order set in init: 0 out, 1 idle, 2 coin press, 3 watch-ad press, 4 in, 5
     * gems press. Out leads to idle, the coin press leads to state 4, the gems press tries the
     * paid reset, and in hands control back to gameplay.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        if(animationId == animationIds[0]) {
            setState(1);

        }
        else if(animationId == animationIds[2]) {

            setState(4);
        }

        else if(animationIds.length > 5 && animationId == animationIds[5]) {

            tryReset();

        }


        else if(animationId == animationIds[3]) {
            // On desktop the reward is granted at once without showing an ad; elsewhere the ad is
            // shown, the popup returns to idle, and onAdRewarded performs the reset later.
            if(Gdx.app.getType() == Application.ApplicationType.Desktop){
                onAdRewarded();
            }else {
                Game.showRewardedAd( "reset_stage_", this, "reset_stage_");
                setState(1);
            }
        } else if (animationId == animationIds[4]) {
            PopUpManager.getInstance().showGamePlay(this);
        }


    }

    /**
     * Chooses the animation set from the configured mode, starts state 0 and centers the skeleton
     * on screen. Modes other than coinsAndGems and coinsAndAdsAndGems keep the unprefixed ids.
     */
    public  void init(){
        resetMode = GameConfigManager.getPopUpSinkValue("ResetStagePopup");
        setAnimationIds(new int[]{PlatformService.stringToId("out"), PlatformService.stringToId("idle"), PlatformService.stringToId("coinButtonPressed"), PlatformService.stringToId("watchAdPressed"),PlatformService.stringToId("in"), PlatformService.stringToId("gemsPressed")});
        if(resetMode.equals(Game.sourceAndSkinModes.coinsAndGems.name())){
            loadButtonAnimations("gems");
        }else if(resetMode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name())){
            loadButtonAnimations("ad_gems");
        }

        setState(0);

        skeleton.update();
        setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
    }


    public void buyResetProduct(){
        // The subtitle text is used directly as the attachment name in the product slot.
        productSlot.setAttachment(skeleton.skeleton.getAttachment("product", stage.getSubtitle()));
    }

    private void loadButtonAnimations(String bonusMode){
        // Prefixes each name with the mode, so "gems" gives gems_out, gems_idle and so on, in the
        // same six-slot order as the plain ids.
        setAnimationIds(new int[]{PlatformService.stringToId(bonusMode+"_out"), PlatformService.stringToId(bonusMode+"_idle"), PlatformService.stringToId(bonusMode+"_coinButtonPressed"), PlatformService.stringToId(bonusMode+"_watchAdPressed"), PlatformService.stringToId(bonusMode+"_in"), PlatformService.stringToId(bonusMode+"_gemsPressed")});
    }
}
