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
 * Level-up reward popup driven by a Spine skeleton. The player collects the coin reward or watches
 * a rewarded ad for a multiplied one, and each finished animation moves the popup to its next
 * state.
 */
public class LevelUpPopUp extends GamePlayPopUp implements AnimationEventListener, AdEventListener {

    /**
     * These ids are resolved once when the class loads and replace animationIds when adMode is
     * set.
     */
    public static final int freeOutId = PlatformService.getIdFromName("free_out");
    public static final int freeIdleId = PlatformService.getIdFromName("free_idle");
    public static final int freeCoinButtonPressedId = PlatformService.getIdFromName("free_coinButtonPressed");
    public static final int freeInId = PlatformService.getIdFromName("free_in");

    /**
     * These are shared by all instances, and loadRewardConfig overwrites both on each
     * construction. The defaults match the fallback values there.
     */
    public static int gemsReward = 1;
    public static int gemsAdReward = 3;

    public SpineSkeleton skeleton;

    public CollisionSpine collision;
    public Bone coinBone;
    public Bone watchAdBone;
    public Bone coinUpBone;
    public Bone coinDownBone;
    public Bone watchAdUpBone;
    public Bone watchAdDownBone;
    /**
     * Pending coins, summed by setCoinsReward and reset to zero after each payout.
     */
    public BigDouble coinsReward;
    /**
     * When true, setState plays the free_* animations instead of animationIds, except in state 3.
     */
    public boolean adMode = false;

    /**
     * The order is fixed: [0] show, [1] idle loop, [2] coin press, [3] watch-ad press, [4]
     * closing. setState and the completion handler index into it.
     */
    public int[] animationIds;
    public int animationId;

    public int state;
    public boolean ready = false;

    public Slot productSlot;
    public Bank bank;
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
    public String rewardText;
    public String adRewardText;

    public LevelUpPopUp() {
        // Skeleton data must be loaded before the SpineSkeleton is built from it.
        BitmapCacher.loadPopUpSkeletons();
        skeleton = new SpineSkeleton(this, BitmapCacher.levelUpPopUpSkeletonData);
        collision = new CollisionSpine(skeleton.skeleton);

        coinBone = skeleton.skeleton.b("coin");
        watchAdBone = skeleton.skeleton.b("watchAd");
        coinUpBone = skeleton.skeleton.b("coinUp");
        coinDownBone = skeleton.skeleton.b("coinDown");
        watchAdUpBone = skeleton.skeleton.b("watchAdUp");
        watchAdDownBone = skeleton.skeleton.b("watchAdDown");

        loadRewardConfig();

        // Every mode other than coinsAndGems uses the ad_ prefixed animation set.
        if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndGems) {
            setAnimationIds(new int[]{
                    PlatformService.getIdFromName("ad_out"),
                    PlatformService.getIdFromName("ad_idle"),
                    PlatformService.getIdFromName("ad_coinButtonPressed"),
                    PlatformService.getIdFromName("ad_watchAdPressed"),
                    PlatformService.getIdFromName("ad_in")
            });
        } else {
            setAnimationIds(new int[]{
                    PlatformService.getIdFromName("out"),
                    PlatformService.getIdFromName("idle"),
                    PlatformService.getIdFromName("coinButtonPressed"),
                    PlatformService.getIdFromName("watchAdPressed"),
                    PlatformService.getIdFromName("in")
            });
        }

        // setState needs animationIds, and setPosition needs skeleton and collision, so this order
        // follows the fields each call reads.
        setState(0);
        setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);

        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    /**
     * The unscaled width and line height are halved and then scaled, so the text is centred at its
     * drawn size. A width of 200 at multiplier 0.5 starts 50 left of x.
     */
    private void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont font, float fontSizeMultiplier, int red, int green, int blue) {
        float boxWidth = font.getStringWidth(text) / 2f;
        float boxHeight = font.getLineHeight() / 2f;

        font.drawString(text, spriteBatch, x - boxWidth * fontSizeMultiplier, y - boxHeight * fontSizeMultiplier, red, green, blue, 255, fontSizeMultiplier);
    }

    /**
     * Any exception while reading the config falls back to 1 and 3 gems, so the rewards are always
     * defined.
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
        // Touches count only in state 1 (idle). While any press or closing animation plays, a
        // second tap cannot pay again. The method always returns false.
        if (state != 1) return false;

        String name = collision.getCollisionName(x, y);
        if (name.equals("coinBox")) {
            BurstingCoinGenerator.getInstance().burst(0);
            BurstingCoinGenerator.getInstance().setActive(true);

            playAnimalSound();
            setState(2);
            bank.addIncome(coinsReward, "levelUPCoins");

            for (int i = 0; i < 5; i++) {
                LevelUpManager.getInstance().view.spawnCoins(coinBone.o() + PlatformService.getRandomRange(-50, 50), coinBone.p() + PlatformService.getRandomRange(-50, 50));
            }

            // Gems are paid only outside coinsAndAds mode and only when gemsReward is positive.
            // The VFX below checks the mode only, not the gem count.
            if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndAds && gemsReward > 0) {
                for (int i = 0; i < 5; i++) {
                    LevelUpManager.getInstance().view.spawnGems(coinBone.o() + PlatformService.getRandomRange(-50, 50), coinBone.p() + PlatformService.getRandomRange(-50, 50));
                }
                PlayerWallet.addGems(gemsReward, 0, "levelUp");
            }

            if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndAds) {
                VFX.createVFX(PlatformService.getIdFromName("coinGems"), coinBone.o(), coinBone.p(), 1, 0.5f, InvalidEntity.getInstance());
            }

            // Zeroing the reward after payout keeps a later callback from paying it twice.
            coinsReward = new BigDouble(0.0);
            loseItAction();
        } else if (name.equals("watchAdBox")) {
            playAnimalSound();
            setState(3);
        }

        return false;
    }

    /**
     * The trackIndex given here is compared with animation ids, so each branch reacts to one
     * finished animation. The two if chains below are separate: every finished animation is
     * checked against both, and an id found in both chains runs both branches.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if (trackIndex == animationIds[0]) {
            LevelUpManager.getInstance().view.onLevelUpPopUpShown();
            BurstingConfettiGenerator.getInstance().burst(0);
            BurstingConfettiGenerator.getInstance().setActive(true);

            setState(1);
        } else if (trackIndex == animationIds[2]) {
            setState(4);
        } else if (trackIndex == animationIds[3]) {
            // Once the watch-ad press animation ends, the rewarded ad is requested and the popup
            // returns to idle right away. The multiplied reward is paid only in onAdRewarded.
            Game.showRewardedAd("rewardX5_levelUp", this, "rewardX5_levelUp");
            setState(1);
        }


        // In ad mode the free_* animations drive the same flow, but finishing free_out does not
        // call onLevelUpPopUpShown.
        if (trackIndex == LevelUpPopUp.freeOutId) {
            BurstingConfettiGenerator.getInstance().burst(0);
            BurstingConfettiGenerator.getInstance().setActive(true);

            setState(1);
        } else if (trackIndex == LevelUpPopUp.freeCoinButtonPressedId) {
            setState(4);
        } else if (trackIndex == animationIds[4]) {
            BurstingConfettiGenerator.getInstance().setActive(false);

            dismiss();

            try {
                for (int i = 0; i < 5; i++) {
                    LevelUpManager.getInstance().view.spawnCoins(GameManager.screenWidth / 2.0f + PlatformService.getRandomRange(-50, 50), GameManager.screenHeight / 2.0f + PlatformService.getRandomRange(-50, 50));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Game.showInterstitialAd(LevelUpManager.getInstance().getStageIndex());
        } else if (trackIndex == LevelUpPopUp.freeInId) {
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
        SpineSkeleton.renderAtOrigin(batch, skeleton.skeleton);
        collision.paint(batch, Point.ZERO);

        // rewardText and adRewardText are set together in setCoinsReward, so checking one covers
        // both.
        if (rewardText != null) {
            drawCenteredText(batch, "COLLECT ", coinUpBone.o(), coinUpBone.p(), Game.dialogFont, coinUpBone.i(), 255, 255, 255);
            drawCenteredText(batch, rewardText, coinDownBone.o(), coinDownBone.p(), Game.dialogFont, coinDownBone.i(), 255, 255, 255);
            drawCenteredText(batch, "FOR 1", watchAdUpBone.o(), watchAdUpBone.p(), Game.blueFont, watchAdUpBone.i(), 255, 255, 255);
            drawCenteredText(batch, adRewardText, watchAdDownBone.o(), watchAdDownBone.p(), Game.blueFont, watchAdDownBone.i(), 255, 255, 255);
        }
    }

    /**
     * After this, render, unload and setPosition would dereference null, so call it only when the
     * popup is finished.
     */
    public void deallocate() {
        collision = null;
        skeleton = null;
    }

    @Override
    public void unload() {
        // -999 is the id that playAnimation treats as no animation, and no update runs then.
        if (animationId == -999) return;

        skeleton.update();
        collision.update();
    }

    /**
     * This returns to gameplay. Unless the current view id is 601, it then offers truck selection
     * when the level gives a variant other than -1 that differs from the stored one.
     */
    public final void dismiss() {
        PopUpManager.getInstance().showGamePlay(this);

        if (GameManager.currentView.viewId != 601) {
            int truckVariant = TruckSelectPopUp.getTruckPrice(LevelUpManager.getInstance().getLevel());
            if (truckVariant != -1 && GameStorageManager.truckVariant != truckVariant) {
                PopUpManager.getInstance().showTruckSelect(truckVariant);
            }
        }
    }

    public void playAnimalSound() {
        SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.buttonClick, false);
    }

    /**
     * For -999 no animation starts and r() is called instead. The id is recorded either way, so
     * unload can test for it.
     */
    public void playAnimation(int id, boolean loop) {
        if (id == -999) {
            skeleton.skeleton.r();
        } else {
            skeleton.setAnimationLooped(id, loop);
        }
        animationId = id;
    }

    public void setAnimationIds(int[] animationIds) {
        this.animationIds = animationIds;
    }

    @Override
    public void onAdFailed() {
        // A failed ad returns the popup to idle with nothing paid, so the player can choose again.
        setState(1);
    }

    /**
     * This must run before setProductBySymbol or setProductByStage, which both use productSlot.
     */
    public void loadProductAttachments() {
        productSlot = skeleton.skeleton.c("product");
        {
            buffaloMilkAttachment = skeleton.skeleton.e("product", "buffaloMilk");
            goatMilkAttachment = skeleton.skeleton.e("product", "goatMilk");
            // This uses the same attachment name as goatMilkAttachment. "#" selects this field.
            goatMilkAltAttachment = skeleton.skeleton.e("product", "goatMilk");
            chickenEggAttachment = skeleton.skeleton.e("product", "chickenEgg");
            duckEggAttachment = skeleton.skeleton.e("product", "duckEgg");
            roosterEggAttachment = skeleton.skeleton.e("product", "roosterEgg");
            cottonAttachment = skeleton.skeleton.e("product", "cotton");
            honeyAttachment = skeleton.skeleton.e("product", "honey");
            potatoAttachment = skeleton.skeleton.e("product", "Potato");
            beetrootAttachment = skeleton.skeleton.e("product", "beetroot");
            brinjalAttachment = skeleton.skeleton.e("product", "brinjal");
            cabbageAttachment = skeleton.skeleton.e("product", "cabbage");
            capsicumAttachment = skeleton.skeleton.e("product", "capsicum");
            carrotAttachment = skeleton.skeleton.e("product", "carrot");
            chilliJarAttachment = skeleton.skeleton.e("product", "chillijar");
            cornAttachment = skeleton.skeleton.e("product", "corn");
            cropCottonAttachment = skeleton.skeleton.e("product", "cropCotton");
            dungBottleAttachment = skeleton.skeleton.e("product", "dungbottle");
            fishOilAttachment = skeleton.skeleton.e("product", "fishoil");
            horseBrushAttachment = skeleton.skeleton.e("product", "horsebrush");
            onionAttachment = skeleton.skeleton.e("product", "onion");
            pumpkinAttachment = skeleton.skeleton.e("product", "pumpkin");
            tomatoAttachment = skeleton.skeleton.e("product", "tomato");
            woolAttachment = skeleton.skeleton.e("product", "wool");
            cauliflowerAttachment = skeleton.skeleton.e("product", "cauliflower");
            batAttachment = skeleton.skeleton.e("product", "Bat");
            bagAttachment = skeleton.skeleton.e("product", "bag");
            ballAttachment = skeleton.skeleton.e("product", "ball");
            capAttachment = skeleton.skeleton.e("product", "cap");
            cottonFabricAttachment = skeleton.skeleton.e("product", "cottonfabric");
            milkAttachment = skeleton.skeleton.e("product", "milk");
            mugAttachment = skeleton.skeleton.e("product", "mug");
            panAttachment = skeleton.skeleton.e("product", "pan");
            potAttachment = skeleton.skeleton.e("product", "pot");
            shoesAttachment = skeleton.skeleton.e("product", "shoes");
            stoolAttachment = skeleton.skeleton.e("product", "stool");
            tyreAttachment = skeleton.skeleton.e("product", "tyre");
            barbequeAttachment = skeleton.skeleton.e("product", "restaurant/barbeque");
            burgerAttachment = skeleton.skeleton.e("product", "restaurant/burger");
            chineseAttachment = skeleton.skeleton.e("product", "restaurant/chinese");
            cupcakeAttachment = skeleton.skeleton.e("product", "restaurant/cupcake");
            donutAttachment = skeleton.skeleton.e("product", "restaurant/donut");
            hotdogAttachment = skeleton.skeleton.e("product", "restaurant/hotdog");
            icecreamAttachment = skeleton.skeleton.e("product", "restaurant/icecream");
            idliAttachment = skeleton.skeleton.e("product", "restaurant/idli");
            juiceAttachment = skeleton.skeleton.e("product", "restaurant/juice");
            pancakesAttachment = skeleton.skeleton.e("product", "restaurant/pancakes");
            pizzaAttachment = skeleton.skeleton.e("product", "restaurant/pizza");
            seafoodAttachment = skeleton.skeleton.e("product", "restaurant/seafood");
            sushiAttachment = skeleton.skeleton.e("product", "restaurant/sushi");
            tacoAttachment = skeleton.skeleton.e("product", "restaurant/taco");
            vegetablesAttachment = skeleton.skeleton.e("product", "restaurant/vegetables");
            moneyBagAttachment = skeleton.skeleton.e("product", "moneybag");
        }

    }

    /**
     * collision is updated after the move so the hit areas follow the skeleton.
     */
    public void setPosition(float x, float y) {
        skeleton.skeleton.w(x, y);
        collision.update();
    }

    /**
     * An unmatched symbol sets a null attachment, so the slot shows nothing.
     */
    public void setProductBySymbol(String symbol) {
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

    /**
     * null returns early, and an unmatched name leaves the current attachment in place, unlike
     * setProductBySymbol.
     */
    public void setProductByStage(String symbol) {
        if (symbol == null) {
            return;
        }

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
                // substring(3) drops "zoo", so "zooStage4" looks up "zoo/stage4".
                productSlot.setAttachment(skeleton.skeleton.e("product", "zoo/" + symbol.substring(3).toLowerCase()));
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
                // substring(13) drops "amusementPark", so "amusementParkStage10" looks up
                // "amusementPark/stage10".
                productSlot.setAttachment(skeleton.skeleton.e("product", "amusementPark/" + symbol.substring(13).toLowerCase()));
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
                // substring(10) drops "restaurant" without lowercasing, so "restaurantStage3"
                // looks up "restaurant/Stage3".
                productSlot.setAttachment(skeleton.skeleton.e("product", "restaurant/" + symbol.substring(10)));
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
                // substring(6) drops "casino", so "casinoStage2" looks up "casino/stage2".
                productSlot.setAttachment(skeleton.skeleton.e("product", "casino/" + symbol.substring(6).toLowerCase()));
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
                // substring(6) drops "office", so "officeStage7" looks up "office/stage7".
                productSlot.setAttachment(skeleton.skeleton.e("product", "office/" + symbol.substring(6).toLowerCase()));
                break;
            case "egyptStage3":
            case "egyptStage7":
            case "egyptStage9":
            case "egyptStage10":
                // Only these four egypt stages have entries. "egyptStage9" looks up
                // "egypt/stage9".
                productSlot.setAttachment(skeleton.skeleton.e("product", "egypt/" + symbol.substring(5).toLowerCase()));
                break;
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
            default:
                break;
        }
    }

    public void setCoinsReward(Bank bank, BigDouble coins, boolean hasNoAd) {
        this.bank = bank;

        if (coinsReward == null) {
            coinsReward = new BigDouble(0.0);
        }
        // Rewards add up. A second call before collection adds to the pending amount until a
        // payout resets it to zero.
        coinsReward = coinsReward.add(coins);
        adMode = !hasNoAd;

        // && binds tighter than ||, so the show animation restarts when adMode is set and
        // animationId equals animationIds[0], or whenever the popup is closing (state 4), in
        // either mode.
        if (adMode && animationId == animationIds[0] || state == 4) {
            setState(0);
            skeleton.update();
        }

        if (Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndAds) {
            rewardText = "~" + NumberUtils.formatDefault(coins);
            // The ad text is coins times Game.levelUpRewardMultiplier. For example, 100 coins with
            // a multiplier of 2 shows the formatted value of 200.
            adRewardText = "~" + NumberUtils.formatDefault(coins.times(Game.levelUpRewardMultiplier));
        } else {
            // The gem amount is appended only when positive, matching the payouts, which skip gems
            // at zero.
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

    /**
     * The states are 0 show, 1 idle, 2 coin pressed, 3 watch-ad pressed and 4 closing. A value
     * outside 0 to 4 is stored but starts no animation.
     */
    public void setState(int state) {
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
                // The watch-ad press has no free_ variant, so animationIds[3] plays in both modes.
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
        // A closed ad also returns to idle and pays nothing here.
        setState(1);
    }

    @Override
    public void onAdRewarded() {
        resumeGameplay();

        BurstingCoinGenerator.getInstance().burst(0);
        BurstingCoinGenerator.getInstance().setActive(true);
        // The ad payout is the whole pending reward times Game.levelUpRewardMultiplier. bank must
        // already be set by setCoinsReward.
        bank.addIncome(coinsReward.times(Game.levelUpRewardMultiplier), "levelUpWatchAd");

        for (int i = 0; i < 5; i++) {
            LevelUpManager.getInstance().view.spawnCoins(coinBone.o() + PlatformService.getRandomRange(-50, 50), coinBone.p() + PlatformService.getRandomRange(-50, 50));
        }

        if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndAds && gemsAdReward > 0) {
            for (int i = 0; i < 5; i++) {
                // Gems spawn around watchAdBone, while the coins above spawn around coinBone.
                LevelUpManager.getInstance().view.spawnGems(watchAdBone.o() + PlatformService.getRandomRange(-50, 50), watchAdBone.p() + PlatformService.getRandomRange(-50, 50));
            }
            PlayerWallet.addGems(gemsAdReward, 0, "levelUp_DoubleCoin");
            VFX.createVFX(PlatformService.getIdFromName("coinGems"), watchAdBone.o(), watchAdBone.p(), 1, 0.5f, InvalidEntity.getInstance());
        }

        coinsReward = new BigDouble(0.0);
        // This starts the closing animation, and its completion dismisses the popup.
        setState(4);
    }
}
