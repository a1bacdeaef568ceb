/*
 * Runs a Spine-animated pop-up that offers to double a stage's production, paid with gems, earned
 * by watching a rewarded ad, or dismissed with a lose-it button. An integer state chooses the
 * animation through setState, and animationStateCompleteOfSkeleton moves to the next state when
 * each animation ends: opening animation, looping idle that accepts taps, a button animation, then
 * state 4, whose end calls PopUpManager.showGamePlay. Gems are charged in claimGift, and the ad is
 * requested, only after the button animation finishes, and both paid paths apply a 2.0 boost to
 * the stage. Each frame, update also picks the product picture shown in the product slot from the
 * stage's keys. initialize must run before setStage or setState, since both index animationIds,
 * which starts null.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.Achievements.ScreenAchievements;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.IdleGame.stage.StageAbstract;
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
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DoubleProductionGiftPopUp extends GamePlayPopUp implements AnimationEventListener, AdEventListener
{
    /**
     * Static, so every instance shares it; each constructor call overwrites it through
     * loadGiftAmount, and render and claimGift read it as the gem price.
     */
    public static int giftAmount = 0;

    /**
     * Free-mode animation ids, played instead of animationIds entries 0 to 2 when freeMode is true
     * and also matched when animations complete.
     */
    public static int freeOutEvent = PlatformService.stringToId("free_out");
    public static int freeIdleEvent = PlatformService.stringToId("free_idle");
    public static int freeCoinButtonPressedEvent = PlatformService.stringToId("free_coinButtonPressed");
    public static int freeInEvent = PlatformService.stringToId("free_in");
    /**
     * Unprefixed lose-it id, checked on completion so the lose-it path ends whether or not
     * animationIds carries a prefix.
     */
    public static int loseItPressedEvent = PlatformService.stringToId("loseItPressed");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * Value 0 to 6 set by setState; onTouch reacts only in state 1, the looping idle.
     */
    public int state;
    /**
     * When true, states 0 to 2 use the free_ animations; states 3 to 6 have no free variant.
     */
    public boolean freeMode = false;

    /**
     * Last id passed to playAnimation, or -999 after a setup-pose reset.
     */
    public int currentAnimation;
    public boolean isFinished = false;
    /**
     * Six or seven ids in the order out, idle, coinButtonPressed, watchAdPressed, in,
     * loseItPressed, gemsPressed; setState uses the state number as the index.
     */
    public int[] animationIds;
    /**
     * Receives the boost and supplies the timer, idle panel and product keys; render and update
     * read its timer and keys directly, so it has to be set before the first frame.
     */
    public StageAbstract stage;

    /**
     * Slot whose attachment setProductForStage replaces on every update.
     */
    public Slot productSlot;
    /**
     * Cached by loadProductAttachments and assigned directly in setProductForStage; some stage
     * cases there still look attachments up by name on each call.
     */
    public Attachment buffaloMilk,goatMilk,goatMilkAlt,chickenEgg,duckEgg,roosterEgg,cotton,honey,potato,beetroot,
            brinjal,cabbage,capsicum,carrot,chilliJar,corn,cropCotton,dungBottle,fishOil,horseBrush,onion,pumpkin,
            tomato,wool,cauliflower,bat,bag,ball,cap,cottonFabric,milk,mug,pan,pot,shoes,stool,tyre;
    public Attachment restaurantBarbeque, restaurantBurger, restaurantChinese, restaurantCupcake, restaurantDonut,
            restaurantHotdog, restaurantIcecream, restaurantIdli, restaurantJuice, restaurantPancakes, restaurantPizza,
            restaurantSeafood, restaurantSushi, restaurantTaco, restaurantVegetables;

    /**
     * Decides side effects: "doubleProduction" applies the boost and achievement on payment,
     * "coin" adds coin emitters when animationIds[4] completes, and the key is appended to the
     * rewarded-ad names.
     */
    public String popUpKey = "doubleProduction";

    /**
     * Anchor bones found by name, and Spine's findBone gives null for a name the skeleton lacks;
     * watchAd and gems place the price texts, time places the countdown, animal drives the stage
     * panel.
     */
    public Bone watchAdBone;
    public Bone animalBone;
    public Bone timeBone;
    public Bone gemsBone;
    /**
     * Config value read in initialize that chooses the animation prefix.
     */
    public String sourceMode;

    public DoubleProductionGiftPopUp()
    {
        // Asset data has to be loaded before the skeleton is built from
        // BitmapCacher.doubleProductionGiftData.
        BitmapCacher.loadDoubleProductionGift();
        skeleton = new SpineSkeleton(this, BitmapCacher.doubleProductionGiftData);
        // Collision, bones and attachments all come from the skeleton, so it must exist first;
        // animationIds is still null here, so initialize has to run before any setState.
        collision = new CollisionSpine(skeleton.skeleton);
        watchAdBone = skeleton.skeleton.findBone("watchAd");
        animalBone = skeleton.skeleton.findBone("animal");
        timeBone = skeleton.skeleton.findBone("time");
        gemsBone = skeleton.skeleton.findBone("gems");

        loadProductAttachments();
        loadGiftAmount();
    }

    private void drawText(PolygonSpriteBatch batch, String text, float x, float y, GameFont font, float scale, int red, int green, int blue)
    {
        // Centres the text on (x, y): with a string width of 100, scale 0.5 and x 200, drawing
        // starts at 200 - 100 / 2 * 0.5 = 175; height is centred the same way, and the colour is
        // fully opaque.
        final float x2 = x - font.getStringWidth(text) / 2.0f* scale;
        final float y2 = y - font.getLineHeight() / 2.0f * scale;
        font.drawString(text, batch, x2, y2, red, green, blue, 255, scale);
    }

    private void claimGift() 
    {
        // The balance of currency 0 is truncated to int, so with a price of 10 a balance of 9.7
        // becomes 9 and the purchase is refused; a price of 0 always succeeds.
        int spend = giftAmount;
        int gems = (int) PlayerWallet.getBalance(0);
        if(gems >= spend)
        {
            playAnimalSound();
            PlayerWallet.spend(spend, 0);
            // Shows the spent amount as red floating text at the gems bone.
            LevelUpManager.getInstance().view.addFloatingText("-"+spend + "|",gemsBone.getWorldX(), gemsBone.getWorldY(),255,0,0, 1.5f);

            // Only the doubleProduction key applies the 2.0 boost and the achievement; other keys
            // just take the gems.
            if(popUpKey.equals("doubleProduction")) {
                if(stage!=null)
                    stage.applyGiftBoost(2.0f);
                AchievementTracker.unlock("doubleProduction");
            }

            // State 4 plays animationIds[4], and its completion calls PopUpManager.showGamePlay.
            setState(4);
        } else {
            Game.playClickSound();
            // Returns to idle so the player can choose again, then lets the current view react to
            // the shortfall.
            setState(1);
            GameManager.currentView.onNotEnoughGems("DoubleProductionGiftPopUp");
        }
    }

    /**
     * Builds seven prefixed ids in the order setState indexes them; tag "gems" gives "gems_out",
     * "gems_idle" up to "gems_gemsPressed". Only this path fills index 6, which state 6 needs.
     */
    private void loadAnimationIds(String tag)
    {
        setAnimationIds(new int[]{
                PlatformService.stringToId(tag+"_out"),
                PlatformService.stringToId(tag+"_idle"),
                PlatformService.stringToId(tag+"_coinButtonPressed"),
                PlatformService.stringToId(tag+"_watchAdPressed"),
                PlatformService.stringToId(tag+"_in"),
                PlatformService.stringToId(tag+"_loseItPressed"),
                PlatformService.stringToId(tag+"_gemsPressed")});
    }

    private void playAnimation(int eventId, boolean isLoop) {
        // -999 resets the skeleton instead of playing an animation
        if(eventId == -999)
            skeleton.skeleton.setBonesToSetupPose();
        else
            skeleton.setAnimationLooped(eventId, isLoop);
        // update reads this value to skip skeleton and collision updates after a reset.
        currentAnimation = eventId;
    }

    @Override
    public boolean onTouch(int gX, int gY) {

        // Taps count only in the idle state, so taps during any transition animation are ignored;
        // the method always returns false.
        if(state != 1) return false;

            // Name of the collision box under the tap; boxes follow the skeleton after
            // setPosition.
            String name = collision.getCollisionName(gX, gY);

            // Starts only the watchAdPressed animation, with a coin burst and sound; the ad is
            // requested when that animation completes.
            if (name.equals("watchAdBox")) {

                if (watchAdBone != null)
                    VFX.createVFX(VFX.COIN_BURST, watchAdBone.getWorldX(), watchAdBone.getWorldY(), 1, 0.5f, InvalidEntity.getInstance());

                playAnimalSound();
                setState(3);
            } else if (name.equals("gemsBox")) {
                setState(6);
            } else if (name.equals("loseItBox")) {
                setState(5);
                loseItAction();
            }
        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationNameId) {
        // Two independent if chains run for every completed id, so one id can trigger an action in
        // each; here the opening animation ends and the looping idle starts.
        if(animationNameId == animationIds[0]) {
            setState(1);
        } else if(animationNameId == animationIds[2]) {
            setState(4);
        } else if(animationNameId == loseItPressedEvent || animationNameId == animationIds[5]) {
            setState(4);
        }

        if(animationNameId == freeOutEvent) {
            setState(1);
        } else if(animationNameId == freeCoinButtonPressedEvent) {
            setState(4);
        } else if(animationIds.length > 6 && animationNameId == animationIds[6]) {
            claimGift();
        } else if (animationNameId == animationIds[3]) {
            setState(4);
            Game.showRewardedAd("overHeadGift_"+popUpKey, this, "overHeadGift_"+popUpKey);
        } else if(animationNameId == animationIds[4]) {
            PopUpManager.getInstance().showGamePlay(this);
            if(popUpKey.equals("coin"))
                for (int i=0;i<5;i++)
                    LevelUpManager.getInstance().view.addCoinEmitter(GameManager.screenWidth / 2.0f + PlatformService.randomInt(-50, 50), GameManager.screenHeight / 2.0f + PlatformService.randomInt(-50, 50));
        } else if(animationNameId == freeInEvent) {
            PopUpManager.getInstance().showGamePlay(this);
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        // Drawn in this order so the texts below lie above the skeleton and panel.
        SpineSkeleton.renderAtOrigin(batch, skeleton.skeleton);
        collision.paint(batch, Point.ZERO);
        if(stage!=null) stage.paintIdlePanel(batch);

        // The gift timer is cast to int before Time.formatTime and drawn at the time bone, scaled
        // by that bone's x scale.
        String timeText = Time.formatTime((int)stage.readGiftDoubleTimer(GameConfigManager.getPowerUpsConfig()));
        ScreenAchievements.font.drawCentered(batch, timeText, timeBone.getWorldX(), timeBone.getWorldY(), timeBone.getScaleX());
        // Each bone's x scale doubles as text scale, so animating the bone grows or shrinks its
        // price label.
        drawText(batch, "FOR 1 ", watchAdBone.getWorldX(), watchAdBone.getWorldY(), Game.blueFont, watchAdBone.getScaleX(),255,255,255);
        drawText(batch, "FOR "+giftAmount, gemsBone.getWorldX(), gemsBone.getWorldY(), Game.blueFont, gemsBone.getScaleX(),255,255,255);
    }

    /**
     * Afterwards update, render and setPosition would dereference null fields, so the pop-up must
     * not be used again.
     */
    public void deallocate() {
        collision = null;
        skeleton = null;
    }

    @Override
    public void update() {
        
        // Skips animation and hit-box updates while the skeleton sits in the reset setup pose.
        if(currentAnimation!=-999)
        {
            skeleton.update();
            collision.update();
        }

        if(stage!=null) stage.updatePanelFromBone(animalBone);

        // The default stage name is applied first and stageKey second, so stageKey wins; a null
        // stageKey keeps the default's product, and an unmatched stageKey clears the slot.
        setProductForStage(stage.getDefaultStageName());
        setProductForStage(stage.stageKey);
    }

    /**
     * Reads the gem price from config; any exception sets it to 1 and prints the trace.
     */
    public void loadGiftAmount() {
        try {
            giftAmount = GameConfigManager.getGemsSinkValue("DoubleProductionGiftPopup");
        }
        catch (Exception e) {
            giftAmount = 1;
            e.printStackTrace();
        }
    }

    public void playAnimalSound() {
        // Plays the reward sound once, not looped.
        SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.REWARD_COLLECTED, false);
    }

    /**
     * Fills animationIds, then starts state 0, updates the skeleton once and centres it on screen;
     * must run before setStage or setState.
     */
    public void initialize() {

        sourceMode =  GameConfigManager.getPopUpSinkValue("DoubleProductionGiftPopup");
        // Default six unprefixed ids; the mode checks below may replace them with a seven-entry
        // prefixed set.
        setAnimationIds(new int[]{
                PlatformService.stringToId("out"),
                PlatformService.stringToId("idle"),
                PlatformService.stringToId("coinButtonPressed"),
                PlatformService.stringToId("watchAdPressed"),
                PlatformService.stringToId("in"),
                PlatformService.stringToId("loseItPressed")});

        // coinsAndGems uses the gems_ set and coinsAndAdsAndGems the ad_gems_ set; any other mode
        // keeps the defaults, which have no gemsPressed entry.
        if (sourceMode.equals(Game.sourceAndSkinModes.coinsAndGems.name()))
        {
            loadAnimationIds("gems");
        }
        else if(sourceMode.equals(Game.sourceAndSkinModes.coinsAndAdsAndGems.name()))
        {
            loadAnimationIds("ad_gems");
        }

        // setState(0) reads animationIds, so it has to follow the id setup.
        setState(0);
        this.skeleton.update();
        setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);

    }

    /**
     * A failed ad returns to idle so another option can be picked.
     */
    @Override
    public void onAdFailed() {
        setState(1);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationNameId) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float duration, String eventName) {

    }

    /**
     * Stores the given array itself; its order must match the setState indices.
     */
    public void setAnimationIds(int[] animationIds) {
        this.animationIds = animationIds;
    }

    public void loadProductAttachments()
    {
         // Each attachment is looked up by name in the product slot, with names matched exactly as
         // written, including case.
         productSlot = skeleton.skeleton.findSlot("product");

         buffaloMilk = skeleton.skeleton.getAttachment("product", "buffaloMilk");
         goatMilk = skeleton.skeleton.getAttachment("product", "goatMilk");
         goatMilkAlt = skeleton.skeleton.getAttachment("product", "goatMilk");
         chickenEgg = skeleton.skeleton.getAttachment("product", "chickenEgg");
         duckEgg = skeleton.skeleton.getAttachment("product", "duckEgg");
         roosterEgg = skeleton.skeleton.getAttachment("product", "roosterEgg");
         cotton = skeleton.skeleton.getAttachment("product", "cotton");
         honey = skeleton.skeleton.getAttachment("product", "honey");
         potato = skeleton.skeleton.getAttachment("product", "Potato");
         beetroot = skeleton.skeleton.getAttachment("product", "beetroot");
         brinjal = skeleton.skeleton.getAttachment("product", "brinjal");
         cabbage = skeleton.skeleton.getAttachment("product", "cabbage");
         capsicum = skeleton.skeleton.getAttachment("product", "capsicum");
         carrot = skeleton.skeleton.getAttachment("product", "carrot");
         chilliJar = skeleton.skeleton.getAttachment("product", "chillijar");
         corn = skeleton.skeleton.getAttachment("product", "corn");
         cropCotton = skeleton.skeleton.getAttachment("product", "cropCotton");
         dungBottle = skeleton.skeleton.getAttachment("product", "dungbottle");
         fishOil = skeleton.skeleton.getAttachment("product", "fishoil");
         horseBrush = skeleton.skeleton.getAttachment("product", "horsebrush");
         onion = skeleton.skeleton.getAttachment("product", "onion");
         pumpkin = skeleton.skeleton.getAttachment("product", "pumpkin");
         tomato = skeleton.skeleton.getAttachment("product", "tomato");
         wool = skeleton.skeleton.getAttachment("product", "wool");
         cauliflower = skeleton.skeleton.getAttachment("product", "cauliflower");
         bat = skeleton.skeleton.getAttachment("product", "Bat");
         bag = skeleton.skeleton.getAttachment("product", "bag");
         ball = skeleton.skeleton.getAttachment("product", "ball");
         cap = skeleton.skeleton.getAttachment("product", "cap");
         cottonFabric = skeleton.skeleton.getAttachment("product", "cottonfabric");
         milk = skeleton.skeleton.getAttachment("product", "milk");
         mug = skeleton.skeleton.getAttachment("product", "mug");
         pan = skeleton.skeleton.getAttachment("product", "pan");
         pot = skeleton.skeleton.getAttachment("product", "pot");
         shoes = skeleton.skeleton.getAttachment("product", "shoes");
         stool = skeleton.skeleton.getAttachment("product", "stool");
         tyre = skeleton.skeleton.getAttachment("product", "tyre");

         // Restaurant attachments sit under a restaurant/ name prefix.
         restaurantBarbeque = skeleton.skeleton.getAttachment("product", "restaurant/barbeque");
         restaurantBurger = skeleton.skeleton.getAttachment("product", "restaurant/burger");
         restaurantChinese = skeleton.skeleton.getAttachment("product", "restaurant/chinese");
         restaurantCupcake = skeleton.skeleton.getAttachment("product", "restaurant/cupcake");
         restaurantDonut = skeleton.skeleton.getAttachment("product", "restaurant/donut");
         restaurantHotdog = skeleton.skeleton.getAttachment("product", "restaurant/hotdog");
         restaurantIcecream = skeleton.skeleton.getAttachment("product", "restaurant/icecream");
         restaurantIdli = skeleton.skeleton.getAttachment("product", "restaurant/idli");
         restaurantJuice = skeleton.skeleton.getAttachment("product", "restaurant/juice");
         restaurantPancakes = skeleton.skeleton.getAttachment("product", "restaurant/pancakes");
         restaurantPizza = skeleton.skeleton.getAttachment("product", "restaurant/pizza");
         restaurantSeafood = skeleton.skeleton.getAttachment("product", "restaurant/seafood");
         restaurantSushi = skeleton.skeleton.getAttachment("product", "restaurant/sushi");
         restaurantTaco = skeleton.skeleton.getAttachment("product", "restaurant/taco");
         restaurantVegetables = skeleton.skeleton.getAttachment("product", "restaurant/vegetables");
    }

    /**
     * Restarts the pop-up at state 0 for the new stage; animationIds must already be set, as
     * setState indexes it.
     */
    public void setStage(StageAbstract stage)
    {
        this.stage = stage;
        setState(0);

    }

    /**
     * Moves the skeleton root and refreshes the collision shapes so hit tests match the new place.
     */
    public void setPosition(float gX, float gY) {
       
        this.skeleton.skeleton.setPosition(gX, gY);

        collision.update();
    }

    // Shows the product attachment that matches the given stage key
    public void setProductForStage(String stageId)
    {
        // A null key leaves the current attachment as it is, unlike an unmatched key, which clears
        // it.
        if(stageId == null) return;

        switch (stageId)
        {
            case "restaurantStage1":
            case "restaurantStage2":
            case "restaurantStage3":
            case "restaurantStage4":
            case "restaurantStage5":
            case "restaurantStage6":
            case "restaurantStage7":
            case "restaurantStage8":
            case "restaurantStage9":
            case "restaurantStage10":
            case "restaurantStage11":
            case "restaurantStage12":
            case "restaurantStage13":
            case "restaurantStage14":
            case "restaurantStage15":
                // substring(10) drops the leading "restaurant", so "restaurantStage3" looks up
                // "restaurant/Stage3"; this lookup runs on every call.
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "restaurant/"+stageId.substring(10)));
                break;

            case "vegetables":
                productSlot.setAttachment(restaurantVegetables);
                break;
            case "barbeque":
                productSlot.setAttachment(restaurantBarbeque);
                break;
            case "burger":
                productSlot.setAttachment(restaurantBurger);
                break;
            case "hotdog":
                productSlot.setAttachment(restaurantHotdog);
                break;
            case "icecream":
                productSlot.setAttachment(restaurantIcecream);
                break;

            case "amusementParkStage1":
            case "amusementParkStage2":
            case "amusementParkStage3":
            case "amusementParkStage4":
            case "amusementParkStage5":
            case "amusementParkStage6":
            case "amusementParkStage7":
            case "amusementParkStage8":
            case "amusementParkStage9":
            case "amusementParkStage10":
                // All ten amusement-park stages share one cash attachment.
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "amusementPark/cash"));
                break;

            case "casinoStage1":
            case "casinoStage10":
            case "casinoStage2":
            case "casinoStage3":
            case "casinoStage4":
            case "casinoStage5":
            case "casinoStage6":
            case "casinoStage7":
            case "casinoStage8":
            case "casinoStage9":
                // substring(6) drops "casino" and the rest is lower-cased, so "casinoStage7" looks
                // up "casino/stage7".
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "casino/"+stageId.substring(6).toLowerCase()));
                break;

            // Single-character keys map straight to the cached attachments.
            case "#": productSlot.setAttachment(goatMilkAlt); break;
            case "$": productSlot.setAttachment(cotton); break;
            case "%": productSlot.setAttachment(honey); break;
            case "&": productSlot.setAttachment(roosterEgg); break;
            case "-": productSlot.setAttachment(onion); break;
            case "=": productSlot.setAttachment(chilliJar); break;
            case "?": productSlot.setAttachment(potato); break;
            case "@": productSlot.setAttachment(chickenEgg); break;
            case "C": productSlot.setAttachment(bat); break;
            case "E": productSlot.setAttachment(bag); break;
            case "G": productSlot.setAttachment(fishOil); break;
            case "H": productSlot.setAttachment(horseBrush); break;
            case "J": productSlot.setAttachment(dungBottle); break;
            case "L": productSlot.setAttachment(wool); break;
            case "O": productSlot.setAttachment(cabbage); break;
            case "R": productSlot.setAttachment(carrot); break;
            case "S": productSlot.setAttachment(brinjal); break;
            case "U": productSlot.setAttachment(tomato); break;
            case "V": productSlot.setAttachment(corn); break;
            case "W": productSlot.setAttachment(pumpkin); break;
            case "X": productSlot.setAttachment(cauliflower); break;
            case "[": productSlot.setAttachment(beetroot); break;
            case "]": productSlot.setAttachment(capsicum); break;
            case "^": productSlot.setAttachment(buffaloMilk); break;
            case "h": productSlot.setAttachment(mug); break;
            case "j": productSlot.setAttachment(stool); break;
            case "l": productSlot.setAttachment(cap); break;
            case "n": productSlot.setAttachment(pot); break;
            case "p": productSlot.setAttachment(ball); break;
            case "r": productSlot.setAttachment(tyre); break;
            case "t": productSlot.setAttachment(shoes); break;
            case "v": productSlot.setAttachment(milk); break;
            case "x": productSlot.setAttachment(pan); break;
            case "z": productSlot.setAttachment(cottonFabric); break;

            case "idli": productSlot.setAttachment(restaurantIdli); break;
            case "taco": productSlot.setAttachment(restaurantTaco); break;
            case "donut": productSlot.setAttachment(restaurantDonut); break;
            case "juice": productSlot.setAttachment(restaurantJuice); break;
            case "pizza": productSlot.setAttachment(restaurantPizza); break;
            case "sushi": productSlot.setAttachment(restaurantSushi); break;
            // Only these four egypt stages show the egypt cash attachment; other egypt keys fall
            // to the default.
            case "egyptStage3":
            case "egyptStage7":
            case "egyptStage9":
            case "egyptStage10":
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "egypt/cash"));
                break;
            case "chinese": productSlot.setAttachment(restaurantChinese); break;
            case "pancakes": productSlot.setAttachment(restaurantPancakes); break;
            case "cupcake": productSlot.setAttachment(restaurantCupcake); break;
            case "seafood": productSlot.setAttachment(restaurantSeafood); break;

            // Unmatched keys clear the slot, so no product shows.
            default:
                productSlot.setAttachment(null);
                break;
        }
    }

    /**
     * The state is stored before its animation starts; states 0 to 2 take the free_ animation when
     * freeMode is set, 3 to 6 always use animationIds, and state 6 needs the seven-entry prefixed
     * set. Other values store the state without playing anything.
     */
    public void setState(int newState) {

        state = newState;

        switch (newState) {
            case 0:
                if(freeMode) playAnimation(freeOutEvent, false);
                else playAnimation(animationIds[0], false);
                break;
            case 1:
                if(freeMode) playAnimation(freeIdleEvent, true);
                else playAnimation(animationIds[1], true);
                break;
            case 2:
                if(freeMode) playAnimation(freeCoinButtonPressedEvent, false);
                else playAnimation(animationIds[2], false);
                break;
            case 3:
                playAnimation(animationIds[3], false);
                break;
            case 4:
                playAnimation(animationIds[4], false);
                break;
            case 5:
                playAnimation(animationIds[5], false);
                break;
            case 6:
                playAnimation(animationIds[6], false);
                break;
        }
    }

    /**
     * Closing the ad returns to idle.
     */
    @Override
    public void onAdClosed() {
        setState(1);
    }

    @Override
    public void onAdRewarded() {
        resumeGameplay();

        if(popUpKey.equals("doubleProduction")) {
            if(stage!=null)
                stage.applyGiftBoost(2.0f);
            AchievementTracker.unlock("doubleProduction");
        }

        setState(4);
    }
}
