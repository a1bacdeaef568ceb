/*
 * Builds, positions, scrolls, paints and routes touches for the vertical column of idle-game
 * stages, and grows that column as stage asset bundles finish loading. Config indexes map to stage
 * subclasses in createStage, placeholder stages fill the column where a real stage is not built
 * yet, and visibleIndexes records which config indexes already have a real stage in the stages
 * list. The spawn timer in updateStages (through loadStagesAsync) and the onAssetBundleLoaded
 * callback each run a swap: work on a background thread, then a runnable posted to the render
 * thread that removes placeholders, inserts real stages, shifts the rest and re-sorts by Y. The
 * volatile ready flag gates these swaps so they run one at a time. nextStageY, anchorY and
 * scrollOffset are the shared layout cursors that createStage, scroll and the swaps read and move.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.stage.BeeFarm;
import com.taltavik.IdleGame.stage.BlackSheepFarm;
import com.taltavik.IdleGame.stage.BuffaloStage;
import com.taltavik.IdleGame.stage.ChickenFarm;
import com.taltavik.IdleGame.stage.CowFarm;
import com.taltavik.IdleGame.stage.DuckStage;
import com.taltavik.IdleGame.stage.FishFarm;
import com.taltavik.IdleGame.stage.GenericStage;
import com.taltavik.IdleGame.stage.GoatFarm;
import com.taltavik.IdleGame.stage.HorseFarm;
import com.taltavik.IdleGame.stage.Mining.MiningStage;
import com.taltavik.IdleGame.stage.PigFarm;
import com.taltavik.IdleGame.stage.RoosterFarm;
import com.taltavik.IdleGame.stage.SheepFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.amusementPark.BigSwingStage;
import com.taltavik.IdleGame.stage.amusementPark.CarDashStage;
import com.taltavik.IdleGame.stage.amusementPark.CottonCandyStage;
import com.taltavik.IdleGame.stage.amusementPark.DragonRideStage;
import com.taltavik.IdleGame.stage.amusementPark.GiantWheelStage;
import com.taltavik.IdleGame.stage.amusementPark.HorseRideStage;
import com.taltavik.IdleGame.stage.amusementPark.PopcornStage;
import com.taltavik.IdleGame.stage.amusementPark.RollercoasterStage;
import com.taltavik.IdleGame.stage.amusementPark.TeacupRideStage;
import com.taltavik.IdleGame.stage.amusementPark.WaterRideStage;
import com.taltavik.IdleGame.stage.beach.BeachBoatStage;
import com.taltavik.IdleGame.stage.beach.BeachCruiseStage;
import com.taltavik.IdleGame.stage.beach.BeachJetskiStage;
import com.taltavik.IdleGame.stage.beach.BeachKayakStage;
import com.taltavik.IdleGame.stage.beach.BeachPlaneStage;
import com.taltavik.IdleGame.stage.beach.BeachScubaStage;
import com.taltavik.IdleGame.stage.beach.BeachSurfSailStage;
import com.taltavik.IdleGame.stage.beach.BeachSurfStage;
import com.taltavik.IdleGame.stage.beach.BeachTubeStage;
import com.taltavik.IdleGame.stage.beach.BeachWaterCycleStage;
import com.taltavik.IdleGame.stage.carnival.CarnivalStage;
import com.taltavik.IdleGame.stage.casino.CasinoPlantStage;
import com.taltavik.IdleGame.stage.casino.CasinoRestaurantStage;
import com.taltavik.IdleGame.stage.egypt.EgyptChickenStage;
import com.taltavik.IdleGame.stage.egypt.EgyptPlantStage;
import com.taltavik.IdleGame.stage.egypt.EgyptRestaurantStage;
import com.taltavik.IdleGame.stage.factory.Factory;
import com.taltavik.IdleGame.stage.office.OfficePlantStage;
import com.taltavik.IdleGame.stage.plantFarms.BeetrootFarm;
import com.taltavik.IdleGame.stage.plantFarms.BrinjalFarm;
import com.taltavik.IdleGame.stage.plantFarms.CabbageFarm;
import com.taltavik.IdleGame.stage.plantFarms.CapcicumFarm;
import com.taltavik.IdleGame.stage.plantFarms.CarrotFarm;
import com.taltavik.IdleGame.stage.plantFarms.CauliflowerFarm;
import com.taltavik.IdleGame.stage.plantFarms.ChilliFarm;
import com.taltavik.IdleGame.stage.plantFarms.CornFarm;
import com.taltavik.IdleGame.stage.plantFarms.CottonFarm;
import com.taltavik.IdleGame.stage.plantFarms.OnionFarm;
import com.taltavik.IdleGame.stage.plantFarms.PumpkinFarm;
import com.taltavik.IdleGame.stage.plantFarms.TomatoFarm;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.IdleGame.stage.snow.SnowChickenStage;
import com.taltavik.IdleGame.stage.snow.SnowPlantStage;
import com.taltavik.IdleGame.stage.zombie.ZombieStage;
import com.taltavik.IdleGame.stage.zoo.Zoo;
import com.taltavik.ext_gamemanager.assetbundles.AssetBundleManagerListner;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import java.util.Collections;

import org.json.JSONObject;

public class StageManager implements AssetBundleManagerListner, IInternetConnectivity {

    /**
     * Recomputed in updateStages: viewTop is the warehouse bottom and viewBottom adds the screen
     * height less GameGDX.offsetX.
     */
    public static float viewTop, viewBottom;
    /**
     * Set by the constructor and reset to null by clearInstance, so getInstance returns null
     * before construction and after clearing.
     */
    public static StageManager instance;
    /**
     * Holds StageAbstract objects, both real and placeholder, and is re-sorted by ascending
     * position.y after each swap.
     */
    public ArrayList stages;
    public static Texture backgroundTexture;
    public ArrayList visibleIndexes;   // which stage indexes currently alive
    /**
     * Config indexes that loadStagesAsync has picked up but not yet turned into stages. It
     * prevents a second scan from picking the same index, and it is cleared when a scan meets a
     * bundle that is not loaded.
     */
    public ArrayList pendingLoads = new ArrayList();
    /**
     * Last config index, inclusive, of the load window. Bundle scans, swaps and the rebuild run
     * over 0..loadedUpTo.
     */
    public int loadedUpTo = 29;
    public Bank bank;
    public WareHouse warehouse;
    public float topY;
    public Rect stageBounds;
    /**
     * scrollOffset accumulates every scroll delta. nextStageY is where createStage and appendStage
     * place the next stage, and it moves with scrolling so new stages line up with the shifted
     * column.
     */
    public float scrollOffset = 0, nextStageY;
    public final float baseOffset = 0f;
    /**
     * Index handed to loadStageWindow the next time updateStages sees reloadPending.
     */
    public static int savedStageIndex = 0;
    public static boolean reloadPending = false;

    /**
     * After each swap this becomes visibleIndexes.size() + 1. Before the first swap it is
     * unlockedStageCount + 1.
     */
    public static int cursor = 0;
    /**
     * Bundle names already reported to onAssetBundleLoaded, so a repeated callback for the same
     * bundle starts no second swap.
     */
    public ArrayList completedBundles = new ArrayList();

    /**
     * True while no swap is running. Each swap sets it false and sets it back to true when it
     * ends. updateStages starts a new load only when it is true.
     */
    public volatile boolean ready = true;
    /**
     * Stage count read from GameStorageManager by initStageCount. It sizes the rebuild and bounds
     * the window in loadStageWindow.
     */
    public static int unlockedStageCount = 0;
    /**
     * The constructor replaces this with the first config index that has a non-empty bundle
     * prefix. maxVisible - 1 is the lower bound for loadedUpTo.
     */
    public static int maxVisible = 30;
    public int selectedIndex = 0;
    public static boolean restoreOnLoad = false;
    public float anchorY = 0f;   // next-stage Y right after the last non-GenericStage stage
    public boolean reverseDraw = false;

    /**
     * List position whose stage music scroll last started. A value of -1 stops scroll from
     * switching music.
     */
    public int musicStageIndex = 0;

    public String pendingBundle = "";
    /**
     * Set by the restore branch of rebuildStages. updateStages reads it, but both of its branches
     * run the same timed load.
     */
    public boolean isRestoring ;

    /**
     * Needs a warehouse whose collision is already set, because topY, stageBounds and the layout
     * cursors all start at its bottom edge.
     */
    public StageManager(Bank bank, WareHouse warehouse) {
        this.instance = this;
        this.bank = bank;
        this.warehouse = warehouse;
        this.topY  = warehouse.collision.getBottom() + 0;
        stageBounds = new Rect(0, topY, GameManager.screenWidth, GameManager.screenHeight - topY);
        scrollOffset = nextStageY = topY;
        stages = new ArrayList();
        visibleIndexes = new ArrayList();
        initStageCount();
        // Finds the first index whose config name has text before "Stage". For example, if indexes
        // 0..29 are farm names without "Stage" and index 30 is "zooStage1", maxVisible becomes 30.
        // If no index qualifies, maxVisible keeps its earlier static value.
        for (int i = 0; i < GameConfigManager.getStageCount(); i++) {
            if (!getStageName(i).isEmpty()) {
                maxVisible = i;
                break;
            }
        }
        // View 600 builds visibleIndexes from the bundles that are already loaded. Any other view
        // treats every unlocked index 0..unlockedStageCount-1 as visible.
        if (GameManager.currentView.id == 600) {
            initStages();

        }
        else{
            for(int i=0;i<unlockedStageCount;i++){
                visibleIndexes.add(i);
            }
        }
    }

    public static StageManager getInstance() {
        return instance;
    }

    // Returns the saved stage progress
    public static int getSavedProgress() {
        return GameStorageManager.getLastStageIndex();
    }

    // Returns the config name up to "Stage", or empty when it has no "Stage" part
    public static String getStageName(int index) {

        String name = GameConfigManager.getStageName(index);

        // For example, "zooStage4" gives "zoo" and "pizza" gives "". A name that starts with
        // "Stage" also gives "", and callers read that as a stage with no bundle.
        if(!name.contains("Stage"))
            return "";
        else
            return name.substring(0,name.indexOf("Stage"));

    }

    public static void clearInstance() { instance = null; }

    public static class STAGE_TYPES {

    }


    /**
     * Runs once per frame. It refreshes the bounds, updates each stage and its on-screen flag,
     * handles a pending reload, and polls for new stages on a timer.
     */
    public void updateStages() {
        topY = warehouse.collision.getBottom() + 0;
        // The height subtracts GameGDX.offsetX twice, and viewBottom below subtracts it once.
        stageBounds.set(0,topY , GameManager.screenWidth, GameManager.screenHeight - GameGDX.offsetX*2 - topY) ;
        viewTop = topY;
        viewBottom = viewTop + GameManager.screenHeight - GameGDX.offsetX;
        for (int i = 0; i < stages.size(); i++) {
            ((StageAbstract)stages.get(i)).update();
               // Agents are sorted only on stages that were on screen, and this flag is refreshed
               // by updateOnScreen right after.
               if (((StageAbstract) stages.get(i)).onScreen)
                ((StageAbstract) stages.get(i)).sortAgents();
               ((StageAbstract) stages.get(i)).updateOnScreen(stageBounds);

        }
        // The flag is cleared before loadStageWindow runs, so the reload runs once per request.
        if (reloadPending) {
            reloadPending = false;
            loadStageWindow(savedStageIndex);
        }
        // Stopping the timer after a load and restarting it here turns it into a repeating poll.
        // Each time it elapses while ready is true, bundles are queued and a load is tried.
        if(!spawnTimer.isActive())spawnTimer.start();
        if(isRestoring){
            if(ready && spawnTimer.update()){
                queueStageBundles();
                loadStagesAsync();
                spawnTimer.stop();
            }
        }
        else {
            if (ready && spawnTimer.update()) {
                queueStageBundles();
                loadStagesAsync();
                spawnTimer.stop();
            }
        }
    }

    /**
     * Requests again every bundle in the window that is neither loaded nor loading. missingStages
     * dedupes the requests because several indexes share one prefix.
     */
    @Override
    public void onConnectivityChanged() {
        // Collect all bundle names that need loading
        ArrayList missingStages = new ArrayList();
        for (int i = 0; i <= loadedUpTo; i++) {
            String bundle = getStageName(i);
            if (bundle.isEmpty())
                continue;
            if (!AssetsBundleManager.isBundleLoaded("stages_" + bundle) &&
                    !missingStages.contains("stages_" + bundle) &&
                    !AssetsBundleManager.isBundleLoading("stages_" + bundle)) {
                missingStages.add("stages_" + bundle);
                AssetsBundleManager.loadBundle(
                        "stages_" + bundle,
                        true,
                        true);
            }
        }
    }
    /**
     * Polled in updateStages. A load is tried only when it elapses and ready is true.
     */
    public Timer spawnTimer = new Timer(3);
    @Override
    public void onAssetBundleLoaded(String bundle) {

        // The index scan runs on the render thread through postRunnable, so it reads
        // visibleIndexes where the render-thread swaps write it.
        if (!completedBundles.contains(bundle)) {
            completedBundles.add(bundle);
            System.out.println("completed: "+ bundle);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Collects every loaded index in the window that has no real stage yet, not
                    // only indexes of the bundle just reported, so one callback can also pick up
                    // indexes from earlier bundles.
                    ArrayList indexes = new ArrayList();
                    for(int i = 0;i<=loadedUpTo;i++){
                        String stageBundle = getStageName(i);
                        if (stageBundle.isEmpty()) continue;
                        if(AssetsBundleManager.isBundleLoaded("stages_" + stageBundle)) {
                            if(!visibleIndexes.contains(i))
                                indexes.add(i);
                            // Ends as the highest index in the window whose bundle is loaded.
                            lastReadyIndex = i;
                        }
                    }
                    // Waiting for ready happens on a new thread so the render thread is not
                    // blocked while another swap finishes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Spins in 10 ms steps until no other swap holds ready, then takes it.
                            // Every path below must set ready back to true, or updateStages never
                            // queues or swaps stages again. The lock lets one waiting worker take it
                            // at a time.
                            synchronized (StageManager.this) {
                                while (!ready) {
                                    PlatformService.sleep(10);
                                }
                                ready = false;
                            }
                            // Indexes that another swap built while this one waited are dropped.
                            for (int i = indexes.size() - 1; i >= 0; i--) {
                                if (visibleIndexes.contains(indexes.get(i))) indexes.removeAt(i);
                            }

                            if(indexes.size()>0) {
                                ArrayList newStages = new ArrayList();
                                // placeholder stages start loading, one per new stage
                                int off = 0;
                                // Placeholders are found in list order, so the first n
                                // GenericStage entries are the ones marked as loading.
                                for (int i = off; i < stages.size(); i++) {
                                    if(!(stages.get(i) instanceof GenericStage))continue;
                                    ((GenericStage) stages.get(i)).startLoading();
                                    off++;
                                    if(off==indexes.size())break;
                                }
                                // Takes the text after the first underscore of the bundle name.
                                // For example, "stages_zoo" loads the "zoo" atlas.
                                BitmapCacher.loadStageAtlas(bundle.split("_")[1]);

                                PlatformService.sleep(20);

                                // New stages start right after the last real stage, because
                                // createStage moved anchorY there.
                                nextStageY = anchorY;

                                // Creating stages and editing the stages list happen on the render
                                // thread, the same thread that paints and updates them.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        int lastLoadedStageIndex = stages.size() - 1;
                                        // posBefore and posAfter only feed the debug prints below.
                                        ArrayList posBefore = new ArrayList();
                                        ArrayList posAfter = new ArrayList();
                                        for (int i = 0; i < indexes.size(); i++) {
                                            posBefore.add(scrollOffset);
                                            // len is stages.size() + n, so any index not above it
                                            // becomes a real stage. For example, with 30 stages
                                            // and 2 new ones, only an index above 32 would come
                                            // back as a placeholder.
                                            newStages.add(createStage((Integer) indexes.get(i), lastLoadedStageIndex + indexes.size() + 1, lastLoadedStageIndex + indexes.size() + 1, false));
                                            posAfter.add(scrollOffset);
                                        }

                                        // currentHeight sums the placeholders that are removed and
                                        // upcomingHeight sums the stages that replace them. Their
                                        // difference is how far the remaining placeholders must
                                        // move.
                                        float currentHeight = 0;
                                        float upcomingHeight = 0;
                                        for (int i = 0; i < indexes.size(); i++) {
                                            currentHeight += ((StageAbstract) stages.get(visibleIndexes.size())).getCollisionHeight();
                                            // Removing at the fixed position
                                            // visibleIndexes.size() drops the n entries that
                                            // directly follow the stages already built.
                                            stages.removeAt(visibleIndexes.size());
                                        }
                                        for (int i = 0; i < newStages.size(); i++) {
                                            upcomingHeight += ((StageAbstract) newStages.get(i)).getCollisionHeight();

                                        }


                                        System.out.println(posBefore);
                                        System.out.println(posAfter);

                                        // For example, two placeholders of height 100 replaced by
                                        // stages of heights 300 and 250 give an offset of 550 -
                                        // 200 = 350. Every GenericStage is then moved by 350.
                                        float offset = upcomingHeight - currentHeight;
                                        for (int i = 0; i < stages.size(); i++) {
                                            if (!(stages.get(i) instanceof GenericStage)) continue;
                                            ((StageAbstract) stages.get(i)).moveBy(offset);

                                        }
                                        // The new stages are appended at the end and only find
                                        // their place by Y in the sortStages call below.
                                        stages.addAll(newStages);
                                        visibleIndexes.addAll(indexes);
                                        ArrayList posBefore1 = new ArrayList();
                                        for (int i = 0; i < newStages.size(); i++) {
                                            posBefore1.add(scrollOffset);
                                            ((StageAbstract) newStages.get(i)).moveBy((scrollOffset - (((StageAbstract) newStages.get(i)).productionSpeed)));
                                        }
                                        cursor = visibleIndexes.size() + 1;

                                        // Sorting restores ascending Y order, which the next
                                        // swap's removal at visibleIndexes.size() depends on.
                                        sortStages();
                                        ((ViewIdleClickerGamePlay) GameManager.currentView).updateScrollBounds();
                                        // Set last, after the list, the indexes and the scroll
                                        // bounds are consistent.
                                        ready = true;

                                    }
                                });

                            } else {
                                // Nothing is left to build once the indexes taken by other swaps
                                // are dropped, so the flag is released right away.
                                ready = true;
                            }

                        }
                    }).start();

                }
            });
        }
    }
    /**
     * Builds one placeholder for the current view type with config index 0. It is placed at
     * nextStageY and the cursor moves past it, so repeated calls stack placeholders downward.
     */
    public StageAbstract appendStage() {
        int n = 0;
        StageAbstract stage = null;
        if(GameManager.currentView instanceof ViewIdleFactoryGamePlay){
            stage = new Factory(bank, warehouse, n,"comingSoon");

        }
        else if(GameManager.currentView instanceof ViewIdleRestaurantGamePlay){
            stage = new Restaurant(bank, warehouse, n,"comingSoon");
        }
        else if(GameManager.currentView instanceof ViewIdleZooGamePlay){
            stage = new Zoo(bank, warehouse, n,"comingSoon");
        }
        else {
            stage = new GenericStage(bank, warehouse, n);
        }
        // A GenericStage records its list position at creation, which is the slot it fills when
        // appended right after.
        if (stage instanceof GenericStage) ((GenericStage)stage).stageNumber = stages.size();
        stage.placeAtPosition(GameManager.screenWidth / 2f, nextStageY, false);
        nextStageY += stage.getCollisionHeight();
       // loadProgress runs after placement, and onUpgradeApplied(false) runs after that.
       stage.loadProgress();
        stage.onUpgradeApplied(false);
        return stage;
    }
    /**
     * Places downward and uses len for both range arguments, so an index above len comes back as a
     * placeholder.
     */
    public StageAbstract createStageAt(int index, int len) {
        return createStage(index, len, len, false);
    }
    /**
     * Forwards deallocate to every stage in the list. The list itself is not cleared.
     */
    public void deallocate() {
        for (int i = 0; i < stages.size(); i++) {
            ((StageAbstract) stages.get(i)).deallocate();
        }
    }
    /**
     * Builds one stage for a config index and places it at nextStageY. An index above len gives a
     * view-specific placeholder with index 0. Otherwise the full config name picks the subclass.
     * When flag is false the stage is placed downward and nextStageY grows by its height. When
     * flag is true nextStageY shrinks by its height, so consecutive calls stack stages upward.
     */
    public StageAbstract createStage(int index,int lastLoadedIndex,int len,boolean flag) {
        StageAbstract stage = null;
        if (index > len) {
            // past the given range: placeholder stage
            if (GameManager.currentView instanceof ViewIdleFactoryGamePlay) {
                stage = new Factory(bank, warehouse, 0, "comingSoon");
            }
            else if(GameManager.currentView instanceof ViewIdleRestaurantGamePlay){
                stage = new Restaurant(bank,warehouse,0,"comingSoon");
            }
            else if(GameManager.currentView instanceof ViewIdleZooGamePlay){
                stage = new Zoo(bank,warehouse,0,"comingSoon");
            }
            else {
                stage = new GenericStage(bank, warehouse, 0);
            }
        } else {
            // Switches on the full config name, not the prefix from getStageName, so a name such
            // as "chilli" picks a class even though its bundle prefix is empty.
            switch (GameConfigManager.getStageName(index)) {
                case "cottonfabric":
                case "bag":
                case "bat":
                case "cap":
                case "mug":
                case "pen":
                case "pot":
                case "ball":
                case "milk":
                case "tyre":
                case "shoes":
                case "stool":
                    stage = new Factory(bank, warehouse, index, GameConfigManager.getStageName(index));
                    break;
                case "carnivalStage1":
                case "carnivalStage2":
                case "carnivalStage3":
                case "carnivalStage4":
                case "carnivalStage5":
                case "carnivalStage6":
                case "carnivalStage7":
                case "carnivalStage8":
                case "carnivalStage9":
                case "carnivalStage10":
                    stage = new CarnivalStage(bank, warehouse, index);
                    break;
                case "casinoStage1":
                case "casinoStage5":
                    stage = new CasinoPlantStage(bank, warehouse, index);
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
                    stage = new OfficePlantStage(bank, warehouse, index);
                    break;
                case "casinoStage2":
                case "casinoStage3":
                case "casinoStage4":
                case "casinoStage6":
                case "casinoStage7":
                case "casinoStage8":
                case "casinoStage9":
                case "casinoStage10":
                    stage = new CasinoRestaurantStage(bank, warehouse, index, GameConfigManager.getStageName(index));
                    break;
                case "snowStage1":
                case "snowStage2":
                case "snowStage3":
                case "snowStage8":
                case "snowStage9":
                    stage = new SnowPlantStage(bank, warehouse, index, false);
                    break;

                case "snowStage4":
                case "snowStage5":
                case "snowStage7":
                    stage = new SnowChickenStage(bank, warehouse, index);
                    break;
                case "snowStage6":
                case "snowStage10":
                    stage = new SnowPlantStage(bank, warehouse, index, true);
                    break;

                case "egyptStage1":
                case "egyptStage2":
                case "egyptStage4":
                case "egyptStage6":
                case "egyptStage8":
                    stage = new EgyptPlantStage(bank, warehouse, index);
                    break;
                case "egyptStage3":
                case "egyptStage10":
                    stage = new EgyptRestaurantStage(bank, warehouse, index, GameConfigManager.getStageName(index));

                    break;
                case "egyptStage5":
                case "egyptStage7":
                case "egyptStage9":
                    stage = new EgyptChickenStage(bank, warehouse, index);
                    break;
                case "zombieStage1":
                case "zombieStage2":
                case "zombieStage3":
                case "zombieStage4":
                case "zombieStage5":
                case "zombieStage6":
                case "zombieStage7":
                case "zombieStage8":
                case "zombieStage9":
                case "zombieStage10":
                    stage = new ZombieStage(bank, warehouse, index);
                    break;
                case "chilli":
                    stage = new ChilliFarm(bank, warehouse, index);
                    break;
                case "tomato":
                    stage = new TomatoFarm(bank, warehouse, index);
                    break;
                case "brinjal":
                    stage = new BrinjalFarm(bank, warehouse, index);
                    break;
                case "capsicum":
                    stage = new CapcicumFarm(bank, warehouse, index);
                    break;
                case "buffalo":
                    stage = new BuffaloStage(bank, warehouse, index);
                    break;
                case "horse":
                    stage = new HorseFarm(bank, warehouse, index);
                    break;
                case "goat":
                    stage = new GoatFarm(bank, warehouse, index);
                    break;
                case "duck":
                    stage = new DuckStage(bank, warehouse, index);
                    break;
                case "rooster":
                    stage = new RoosterFarm(bank, warehouse, index);
                    break;
                case "chicken":
                    stage = new ChickenFarm(bank, warehouse, index);
                    break;
                case "bee":
                    stage = new BeeFarm(bank, warehouse, index);
                    break;
                case "cow":
                    stage = new CowFarm(bank, warehouse, index);
                    break;
                case "pig":
                    stage = new PigFarm(bank, warehouse, index);
                    break;
                case "fish":
                    stage = new FishFarm(bank, warehouse, index);
                    break;
                case "sheep":
                    stage = new SheepFarm(bank, warehouse, index);
                    break;
                case "corn":
                    stage = new CornFarm(bank, warehouse, index);
                    break;
                case "onion":
                    stage = new OnionFarm(bank, warehouse, index);
                    break;
                case "carrot":
                    stage = new CarrotFarm(bank, warehouse, index);
                    break;
                case "cotton":
                    stage = new CottonFarm(bank, warehouse, index);
                    break;
                case "beetroot":
                    stage = new BeetrootFarm(bank, warehouse, index);
                    break;
                case "cabbage":
                    stage = new CabbageFarm(bank, warehouse, index);
                    break;
                case "pumpkin":
                    stage = new PumpkinFarm(bank, warehouse, index);
                    break;
                case "cauliflower":
                    stage = new CauliflowerFarm(bank, warehouse, index);
                    break;

                case "blacksheep":
                    stage = new BlackSheepFarm(bank, warehouse, index);
                    break;
                case "monkey":
                case "tortoise":
                case "peacock":
                case "penguin":
                case "polarbear":
                case "elephant":
                case "croc":
                case "lion":
                case "seal":
                case "giraffe":
                case "hippo":
                case "macau":
                case "panda":
                case "zebra":
                case "flamingo":
                    stage = new Zoo(bank, warehouse, index, GameConfigManager.getStageName(index));
                    break;
                case "zooStage1":
                case "zooStage2":
                case "zooStage3":
                case "zooStage4":
                case "zooStage5":
                case "zooStage6":
                case "zooStage7":
                case "zooStage8":
                case "zooStage9":
                case "zooStage10":
                case "zooStage11":
                case "zooStage12":
                case "zooStage13":
                case "zooStage14":
                case "zooStage15":

                    stage = new Zoo(bank, warehouse, index, GameConfigManager.getStageName(index));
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
                case "taco":
                case "chinese":
                case "pancakes":
                case "vegetables":
                case "cupcake":
                case "barbeque":
                case "juice":
                case "hotdog":
                case "seafood":
                case "pizza":
                case "icecream":
                case "sushi":
                case "donut":
                case "idli":
                case "burger":
                    stage = new Restaurant(bank, warehouse, index, GameConfigManager.getStageName(index));
                    break;
                case "miningStage1":
                case "miningStage2":
                case "miningStage3":
                case "miningStage4":
                case "miningStage5":
                case "miningStage6":
                case "miningStage7":
                case "miningStage8":
                case "miningStage9":
                case "miningStage10":
                    stage = new MiningStage(bank, warehouse, index);
                    break;
                case "beachStage1":
                    stage = new BeachJetskiStage(bank, warehouse, index);
                    break;
                case "beachStage2":
                    stage = new BeachWaterCycleStage(bank, warehouse, index);
                    break;
                case "beachStage3":
                    stage = new BeachTubeStage(bank, warehouse, index);
                    break;
                case "beachStage4":
                    stage = new BeachPlaneStage(bank, warehouse, index);
                    break;
                case "beachStage5":
                    stage = new BeachKayakStage(bank, warehouse, index);
                    break;
                case "beachStage6":
                    stage = new BeachScubaStage(bank, warehouse, index);
                    break;
                case "beachStage7":
                    stage = new BeachBoatStage(bank, warehouse, index);
                    break;
                case "beachStage8":
                    stage = new BeachSurfStage(bank, warehouse, index);
                    break;
                case "beachStage9":
                    stage = new BeachCruiseStage(bank, warehouse, index);
                    break;
                case "beachStage10":
                    stage = new BeachSurfSailStage(bank, warehouse, index);
                    break;
                case "amusementParkStage1":
                    stage = new RollercoasterStage(bank, warehouse, index);
                    break;
                case "amusementParkStage2":
                    stage = new WaterRideStage(bank, warehouse, index);
                    break;
                case "amusementParkStage3":
                    stage = new CarDashStage(bank, warehouse, index);
                    break;

                case "amusementParkStage4":
                    stage = new DragonRideStage(bank, warehouse, index);
                    break;
                case "amusementParkStage5":
                    stage = new PopcornStage(bank, warehouse, index);
                    break;
                case "amusementParkStage6":
                    stage = new TeacupRideStage(bank, warehouse, index);
                    break;
                case "amusementParkStage7":
                    stage = new BigSwingStage(bank, warehouse, index);
                    break;
                case "amusementParkStage8":
                    stage = new CottonCandyStage(bank, warehouse, index);
                    break;
                case "amusementParkStage9":
                    stage = new HorseRideStage(bank, warehouse, index);
                    break;
                case "amusementParkStage10":
                    stage = new GiantWheelStage(bank, warehouse, index);
                    break;
                // Names not listed fall back to a "comingSoon" Factory in the factory view, and to
                // a GenericStage elsewhere, which later swaps treat as a placeholder.
                default:
                    if (GameManager.currentView instanceof ViewIdleFactoryGamePlay) {
                        stage = new Factory(bank, warehouse, index, "comingSoon");
                        break;
                    }
                    stage = new GenericStage(bank, warehouse, index);
                    break;

            }
        }
        stage.placeAtPosition(GameManager.screenWidth / 2f, nextStageY, flag);
        if(!flag) {
            nextStageY += stage.getCollisionHeight();
        }else{
            nextStageY -= stage.getCollisionHeight();
        }
        stage.loadProgress();
        // anchorY follows only real stages placed downward, so it marks the slot right after the
        // last real stage.
        if (!(stage instanceof GenericStage)&&!flag) anchorY=nextStageY;
        stage.shiftVertically(0);
        // The first config index gets onUpgradeApplied(false) when it is a placeholder or has no
        // agents.
        if(index==0&&(stage instanceof GenericStage || !stage.hasAgents())){
            stage.onUpgradeApplied(false);
        }
        return stage;
    }
    public static ArrayList pendingBundles = new ArrayList();
   /**
    * Does the same request scan as onConnectivityChanged. The local list holds bundle names, not
    * indexes.
    */
   public void queueStageBundles() {
        ArrayList indexes = new ArrayList();
       for (int i = 0; i <= loadedUpTo; i++) {
           String bundle = getStageName(i);
           if (bundle.isEmpty()) continue;
           if (!AssetsBundleManager.isBundleLoaded("stages_" + bundle) &&
                   !indexes.contains("stages_" + bundle) &&
                   !AssetsBundleManager.isBundleLoading("stages_" + bundle)) {
               indexes.add("stages_" + bundle);
               AssetsBundleManager.loadBundle(
                       "stages_" + bundle,
                       true,
                       true);
           }
       }
    }
    /**
     * Moves loadedUpTo forward so the window covers the saved stage's group plus up to two
     * following groups, then requests the window's bundles. The window is not changed when the
     * index is at or past the last unlocked stage.
     */
    public void loadStageWindow(int lastLoadedIndex) {
        int range;
        if (lastLoadedIndex < unlockedStageCount - 1) {
            // For example, index 10 with loadedUpTo 29 returns here, because the window already
            // reaches 19 stages ahead.
            if (lastLoadedIndex + 19 <= loadedUpTo) {
                return;
            }
            // extend the window to the end of the current stage group, then up to two more groups
            String previousStageName = getStageName(lastLoadedIndex);
            range = 0;
            // Counts consecutive indexes from lastLoadedIndex that share its prefix, and stops at
            // unlockedStageCount. For example, with "farm" at 5..9 and lastLoadedIndex 5, range
            // becomes 5.
            while ((getStageName(lastLoadedIndex + range).equals(previousStageName))) {
                range++;
                if (lastLoadedIndex + range == unlockedStageCount)
                    break;
            }
            // The next group is measured from lastLoadedIndex + range + 1. Its first comparison is
            // with itself, so range grows by at least one. Continuing the example, with "zoo" at
            // 10..14, name(11) is "zoo" and range ends at 9.
            if (range <= 19) {

                previousStageName = getStageName(lastLoadedIndex + range + 1);
                while ((getStageName(lastLoadedIndex + range + 1).equals(previousStageName))) {
                    range++;
                }
            }
            if (range <= 19) {

                previousStageName = getStageName(lastLoadedIndex + range + 1);
                while ((getStageName(lastLoadedIndex + range + 1).equals(previousStageName))) {
                    range++;
                }
            }
            loadedUpTo = lastLoadedIndex + range;
            // The result is passed to Utility.clamp together with maxVisible - 1 and the last
            // config index as bounds.
            loadedUpTo = Utility.clamp(maxVisible - 1, loadedUpTo, GameConfigManager.getStageCount() - 1);
        }

        // Requests every missing bundle up to loadedUpTo, and records the highest index whose
        // bundle is already loaded.
        ArrayList missingStages = new ArrayList();
        for (int i = 0; i <= loadedUpTo; i++) {
            String bundle = getStageName(i);
            if (bundle.length() <= 0) continue;
            if (!AssetsBundleManager.isBundleLoaded("stages_" + bundle)) {
                if (!missingStages.contains("stages_" + bundle) &&
                        !AssetsBundleManager.isBundleLoading("stages_" + bundle)) {
                    missingStages.add("stages_" + bundle);
                    AssetsBundleManager.loadBundle(
                            "stages_" + bundle,
                            true,
                            true);
                }
            } else {
                lastReadyIndex = i;
            }
        }
        int count = visibleIndexes.size();
    }
    /**
     * Chooses loadedUpTo from the saved progress, using the same group logic as loadStageWindow
     * but without the unlockedStageCount stop. It then seeds visibleIndexes from the bundles that
     * are already loaded.
     */
    public void initStages(){
        if(GameManager.currentView.id != 600)return;
        int lastLoadedIndex = getSavedProgress();
        // Only an index above the stage count is pulled back to the last index.
        if(lastLoadedIndex>GameConfigManager.getStageCount())lastLoadedIndex = GameConfigManager.getStageCount()-1;
        savedStageIndex = lastLoadedIndex;
        // For example, with maxVisible 30, any saved index below 11 keeps the first window, 0..29.
        if(lastLoadedIndex<maxVisible-19){
            loadedUpTo = maxVisible-1;
        }else{
            String previousStageName = getStageName(lastLoadedIndex);
            int range = 0;
            while((getStageName(lastLoadedIndex + range).equals(previousStageName)) ){
                range++;
            }
            if(range<=19){

                previousStageName = getStageName(lastLoadedIndex + range + 1);
                while ((getStageName(lastLoadedIndex + range + 1).equals(previousStageName))) {
                    range++;
                }
            }
            if(range<=19){

                previousStageName = getStageName(lastLoadedIndex + range + 1);
                while ((getStageName(lastLoadedIndex + range + 1).equals(previousStageName))) {
                    range++;
                }
            }
            loadedUpTo = lastLoadedIndex + range;

        }
        loadedUpTo = Utility.clamp(maxVisible -1,loadedUpTo,GameConfigManager.getStageCount()-1);
        for (int i = 0; i <= loadedUpTo; i++) {
            String bundle = getStageName(i);
            // An index with no bundle prefix needs no bundle, so it counts as visible immediately.
            if(bundle.isEmpty()){
                visibleIndexes.add(i);
                continue;
            }
            // The first bundle that is neither loaded nor loading is requested and the scan stops
            // there. A bundle that is still loading is skipped, and the scan continues past it.
            if(!AssetsBundleManager.isBundleLoaded("stages_" + bundle)){
            if(!AssetsBundleManager.isBundleLoading("stages_" +bundle)){
                AssetsBundleManager.loadBundle("stages_" +
                                bundle,
                        true,
                        true);
                break;
            }
            }
            else{
                visibleIndexes.add(i);
                cursor = i;
            }
        }


        // Overrides the per-index cursor set in the loop.
        cursor = visibleIndexes.size() + 1;
    }

    /**
     * For each built stage with level > 0 the rate is Game.stageProductionBase^i *
     * (level*gain + base) * 2^prestige * level. For example, i 0, level 3, prestige 1 and the
     * defaults give 1*(1.5+2)*2*3 = 21.
     */
    public BigDouble calculateProductionRate() {
        BigDouble totalProductionRate = null; ;
        totalProductionRate = new BigDouble(0.0);
        JSONObject generatorConfig = GameConfigManager.getGeneratorConfig();
        float baseProductionRate = 2f;
        float gain = 0.5f;
        // When the generator config lacks either key, the defaults of 2 and 0.5 stay in place and
        // the stack trace is printed.
        try{
             baseProductionRate = (float) generatorConfig.getDouble("baseProductionRate");
           gain = (float) generatorConfig.getDouble("productionGainPerLevel");
        }
       catch (Exception e){
            e.printStackTrace();
       }

        for (int i = 0; i < GameConfigManager.getStageCount(); i++) {
            String level = GameStorageManager.getStageValue(i, "currentLevel", "0");
            String prestige = GameStorageManager.getStageValue(i, "prestigeLevel", "0");
            // A stored value that is not numeric makes parseInt throw out of this method.
            int levelInt = Integer.parseInt(level);
            int prestigeInt = Integer.parseInt(prestige);;
            // The level-0 check runs before the visibility check, so those stages cost no
            // BigDouble work.
            if(levelInt==0)continue;
            BigDouble productionRate = new BigDouble(Game.stageProductionBase).pow(i).multiply((levelInt*gain+baseProductionRate) * Math.pow(2, prestigeInt)).multiply(levelInt);
            // Stages not built yet (placeholders) add nothing.
            if(!visibleIndexes.contains(i))continue;
            totalProductionRate = totalProductionRate.add(productionRate);

        }
        return totalProductionRate;
    }

public String getStageNameOf(StageAbstract stageAbstract){
        return getStageName(stageAbstract.getStageIndex());
}
    /**
     * Fills stages from visibleIndexes and pads the rest of the unlocked count with placeholders.
     * ready stays false while this runs, so timed loads do not overlap it.
     */
    public void rebuildStages() {
        ready = false;
        BitmapCacher.clearStageCache();
        // Restore path: the saved stage lies past the first window, so the column is rebuilt
        // starting at the saved stage instead of at index 0.
        if(restoreOnLoad&&getSavedProgress()>maxVisible-1){

            ArrayList list = new ArrayList();
            isRestoring =true;
            visibleIndexes.clear();
            // For example, saved progress 40 with loadedUpTo 55 makes visibleIndexes 40..55, which
            // is 16 entries.
            for(int i=getSavedProgress();i<=loadedUpTo;i++){
                visibleIndexes.add(i);
                list.add(i);
            }
          // Builds unlockedStageCount entries: real stages for the listed indexes, then
          // placeholders. An index above unlockedStageCount still comes back from createStageAt as
          // a placeholder.
          for(int i = 0;i<unlockedStageCount;i++){
              if(i<list.size()) {
                      stages.add(createStageAt((Integer) list.get(i), unlockedStageCount));
              }
              else {
                  stages.add(appendStage());
              }
          }
        }else {
            // Builds unlockedStageCount + 1 entries and loads each visible stage's atlas before
            // the stage is created.
            for (int i = 0; i < unlockedStageCount+1; i++) {
                if(i<visibleIndexes.size()) {
                    BitmapCacher.loadStageAtlas(getStageName((Integer) visibleIndexes.get(i)));
                    StageAbstract stageAbstract = createStageAt((Integer) visibleIndexes.get(i), unlockedStageCount);
                    stages.add(stageAbstract);
                }
                else {
                    stages.add(appendStage());
                }
            }
        }
        ready= true;
    }
    /**
     * For example, "zoo" gives the single path "stages/zoo/music/zoo.ogg".
     */
    public String[] getMusicPaths(String stageName) {
        return new String[]{
                "stages/" + stageName + "/music/" + stageName + ".ogg"
        };
    }

    /**
     * Draws off-screen stages not at all and draws the rest in layers. Each layer has its own pass
     * over the stages, so a later layer draws over the earlier layers of every stage.
     */
    public void paintStages(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        int len = stages.size() - 1;

        // Overlays are drawn first, from the last list entry back to the first.
        for (int i = len; i >= 0; i--) {
            if (!((StageAbstract) stages.get(i)).onScreen) continue;
            ((StageAbstract) stages.get(i)).paintOverlay(polygonSpriteBatch);

        }
        // In reverse mode, backgrounds, agents and products each get a full pass from last to
        // first.
        if(reverseDraw){
            for (int i = len; i >= 0; i--) {
                if (!((StageAbstract) stages.get(i)).onScreen) continue;
                ((StageAbstract) stages.get(i)).paint(polygonSpriteBatch, Point.ZERO);

            }
            for (int i = len; i >= 0; i--) {
                if (!((StageAbstract) stages.get(i)).onScreen) continue;
               ((StageAbstract) stages.get(i)).paintAgents(polygonSpriteBatch,cameraPosition);
            }
            for (int i = len; i >=0; i--) {
                if (!((StageAbstract) stages.get(i)).onScreen) continue;


                ((StageAbstract) stages.get(i)).paintProducts(polygonSpriteBatch);


            }
        }
        else {
            // In forward mode, each stage's agents are drawn right after its own background,
            // before the next stage's background.
            for (int i = 0; i <= len; i++) {
                if (!((StageAbstract) stages.get(i)).onScreen) continue;
                ((StageAbstract) stages.get(i)).paint(polygonSpriteBatch, Point.ZERO);
                ((StageAbstract) stages.get(i)).paintAgents(polygonSpriteBatch,cameraPosition);
            }
            for (int i = 0; i <= len; i++) {
                  if (!((StageAbstract) stages.get(i)).onScreen)
                      continue;
            }

            for (int i = 0; i <= len; i++) {
                if (!((StageAbstract) stages.get(i)).onScreen) continue;
                ((StageAbstract) stages.get(i)).paintProducts(polygonSpriteBatch);
            }
        }

        // After products come coin skeletons, then bottom and top skeletons, level-up buttons,
        // stage info, tutorial hints, and finally production and floating texts.
        for (int i = 0; i <= len; i++) {
            if (!((StageAbstract) stages.get(i)).onScreen) continue;
            ((StageAbstract) stages.get(i)).paintCoinSkeleton(polygonSpriteBatch, Point.ZERO);
        }
        for (int i = 0; i <= len; i++) {
            if (!((StageAbstract) stages.get(i)).onScreen) continue;
        }
        for (int i = 0; i <= len; i++) {
            if (!((StageAbstract) stages.get(i)).onScreen) continue;
            ((StageAbstract) stages.get(i)).paintBottomSkeleton(polygonSpriteBatch, (Point.ZERO));
            ((StageAbstract) stages.get(i)).paintTopSkeleton(polygonSpriteBatch, (Point.ZERO));
        }
        for (int i = 0; i <= len; i++) {
            if (!((StageAbstract) stages.get(i)).onScreen) continue;
            ((StageAbstract) stages.get(i)).paintLevelUpButton(polygonSpriteBatch);
        }
        for (int i = 0; i <= len; i++) {
            if (!((StageAbstract) stages.get(i)).onScreen) continue;
            ((StageAbstract) stages.get(i)).paintStageInfo(polygonSpriteBatch);

        }
        for (int i = 0; i <= len; i++) {
            if (!((StageAbstract) stages.get(i)).onScreen) continue;
            ((StageAbstract) stages.get(i)).paintTutorialHint(polygonSpriteBatch);

        }
        for (int i = 0; i <= len; i++) {
            if (!((StageAbstract) stages.get(i)).onScreen) continue;
            ((StageAbstract) stages.get(i)).paintProductionText(polygonSpriteBatch);
            ((StageAbstract) stages.get(i)).paintFloatingTexts(polygonSpriteBatch);
        }


    }


    /**
     * Uses the non-short-circuit |=, so every stage receives the press even after one reports a
     * hit. The result is true if any stage reports a hit.
     */
    public boolean dispatchPress(int x, int y) {
        boolean b = false;
        for(int i =0;i<stages.size();i++) {
            b |= ((StageAbstract) (stages.get(i))).isTouchingStage(x, y);
        }
        return b;

    }

    /**
     * Like dispatchPress, every stage's handleTouch runs, and the result is true if any of them
     * returns true.
     */
    public boolean dispatchRelease(int x, int y) {
        boolean b = false;
        for(int i =0;i<stages.size();i++){
            b |=((StageAbstract) (stages.get(i))).handleTouch(x, y);
        }
        return b;

    }
    /**
     * In-place quicksort by ascending position.y over list[low..high], using the middle element as
     * the pivot. An empty list returns before the pivot lookup would fail on sortStages' high of
     * -1.
     */
    public final void quickSortByY(int low, int high, ArrayList list) {
        if (list.size() == 0) return;
        Entity pivot = (Entity) list.get(low + (high - low) / 2);
        int i = low, j = high;

        // Hoare-style partition: elements below the pivot's Y stay left, elements above it go
        // right, and equal elements may end up on either side.
        while (i <= j) {
            while (((StageAbstract) list.get(i)).position.y < pivot.position.y) i++;
            while (((StageAbstract) list.get(j)).position.y > pivot.position.y) j--;

            if (i <= j) {
                swapStages(i, j, list);
                i++;
                j--;
            }
        }

        if (low < j) quickSortByY(low, j, list);
        if (i < high) quickSortByY(i, high, list);
    }
    /**
     * Reads the unlocked count from storage and points cursor one past it.
     */
    public void initStageCount() {
        unlockedStageCount = GameStorageManager.getStageCount();
        cursor = unlockedStageCount +1;
    }
    /**
     * Highest window index whose bundle was seen as loaded by the last scan.
     */
    public int lastReadyIndex = 0;
    /**
     * Moves every stage by -GameGDX.deltaX without changing scrollOffset or the layout cursors.
     */
    public void resetScroll() {
        for (int i = 0; i < stages.size(); i++) {
            ((StageAbstract) stages.get(i)).shiftVertically( -GameGDX.deltaX);

        }
    }
    /**
     * Shifts every stage and the three layout cursors by deltaY. In view 600 it also picks the
     * first stage, in list order, whose Y lies inside stageBounds inset by 50 on each side, and
     * uses that stage for music and warehouse resources.
     */
    public void scroll(float deltaY) {
        // The cursors move with the stages, so a stage created later still lines up with the
        // shifted column.
        scrollOffset += deltaY;
        nextStageY += deltaY;
        anchorY   += deltaY;
        int id = -1;
        for (int i = 0; i < stages.size(); i++) {
            StageAbstract stage = (StageAbstract) stages.get(i);
            stage.shiftVertically(deltaY);

            if(!(GameManager.currentView.id == 600))continue;
            float pos = stage.position.y;
            // The id guard makes only the first stage in range act.
            if(pos>stageBounds.top+50&&pos<stageBounds.bottom-50&&id==-1) {

                // Music changes only once scrolling has settled, meaning |deltaY| below 0.01, and
                // only when the prefix looked up by list position differs from the current music
                // stage's prefix.
                if(Math.abs(deltaY)<0.01f&&musicStageIndex!=-1&&musicStageIndex!=i&&!getStageName(i).equals(getStageName(musicStageIndex)))
                {
                    // No music switch happens while the game speed is 1.1 or higher.
                    if (LevelUpManager.getInstance().view.getGameSpeed()< 1.1f)
                    {
                        musicStageIndex = i;
                        String stageName = getStageNameOf((StageAbstract) stages.get(i));
                        if(!stageName.isEmpty()){
                            String[] s = getMusicPaths(stageName);
                            if(s!=null) {
                                MusicManager.setPlaylist(s);
                                MusicManager.playMusicFile(1, s[0], -1);
                            }
                        }
                        else {
                            // musicStageIndex already equals i here, so the menu playlist starts
                            // unless the centred stage is a placeholder.
                            if(!(stages.get(musicStageIndex) instanceof GenericStage))
                                MusicManager.startPlaylist(new String[]{
                                    "audio/music/menuMusic/menuMusic.ogg",
                                    "audio/music/menuMusic/menuMusic7.ogg",
                                    "audio/music/menuMusic/menuMusic11.ogg",
                                    "audio/music/menuMusic/menuMusic2.ogg",
                                    "audio/music/menuMusic/menuMusic3.ogg",
                                    "audio/music/menuMusic/menuMusic8.ogg",
                                    "audio/music/menuMusic/menuMusic10.ogg",
                                    "audio/music/menuMusic/menuMusic9.ogg"
                            });
                        }
                    }
                }
                // Warehouse art changes only when the centred stage changes.
                if(i!=selectedIndex) {
                    selectedIndex = i;

                    String stageName = getStageNameOf((StageAbstract) stages.get(i));
                    // A prefix of two or more characters selects per-prefix warehouse art. Without
                    // one, Zoo and Restaurant stages use their shared art and other stages pass
                    // nulls.
                    if (stageName.length() > 1)
                        warehouse.changeResources(
                                BitmapCacher.getWarehouseAtlas(stageName),
                                BitmapCacher.getWarehouseWorld(stageName)
                        );
                    else {
                        if (stage instanceof Zoo) {
                            warehouse.changeResources(BitmapCacher.getWarehouseAtlas("zoo"), BitmapCacher.getWarehouseWorld("zoo"));
                        } else if (stage instanceof Restaurant) {
                            warehouse.changeResources(BitmapCacher.getWarehouseAtlas("restaurant"), BitmapCacher.getWarehouseWorld("restaurant"));
                        }else{
                            warehouse.changeResources(null, null);

                        }
                    }
                }
                id = i;
            }
        }
    }


    /**
     * Called after each swap so the list is back in Y order.
     */
    public void sortStages() {
        quickSortByY(0, stages.size() - 1, stages);
    }

    public void swapStages(int i, int j, ArrayList list) {

        // Swaps inside the list's backing items array.
        Collections.swap(list.items,i,j);
    }
    /**
     * Starts a swap only when every bundle with a prefix in 0..loadedUpTo is loaded. At the first
     * bundle that is not loaded, it requests that bundle, clears pendingLoads and returns without
     * touching ready.
     */
    public void loadStagesAsync() {
        ArrayList ttloaded = new ArrayList();
        int i = 0;
        for (i = 0; i <= loadedUpTo; i++) {
            String bundle = getStageName(i);
            if (bundle.isEmpty()) continue;
            if (!AssetsBundleManager.isBundleLoaded("stages_" + bundle)) {
                AssetsBundleManager.loadBundle(
                        "stages_" + bundle,
                            true,
                            true);

                pendingLoads.clear();
                return;
            }
            else{
                if(AssetsBundleManager.isBundleLoaded("stages_" + bundle)) {
                    // pendingLoads keeps an index from being picked twice while its swap is still
                    // in flight.
                    if(!visibleIndexes.contains(i)&&!pendingLoads.contains(i)) {
                        pendingLoads.add(i);
                        ttloaded.add(i);
                    }
                    lastReadyIndex = i;
                }
            }
        }
        // No new index to build, so ready is released and no thread is started.
        if (ttloaded.size() <= 0) {
            ready = true;
            return;
        }

        // Set before the thread starts, so updateStages starts no second load meanwhile.
        ready =false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                    stages.size();
                    ArrayList newStages = new ArrayList();
                    // placeholder stages start loading, one per new stage
                    int off = 0;
                    for (int i = off; i < stages.size(); i++) {
                        if(!(stages.get(i) instanceof GenericStage))continue;
                         ((GenericStage) stages.get(i)).startLoading();
                        off++;
                        if(off==ttloaded.size())break;
                    }
                    // Loads one atlas per picked index, by that index's prefix.
                    for (int i = 0; i < ttloaded.size(); i++){

                        BitmapCacher.loadStageAtlas(getStageName((Integer) ttloaded.get(i)));

                    }
                    nextStageY = anchorY;
                    // offset records scrollOffset before the render-thread step. The difference
                    // from the later scrollOffset cancels any scrolling that happens between the
                    // two.
                    float offset = scrollOffset;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList posBefore = new ArrayList();

                        for (int i = 0; i < ttloaded.size(); i++) {

                            // len is stages.size() + n, so these indexes become real stages
                            // rather than placeholders.
                            StageAbstract stageAbstract = createStageAt((Integer) ttloaded.get(i), stages.size() + ttloaded.size());
                            posBefore.add(scrollOffset);
                            newStages.add(stageAbstract);


                                    // The index leaves pendingLoads once its stage exists.
                                    if (pendingLoads.contains(ttloaded.get(i))) {
                                        pendingLoads.remove(ttloaded.get(i));
                                    }

                        }
                        float currentHeight = 0;
                        float upcomingHeight = 0;
                        for (int i = 0; i < ttloaded.size(); i++) {
                            // currentHeight adds the height of the list's last entry on each pass,
                            // read before the removal at visibleIndexes.size().
                            currentHeight += ((StageAbstract) stages.get(stages.size() - 1)).getCollisionHeight();
                            // Removing repeatedly at visibleIndexes.size() drops the n entries
                            // directly after the built stages.
                            stages.removeAt(visibleIndexes.size());

                        }
                        for (int i = 0; i < newStages.size(); i++) {
                            upcomingHeight += ((StageAbstract) newStages.get(i)).getCollisionHeight();

                        }
                        // For example, upcoming 600, current 200, captured offset 50 and
                        // scrollOffset now 80 give a shift of 450, so each GenericStage moves by
                        // 450 - 80 = 370.
                        float shift = upcomingHeight - currentHeight+offset;
                        for (int i = 0; i < stages.size(); i++) {
                            if(!(stages.get(i) instanceof GenericStage))continue;
                            ((StageAbstract) stages.get(i)).moveBy(shift-scrollOffset);

                        }
                        stages.addAll(newStages);
                        visibleIndexes.addAll(ttloaded);
                        // posBefore was taken in this same runnable, so each new stage moves by
                        // any scroll change since its creation.
                        for (int i = 0; i < newStages.size(); i++) {
                            ((StageAbstract) newStages.get(i)).moveBy(scrollOffset - (float) posBefore.get(i));
                        }
                        cursor = visibleIndexes.size() + 1;
                        // Y order is restored after the new stages are appended, and scroll bounds
                        // are updated before ready is released.
                        sortStages();
                        ((ViewIdleClickerGamePlay)GameManager.currentView).updateScrollBounds();
                        ready = true;

                    }});
            }
            }).start();


    }

}
