/*
 * Every public loader assigns its field from a private load helper that returns the field
 * unchanged when it is present, so loaders can run from many places in any order.
 * SkeletonResources also count as absent when dispose has nulled their skeletonData. They are then
 * read again with the scale getScale finds for their path, so loadScales must run before the
 * loaders for Scales.csv to take effect. Getters that take a name, index or scale keep their
 * resources in stageCache under a composed key. The farmer and boat pools rotate through fixed
 * sets, and the zombie array grows on demand.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Static cache of the Bitmaps, SkeletonResources and frame arrays the views, stages, agents and
 * pop-ups share. Every field is filled by the load or get method its users call before reading it;
 * a loader leaves a field that is already loaded as it is, so calling it again costs nothing.
 * clearBitmapCache() drops everything, clearStageCache() only what belongs to the loaded stages.
 */
public class BitmapCacher {

    // Scale per resource path, read from Scales.csv by loadScales.
    private static HashMap<String, Float> scales = new HashMap<>();
    /**
     * Names of the stages whose atlas package loadStageAtlas has already loaded.
     */
    private static HashSet<String> loadedStageAtlases = new HashSet<>();
    /**
     * Maps a stage name to its symbol font. A null value records that loading failed, so the font
     * is not tried again.
     */
    private static HashMap<String, GameFont> symbolFonts = new HashMap<>();
    /**
     * Holds resources for the getters that take a stage name, index or scale. Each getter builds
     * its own key, which differs from the folder path.
     */
    private static HashMap<String, SkeletonResources> stageCache = new HashMap<>();
    /**
     * Type of the loaded buildingUIResources; a call with a different type forces a new load.
     */
    private static String buildingUIType;
    /**
     * Plays the same role as buildingUIType, for levelUpButtonResources.
     */
    private static String upgradeButtonType;

    // Products (loadProductBitmaps)
    public static Bitmap honeyBitmap;
    public static Bitmap cottonBitmap;
    public static Bitmap eggHenBitmap;
    public static Bitmap milkCowBitmap;
    public static Bitmap eggRoosterBitmap;
    public static Bitmap milkBuffaloBitmap;
    public static Bitmap beetRootBitmap;
    public static Bitmap blackSheepCottonBitmap;
    public static Bitmap brinjalBitmap;
    public static Bitmap cabbageBitmap;
    public static Bitmap capsicumBitmap;
    public static Bitmap carrotBitmap;
    public static Bitmap cauliflowerBitmap;
    public static Bitmap chiliJarBitmap;
    public static Bitmap cornProductBitmap;
    public static Bitmap cottonProductBitmap;
    public static Bitmap horseBrushBitmap;
    public static Bitmap oilBitmap;
    public static Bitmap pigDungBottleBitmap;
    public static Bitmap pumpkinBitmap;
    public static Bitmap tomatoBitmap;
    public static Bitmap onionBitmap;
    public static Bitmap batBitmap;
    public static Bitmap bagBitmap;
    public static Bitmap mugBitmap;
    public static Bitmap stoolBitmap;
    public static Bitmap capBitmap;
    public static Bitmap steelPotBitmap;
    public static Bitmap ballBitmap;
    public static Bitmap tyreBitmap;
    public static Bitmap shoeBitmap;
    public static Bitmap milkBitmap;
    public static Bitmap panBitmap;
    public static Bitmap cottonFabricBitmap;
    public static Bitmap barbequeBitmap;
    public static Bitmap burgerBitmap;
    public static Bitmap chineseBitmap;
    public static Bitmap cupcakeBitmap;
    public static Bitmap donutBitmap;
    public static Bitmap hotdogBitmap;
    public static Bitmap icecreamBitmap;
    public static Bitmap idliBitmap;
    public static Bitmap juiceBitmap;
    public static Bitmap pizzaBitmap;
    public static Bitmap pancakesBitmap;
    public static Bitmap seafoodBitmap;
    public static Bitmap sushiBitmap;
    public static Bitmap tacoBitmap;
    public static Bitmap vegetablesBitmap;
    public static Bitmap moneybagBitmap;
    public static Bitmap antidoteBitmap;
    /**
     * These arrays hold ten images each, product1.png to product10.png of their folder, so index 0
     * holds product1.
     */
    public static Bitmap[] casinoStageProductBitmaps;
    public static Bitmap[] mineCrystalBitmaps;
    public static Bitmap[] snowStageProductBitmaps;
    public static Bitmap[] carnivalStageProductBitmaps;
    public static Bitmap[] egyptStageProductBitmaps;
    public static Bitmap[] officeStageProductBitmaps;

    // Boxes and mats (loadMatBitmaps)
    public static Bitmap boxBitmap;
    public static Bitmap shipmentBoxBitmap;
    /**
     * Five mats, mat1.png to mat5.png.
     */
    public static Bitmap[] factoryBackgrounds;
    /**
     * Four boxes, box1.png to box4.png. boxBitmap aliases the first, and getRandomBoxBitmap draws
     * from all four.
     */
    private static Bitmap[] boxBitmaps;

    // Frame arrays (loadVfxBitmaps, loadConfettiFrames)
    public static Bitmap[] coinBurstFrames;
    /**
     * Each frame array holds as many images as loadFrames found, and it may be empty when a folder
     * has no frame1.png.
     */
    public static Bitmap[] confettiFrames1;
    public static Bitmap[] confettiFrames2;
    public static Bitmap[] confettiFrames3;

    // Rate-me pop-up (finishPopUpLoading)
    public static Bitmap rateMeBackground;
    public static Bitmap rateButton;
    public static Bitmap rateButtonPressed;
    public static Bitmap starFilled;
    public static Bitmap starEmpty;

    // Golden egg pop-ups (loadGoldenEggPopUpAssets)
    public static SkeletonResources goldenEggPopUpSkeletonData;
    public static SkeletonResources goldenEggPopUpSkeletonResources;
    public static SkeletonResources fastTapSkeletonData;
    /**
     * Six bar bitmaps from the goldenEggBar folder, loaded together with the goldenEgg,
     * goldenEggAD and fastTap skeletons.
     */
    public static Bitmap goldenEggBarBackground;
    public static Bitmap goldenEggBarFrame;
    public static Bitmap goldenEggBarCover;
    public static Bitmap goldenEggBarGlow;
    public static Bitmap goldenEggBarEnd;
    public static Bitmap goldenEggBarFill;

    // Achievement panel (loadAchievementPanelAssets)
    public static SkeletonResources achievementPanelSkeletonData;
    /**
     * Two icons and a bar background from the achievementPanel folder, loaded together with its
     * skeleton.
     */
    public static Bitmap achievementProgressIcon;
    public static Bitmap achievementProgressIconAlt;
    public static Bitmap achievementBarBg;

    // GUI (loadWarningAndGuiResources, loadBuildingUI, loadUpgradeButtonSkeleton)
    public static SkeletonResources gameplayButtonsSkeleton;
    /**
     * Holds the building type that loadBuildingUI was last called with.
     */
    public static SkeletonResources buildingUIResources;
    /**
     * Holds the type that loadUpgradeButtonSkeleton was last called with.
     */
    public static SkeletonResources levelUpButtonResources;

    // Pop-ups (loadPopUpSkeletons)
    public static SkeletonResources removeAdsPopUp;
    public static SkeletonResources resetPopUpSpine;
    public static SkeletonResources unlockPopUpSkeleton;
    public static SkeletonResources truckSelectSpine;
    public static SkeletonResources powerUpAdPopUp;
    public static SkeletonResources powerUpPopUp;
    public static SkeletonResources doubleProductionSkeleton;
    public static SkeletonResources levelUpPopUpSkeletonData;
    public static SkeletonResources rewardWheelSpine;
    public static SkeletonResources comeBackRewardSkeleton;

    // Idle panels of the farm stages (loadStageSkeletons)
    public static SkeletonResources goatSkeleton;
    public static SkeletonResources roosterSkeleton;
    public static SkeletonResources sheepSkeleton;
    public static SkeletonResources horseSkeleton;
    public static SkeletonResources beeIdlePanel;
    public static SkeletonResources buffaloIdlePanel;
    public static SkeletonResources cowIdlePanel;
    public static SkeletonResources duckIdlePanel;
    public static SkeletonResources blackSheepIdlePanel;
    public static SkeletonResources fishIdlePanel;
    public static SkeletonResources cabbageIdlePanel;
    public static SkeletonResources brinjalIdlePanel;
    public static SkeletonResources capsicumIdlePanel;
    public static SkeletonResources beetrootIdlePanel;
    public static SkeletonResources carrotIdlePanel;
    public static SkeletonResources cauliflowerIdlePanel;
    public static SkeletonResources cottonIdlePanel;
    public static SkeletonResources onionIdlePanel;
    public static SkeletonResources pumpkinIdlePanel;
    public static SkeletonResources tomatoIdlePanel;
    /**
     * chilliBitmap and cornBitmap hold SkeletonResources loaded at default scale 0.5, alongside
     * the idle panels above.
     */
    public static SkeletonResources chilliBitmap;
    public static SkeletonResources cornBitmap;

    // Stage and agent skeletons, each filled by its own loader
    public static SkeletonResources hutResources;
    public static SkeletonResources pipeResources;
    public static SkeletonResources stageResources;
    public static SkeletonResources giftResources;
    public static SkeletonResources statusResources;
    public static SkeletonResources stateArrowResources;
    public static SkeletonResources tutorialHandResources;
    public static SkeletonResources coinsSkeleton;
    public static SkeletonResources saveProgressPopUpSkeletonData;
    public static SkeletonResources doubleProductionGiftData;
    public static SkeletonResources chickenSkeleton;
    /**
     * Loaded from the GUI animals folder at scale 1, unlike the idle panels of loadStageSkeletons,
     * which default to 0.5.
     */
    public static SkeletonResources chickenIdlePanel;
    public static SkeletonResources cowSkeletonResources;
    public static SkeletonResources buffaloSkeleton;
    public static SkeletonResources horseResources;
    public static SkeletonResources roosterResources;
    public static SkeletonResources sheepResources;
    /**
     * pigResources comes from the GameObjects folder through loadPigSkeleton, while pigSkeleton
     * comes from the GUI folder through loadPigResources.
     */
    public static SkeletonResources pigResources;
    public static SkeletonResources pigSkeleton;
    public static SkeletonResources blackSheepSkeleton;
    public static SkeletonResources fishResources;
    public static SkeletonResources beeSkeleton;
    public static SkeletonResources duckSkeletonResources;
    public static SkeletonResources goatResources;
    public static SkeletonResources beachCruiseSkeleton;
    public static SkeletonResources beachCruiseFarmerSkeleton;
    public static SkeletonResources beachTopSkeleton;
    public static SkeletonResources beachBottomSkeleton;
    public static SkeletonResources beachStageSkeleton;
    public static SkeletonResources beachChickenSkeleton;
    public static SkeletonResources beachWaterCycleSkeleton;
    public static SkeletonResources beachBoatSkeleton;
    public static SkeletonResources beachSurfboySkeleton;
    public static SkeletonResources jetskiSkeleton;
    public static SkeletonResources beachKayakSkeleton;
    public static SkeletonResources beachScubaSkeleton;
    public static SkeletonResources beachSurfboySailSkeleton;
    public static SkeletonResources beachTubeSkeleton;
    public static SkeletonResources beachPlaneSkeleton;
    public static SkeletonResources snowHutSkeleton;
    public static SkeletonResources snowPipeSkeleton;
    public static SkeletonResources snowStageSkeleton;
    public static SkeletonResources carnivalHutResources;
    public static SkeletonResources carnivalPipeResources;
    public static SkeletonResources carnivalStageResources;
    public static SkeletonResources miningTopSkeletonData;
    public static SkeletonResources miningBottomSkeletonData;
    public static SkeletonResources miningStageSkeletonData;
    public static SkeletonResources zooSkeleton;
    public static SkeletonResources egyptProductResources;
    public static SkeletonResources egyptBottomResources;
    public static SkeletonResources egyptStageResources;
    public static SkeletonResources egyptStage4Resources;
    public static SkeletonResources egyptStage8Resources;
    /**
     * The private resources among these are reached only through their get methods, which load
     * them first.
     */
    private static SkeletonResources egyptPlantResources;
    private static SkeletonResources egyptChickenResources;
    private static SkeletonResources egyptMummyChickenResources;
    public static SkeletonResources egyptFarmerResources;
    private static SkeletonResources officeBossResources;
    public static SkeletonResources officeTopSkeleton;
    public static SkeletonResources officeBottomSkeleton;
    public static SkeletonResources officeStageAnimation;
    public static SkeletonResources casinoStageResources;
    public static SkeletonResources restaurantSkeletonResources;
    public static SkeletonResources amusementTopSkeletonData;
    public static SkeletonResources amusementBottomSkeletonData;
    public static SkeletonResources amusementStageSkeletonData;
    public static SkeletonResources zombieHutSkeleton;
    public static SkeletonResources zombiePipeSkeleton;
    public static SkeletonResources zombieStageSkeleton;
    public static SkeletonResources factoryWorkerResources;
    public static SkeletonResources factoryStageResources;
    public static SkeletonResources conveyorResources;
    private static SkeletonResources casinoStage1CustomerResources;
    private static SkeletonResources casinoCustomerResources;
    private static SkeletonResources casinoRestaurantCustomerResources;
    private static SkeletonResources casinoFarmerResources;
    private static SkeletonResources egyptMummyResources;
    private static SkeletonResources egyptCustomerResources;

    // Pools handed out in turn (loadFarmerSkeleton, loadAmusementSkeleton, loadZombieCharacters)
    private static SkeletonResources[] farmerPool;
    /**
     * Next slot of farmerPool to hand out; it wraps at the pool length.
     */
    private static int farmerPoolIndex;
    private static SkeletonResources[] boatPool;
    private static int boatPoolIndex;
    /**
     * zombies[i] holds zombie type i. getZombie grows the array when a higher type is asked for.
     */
    private static SkeletonResources[] zombies;

    // Resources a SpineSkeleton.dispose() has disposed (skeletonData null) are loaded again.
    private static SkeletonResources load(SkeletonResources current, String path, float scale) {
        // A disposed entry is replaced by a fresh object rather than reused. If Scales.csv lists
        // "Images/GUI/animals/cow,0.6", loading that path with default 0.5f reads it at 0.6.
        if (current != null && current.skeletonData != null) {
            return current;
        }
        return new SkeletonResources(path, getScale(path, scale));
    }

    private static Bitmap load(Bitmap current, String path) {
        // Bitmaps have no disposed state to check here, so only a null field leads to a load.
        if (current != null) {
            return current;
        }
        return new Bitmap(path);
    }

    /**
     * Builds each name by appending a number from 1 to count and ".png": path ".../mats/box" with
     * count 4 gives box1.png to box4.png. A present array is returned as it is, whatever its
     * length.
     */
    private static Bitmap[] loadNumbered(Bitmap[] current, String path, int count) {
        if (current != null) {
            return current;
        }
        Bitmap[] bitmaps = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            bitmaps[i] = new Bitmap(path + (i + 1) + ".png");
        }
        return bitmaps;
    }

    // Frames are the numbered images path/frame1.png, frame2.png, ... up to the first one missing.
    private static Bitmap[] loadFrames(Bitmap[] current, String path, boolean reload) {
        // Counting stops at the first gap. If frame1 to frame12 exist and frame13 is missing,
        // there are 12 frames, but a missing frame5 gives 4 even when frame6 exists. A folder
        // without frame1.png yields an empty, non-null array, which later calls without reload
        // keep.
        if (current != null && !reload) {
            return current;
        }
        int count = 0;
        while (LoadResources.exists(path + "/frame" + (count + 1) + ".png")) {
            count++;
        }
        Bitmap[] frames = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            frames[i] = new Bitmap(path + "/frame" + (i + 1) + ".png");
        }
        return frames;
    }

    private static SkeletonResources cached(String key, String path, float scale) {
        // Looks up by key and loads when the entry is missing or disposed.
        // getCustomerResources(0.5f), for example, uses the key "customer0.5".
        SkeletonResources resources = stageCache.get(key);
        if (resources == null || resources.skeletonData == null) {
            resources = new SkeletonResources(path, getScale(path, scale));
            stageCache.put(key, resources);
        }
        return resources;
    }

    private static float getScale(String path, float defaultScale) {
        // Drops one trailing slash, so "Images/GUI/buttons_skeleton/" matches a Scales.csv entry
        // "Images/GUI/buttons_skeleton". Any other difference, such as case or a leading slash,
        // makes the lookup miss, and the default applies.
        String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Float scale = scales.get(name);
        return scale == null ? defaultScale : scale;
    }

    /**
     * Reads "path,scale" lines, e.g. "Images/GameObjects/animals/cow,0.5". Resources not listed
     * keep the scale their loader gives.
     */
    public static void loadScales(String path) {
        // Adds to the map without clearing it, so a later line or a later call wins for the same
        // path. clearBitmapCache empties the map, after which this must run again.
        try {
            // If the file cannot be read, the error is printed and scales is left as it was.
            String[] lines = LoadResources.readFileAsString(path).split("\n");
            for (String line : lines) {
                // trim also removes a trailing carriage return, so files with CRLF line ends parse
                // the same way.
                String[] parts = line.trim().split(",");
                // Lines without a comma are skipped, and any fields after the scale are ignored.
                if (parts.length < 2) continue;
                try {
                    scales.put(parts[0].trim(), Float.parseFloat(parts[1].trim()));
                } catch (NumberFormatException e) {
                    // header or comment line
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is read from disk only while it is null, so a second call after everything is
     * loaded opens no file.
     */
    public static void loadProductBitmaps() {
        honeyBitmap = load(honeyBitmap, "Images/GameObjects/products/honey.png");
        cottonBitmap = load(cottonBitmap, "Images/GameObjects/products/cotton.png");
        eggHenBitmap = load(eggHenBitmap, "Images/GameObjects/products/eggHen.png");
        milkCowBitmap = load(milkCowBitmap, "Images/GameObjects/products/milkCow.png");
        eggRoosterBitmap = load(eggRoosterBitmap, "Images/GameObjects/products/eggRooster.png");
        milkBuffaloBitmap = load(milkBuffaloBitmap, "Images/GameObjects/products/milkBuffalo.png");
        beetRootBitmap = load(beetRootBitmap, "Images/GameObjects/products/beetRoot.png");
        blackSheepCottonBitmap = load(blackSheepCottonBitmap, "Images/GameObjects/products/blackSheepCotton.png");
        brinjalBitmap = load(brinjalBitmap, "Images/GameObjects/products/brinjal.png");
        cabbageBitmap = load(cabbageBitmap, "Images/GameObjects/products/cabbage.png");
        capsicumBitmap = load(capsicumBitmap, "Images/GameObjects/products/capsicum.png");
        carrotBitmap = load(carrotBitmap, "Images/GameObjects/products/carrot.png");
        cauliflowerBitmap = load(cauliflowerBitmap, "Images/GameObjects/products/cauliflower.png");
        chiliJarBitmap = load(chiliJarBitmap, "Images/GameObjects/products/chiliJar.png");
        cornProductBitmap = load(cornProductBitmap, "Images/GameObjects/products/cornProduct.png");
        cottonProductBitmap = load(cottonProductBitmap, "Images/GameObjects/products/cottonProduct.png");
        horseBrushBitmap = load(horseBrushBitmap, "Images/GameObjects/products/horseBrush.png");
        oilBitmap = load(oilBitmap, "Images/GameObjects/products/oil.png");
        pigDungBottleBitmap = load(pigDungBottleBitmap, "Images/GameObjects/products/pigDungBottle.png");
        pumpkinBitmap = load(pumpkinBitmap, "Images/GameObjects/products/pumpkin.png");
        tomatoBitmap = load(tomatoBitmap, "Images/GameObjects/products/tomato.png");
        onionBitmap = load(onionBitmap, "Images/GameObjects/products/onion.png");
        batBitmap = load(batBitmap, "Images/GameObjects/products/bat.png");
        bagBitmap = load(bagBitmap, "Images/GameObjects/products/bag.png");
        mugBitmap = load(mugBitmap, "Images/GameObjects/products/mug.png");
        stoolBitmap = load(stoolBitmap, "Images/GameObjects/products/stool.png");
        capBitmap = load(capBitmap, "Images/GameObjects/products/cap.png");
        steelPotBitmap = load(steelPotBitmap, "Images/GameObjects/products/steelPot.png");
        ballBitmap = load(ballBitmap, "Images/GameObjects/products/ball.png");
        tyreBitmap = load(tyreBitmap, "Images/GameObjects/products/tyre.png");
        shoeBitmap = load(shoeBitmap, "Images/GameObjects/products/shoe.png");
        milkBitmap = load(milkBitmap, "Images/GameObjects/products/milk.png");
        panBitmap = load(panBitmap, "Images/GameObjects/products/pan.png");
        cottonFabricBitmap = load(cottonFabricBitmap, "Images/GameObjects/products/cottonFabric.png");
        barbequeBitmap = load(barbequeBitmap, "Images/GameObjects/products/barbeque.png");
        burgerBitmap = load(burgerBitmap, "Images/GameObjects/products/burger.png");
        chineseBitmap = load(chineseBitmap, "Images/GameObjects/products/chinese.png");
        cupcakeBitmap = load(cupcakeBitmap, "Images/GameObjects/products/cupcake.png");
        donutBitmap = load(donutBitmap, "Images/GameObjects/products/donut.png");
        hotdogBitmap = load(hotdogBitmap, "Images/GameObjects/products/hotdog.png");
        icecreamBitmap = load(icecreamBitmap, "Images/GameObjects/products/icecream.png");
        idliBitmap = load(idliBitmap, "Images/GameObjects/products/idli.png");
        juiceBitmap = load(juiceBitmap, "Images/GameObjects/products/juice.png");
        pizzaBitmap = load(pizzaBitmap, "Images/GameObjects/products/pizza.png");
        pancakesBitmap = load(pancakesBitmap, "Images/GameObjects/products/pancakes.png");
        seafoodBitmap = load(seafoodBitmap, "Images/GameObjects/products/seafood.png");
        sushiBitmap = load(sushiBitmap, "Images/GameObjects/products/sushi.png");
        tacoBitmap = load(tacoBitmap, "Images/GameObjects/products/taco.png");
        vegetablesBitmap = load(vegetablesBitmap, "Images/GameObjects/products/vegetables.png");
        moneybagBitmap = load(moneybagBitmap, "Images/GameObjects/products/moneybag.png");
        antidoteBitmap = load(antidoteBitmap, "Images/GameObjects/products/antidote.png");
        // The stage product sets are numbered files rather than named ones, read through
        // loadNumbered.
        casinoStageProductBitmaps = loadNumbered(casinoStageProductBitmaps, "Images/GameObjects/products/casino/product", 10);
        mineCrystalBitmaps = loadNumbered(mineCrystalBitmaps, "Images/GameObjects/products/mining/product", 10);
        snowStageProductBitmaps = loadNumbered(snowStageProductBitmaps, "Images/GameObjects/products/snow/product", 10);
        carnivalStageProductBitmaps = loadNumbered(carnivalStageProductBitmaps, "Images/GameObjects/products/carnival/product", 10);
        egyptStageProductBitmaps = loadNumbered(egyptStageProductBitmaps, "Images/GameObjects/products/egypt/product", 10);
        officeStageProductBitmaps = loadNumbered(officeStageProductBitmaps, "Images/GameObjects/products/office/product", 10);
    }

    // The box and mat bitmaps the conveyors, shipment boxes and factory stages draw.
    public static void loadMatBitmaps() {
        boxBitmaps = loadNumbered(boxBitmaps, "Images/GUI/mats/box", 4);
        // Reassigned on every call, so after clearBitmapCache the alias points into the newly
        // loaded array.
        boxBitmap = boxBitmaps[0];
        shipmentBoxBitmap = load(shipmentBoxBitmap, "Images/GUI/mats/shipmentBox.png");
        factoryBackgrounds = loadNumbered(factoryBackgrounds, "Images/GUI/mats/mat", 5);
    }

    public static Bitmap getRandomBoxBitmap() {
        // Loads the mats first, so this works before any loader has run. The index comes from
        // PlatformService.randomInt called with the array length.
        loadMatBitmaps();
        return boxBitmaps[PlatformService.randomInt(boxBitmaps.length)];
    }

    // reload: read the frames again even when they are loaded.
    public static void loadVfxBitmaps(boolean reload) {
        // With reload true, all four arrays are replaced by newly read frames. With false, only
        // missing arrays are read.
        coinBurstFrames = loadFrames(coinBurstFrames, "Images/VFX/coinBurst", reload);
        confettiFrames1 = loadFrames(confettiFrames1, "Images/VFX/confetti1", reload);
        confettiFrames2 = loadFrames(confettiFrames2, "Images/VFX/confetti2", reload);
        confettiFrames3 = loadFrames(confettiFrames3, "Images/VFX/confetti3", reload);
    }

    public static void loadConfettiFrames() {
        // Behaves like loadVfxBitmaps(false) for the three confetti arrays and leaves
        // coinBurstFrames alone.
        confettiFrames1 = loadFrames(confettiFrames1, "Images/VFX/confetti1", false);
        confettiFrames2 = loadFrames(confettiFrames2, "Images/VFX/confetti2", false);
        confettiFrames3 = loadFrames(confettiFrames3, "Images/VFX/confetti3", false);
    }

    // The gameplay buttons and the tutorial hand that warns and points.
    public static void loadWarningAndGuiResources() {
        // The trailing slash is harmless: getScale strips it, and SkeletonResources.getFilePath
        // adds no second one.
        gameplayButtonsSkeleton = load(gameplayButtonsSkeleton, "Images/GUI/buttons_skeleton/", 1f);
        loadTutorialSkeleton();
        loadStateArrow();
    }

    // type is "farm", "factory" or "restaurant"; another type replaces the loaded one.
    public static void loadBuildingUI(String type) {
        // After "farm", a call with "factory" drops the farm reference and loads
        // Images/GUI/buildingUI/factory, while a second "factory" call keeps it. type must not be
        // null, since equals is called on it.
        if (!type.equals(buildingUIType)) {
            buildingUIResources = null;
            buildingUIType = type;
        }
        buildingUIResources = load(buildingUIResources, "Images/GUI/buildingUI/" + type, 1f);
    }

    public static void loadUpgradeButtonSkeleton(String type) {
        // Switches types the same way as loadBuildingUI, for Images/GUI/upgradeButton/ followed by
        // the type.
        if (!type.equals(upgradeButtonType)) {
            levelUpButtonResources = null;
            upgradeButtonType = type;
        }
        levelUpButtonResources = load(levelUpButtonResources, "Images/GUI/upgradeButton/" + type, 1f);
    }

    public static void loadPopUpSkeletons() {
        removeAdsPopUp = load(removeAdsPopUp, "Images/GUI/popUps/removeAds", 1f);
        resetPopUpSpine = load(resetPopUpSpine, "Images/GUI/popUps/reset", 1f);
        unlockPopUpSkeleton = load(unlockPopUpSkeleton, "Images/GUI/popUps/unlock", 1f);
        truckSelectSpine = load(truckSelectSpine, "Images/GUI/popUps/truckSelect", 1f);
        powerUpAdPopUp = load(powerUpAdPopUp, "Images/GUI/popUps/powerUpAd", 1f);
        powerUpPopUp = load(powerUpPopUp, "Images/GUI/popUps/powerUp", 1f);
        doubleProductionSkeleton = load(doubleProductionSkeleton, "Images/GUI/popUps/doubleProduction", 1f);
        levelUpPopUpSkeletonData = load(levelUpPopUpSkeletonData, "Images/GUI/popUps/levelUp", 1f);
        rewardWheelSpine = load(rewardWheelSpine, "Images/GUI/popUps/rewardWheel", 1f);
        comeBackRewardSkeleton = load(comeBackRewardSkeleton, "Images/GUI/popUps/comeBackReward", 1f);
        // Ends with the rate-me bitmaps, so one call covers everything the pop-ups draw.
        finishPopUpLoading();
    }

    // The bitmaps the pop-ups draw besides their skeletons.
    public static void finishPopUpLoading() {
        rateMeBackground = load(rateMeBackground, "Images/GUI/popUps/rateMe/background.png");
        rateButton = load(rateButton, "Images/GUI/popUps/rateMe/rate.png");
        rateButtonPressed = load(rateButtonPressed, "Images/GUI/popUps/rateMe/ratePressed.png");
        starFilled = load(starFilled, "Images/GUI/popUps/rateMe/starFilled.png");
        starEmpty = load(starEmpty, "Images/GUI/popUps/rateMe/starEmpty.png");
    }

    public static void loadGoldenEggPopUpAssets() {
        goldenEggPopUpSkeletonData = load(goldenEggPopUpSkeletonData, "Images/GUI/popUps/goldenEgg", 1f);
        goldenEggPopUpSkeletonResources = load(goldenEggPopUpSkeletonResources, "Images/GUI/popUps/goldenEggAD", 1f);
        fastTapSkeletonData = load(fastTapSkeletonData, "Images/GUI/popUps/fastTap", 1f);
        goldenEggBarBackground = load(goldenEggBarBackground, "Images/GUI/popUps/goldenEggBar/background.png");
        goldenEggBarFrame = load(goldenEggBarFrame, "Images/GUI/popUps/goldenEggBar/frame.png");
        goldenEggBarCover = load(goldenEggBarCover, "Images/GUI/popUps/goldenEggBar/cover.png");
        goldenEggBarGlow = load(goldenEggBarGlow, "Images/GUI/popUps/goldenEggBar/glow.png");
        goldenEggBarEnd = load(goldenEggBarEnd, "Images/GUI/popUps/goldenEggBar/end.png");
        goldenEggBarFill = load(goldenEggBarFill, "Images/GUI/popUps/goldenEggBar/fill.png");
    }

    public static void loadAchievementPanelAssets() {
        achievementPanelSkeletonData = load(achievementPanelSkeletonData, "Images/GUI/achievementPanel", 1f);
        achievementProgressIcon = load(achievementProgressIcon, "Images/GUI/achievementPanel/progressIcon.png");
        achievementProgressIconAlt = load(achievementProgressIconAlt, "Images/GUI/achievementPanel/progressIconAlt.png");
        achievementBarBg = load(achievementBarBg, "Images/GUI/achievementPanel/barBg.png");
    }

    public static void loadStageSkeletons() {
        // Idle panels default to scale 0.5 unless Scales.csv lists their folder.
        goatSkeleton = load(goatSkeleton, "Images/GUI/animals/goat", 0.5f);
        roosterSkeleton = load(roosterSkeleton, "Images/GUI/animals/rooster", 0.5f);
        sheepSkeleton = load(sheepSkeleton, "Images/GUI/animals/sheep", 0.5f);
        horseSkeleton = load(horseSkeleton, "Images/GUI/animals/horse", 0.5f);
        beeIdlePanel = load(beeIdlePanel, "Images/GUI/animals/bee", 0.5f);
        buffaloIdlePanel = load(buffaloIdlePanel, "Images/GUI/animals/buffalo", 0.5f);
        cowIdlePanel = load(cowIdlePanel, "Images/GUI/animals/cow", 0.5f);
        duckIdlePanel = load(duckIdlePanel, "Images/GUI/animals/duck", 0.5f);
        blackSheepIdlePanel = load(blackSheepIdlePanel, "Images/GUI/animals/blackSheep", 0.5f);
        fishIdlePanel = load(fishIdlePanel, "Images/GUI/animals/fish", 0.5f);
        cabbageIdlePanel = load(cabbageIdlePanel, "Images/GUI/animals/cabbage", 0.5f);
        brinjalIdlePanel = load(brinjalIdlePanel, "Images/GUI/animals/brinjal", 0.5f);
        capsicumIdlePanel = load(capsicumIdlePanel, "Images/GUI/animals/capsicum", 0.5f);
        beetrootIdlePanel = load(beetrootIdlePanel, "Images/GUI/animals/beetroot", 0.5f);
        carrotIdlePanel = load(carrotIdlePanel, "Images/GUI/animals/carrot", 0.5f);
        cauliflowerIdlePanel = load(cauliflowerIdlePanel, "Images/GUI/animals/cauliflower", 0.5f);
        cottonIdlePanel = load(cottonIdlePanel, "Images/GUI/animals/cotton", 0.5f);
        onionIdlePanel = load(onionIdlePanel, "Images/GUI/animals/onion", 0.5f);
        pumpkinIdlePanel = load(pumpkinIdlePanel, "Images/GUI/animals/pumpkin", 0.5f);
        tomatoIdlePanel = load(tomatoIdlePanel, "Images/GUI/animals/tomato", 0.5f);
        chilliBitmap = load(chilliBitmap, "Images/GUI/animals/chilli", 0.5f);
        cornBitmap = load(cornBitmap, "Images/GUI/animals/corn", 0.5f);
        // The farm hut, pipe and stage load with the panels, so this one call covers the whole
        // farm stage.
        loadHutSkeleton();
        loadPipeSkeleton();
        loadStageSkeleton();
    }

    public static void loadHutSkeleton() {
        hutResources = load(hutResources, "Images/GameObjects/buildings/farmhut", 1f);
    }

    public static void loadPipeSkeleton() {
        pipeResources = load(pipeResources, "Images/GameObjects/Farm/pipe", 1f);
    }

    public static void loadStageSkeleton() {
        stageResources = load(stageResources, "Images/GameObjects/Farm/stage", 1f);
    }

    public static void loadGiftSkeleton() {
        giftResources = load(giftResources, "Images/GameObjects/Farm/gift", 1f);
    }

    public static void loadStatusSkeleton() {
        // Called by both loadWarehouseSkeletons and loadManagerSkeletons; whichever runs first
        // reads the files.
        statusResources = load(statusResources, "Images/GameObjects/Farm/status", 1f);
    }

    public static void loadStateArrow() {
        // Shared by loadWarningAndGuiResources and loadWarehouseSkeletons.
        stateArrowResources = load(stateArrowResources, "Images/GUI/stateArrow", 1f);
    }

    public static void loadTutorialSkeleton() {
        // Shared by loadWarningAndGuiResources and loadTruckSkeletons.
        tutorialHandResources = load(tutorialHandResources, "Images/GUI/tutorialHand", 1f);
    }

    public static void loadCoinsSkeleton() {
        coinsSkeleton = load(coinsSkeleton, "Images/GUI/coins", 1f);
    }

    public static void loadSaveProgressPopUpAssets() {
        saveProgressPopUpSkeletonData = load(saveProgressPopUpSkeletonData, "Images/GUI/popUps/saveYourProgress", 1f);
    }

    public static void loadDoubleProductionGift() {
        doubleProductionGiftData = load(doubleProductionGiftData, "Images/GUI/popUps/doubleProductionGift", 1f);
    }

    public static void loadChickenSkeleton() {
        // Loads the in-game chicken and its GUI panel together.
        chickenSkeleton = load(chickenSkeleton, "Images/GameObjects/animals/chicken", 1f);
        chickenIdlePanel = load(chickenIdlePanel, "Images/GUI/animals/chicken", 1f);
    }

    public static void loadCowAssets() {
        cowSkeletonResources = load(cowSkeletonResources, "Images/GameObjects/animals/cow", 1f);
    }

    public static void loadBuffaloSkeleton() {
        buffaloSkeleton = load(buffaloSkeleton, "Images/GameObjects/animals/buffalo", 1f);
    }

    public static void loadHorseSkeleton() {
        horseResources = load(horseResources, "Images/GameObjects/animals/horse", 1f);
    }

    public static void loadRoosterSkeleton() {
        roosterResources = load(roosterResources, "Images/GameObjects/animals/rooster", 1f);
    }

    public static void loadSheepSkeleton() {
        sheepResources = load(sheepResources, "Images/GameObjects/animals/sheep", 1f);
    }

    public static void loadPigSkeleton() {
        pigResources = load(pigResources, "Images/GameObjects/animals/pig", 1f);
    }

    public static void loadPigResources() {
        pigSkeleton = load(pigSkeleton, "Images/GUI/animals/pig", 1f);
    }

    public static void loadBlackSheepSkeleton() {
        blackSheepSkeleton = load(blackSheepSkeleton, "Images/GameObjects/animals/blackSheep", 1f);
    }

    public static void loadFishSkeleton() {
        fishResources = load(fishResources, "Images/GameObjects/animals/fish", 1f);
    }

    public static void loadBeeSkeleton() {
        beeSkeleton = load(beeSkeleton, "Images/GameObjects/animals/bee", 1f);
    }

    public static void loadDuckAssets() {
        duckSkeletonResources = load(duckSkeletonResources, "Images/GameObjects/animals/duck", 1f);
    }

    public static void loadGoatSkeleton() {
        goatResources = load(goatResources, "Images/GameObjects/animals/goat", 1f);
    }

    public static void loadBeachCruiseSkeleton() {
        beachCruiseSkeleton = load(beachCruiseSkeleton, "Images/GameObjects/beach/cruise", 1f);
    }

    public static void loadBeachCruiseFarmerSkeleton() {
        beachCruiseFarmerSkeleton = load(beachCruiseFarmerSkeleton, "Images/GameObjects/beach/cruiseFarmer", 1f);
    }

    public static void loadBeachTopSkeleton() {
        beachTopSkeleton = load(beachTopSkeleton, "Images/GameObjects/beach/top", 1f);
    }

    public static void loadBeachBottomSkeleton() {
        beachBottomSkeleton = load(beachBottomSkeleton, "Images/GameObjects/beach/bottom", 1f);
    }

    public static void loadBeachStageSkeleton() {
        // The beach chicken loads with the beach stage, so beachChickenSkeleton has no loader of
        // its own.
        beachStageSkeleton = load(beachStageSkeleton, "Images/GameObjects/beach/stage", 1f);
        beachChickenSkeleton = load(beachChickenSkeleton, "Images/GameObjects/beach/chicken", 1f);
    }

    public static void loadBeachWaterCycleSkeleton() {
        beachWaterCycleSkeleton = load(beachWaterCycleSkeleton, "Images/GameObjects/beach/waterCycle", 1f);
    }

    public static void loadBeachBoatSkeleton() {
        beachBoatSkeleton = load(beachBoatSkeleton, "Images/GameObjects/beach/boat", 1f);
    }

    public static void loadBeachSurfboySkeleton() {
        beachSurfboySkeleton = load(beachSurfboySkeleton, "Images/GameObjects/beach/surfboy", 1f);
    }

    public static void loadJetskiSkeleton() {
        jetskiSkeleton = load(jetskiSkeleton, "Images/GameObjects/beach/jetski", 1f);
    }

    public static void loadBeachKayakSkeleton() {
        beachKayakSkeleton = load(beachKayakSkeleton, "Images/GameObjects/beach/kayak", 1f);
    }

    public static void loadBeachScubaSkeleton() {
        beachScubaSkeleton = load(beachScubaSkeleton, "Images/GameObjects/beach/scuba", 1f);
    }

    public static void loadBeachSurfboySailSkeleton() {
        beachSurfboySailSkeleton = load(beachSurfboySailSkeleton, "Images/GameObjects/beach/surfboySail", 1f);
    }

    public static void loadBeachTubeSkeleton() {
        beachTubeSkeleton = load(beachTubeSkeleton, "Images/GameObjects/beach/tube", 1f);
    }

    public static void loadBeachPlaneSkeleton() {
        beachPlaneSkeleton = load(beachPlaneSkeleton, "Images/GameObjects/beach/plane", 1f);
    }

    public static void loadSnowHutSkeleton() {
        snowHutSkeleton = load(snowHutSkeleton, "Images/GameObjects/snow/hut", 1f);
    }

    public static void loadSnowPipeSkeleton() {
        snowPipeSkeleton = load(snowPipeSkeleton, "Images/GameObjects/snow/pipe", 1f);
    }

    public static void loadSnowStageSkeleton() {
        snowStageSkeleton = load(snowStageSkeleton, "Images/GameObjects/snow/stage", 1f);
    }

    public static void loadCarnivalHutSkeleton() {
        carnivalHutResources = load(carnivalHutResources, "Images/GameObjects/carnival/hut", 1f);
    }

    public static void loadCarnivalPipeSkeleton() {
        carnivalPipeResources = load(carnivalPipeResources, "Images/GameObjects/carnival/pipe", 1f);
    }

    public static void loadCarnivalStageSkeleton() {
        carnivalStageResources = load(carnivalStageResources, "Images/GameObjects/carnival/stage", 1f);
    }

    public static void loadMiningTopSkeleton() {
        miningTopSkeletonData = load(miningTopSkeletonData, "Images/GameObjects/mining/top", 1f);
    }

    public static void loadMiningBottomSkeleton() {
        miningBottomSkeletonData = load(miningBottomSkeletonData, "Images/GameObjects/mining/bottom", 1f);
    }

    public static void loadMiningStageSkeleton() {
        miningStageSkeletonData = load(miningStageSkeletonData, "Images/GameObjects/mining/stage", 1f);
    }

    public static void loadZooSkeleton() {
        zooSkeleton = load(zooSkeleton, "Images/GameObjects/zoo/stage", 1f);
    }

    public static void loadEgyptProductSkeleton() {
        egyptProductResources = load(egyptProductResources, "Images/GameObjects/egypt/product", 1f);
    }

    public static void loadEgyptBottomSkeleton() {
        egyptBottomResources = load(egyptBottomResources, "Images/GameObjects/egypt/bottom", 1f);
    }

    public static void loadEgyptStageSkeleton() {
        egyptStageResources = load(egyptStageResources, "Images/GameObjects/egypt/stage", 1f);
    }

    public static void loadEgyptPlantSkeleton() {
        // Fills egyptStage4Resources; egyptPlantResources is filled by loadEgyptDefaultSkeleton
        // instead.
        egyptStage4Resources = load(egyptStage4Resources, "Images/GameObjects/egypt/egyptStage4", 1f);
    }

    public static void loadEgyptStage8Skeleton() {
        egyptStage8Resources = load(egyptStage8Resources, "Images/GameObjects/egypt/egyptStage8", 1f);
    }

    public static void loadEgyptDefaultSkeleton() {
        egyptPlantResources = load(egyptPlantResources, "Images/GameObjects/egypt/plant", 1f);
    }

    public static void loadEgyptChickenAssets() {
        // Both chicken variants load together. getEgyptChickenResources and
        // getEgyptMummyChickenResources each call this method.
        egyptChickenResources = load(egyptChickenResources, "Images/GameObjects/egypt/chicken", 1f);
        egyptMummyChickenResources = load(egyptMummyChickenResources, "Images/GameObjects/egypt/mummyChicken", 1f);
    }

    public static void loadEgyptFarmerAssets() {
        egyptFarmerResources = load(egyptFarmerResources, "Images/GameObjects/egypt/farmer", 1f);
    }

    public static void loadOfficeResources() {
        // Fills the private officeBossResources that getOfficeBoss returns.
        officeBossResources = load(officeBossResources, "Images/GameObjects/office/boss", 1f);
    }

    public static void loadOfficeSkeletons() {
        officeTopSkeleton = load(officeTopSkeleton, "Images/GameObjects/office/top", 1f);
    }

    public static void loadOfficeBottom() {
        officeBottomSkeleton = load(officeBottomSkeleton, "Images/GameObjects/office/bottom", 1f);
    }

    public static void loadOfficeAnimations() {
        officeStageAnimation = load(officeStageAnimation, "Images/GameObjects/office/stage", 1f);
    }

    public static void loadCasinoStageSkeleton() {
        casinoStageResources = load(casinoStageResources, "Images/GameObjects/casino/stage", 1f);
    }

    public static void loadRestaurantAssets() {
        restaurantSkeletonResources = load(restaurantSkeletonResources, "Images/GameObjects/restaurant/stage", 1f);
    }

    public static void loadAmusementTopSkeleton() {
        amusementTopSkeletonData = load(amusementTopSkeletonData, "Images/GameObjects/amusementPark/top", 1f);
    }

    public static void loadAmusementBottomSkeleton() {
        amusementBottomSkeletonData = load(amusementBottomSkeletonData, "Images/GameObjects/amusementPark/bottom", 1f);
    }

    public static void loadAmusementStageSkeleton() {
        amusementStageSkeletonData = load(amusementStageSkeletonData, "Images/GameObjects/amusementPark/stage", 1f);
    }

    public static void loadZombieHutSkeleton() {
        zombieHutSkeleton = load(zombieHutSkeleton, "Images/GameObjects/zombie/hut", 1f);
    }

    public static void loadZombiePipeSkeleton() {
        zombiePipeSkeleton = load(zombiePipeSkeleton, "Images/GameObjects/zombie/pipe", 1f);
    }

    public static void loadZombieStageSkeleton() {
        zombieStageSkeleton = load(zombieStageSkeleton, "Images/GameObjects/zombie/stage", 1f);
    }

    public static void loadFactoryWorker() {
        factoryWorkerResources = load(factoryWorkerResources, "Images/GameObjects/factory/worker", 1f);
    }

    public static void loadFactoryStage() {
        factoryStageResources = load(factoryStageResources, "Images/GameObjects/factory/stage", 1f);
    }

    public static void loadConveyorSkeleton() {
        conveyorResources = load(conveyorResources, "Images/GameObjects/factory/conveyor", 1f);
    }

    public static void loadFarmerSkeleton() {
        // The pool array is created once. Each of its three slots is then loaded, or loaded again
        // if disposed, from farmer1 to farmer3.
        if (farmerPool == null) {
            farmerPool = new SkeletonResources[3];
        }
        for (int i = 0; i < farmerPool.length; i++) {
            farmerPool[i] = load(farmerPool[i], "Images/GameObjects/Farm/farmer" + (i + 1), 1f);
        }
    }

    // The farmer skeletons are handed out in turn, so neighbouring farms get different farmers.
    public static SkeletonResources getNextPooledSkeleton() {
        loadFarmerSkeleton();
        // Hands out slots 0, 1, 2, 0 and so on. The position survives until clearBitmapCache
        // resets it to 0.
        SkeletonResources resources = farmerPool[farmerPoolIndex];
        farmerPoolIndex = (farmerPoolIndex + 1) % farmerPool.length;
        return resources;
    }

    public static void loadAmusementSkeleton() {
        if (boatPool == null) {
            // Four boats, boat1 to boat4, loaded the same way as the farmer pool.
            boatPool = new SkeletonResources[4];
        }
        for (int i = 0; i < boatPool.length; i++) {
            boatPool[i] = load(boatPool[i], "Images/GameObjects/amusementPark/boat" + (i + 1), 1f);
        }
    }

    public static SkeletonResources getNextBoatPooled() {
        loadAmusementSkeleton();
        // Hands out boat1, boat2, boat3, boat4, then boat1 again.
        SkeletonResources resources = boatPool[boatPoolIndex];
        boatPoolIndex = (boatPoolIndex + 1) % boatPool.length;
        return resources;
    }

    public static void loadZombieCharacters() {
        // Runs only while the array is null, and numbers from zombie0, unlike the pools, which
        // start at 1. Disposed entries are reloaded by getZombie, not here.
        if (zombies == null) {
            zombies = new SkeletonResources[4];
            for (int i = 0; i < zombies.length; i++) {
                // load with null always creates a new SkeletonResources.
                zombies[i] = load(null, "Images/GameObjects/zombie/zombie" + i, 1f);
            }
        }
    }

    // type is the zombie type (the crystal level for the idle panel).
    public static SkeletonResources getZombie(int type) {
        loadZombieCharacters();
        // Grows to fit: type 6 with four slots gives seven slots, with slots 4 and 5 left null
        // until asked for. A negative type throws an index error.
        if (type >= zombies.length) {
            SkeletonResources[] grown = new SkeletonResources[type + 1];
            System.arraycopy(zombies, 0, grown, 0, zombies.length);
            zombies = grown;
        }
        // Loads the slot when it is empty or disposed, from the folder numbered by type.
        zombies[type] = load(zombies[type], "Images/GameObjects/zombie/zombie" + type, 1f);
        return zombies[type];
    }

    public static SkeletonResources getMiner(int crystalLevel) {
        // Key and folder both carry the level, so crystal level 2 maps to key "miner2" and folder
        // mining/miner2.
        return cached("miner" + crystalLevel, "Images/GameObjects/mining/miner" + crystalLevel, 1f);
    }

    public static SkeletonResources getCarnivalSkeleton(int index) {
        return cached("carnivalPerformer" + index, "Images/GameObjects/carnival/performer" + index, 1f);
    }

    // The idle panel of a numbered stage.
    public static SkeletonResources getStageResources(int stageNumber) {
        // Unlike getStageResources(String), this overload takes a stage number and returns a GUI
        // panel at default scale 0.5. Stage 3 uses key "stagePanel3".
        return cached("stagePanel" + stageNumber, "Images/GUI/animals/stage" + stageNumber, 0.5f);
    }

    public static SkeletonResources getSnowChicken(String stageName) {
        // Snow resources are cached per stage name: a stage named "ice" uses key "iceChicken" and
        // folder snow/ice/chicken.
        return cached(stageName + "Chicken", "Images/GameObjects/snow/" + stageName + "/chicken", 1f);
    }

    public static SkeletonResources getSnowFarmer(String stageName) {
        return cached(stageName + "Farmer", "Images/GameObjects/snow/" + stageName + "/farmer", 1f);
    }

    public static SkeletonResources getSnowPlant(String stageName) {
        return cached(stageName + "Plant", "Images/GameObjects/snow/" + stageName + "/plant", 1f);
    }

    public static SkeletonResources getOfficeWorker(String stageName) {
        // Follows the same per-stage pattern as the snow getters, under the office folder.
        return cached(stageName + "Worker", "Images/GameObjects/office/" + stageName + "/worker", 1f);
    }

    public static SkeletonResources getOfficeBoss() {
        // Loads and then returns, so callers never read the private field before it is loaded.
        loadOfficeResources();
        return officeBossResources;
    }

    public static SkeletonResources getEgyptPlantResources() {
        // Uses the same load-then-return pattern as getOfficeBoss, for the private plant field.
        loadEgyptDefaultSkeleton();
        return egyptPlantResources;
    }

    public static SkeletonResources getEgyptChickenResources() {
        loadEgyptChickenAssets();
        return egyptChickenResources;
    }

    public static SkeletonResources getEgyptMummyChickenResources() {
        loadEgyptChickenAssets();
        return egyptMummyChickenResources;
    }

    public static SkeletonResources getEgyptMummyResources() {
        // Loaded from the GUI animals folder with default scale 0.5.
        egyptMummyResources = load(egyptMummyResources, "Images/GUI/animals/egyptMummy", 0.5f);
        return egyptMummyResources;
    }

    public static SkeletonResources getEgyptCustomerResources() {
        // Loaded on demand; this getter is its only loader.
        egyptCustomerResources = load(egyptCustomerResources, "Images/GameObjects/egypt/customer", 1f);
        return egyptCustomerResources;
    }

    public static SkeletonResources getCasinoStage1CustomerResources() {
        casinoStage1CustomerResources = load(casinoStage1CustomerResources, "Images/GameObjects/casino/casinoStage1Customer", 1f);
        return casinoStage1CustomerResources;
    }

    public static SkeletonResources getCasinoCustomerResources() {
        casinoCustomerResources = load(casinoCustomerResources, "Images/GameObjects/casino/customer", 1f);
        return casinoCustomerResources;
    }

    public static SkeletonResources getCasinoCustomer() {
        // Fills casinoRestaurantCustomerResources from the casino restaurantCustomer folder.
        casinoRestaurantCustomerResources = load(casinoRestaurantCustomerResources, "Images/GameObjects/casino/restaurantCustomer", 1f);
        return casinoRestaurantCustomerResources;
    }

    public static SkeletonResources getFarmerResources() {
        // Fills casinoFarmerResources from the casino farmer folder.
        casinoFarmerResources = load(casinoFarmerResources, "Images/GameObjects/casino/farmer", 1f);
        return casinoFarmerResources;
    }

    // One customer skeleton per scale.
    public static SkeletonResources getCustomerResources(float scale) {
        // Every scale reads the same folder into its own cache entry. If Scales.csv lists that
        // folder, getScale uses the listed value for every entry, and the argument then only
        // separates the keys.
        return cached("customer" + scale, "Images/GameObjects/restaurant/customers", scale);
    }

    public static SkeletonResources getWarehouseAtlas(String stageName) {
        // The key is stageName followed by "Warehouse", so stage "farm" uses "farmWarehouse".
        return cached(stageName + "Warehouse", "Images/GameObjects/buildings/" + stageName + "Warehouse", 1f);
    }

    public static SkeletonResources getWarehouseWorld(String stageName) {
        return cached(stageName + "WarehouseWorld", "Images/GameObjects/buildings/" + stageName + "WarehouseWorld", 1f);
    }

    /**
     * Filled by getStagePipe from the farm pipe folder, as an object separate from pipeResources.
     */
    public static SkeletonResources chickenBottomSkeleton;

    // A generic stage's hut, pipe and stage skeletons by its name's prefix; null when it has none.
    public static SkeletonResources getStageResources(String prefix) {
        // Returns the hut part, or null when the stage has no hut skeleton.
        return genericStage(prefix, "hut");
    }

    public static SkeletonResources getStagePipe(String prefix) {
        // Loads the farm pipe as a side effect before looking up the stage's own pipe.
        chickenBottomSkeleton = load(chickenBottomSkeleton, "Images/GameObjects/Farm/pipe", 1f);
        return genericStage(prefix, "pipe");
    }

    public static SkeletonResources getStageSkeleton(String prefix) {
        return genericStage(prefix, "stage");
    }

    private static SkeletonResources genericStage(String prefix, String part) {
        // Prefix "desert" with part "pipe" gives folder Images/GameObjects/stages/desert/pipe and
        // key "desertpipe".
        String path = "Images/GameObjects/stages/" + prefix + "/" + part;
        // Only a present skeleton.json is loaded and cached. A missing one returns null and is
        // checked again on every call.
        return LoadResources.exists(path + "/skeleton.json") ? cached(prefix + part, path, 1f) : null;
    }

    // The agent skeleton of a generic stage, by its index.
    public static SkeletonResources getSkeletonResources(int index) {
        // Agent index 2 uses key "agent2" and folder agents/agent2.
        return cached("agent" + index, "Images/GameObjects/agents/agent" + index, 1f);
    }

    // A stage's texture atlas is loaded once until clearStageCache().
    public static void loadStageAtlas(String stageName) {
        // HashSet.add returns false for a name already present, so each stage package loads once
        // until clearStageCache empties the set.
        if (loadedStageAtlases.add(stageName)) {
            Bitmap.loadPackage("Images/GameObjects/stages/" + stageName);
        }
    }

    // null when the stage has no font of its own.
    public static GameFont getSymbolFont(String stageName) {
        // containsKey, rather than a null check, tells a font not tried yet from one that was
        // tried and is missing.
        if (!symbolFonts.containsKey(stageName)) {
            GameFont font = null;
            try {
                // Only IOException counts as a missing font. Any other exception propagates, and
                // nothing is cached for the stage.
                font = new GameFont("fonts/" + stageName + "/fonts");
            } catch (IOException e) {
                // no font file for this stage
            }
            symbolFonts.put(stageName, font);
        }
        return symbolFonts.get(stageName);
    }

    public static void clearStageCache() {
        // Drops references only: cached SkeletonResources and fonts are not disposed here, and
        // later getters load them again.
        loadedStageAtlases.clear();
        symbolFonts.clear();
        stageCache.clear();
    }

    // Loading steps of the gameplay views; each runs the loaders of its group.
    public static void loadCommonBitmaps() {
        // Loads the rate-me bitmaps first, then the buttons, tutorial hand, state arrow and coins.
        loadGuiBitmaps();
        loadGuiSkeletons();
    }

    public static void loadGuiBitmaps() {
        finishPopUpLoading();
    }

    public static void loadGuiSkeletons() {
        loadWarningAndGuiResources();
        loadCoinsSkeleton();
    }

    public static void loadStageBitmaps() {
        loadProductBitmaps();
        loadMatBitmaps();
    }

    public static void loadPrimaryAssets() {
        // Loads products and mats, then every farm stage skeleton through loadStageSkeletons.
        loadStageBitmaps();
        loadStageSkeletons();
    }

    public static void loadWarehouseBitmaps() {
        loadMatBitmaps();
    }

    public static void loadWarehouseSkeletons() {
        // The arrow, gift and status skeletons.
        loadStateArrow();
        loadGiftSkeleton();
        loadStatusSkeleton();
    }

    public static void loadSecondaryAssets() {
        loadWarehouseBitmaps();
        loadWarehouseSkeletons();
    }

    public static void loadCharacterBitmaps() {
        // Loads the restaurant stage skeleton plus the same skeletons as loadWarehouseSkeletons.
        loadRestaurantAssets();
        loadWarehouseSkeletons();
    }

    // Trucks carry the shipment boxes and show the tutorial hand.
    public static void loadTruckBitmaps() {
        // Only the mats are loaded; shipmentBoxBitmap is among them.
        loadMatBitmaps();
    }

    public static void loadTruckSkeletons() {
        loadTutorialSkeleton();
    }

    public static void loadManagerSkeletons() {
        // The same gift and status skeletons as loadWarehouseSkeletons, without the arrow.
        loadStatusSkeleton();
        loadGiftSkeleton();
    }

    // Drops every cached resource, so the next loaders read them again.
    public static void clearBitmapCache() {
        // Resetting the type strings means the next loadBuildingUI or loadUpgradeButtonSkeleton
        // call loads even for the type loaded before. Nothing is disposed here; every loader reads
        // its files again on its next call.
        buildingUIType = null;
        upgradeButtonType = null;
        honeyBitmap = null;
        cottonBitmap = null;
        eggHenBitmap = null;
        milkCowBitmap = null;
        eggRoosterBitmap = null;
        milkBuffaloBitmap = null;
        beetRootBitmap = null;
        blackSheepCottonBitmap = null;
        brinjalBitmap = null;
        cabbageBitmap = null;
        capsicumBitmap = null;
        carrotBitmap = null;
        cauliflowerBitmap = null;
        chiliJarBitmap = null;
        cornProductBitmap = null;
        cottonProductBitmap = null;
        horseBrushBitmap = null;
        oilBitmap = null;
        pigDungBottleBitmap = null;
        pumpkinBitmap = null;
        tomatoBitmap = null;
        onionBitmap = null;
        batBitmap = null;
        bagBitmap = null;
        mugBitmap = null;
        stoolBitmap = null;
        capBitmap = null;
        steelPotBitmap = null;
        ballBitmap = null;
        tyreBitmap = null;
        shoeBitmap = null;
        milkBitmap = null;
        panBitmap = null;
        cottonFabricBitmap = null;
        barbequeBitmap = null;
        burgerBitmap = null;
        chineseBitmap = null;
        cupcakeBitmap = null;
        donutBitmap = null;
        hotdogBitmap = null;
        icecreamBitmap = null;
        idliBitmap = null;
        juiceBitmap = null;
        pizzaBitmap = null;
        pancakesBitmap = null;
        seafoodBitmap = null;
        sushiBitmap = null;
        tacoBitmap = null;
        vegetablesBitmap = null;
        moneybagBitmap = null;
        antidoteBitmap = null;
        // Array fields are nulled too, so loadNumbered and loadFrames read their files again.
        casinoStageProductBitmaps = null;
        mineCrystalBitmaps = null;
        snowStageProductBitmaps = null;
        carnivalStageProductBitmaps = null;
        egyptStageProductBitmaps = null;
        officeStageProductBitmaps = null;
        boxBitmap = null;
        shipmentBoxBitmap = null;
        factoryBackgrounds = null;
        boxBitmaps = null;
        coinBurstFrames = null;
        confettiFrames1 = null;
        confettiFrames2 = null;
        confettiFrames3 = null;
        rateMeBackground = null;
        rateButton = null;
        rateButtonPressed = null;
        starFilled = null;
        starEmpty = null;
        goldenEggPopUpSkeletonData = null;
        goldenEggPopUpSkeletonResources = null;
        fastTapSkeletonData = null;
        goldenEggBarBackground = null;
        goldenEggBarFrame = null;
        goldenEggBarCover = null;
        goldenEggBarGlow = null;
        goldenEggBarEnd = null;
        goldenEggBarFill = null;
        achievementPanelSkeletonData = null;
        achievementProgressIcon = null;
        achievementProgressIconAlt = null;
        achievementBarBg = null;
        gameplayButtonsSkeleton = null;
        buildingUIResources = null;
        levelUpButtonResources = null;
        removeAdsPopUp = null;
        resetPopUpSpine = null;
        unlockPopUpSkeleton = null;
        truckSelectSpine = null;
        powerUpAdPopUp = null;
        powerUpPopUp = null;
        doubleProductionSkeleton = null;
        levelUpPopUpSkeletonData = null;
        rewardWheelSpine = null;
        comeBackRewardSkeleton = null;
        goatSkeleton = null;
        roosterSkeleton = null;
        sheepSkeleton = null;
        horseSkeleton = null;
        beeIdlePanel = null;
        buffaloIdlePanel = null;
        cowIdlePanel = null;
        duckIdlePanel = null;
        blackSheepIdlePanel = null;
        fishIdlePanel = null;
        cabbageIdlePanel = null;
        brinjalIdlePanel = null;
        capsicumIdlePanel = null;
        beetrootIdlePanel = null;
        carrotIdlePanel = null;
        cauliflowerIdlePanel = null;
        cottonIdlePanel = null;
        onionIdlePanel = null;
        pumpkinIdlePanel = null;
        tomatoIdlePanel = null;
        chilliBitmap = null;
        cornBitmap = null;
        hutResources = null;
        pipeResources = null;
        chickenBottomSkeleton = null;
        stageResources = null;
        giftResources = null;
        statusResources = null;
        stateArrowResources = null;
        tutorialHandResources = null;
        coinsSkeleton = null;
        saveProgressPopUpSkeletonData = null;
        doubleProductionGiftData = null;
        chickenSkeleton = null;
        chickenIdlePanel = null;
        cowSkeletonResources = null;
        buffaloSkeleton = null;
        horseResources = null;
        roosterResources = null;
        sheepResources = null;
        pigResources = null;
        pigSkeleton = null;
        blackSheepSkeleton = null;
        fishResources = null;
        beeSkeleton = null;
        duckSkeletonResources = null;
        goatResources = null;
        beachCruiseSkeleton = null;
        beachCruiseFarmerSkeleton = null;
        beachTopSkeleton = null;
        beachBottomSkeleton = null;
        beachStageSkeleton = null;
        beachChickenSkeleton = null;
        beachWaterCycleSkeleton = null;
        beachBoatSkeleton = null;
        beachSurfboySkeleton = null;
        jetskiSkeleton = null;
        beachKayakSkeleton = null;
        beachScubaSkeleton = null;
        beachSurfboySailSkeleton = null;
        beachTubeSkeleton = null;
        beachPlaneSkeleton = null;
        snowHutSkeleton = null;
        snowPipeSkeleton = null;
        snowStageSkeleton = null;
        carnivalHutResources = null;
        carnivalPipeResources = null;
        carnivalStageResources = null;
        miningTopSkeletonData = null;
        miningBottomSkeletonData = null;
        miningStageSkeletonData = null;
        zooSkeleton = null;
        egyptProductResources = null;
        egyptBottomResources = null;
        egyptStageResources = null;
        egyptStage4Resources = null;
        egyptStage8Resources = null;
        egyptPlantResources = null;
        egyptChickenResources = null;
        egyptMummyChickenResources = null;
        egyptFarmerResources = null;
        officeBossResources = null;
        officeTopSkeleton = null;
        officeBottomSkeleton = null;
        officeStageAnimation = null;
        casinoStageResources = null;
        restaurantSkeletonResources = null;
        amusementTopSkeletonData = null;
        amusementBottomSkeletonData = null;
        amusementStageSkeletonData = null;
        zombieHutSkeleton = null;
        zombiePipeSkeleton = null;
        zombieStageSkeleton = null;
        factoryWorkerResources = null;
        factoryStageResources = null;
        conveyorResources = null;
        casinoStage1CustomerResources = null;
        casinoCustomerResources = null;
        casinoRestaurantCustomerResources = null;
        casinoFarmerResources = null;
        egyptMummyResources = null;
        egyptCustomerResources = null;
        // Nulling the pools makes the next pool loader build a new array, and the indexes restart
        // at 0 just below.
        farmerPool = null;
        boatPool = null;
        zombies = null;
        farmerPoolIndex = 0;
        boatPoolIndex = 0;
        // Once scales is cleared, loadScales must run again, or later loads use each loader's
        // default scale.
        scales.clear();
        // Finishes with the stage atlases, symbol fonts and keyed resources.
        clearStageCache();
    }
}
