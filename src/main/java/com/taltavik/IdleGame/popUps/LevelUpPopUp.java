/*
 * Runs the level-up reward popup as a small state machine over a Spine skeleton: setState plays
 * one animation for each of five states, and animationStateCompleteOfSkeleton moves to the next
 * state when that animation finishes. setCoinsReward adds to the coin reward and builds the two
 * button labels. onTouch either pays the reward at once from the coin box or starts the
 * rewarded-ad path from the watch-ad box, and onAdRewarded then pays the multiplied reward. The
 * closing animation ends in dismiss, which returns to gameplay and may open the truck selection
 * popup. Two animation sets exist, animationIds chosen in the constructor by game mode and the
 * static free_* ids used while adMode is set, and loadProductAttachments must run before either
 * setProduct method.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.BurstingCoinGenerator;
import com.taltavik.BurstingConfettiGenerator;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.PopUpManager;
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

/**
 * Acts as its own animation listener, passed to SpineSkeleton in the constructor, and as the ad
 * callback, passed to Game.showRewardedAd.
 */
public class LevelUpPopUp extends GamePlayPopUp implements AnimationEventListener, AdEventListener {

    /**
     * Ids for the adMode animation set, resolved once at class load. setState picks them over
     * animationIds whenever adMode is true, except in state 3, which has no such variant.
     */
    public static final int freeOutId = PlatformService.stringToId("free_out");
    public static final int freeIdleId = PlatformService.stringToId("free_idle");
    public static final int freeCoinButtonPressedId = PlatformService.stringToId("free_coinButtonPressed");
    public static final int freeInId = PlatformService.stringToId("free_in");

    /**
     * Gem amounts paid with the direct collect and with the ad reward. These defaults hold until
     * loadRewardConfig runs, and it restores them if reading the config fails; a value of 0 or
     * less drops the gems from both the payout and the label.
     */
    public static int gemsReward = 1;
    public static int gemsAdReward = 3;

    public SpineSkeleton skeleton;

    /**
     * Hit areas built from the skeleton; onTouch asks it which named box lies under the touch, so
     * it has to follow every move of the skeleton.
     */
    public CollisionSpine collision;
    /**
     * Bones read for their world position: coinBone and watchAdBone anchor the coin and gem
     * emitters, and the Up/Down bones place and scale the four label lines in render.
     */
    public Bone coinBone;
    public Bone watchAdBone;
    public Bone coinUpBone;
    public Bone coinDownBone;
    public Bone watchAdUpBone;
    public Bone watchAdDownBone;
    /**
     * Running coin total, null until the first setCoinsReward. setCoinsReward adds to it, and both
     * payout paths reset it to zero after paying.
     */
    public BigDouble coinsReward;
    /**
     * Set only by setCoinsReward from its hasNoAd argument; while true, setState plays the free_*
     * animations.
     */
    public boolean adMode = false;

    /**
     * Five ids in a fixed order, as setState and the completion handler index them: opening, idle,
     * coin pressed, watch-ad pressed, closing.
     */
    public int[] animationIds;
    /**
     * Id last passed to playAnimation; -999 marks the setup pose and makes update skip the
     * skeleton.
     */
    public int animationId;

    /**
     * 0 opening, 1 idle and touchable, 2 coin collect, 3 watch-ad, 4 closing; setState is the only
     * writer.
     */
    public int state;
    public boolean ready = false;

    /**
     * Null until loadProductAttachments runs; both setProduct methods write into it.
     */
    public Slot productSlot;
    public Bank bank;
    /**
     * Attachments preloaded from the "product" slot by loadProductAttachments and swapped in by
     * setProductBySymbol and setProductByStage.
     */
    public Attachment buffaloMilkAttachment;
    public Attachment goatMilkAttachment;
    public Attachment goatMilkAltAttachment;
    public Attachment chickenEggAttachment;
    public Attachment duckEggAttachment;
    public Attachment roosterEggAttachment;
    public Attachment cottonAttachment;
    public Attachment honeyAttachment;
    public Attachment potatoAttachment;
    public Attachment beetrootAttachment;
    public Attachment brinjalAttachment;
    public Attachment cabbageAttachment;
    public Attachment capsicumAttachment;
    public Attachment carrotAttachment;
    public Attachment chilliJarAttachment;
    public Attachment cornAttachment;
    public Attachment cropCottonAttachment;
    public Attachment dungBottleAttachment;
    public Attachment fishOilAttachment;
    public Attachment horseBrushAttachment;
    public Attachment onionAttachment;
    public Attachment pumpkinAttachment;
    public Attachment tomatoAttachment;
    public Attachment woolAttachment;
    public Attachment cauliflowerAttachment;
    public Attachment batAttachment;
    public Attachment bagAttachment;
    public Attachment ballAttachment;
    public Attachment capAttachment;
    public Attachment cottonFabricAttachment;
    public Attachment milkAttachment;
    public Attachment mugAttachment;
    public Attachment panAttachment;
    public Attachment potAttachment;
    public Attachment shoesAttachment;
    public Attachment stoolAttachment;
    public Attachment tyreAttachment;
    public Attachment barbequeAttachment;
    public Attachment burgerAttachment;
    public Attachment chineseAttachment;
    public Attachment cupcakeAttachment;
    public Attachment donutAttachment;
    public Attachment hotdogAttachment;
    public Attachment icecreamAttachment;
    public Attachment idliAttachment;
    public Attachment juiceAttachment;
    public Attachment pancakesAttachment;
    public Attachment pizzaAttachment;
    public Attachment seafoodAttachment;
    public Attachment sushiAttachment;
    public Attachment tacoAttachment;
    public Attachment vegetablesAttachment;
    public Attachment moneyBagAttachment;
    /**
     * Label lines drawn in render, set together by setCoinsReward; render draws no labels while
     * rewardText is null.
     */
    public String rewardText;
    public String adRewardText;

    public LevelUpPopUp() {
        // Skeleton data has to be loaded before the SpineSkeleton is built from it. Passing this
        // registers the popup for animation completion callbacks.
        BitmapCacher.loadPopUpSkeletons();
        skeleton = new SpineSkeleton(this, BitmapCacher.levelUpPopUpSkeletonData);
        collision = new CollisionSpine(skeleton.skeleton);

        // Bones are looked up once here and reused by render on every frame and by the payout code
        // on every touch.
        coinBone = skeleton.skeleton.findBone("coin");
        watchAdBone = skeleton.skeleton.findBone("watchAd");
        coinUpBone = skeleton.skeleton.findBone("coinUp");
        coinDownBone = skeleton.skeleton.findBone("coinDown");
        watchAdUpBone = skeleton.skeleton.findBone("watchAdUp");
        watchAdDownBone = skeleton.skeleton.findBone("watchAdDown");

        // Reloads the gem amounts so each new popup uses the current config.
        loadRewardConfig();

        // Every mode except coinsAndGems uses the ad_-prefixed set. The array has to be in place
        // before setState(0), which indexes it.
        if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndGems) {
            setAnimationIds(new int[]{
                    PlatformService.stringToId("ad_out"),
                    PlatformService.stringToId("ad_idle"),
                    PlatformService.stringToId("ad_coinButtonPressed"),
                    PlatformService.stringToId("ad_watchAdPressed"),
                    PlatformService.stringToId("ad_in")
            });
        } else {
            setAnimationIds(new int[]{
                    PlatformService.stringToId("out"),
                    PlatformService.stringToId("idle"),
                    PlatformService.stringToId("coinButtonPressed"),
                    PlatformService.stringToId("watchAdPressed"),
                    PlatformService.stringToId("in")
            });
        }

        // adMode is still false here, so this plays animationIds[0], the opening animation.
        setState(0);
        setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);

        // Three skeleton updates run after the opening animation and the centred position are set,
        // so the skeleton has been stepped before the first render.
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    private void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont font, float fontSizeMultiplier, int red, int green, int blue) {
        // Half the text width and half the line height are scaled by the same multiplier handed to
        // drawString, so the origin shifts back by half the drawn size. Example: width 200, line
        // height 40, multiplier 0.5 and centre (100, 100) give an origin of (50, 90).
        float boxWidth = font.getStringWidth(text) / 2f;
        float boxHeight = font.getLineHeight() / 2f;

        font.drawString(text, spriteBatch, x - boxWidth * fontSizeMultiplier, y - boxHeight * fontSizeMultiplier, red, green, blue, 255, fontSizeMultiplier);
    }

    /**
     * Static, so it updates the amounts shared by all instances. Both fields fall back together
     * when either lookup throws, so a failing second read also resets a first read that succeeded.
     */
    public static void loadRewardConfig() {
        try {
            LevelUpPopUp.gemsReward = GameConfigManager.getGemsSourceValue("levelUpGemsReward");
            LevelUpPopUp.gemsAdReward = GameConfigManager.getGemsSourceValue("levelUpGemsAdReward");
        } catch (Exception e) {
            LevelUpPopUp.gemsReward = 1;
            LevelUpPopUp.gemsAdReward = 3;
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(int x, int y) {
        // Touches count only while idle and are ignored during the opening, press, ad and closing
        // animations. The method returns false in every case.
        if (state != 1) return false;

        String name = collision.getCollisionName(x, y);
        // Direct collect: plays the press animation and pays coinsReward through the bank. Outside
        // coinsAndAds mode it also pays the gem reward. It then zeroes coinsReward so that the
        // next setCoinsReward starts a fresh total.
        if (name.equals("coinBox")) {
            BurstingCoinGenerator.getInstance().burst(0);
            BurstingCoinGenerator.getInstance().setActive(true);

            playAnimalSound();
            setState(2);
            bank.addIncome(coinsReward, "levelUPCoins");

            // Five coin emitters are scattered around the coin bone, each offset by
            // PlatformService.randomInt(-50, 50) on both axes.
            for (int i = 0; i < 5; i++) {
                LevelUpManager.getInstance().view.addCoinEmitter(coinBone.getWorldX() + PlatformService.randomInt(-50, 50), coinBone.getWorldY() + PlatformService.randomInt(-50, 50));
            }

            // Gems need both a mode other than coinsAndAds and a positive gemsReward; the VFX
            // below checks only the mode.
            if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndAds && gemsReward > 0) {
                for (int i = 0; i < 5; i++) {
                    LevelUpManager.getInstance().view.addGemEmitter(coinBone.getWorldX() + PlatformService.randomInt(-50, 50), coinBone.getWorldY() + PlatformService.randomInt(-50, 50));
                }
                PlayerWallet.addCurrency(gemsReward, 0, "levelUp");
            }

            if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndAds) {
                VFX.createVFX(PlatformService.stringToId("coinGems"), coinBone.getWorldX(), coinBone.getWorldY(), 1, 0.5f, InvalidEntity.getInstance());
            }

            coinsReward = new BigDouble(0.0);
            loseItAction();
        } else if (name.equals("watchAdBox")) {
            playAnimalSound();
            setState(3);
        }

        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // The value passed in is matched against the animation ids that setState plays. This first
        // chain handles the animationIds set, and the chain below is tested independently.
        if (trackIndex == animationIds[0]) {
            // Only the animationIds opening brings up the warehouse level-up view and starts
            // confetti before going idle.
            LevelUpManager.getInstance().view.showWarehouseLevelUp();
            BurstingConfettiGenerator.getInstance().burst(0);
            BurstingConfettiGenerator.getInstance().setActive(true);

            setState(1);
        } else if (trackIndex == animationIds[2]) {
            // Coin press finished, so the popup moves straight to the closing animation.
            setState(4);
        } else if (trackIndex == animationIds[3]) {
            // The ad is requested and the popup goes back to idle at once; onAdRewarded,
            // onAdClosed or onAdFailed decide what follows.
            Game.showRewardedAd("rewardX5_levelUp", this, "rewardX5_levelUp");
            setState(1);
        }


        // In ad mode the free_* animations drive the same flow, but finishing free_out does not
        // call view.onDestroy().
        if (trackIndex == LevelUpPopUp.freeOutId) {
            // Unlike the animationIds[0] branch, this one skips view.showWarehouseLevelUp and only
            // starts confetti before going idle.
            BurstingConfettiGenerator.getInstance().burst(0);
            BurstingConfettiGenerator.getInstance().setActive(true);

            setState(1);
        } else if (trackIndex == LevelUpPopUp.freeCoinButtonPressedId) {
            setState(4);
        } else if (trackIndex == animationIds[4]) {
            // Closing animation of the animationIds set: stops confetti, leaves the popup, sprays
            // coins from the screen centre and requests an interstitial for the current stage. The
            // emitters sit inside try, so a failure there still lets the interstitial call run.
            BurstingConfettiGenerator.getInstance().setActive(false);

            dismiss();

            try {
                for (int i = 0; i < 5; i++) {
                    LevelUpManager.getInstance().view.addCoinEmitter(GameManager.screenWidth / 2.0f + PlatformService.randomInt(-50, 50), GameManager.screenHeight / 2.0f + PlatformService.randomInt(-50, 50));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Game.showInterstitialAd(LevelUpManager.getInstance().getStageIndex());
        } else if (trackIndex == LevelUpPopUp.freeInId) {
            // The free_in closing only stops confetti and dismisses, with no emitters and no
            // interstitial.
            BurstingConfettiGenerator.getInstance().setActive(false);

            dismiss();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }


    @Override
    public void render(PolygonSpriteBatch batch) {
        // The skeleton is drawn first so the labels land on top of it; collision.paint follows
        // with a zero offset.
        SpineSkeleton.renderAtOrigin(batch, skeleton.skeleton);
        collision.paint(batch, Point.ZERO);

        // Each line is centred on its bone and sized by that bone's x scale, so animating a bone's
        // scale also scales its text.
        if (rewardText != null) {
            drawCenteredText(batch, "COLLECT ", coinUpBone.getWorldX(), coinUpBone.getWorldY(), Game.dialogFont, coinUpBone.getScaleX(), 255, 255, 255);
            drawCenteredText(batch, rewardText, coinDownBone.getWorldX(), coinDownBone.getWorldY(), Game.dialogFont, coinDownBone.getScaleX(), 255, 255, 255);
            drawCenteredText(batch, "FOR 1", watchAdUpBone.getWorldX(), watchAdUpBone.getWorldY(), Game.blueFont, watchAdUpBone.getScaleX(), 255, 255, 255);
            drawCenteredText(batch, adRewardText, watchAdDownBone.getWorldX(), watchAdDownBone.getWorldY(), Game.blueFont, watchAdDownBone.getScaleX(), 255, 255, 255);
        }
    }

    /**
     * After this, render, update and setPosition would dereference null, so call it only when the
     * popup is finished.
     */
    public void deallocate() {
        collision = null;
        skeleton = null;
    }

    @Override
    public void update() {
        // -999 is the setup-pose marker from playAnimation; while it is current, neither the
        // skeleton nor collision advances.
        if (animationId == -999) return;

        skeleton.update();
        collision.update();
    }

    public final void dismiss() {
        // Returns to gameplay first, and the truck check follows.
        PopUpManager.getInstance().showGamePlay(this);

        // Skipped while the current view's id is 601. getTruckPrice maps the current level to a
        // variant, with -1 meaning none, and the truck popup opens only when that variant differs
        // from the stored one.
        if (GameManager.currentView.id != 601) {
            int truckVariant = TruckSelectPopUp.getTruckPrice(LevelUpManager.getInstance().getLevel());
            if (truckVariant != -1 && GameStorageManager.truckVariant != truckVariant) {
                PopUpManager.getInstance().showTruckSelect(truckVariant);
            }
        }
    }

    public void playAnimalSound() {
        SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.LEVEL_UP, false);
    }

    /**
     * For -999 no animation starts and setBonesToSetupPose() is called instead. The id is recorded either way, so
     * update can test for it.
     */
    public void playAnimation(int id, boolean loop) {
        if (id == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimationLooped(id, loop);
        }
        animationId = id;
    }

    /**
     * Stores the reference as given. The array must hold at least five ids in the order described
     * at animationIds.
     */
    public void setAnimationIds(int[] animationIds) {
        this.animationIds = animationIds;
    }

    @Override
    public void onAdFailed() {
        // Back to idle so both boxes accept touches again; coinsReward is kept, so the coin box
        // still pays it.
        setState(1);
    }

    public void loadProductAttachments() {
        // Must run before setProductBySymbol or setProductByStage, which both write into
        // productSlot. Each lookup uses the "product" slot and a name from the skin;
        // goatMilkAltAttachment is looked up under the same name as goatMilkAttachment.
        productSlot = skeleton.skeleton.findSlot("product");
        {
            buffaloMilkAttachment = skeleton.skeleton.getAttachment("product", "buffaloMilk");
            goatMilkAttachment = skeleton.skeleton.getAttachment("product", "goatMilk");
            goatMilkAltAttachment = skeleton.skeleton.getAttachment("product", "goatMilk");
            chickenEggAttachment = skeleton.skeleton.getAttachment("product", "chickenEgg");
            duckEggAttachment = skeleton.skeleton.getAttachment("product", "duckEgg");
            roosterEggAttachment = skeleton.skeleton.getAttachment("product", "roosterEgg");
            cottonAttachment = skeleton.skeleton.getAttachment("product", "cotton");
            honeyAttachment = skeleton.skeleton.getAttachment("product", "honey");
            potatoAttachment = skeleton.skeleton.getAttachment("product", "Potato");
            beetrootAttachment = skeleton.skeleton.getAttachment("product", "beetroot");
            brinjalAttachment = skeleton.skeleton.getAttachment("product", "brinjal");
            cabbageAttachment = skeleton.skeleton.getAttachment("product", "cabbage");
            capsicumAttachment = skeleton.skeleton.getAttachment("product", "capsicum");
            carrotAttachment = skeleton.skeleton.getAttachment("product", "carrot");
            chilliJarAttachment = skeleton.skeleton.getAttachment("product", "chillijar");
            cornAttachment = skeleton.skeleton.getAttachment("product", "corn");
            cropCottonAttachment = skeleton.skeleton.getAttachment("product", "cropCotton");
            dungBottleAttachment = skeleton.skeleton.getAttachment("product", "dungbottle");
            fishOilAttachment = skeleton.skeleton.getAttachment("product", "fishoil");
            horseBrushAttachment = skeleton.skeleton.getAttachment("product", "horsebrush");
            onionAttachment = skeleton.skeleton.getAttachment("product", "onion");
            pumpkinAttachment = skeleton.skeleton.getAttachment("product", "pumpkin");
            tomatoAttachment = skeleton.skeleton.getAttachment("product", "tomato");
            woolAttachment = skeleton.skeleton.getAttachment("product", "wool");
            cauliflowerAttachment = skeleton.skeleton.getAttachment("product", "cauliflower");
            batAttachment = skeleton.skeleton.getAttachment("product", "Bat");
            bagAttachment = skeleton.skeleton.getAttachment("product", "bag");
            ballAttachment = skeleton.skeleton.getAttachment("product", "ball");
            capAttachment = skeleton.skeleton.getAttachment("product", "cap");
            cottonFabricAttachment = skeleton.skeleton.getAttachment("product", "cottonfabric");
            milkAttachment = skeleton.skeleton.getAttachment("product", "milk");
            mugAttachment = skeleton.skeleton.getAttachment("product", "mug");
            panAttachment = skeleton.skeleton.getAttachment("product", "pan");
            potAttachment = skeleton.skeleton.getAttachment("product", "pot");
            shoesAttachment = skeleton.skeleton.getAttachment("product", "shoes");
            stoolAttachment = skeleton.skeleton.getAttachment("product", "stool");
            tyreAttachment = skeleton.skeleton.getAttachment("product", "tyre");
            // Restaurant attachments sit under a "restaurant/" prefix; the plain food-name cases
            // in setProductByStage use these fields.
            barbequeAttachment = skeleton.skeleton.getAttachment("product", "restaurant/barbeque");
            burgerAttachment = skeleton.skeleton.getAttachment("product", "restaurant/burger");
            chineseAttachment = skeleton.skeleton.getAttachment("product", "restaurant/chinese");
            cupcakeAttachment = skeleton.skeleton.getAttachment("product", "restaurant/cupcake");
            donutAttachment = skeleton.skeleton.getAttachment("product", "restaurant/donut");
            hotdogAttachment = skeleton.skeleton.getAttachment("product", "restaurant/hotdog");
            icecreamAttachment = skeleton.skeleton.getAttachment("product", "restaurant/icecream");
            idliAttachment = skeleton.skeleton.getAttachment("product", "restaurant/idli");
            juiceAttachment = skeleton.skeleton.getAttachment("product", "restaurant/juice");
            pancakesAttachment = skeleton.skeleton.getAttachment("product", "restaurant/pancakes");
            pizzaAttachment = skeleton.skeleton.getAttachment("product", "restaurant/pizza");
            seafoodAttachment = skeleton.skeleton.getAttachment("product", "restaurant/seafood");
            sushiAttachment = skeleton.skeleton.getAttachment("product", "restaurant/sushi");
            tacoAttachment = skeleton.skeleton.getAttachment("product", "restaurant/taco");
            vegetablesAttachment = skeleton.skeleton.getAttachment("product", "restaurant/vegetables");
            moneyBagAttachment = skeleton.skeleton.getAttachment("product", "moneybag");
        }

    }

    public void setPosition(float x, float y) {
        // collision.update follows the move, as it also does in update each frame, so the next hit
        // test uses the new position.
        skeleton.skeleton.setPosition(x, y);
        collision.update();
    }

    public void setProductBySymbol(String symbol) {
        // Each one-character symbol selects one preloaded attachment. Any other symbol clears the
        // slot with a null attachment, unlike setProductByStage, which leaves the slot unchanged.
        switch (symbol) {
            case "C":
                productSlot.setAttachment(batAttachment);
                break;
            case "E":
                productSlot.setAttachment(bagAttachment);
                break;
            case "X":
                productSlot.setAttachment(cauliflowerAttachment);
                break;
            case "@":
                productSlot.setAttachment(chickenEggAttachment);
                break;
            case "]":
                productSlot.setAttachment(capsicumAttachment);
                break;
            case "v":
                productSlot.setAttachment(milkAttachment);
                break;
            case "O":
                productSlot.setAttachment(cabbageAttachment);
                break;
            case "R":
                productSlot.setAttachment(carrotAttachment);
                break;
            case "=":
                productSlot.setAttachment(chilliJarAttachment);
                break;
            case "V":
                productSlot.setAttachment(cornAttachment);
                break;
            case "n":
                productSlot.setAttachment(potAttachment);
                break;
            case "h":
                productSlot.setAttachment(mugAttachment);
                break;
            case "x":
                productSlot.setAttachment(panAttachment);
                break;
            case "p":
                productSlot.setAttachment(ballAttachment);
                break;
            case "r":
                productSlot.setAttachment(tyreAttachment);
                break;
            case "L":
                productSlot.setAttachment(woolAttachment);
                break;
            case "z":
                productSlot.setAttachment(cottonFabricAttachment);
                break;
            case "t":
                productSlot.setAttachment(shoesAttachment);
                break;
            case "J":
                productSlot.setAttachment(dungBottleAttachment);
                break;
            case "H":
                productSlot.setAttachment(horseBrushAttachment);
                break;
            case "j":
                productSlot.setAttachment(stoolAttachment);
                break;
            case "G":
                productSlot.setAttachment(fishOilAttachment);
                break;
            case "W":
                productSlot.setAttachment(pumpkinAttachment);
                break;
            case "?":
                productSlot.setAttachment(potatoAttachment);
                break;
            case "S":
                productSlot.setAttachment(brinjalAttachment);
                break;
            case "l":
                productSlot.setAttachment(capAttachment);
                break;
            case "[":
                productSlot.setAttachment(beetrootAttachment);
                break;
            case "U":
                productSlot.setAttachment(tomatoAttachment);
                break;
            case "^":
                productSlot.setAttachment(buffaloMilkAttachment);
                break;
            case "$":
                productSlot.setAttachment(cottonAttachment);
                break;
            case "%":
                productSlot.setAttachment(honeyAttachment);
                break;
            case "-":
                productSlot.setAttachment(onionAttachment);
                break;
            case "&":
                productSlot.setAttachment(roosterEggAttachment);
                break;
            case "#":
                productSlot.setAttachment(goatMilkAltAttachment);
                break;
            case "\\":
                productSlot.setAttachment(moneyBagAttachment);
                break;
            default:
                productSlot.setAttachment(null);
        }
    }

    public void setProductByStage(String symbol) {
        // A null symbol leaves the slot as it is.
        if (symbol == null) {
            return;
        }

        // Stage names build an attachment path from a folder plus the text after the theme prefix.
        // Example: "zooStage10".substring(3) is "Stage10", which is lowercased to "stage10" and
        // gives "zoo/stage10".
        switch (symbol) {
            case "zooStage10":
            case "zooStage11":
            case "zooStage12":
            case "zooStage13":
            case "zooStage14":
            case "zooStage15":
            case "zooStage1":
            case "zooStage2":
            case "zooStage3":
            case "zooStage4":
            case "zooStage5":
            case "zooStage6":
            case "zooStage7":
            case "zooStage8":
            case "zooStage9":
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "zoo/" + symbol.substring(3).toLowerCase()));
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
                // "amusementPark" is 13 characters long, so "amusementParkStage4" becomes
                // "amusementPark/stage4".
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "amusementPark/" + symbol.substring(13).toLowerCase()));
                break;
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
                // No lowercasing here: "restaurantStage2".substring(10) gives "Stage2", so the
                // path is "restaurant/Stage2".
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "restaurant/" + symbol.substring(10)));
                break;
            case "casinoStage1":
            case "casinoStage2":
            case "casinoStage3":
            case "casinoStage4":
            case "casinoStage5":
            case "casinoStage6":
            case "casinoStage7":
            case "casinoStage8":
            case "casinoStage9":
            case "casinoStage10":
                // "casino" and "office" are both 6 characters long, so "casinoStage7" becomes
                // "casino/stage7".
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "casino/" + symbol.substring(6).toLowerCase()));
                break;
            case "officeStage1":
            case "officeStage2":
            case "officeStage3":
            case "officeStage4":
            case "officeStage5":
            case "officeStage6":
            case "officeStage7":
            case "officeStage8":
            case "officeStage9":
            case "officeStage10":
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "office/" + symbol.substring(6).toLowerCase()));
                break;
            case "egyptStage3":
            case "egyptStage7":
            case "egyptStage9":
            case "egyptStage10":
                // Only these four egypt stages are mapped, and "egyptStage9" gives "egypt/stage9".
                // Other egypt stages fall to the default and keep the current attachment.
                productSlot.setAttachment(skeleton.skeleton.getAttachment("product", "egypt/" + symbol.substring(5).toLowerCase()));
                break;
            // Plain food names map to the restaurant attachments preloaded by
            // loadProductAttachments.
            case "barbeque":
                productSlot.setAttachment(barbequeAttachment);
                break;
            case "burger":
                productSlot.setAttachment(burgerAttachment);
                break;
            case "hotdog":
                productSlot.setAttachment(hotdogAttachment);
                break;
            case "icecream":
                productSlot.setAttachment(icecreamAttachment);
                break;
            case "idli":
                productSlot.setAttachment(idliAttachment);
                break;
            case "juice":
                productSlot.setAttachment(juiceAttachment);
                break;
            case "pizza":
                productSlot.setAttachment(pizzaAttachment);
                break;
            case "sushi":
                productSlot.setAttachment(sushiAttachment);
                break;
            case "taco":
                productSlot.setAttachment(tacoAttachment);
                break;
            case "vegetables":
                productSlot.setAttachment(vegetablesAttachment);
                break;
            case "chinese":
                productSlot.setAttachment(chineseAttachment);
                break;
            case "cupcake":
                productSlot.setAttachment(cupcakeAttachment);
                break;
            case "donut":
                productSlot.setAttachment(donutAttachment);
                break;
            case "pancakes":
                productSlot.setAttachment(pancakesAttachment);
                break;
            case "seafood":
                productSlot.setAttachment(seafoodAttachment);
                break;
            // Unknown symbols leave the current attachment in place.
            default:
                break;
        }
    }

    public void setCoinsReward(Bank bank, BigDouble coins, boolean hasNoAd) {
        // The bank is kept for the payouts in onTouch and onAdRewarded, so it has to be set before
        // either of them runs.
        this.bank = bank;

        // Amounts add up across calls until a payout zeroes them. Example: 100 and then 250 before
        // collecting leave coinsReward at 350.
        if (coinsReward == null) {
            coinsReward = new BigDouble(0.0);
        }
        coinsReward = coinsReward.add(coins);
        // hasNoAd true gives adMode false and the animationIds set; false switches to the free_*
        // set.
        adMode = !hasNoAd;

        // Reads as (adMode && animationId == animationIds[0]) || state == 4. A popup that is
        // closing, or one in adMode still on the animationIds opening, restarts at state 0 with
        // the animation that matches the new adMode, and skeleton.update applies it at once.
        if (adMode && animationId == animationIds[0] || state == 4) {
            setState(0);
            skeleton.update();
        }

        // Labels are built from this call's coins, not from the running coinsReward, while both
        // payouts use coinsReward. The ad line shows coins times Game.levelUpRewardMultiplier, the
        // same factor that onAdRewarded pays.
        if (Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndAds) {
            rewardText = "~" + NumberUtils.formatDefault(coins);
            adRewardText = "~" + NumberUtils.formatDefault(coins.times(Game.levelUpRewardMultiplier));
        } else {
            // Outside coinsAndAds mode a positive gem amount is appended; for example, gemsReward
            // 1 adds " + |1" after the formatted coins.
            if (gemsReward > 0) {
                rewardText = "~" + NumberUtils.formatDefault(coins) + " + |" + gemsReward;
            } else {
                rewardText = "~" + NumberUtils.formatDefault(coins);
            }

            if (gemsAdReward > 0) {
                adRewardText = "~" + NumberUtils.formatDefault(coins.times(Game.levelUpRewardMultiplier)) + " + |" + gemsAdReward;
            } else {
                adRewardText = "~" + NumberUtils.formatDefault(coins.times(Game.levelUpRewardMultiplier));
            }
        }
    }

    public void setState(int state) {
        // Values outside 0 to 4 are stored but start no animation.
        this.state = state;

        switch (state) {
            case 0:
                if (adMode) {
                    playAnimation(LevelUpPopUp.freeOutId, false);
                } else {
                    playAnimation(animationIds[0], false);
                }
                break;
            case 1:
                if (adMode) {
                    playAnimation(LevelUpPopUp.freeIdleId, true);
                } else {
                    playAnimation(animationIds[1], true);
                }
                break;
            case 2:
                if (adMode) {
                    playAnimation(LevelUpPopUp.freeCoinButtonPressedId, false);
                } else {
                    playAnimation(animationIds[2], false);
                }
                break;
            case 3:
                // State 3 always uses animationIds[3], even in adMode, because there is no free_*
                // watch-ad animation.
                playAnimation(animationIds[3], false);
                break;
            case 4:
                if (adMode) {
                    playAnimation(LevelUpPopUp.freeInId, false);
                } else {
                    playAnimation(animationIds[4], false);
                }
                break;
        }
    }

    @Override
    public void onAdClosed() {
        // Returns to idle; a reward, when it is granted, is handled separately in onAdRewarded.
        setState(1);
    }

    @Override
    public void onAdRewarded() {
        // resumeGameplay is inherited and runs before the payout.
        resumeGameplay();

        BurstingCoinGenerator.getInstance().burst(0);
        BurstingCoinGenerator.getInstance().setActive(true);
        // Pays the accumulated coinsReward times Game.levelUpRewardMultiplier; for example,
        // coinsReward 350 and a multiplier of 3 pay 1050.
        bank.addIncome(coinsReward.times(Game.levelUpRewardMultiplier), "levelUpWatchAd");

        for (int i = 0; i < 5; i++) {
            LevelUpManager.getInstance().view.addCoinEmitter(coinBone.getWorldX() + PlatformService.randomInt(-50, 50), coinBone.getWorldY() + PlatformService.randomInt(-50, 50));
        }

        // Here the gems and the coinGems VFX sit at the watch-ad bone and share one condition,
        // unlike onTouch, where the VFX needs only the mode check.
        if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndAds && gemsAdReward > 0) {
            for (int i = 0; i < 5; i++) {
                LevelUpManager.getInstance().view.addGemEmitter(watchAdBone.getWorldX() + PlatformService.randomInt(-50, 50), watchAdBone.getWorldY() + PlatformService.randomInt(-50, 50));
            }
            PlayerWallet.addCurrency(gemsAdReward, 0, "levelUp_DoubleCoin");
            VFX.createVFX(PlatformService.stringToId("coinGems"), watchAdBone.getWorldX(), watchAdBone.getWorldY(), 1, 0.5f, InvalidEntity.getInstance());
        }

        // Zeroed after the payout; the closing animation that state 4 starts then leads to
        // dismiss.
        coinsReward = new BigDouble(0.0);
        setState(4);
    }
}
