/*
 * Spine-animated lucky-wheel popup whose spin is paid for with a rewarded ad or with spinCost
 * gems. start draws prizeIndex and fills the ten coin values. Touches in idle start press
 * animations, and animationStateCompleteOfSkeleton moves the state machine on as each one
 * completes. A finished spin sets rewardPending, and the reward is paid when the exit animation
 * completes, just before control returns to gameplay. Prizes 7 and above add confetti and the in2
 * exit. update and render drive the skeleton, the collision shapes, the confetti and the popup's
 * own floating-text queue.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.BurstingConfettiGenerator2;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.MessageQueue;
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
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONException;

public class RewardWheelPopUp extends GamePlayPopUp
        implements AnimationEventListener, AdEventListener{

    public int state;
    public final SpineSkeleton skeleton;

    /**
     * Last id passed to playAnimation; -999 marks the skeleton as held in setup pose, and update
     * then skips the skeleton and collision updates.
     */
    public int currentAnimation;
    /**
     * Indexed by the ANIM_ constants. Default init stores six ids and the gems skins seven, and
     * setState overwrites the ANIM_IN and ANIM_SPIN entries.
     */
    public int[] animationIds;

    /**
     * State and animation numbers do not line up: opening plays "out", and closing plays "in" or
     * "in2".
     */
    public static final int STATE_OPENING = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_IDLE = 2;
    public static final int STATE_CLAIMING = 3;
    public static final int STATE_CLOSE_PRESSED = 4;
    public static final int STATE_SPINNING = 5;
    public static final int STATE_GEMS_PRESSING = 6;


    public static final int ANIM_OUT = 0;
    public static final int ANIM_IN = 1;
    public static final int ANIM_IDLE = 2;
    public static final int ANIM_CLAIM_PRESSED = 3;
    public static final int ANIM_CLOSE_PRESSED = 4;
    public static final int ANIM_SPIN = 5;
    public static final int ANIM_GEMS_PRESSED = 6;

    /**
     * Wheel slot the spin lands on: slot n plays "spin"+n and pays coinValues[n-1]. The close
     * button sets it to 0, which also selects the plain "in" exit.
     */
    public int prizeIndex;
    /**
     * Set when a spin finishes and consumed when the exit animation completes, so each spin pays
     * once; opening clears it.
     */
    public boolean rewardPending;
    /**
     * Gates the confetti update and render; it is set only for prizes 7 and above and cleared on
     * opening.
     */
    public boolean confettiActive;
    public String wheelMode;
    public static int spinCost;

    public Bone coinBones[];
    public Bone watchAdBone;
    public Bone gemsBone;

    public BigDouble coinValues[];

    public final CollisionSpine collision;

    public MessageQueue messageQueue;

    public RewardWheelPopUp(){

        BitmapCacher.loadPopUpSkeletons();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.rewardWheelSpine);
        gemsBone = this.skeleton.skeleton.findBone("gems");
        watchAdBone = this.skeleton.skeleton.findBone("watchAd");

        // Ten slots: bone coin1 pairs with coinValues[0], and so on up to coin10 with
        // coinValues[9].
        coinBones = new Bone[10];
        coinValues = new BigDouble[10];

        for (int c = 0; c < coinBones.length; c++) {
            coinBones[c]= skeleton.skeleton.findBone("coin"+(c+1));

        }

        collision = new CollisionSpine(skeleton.skeleton);

        loadConfig();
        messageQueue = new MessageQueue();


    }

    /**
     * Chooses the animation set by the configured mode and opens centered. The two skeleton
     * updates run after setSkeletonPosition, so the bone world positions read in render start from
     * the centered skeleton.
     */
    public  void init(){
        wheelMode = GameConfigManager.getPopUpSinkValue("RewardWheelPopUp");
        setAnimationIds(new int[]{PlatformService.stringToId("out"), PlatformService.stringToId("in"), PlatformService.stringToId("idle"), PlatformService.stringToId("claimPressed"),PlatformService.stringToId("closePressed"),PlatformService.stringToId("spin1")});
        if(wheelMode.equals(Game.sourceAndSkinModes.coinsAndGems.name())){
            loadButtonAnimations("gems");
        }else if(wheelMode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name())){
            loadButtonAnimations("ad_gems");
        }
        setState(STATE_OPENING);

        setSkeletonPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        skeleton.update();
        skeleton.update();
    }

    /**
     * Draws a new prize and recomputes coin values before reopening; init alone leaves prizeIndex
     * and coinValues as they were.
     */
    public void start() {

        initPrizes();
        setState(STATE_OPENING);
    }

    public void setAnimationIds(int[] ids){
        this.animationIds = ids;
    }

    /**
     * coinValues[i] is the current bonus amount times the percentage stored under key i+1 in
     * luckyWheelRewards, divided by 100: a bonus of 2000 and an entry of 25 give 500. A
     * JSONException leaves that slot at its previous value, which is null before any fill.
     */
    public final void initPrizes() {
        prizeIndex = PlatformService.randomInt(1,11);

        for (int i = 0; i < coinValues.length; i++) {
            try {
                float prize = ((Integer) GameConfigManager.luckyWheelRewards.get(""+(i + 1))).intValue();
                coinValues[i] = LevelUpManager.getInstance().getBonusAmount().times(prize).divide(100.0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only out and gemsPressed are mode-prefixed. The seventh id fills ANIM_GEMS_PRESSED, which
     * onTouch and animationStateCompleteOfSkeleton check for before reacting to the gems button.
     */
    private void loadButtonAnimations(String bonusMode){
        setAnimationIds(new int[]{PlatformService.stringToId(bonusMode+"_out"), PlatformService.stringToId("in"), PlatformService.stringToId("idle"), PlatformService.stringToId("claimPressed"),PlatformService.stringToId("closePressed"),PlatformService.stringToId("spin1"), PlatformService.stringToId(bonusMode+"_gemsPressed")});
    }


    public void setSkeletonPosition(float x, float y) {

        skeleton.skeleton.setPosition(x, y);
        // The collision shapes follow the move, so touch hit-tests match the new position.
        collision.update();
    }


    public void update() {

        if(currentAnimation != -999) {

            if(confettiActive){
                BurstingConfettiGenerator2.getInstance().update4();
            }

            skeleton.update();
            collision.update();
        }
        // The message queue keeps updating even while the skeleton is held in setup pose.
        messageQueue.update();

    }




    public void loadConfig() {
        try {
            spinCost = GameConfigManager.getGemsSinkValue("RewardWheelPopUp");
        } catch (Exception e) {
            spinCost = 1;
            e.printStackTrace();
        }
    }

    /**
     * Compares the truncated slot 0 balance against spinCost, so 2.9 counts as 2. On success it
     * spends the gems, queues a red "-cost|" text at the gems bone and starts the spin. On failure
     * it returns to idle and lets the current view report the missing gems.
     */
    private void trySpin() {

        if ((int) PlayerWallet.getBalance(0) >= spinCost) {

            playButtonSound();

            messageQueue.add("-"+spinCost+"|", 1000, new Point(gemsBone.getWorldX(), gemsBone.getWorldY()), new Point(0, -1.5f), 255, 0, 0, 1.5f);

            PlayerWallet.spend(spinCost, 0);

            // spin the wheel
            setState(STATE_SPINNING);

            AchievementTracker.unlock("luckyWheel");

        }else {
            Game.playClickSound();
            setState(STATE_IDLE);
            GameManager.currentView.onNotEnoughGems("RewardWheelPopUp");
        }

    }

    @Override
    public boolean onTouch(int p, int q) {

        String buttonClicked = collision.getCollisionName(p,q);

        // Only idle accepts touches; each branch checks the state itself.
        if(state == STATE_IDLE && buttonClicked.equals("claimBox")){

            playButtonSound();
            setState(STATE_CLAIMING);

        } else if(state == STATE_IDLE && buttonClicked.equals("closeBox")){
            Game.playClickSound();
            // Clearing prizeIndex selects the plain "in" exit in STATE_CLOSING, and rewardPending
            // is already false from opening, so nothing is paid.
            prizeIndex = 0;
            setState(STATE_CLOSE_PRESSED);
            loseItAction();
        } else if (state == STATE_IDLE && buttonClicked.equals("gemsBox") && animationIds.length > ANIM_GEMS_PRESSED) {
            setState(STATE_GEMS_PRESSING);
        }

        return false;

    }

    @Override
    public void animationEventOfSkeleton(int p, float q, String animationName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int suspendedAnimationID, int suspendedTrackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        // Order of completions: close press leads to closing, out to idle, claim press to idle
        // plus a rewarded ad, spin to payout setup and then closing, in to the payout and
        // gameplay, and gems press to the paid spin. The comparisons work for spin and in because
        // setState stores the id it actually played.
        if(animationId == animationIds[ANIM_CLOSE_PRESSED]) {
            setState(STATE_CLOSING);
        }
        else if(animationId == animationIds[ANIM_OUT]) {
            setState(STATE_IDLE);

        }
        else if(animationId == animationIds[ANIM_CLAIM_PRESSED]) {

            setState(STATE_IDLE);
            // The wheel sits idle while the ad is shown; onAdRewarded starts the spin, and a
            // failed or closed ad leaves the wheel idle.
            Game.showRewardedAd("rewardWheel", this, "rewardWheel");

        }
        else if(animationId == animationIds[ANIM_SPIN]) {

            onSpinFinished();
            setState(STATE_CLOSING);

        }
        else if(animationId == animationIds[ANIM_IN]) {

            if(rewardPending) {
                rewardPending = false;
                giveReward();
            }

            BurstingConfettiGenerator2.getInstance().setEnabled(false);

            PopUpManager.getInstance().showGamePlay(this);
        }

        else if(animationIds.length > ANIM_GEMS_PRESSED && animationId == animationIds[ANIM_GEMS_PRESSED]) {

            trySpin();

        }

    }

    /**
     * Pays the slot the wheel stopped on: prizeIndex 3 pays coinValues[2], the value drawn on bone
     * coin3. Ten coin emitters are scattered up to 70 units horizontally and 50 vertically around
     * the screen center.
     */
    public void giveReward(){

        BigDouble coinReward = coinValues[prizeIndex - 1];

        String coinsText = NumberUtils.formatWith(coinReward, NumberUtils.oneDecimalFormat);

        LevelUpManager.getInstance().view.addFloatingText("+"+coinsText+"~", GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, 255, 255, 255, 1.5f);
        LevelUpManager.getInstance().collectWheelCoins(coinReward);

        for (int v = 0; v < 10; v++) {
            int dx = PlatformService.randomInt(-70,70);
            int dy = PlatformService.randomInt(-50,50);
            LevelUpManager.getInstance().view.addCoinEmitter(GameManager.screenWidth / 2.0f + dx, GameManager.screenHeight / 2.0f + dy);

        }
    }

    public final void onSpinFinished() {

        playButtonSound();
        VFX.createVFX(VFX.COIN_BURST, GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f, 1, 0.5f, InvalidEntity.getInstance());

        // Prizes 7 and above get one confetti loop here and the in2 exit in setState.
        if(prizeIndex>=7) {
            BurstingConfettiGenerator2.getInstance().setMaxLoops(0, 1);
            BurstingConfettiGenerator2.getInstance().setEnabled(true);
            confettiActive = true;
        }

        rewardPending = true;

        resumeGameplay();

    }

    @Override
    public void onAdFailed() {
        // Only logs; the wheel is already idle from the claim completion.
        System.out.println("no ad downloaded");

    }

    @Override
    public void onAdRewarded() {
        // prizeIndex was drawn in start, so the spin animation lands on the slot that giveReward
        // later pays.
        setState(STATE_SPINNING);
        AchievementTracker.unlock("luckyWheel");

    }

    @Override
    public void onAdClosed() {
    }

    public void playButtonSound() {
        SoundManager.playLooped(Constants.ANIMAL_SOUNDS.LEVEL_UP, false);
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch){

        // Dark overlay at alpha 200, spanning 140% of the screen from -20%, so it reaches past
        // every edge; the confetti is drawn after it and before the wheel.
        Bitmap.fillRect(spriteBatch,-GameManager.screenWidth *0.2f,-GameManager.screenHeight *0.2f,GameManager.screenWidth*1.4f, GameManager.screenHeight*1.4f, 0,0,0,200);

        if (confettiActive) {
            BurstingConfettiGenerator2.getInstance().render(spriteBatch);
        }

        SpineSkeleton.renderAtOrigin(spriteBatch, skeleton.skeleton);

        collision.paint(spriteBatch, Point.ZERO);

        drawCenteredText(spriteBatch, "FOR 1", watchAdBone.getWorldX(), watchAdBone.getWorldY(), Game.dialogFont, watchAdBone.getScaleX(), 255, 255, 255);
        drawCenteredText(spriteBatch, "FOR "+spinCost, gemsBone.getWorldX(), gemsBone.getWorldY(), Game.dialogFont, gemsBone.getScaleX(), 255, 255, 255);

        for (int b = 0; b < coinBones.length; b++) {
            Bone bone = coinBones[b];
            // Each value label is drawn at its coin bone, scaled by the bone's X scale and turned
            // by the negated world rotation.
            Game.dialogFont.drawRotated(spriteBatch, NumberUtils.formatDefault(coinValues[b]), bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), -bone.getWorldRotationX());
        }

        if (Debug.debugMode) {

            Bitmap.drawString(spriteBatch, PlatformService.idToString(skeleton.animationId), GameManager.screenWidth * 0.5f,
                    GameManager.screenHeight * 0.9f);

            Bitmap.drawString(spriteBatch, "state: " + state, GameManager.screenWidth * 0.5f,
                    GameManager.screenHeight * 0.9f + 50);
        }

        messageQueue.draw(spriteBatch);
    }

    private void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont font, float scale, int r, int g, int b) {

        // Offsets the text by half its scaled width and line height: a width of 120 at scale 0.5
        // moves the text 30 to the left.
        float w = font.getStringWidth(text) * scale / 2;
        float h = font.getLineHeight() * scale / 2;
        font.drawString(text, spriteBatch, x - w, y - h, r, g, b, 255, scale);
    }

    private void playAnimation(int animationId, boolean loop){

        // -999 resets the bones to setup pose instead of starting an animation.
        if(animationId == -999){
            skeleton.skeleton.setBonesToSetupPose();
        }else {
            skeleton.setAnimationLooped(animationId, loop);
        }

        currentAnimation = animationId;

    }

    public void setState(int state) {

        this.state = state;

        switch (state)
        {

            case STATE_OPENING://opening
                playAnimation(animationIds[ANIM_OUT],false);

                rewardPending = false;

                confettiActive = false;

                break;

            case STATE_CLOSING:
                // The exit depends on the prize: in2 for 7 and above, otherwise in. The chosen id
                // is written back so the completion handler recognizes it.
                if(prizeIndex>=7) {
                    animationIds[ANIM_IN] = PlatformService.stringToId("in2");
                } else {
                    animationIds[ANIM_IN] = PlatformService.stringToId("in");
                }
                playAnimation(animationIds[ANIM_IN],false);

                break;

            case STATE_IDLE:
                playAnimation(animationIds[ANIM_IDLE], true);
                break;

            case STATE_CLAIMING:
                playAnimation(animationIds[ANIM_CLAIM_PRESSED], false);
                break;

            case STATE_CLOSE_PRESSED:
                playAnimation(animationIds[ANIM_CLOSE_PRESSED],false);
                break;
            case STATE_SPINNING:
                // Replaces the spin1 placeholder with the prize-specific spin, so prizeIndex 9
                // plays spin9.
                animationIds[ANIM_SPIN] = PlatformService.stringToId("spin" + prizeIndex);
                playAnimation(animationIds[ANIM_SPIN], false);
                break;
            case STATE_GEMS_PRESSING:
                playAnimation(animationIds[ANIM_GEMS_PRESSED], false);
                break;

        }
    }

}
