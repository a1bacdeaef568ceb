package com.taltavik.gamemanager;

import com.taltavik.BurstingCoinGenerator;
import com.taltavik.BurstingConfettiGenerator;
import com.taltavik.BurstingConfettiGenerator2;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.IdleGame.VFXManager;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.PistolBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewWorldSelect;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Central reset of static state across the game. Static fields keep their values for as long as
 * their class stays loaded. Without this reset, a restart within the same process would carry over
 * singletons, pools, caches and flags from the previous run. A class whose statics are not reset
 * from here keeps its old values across such a restart.
 */
public class StaticInitializer {
    /**
     * Runs the full reset in a fixed order: core managers and platform services first, then the
     * menu group and the gameplay group, then camera, GUI, particles, controllers and music.
     * Storage.initPrefs runs before both the menu and gameplay groups, so those resets see loaded
     * preferences.
     */
    public static void resetStatics() {
        ViewWorldSelect.initWorldData();

        StageManager.clearInstance();
        ListsToDisposeLists.clearLists();

        // The null check covers the first run in a process, when no manager has been created yet.
        if (CustomBulletManager.instance != null) CustomBulletManager.instance.deallocate();

        // The new client interface is assigned before initExtensions is called. Anything that call
        // reads from ExtensionGDX.gameClientInterface is therefore this session's object, not the
        // previous one.
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initExtensions();

        LevelUpManager.destroy();

        // The instance is set to null only after the guarded deallocate near the top of this
        // method, so the old manager is still released. Nulling it any earlier would make that
        // null check skip the release.
        CustomBulletManager.instance = null;

        SpriteVFX.pool = null;
        ViewGameplay.activeInstance = null;
        // activeInstance and initialized are cleared together, so no gameplay view is treated as
        // set up after the reset.
        ViewGameplay.initialized = false;
        Debug.resetDebug();
        GameData.resetGameData();
        GameGDX.createExecutor();

        // Cleared here so the menu is treated as not yet set up until it initializes again.
        ViewMenu.menuInitialized = false;
        PlatformService.resetPlatformState();
        Storage.initPrefs();
        GuiDailyRewardManager.resetDailyRewards();
        Bitmap.resetBitmapStatics();
        Music.resetInstanceCount();

        VFXManager.clearInstance();
        BurstingConfettiGenerator.resetInstance();
        BurstingConfettiGenerator2.clearInstance();
        BurstingCoinGenerator.resetInstance();
        Sound.resetSoundStatics();
        Storage.initPrefs();
        GameManager.resetGameManager();
        GameObjectManager.resetGameObjectManager();
        // The menu group runs before the gameplay group. Both groups are public and can also be
        // called on their own; in that case none of the other steps in resetStatics run.
        initMenuStatics();
        PopUpManager.clearPopUps();
        BitmapCacher.clearBitmapCache();
        initGameplayStatics();
        PolygonMap.resetPolygonMap();

        CameraController.deallocate();

        GUIData.resetGuiData();
        GuiViewAssetCacher.clearAssetCache();
        ParticleEffectManager.resetParticleManager();
        ParticleEffect.resetParticleEffects();
        ControllerManager.resetControllers();
        MusicManager.reset();

        // MusicManager is reset just above, so the profile flag is taken from its state after that
        // reset. Only the enabled branch notifies ExtensionManager. A disabled setting updates the
        // profile alone.
        if (MusicManager.isMusicEnabled()) {
            PlayerProfile.setMusicEnabled(true);
            // The extension is told music is on only when MusicManager reports it enabled after
            // the reset above.
            ExtensionManager.onMusicEnabled(null);
        } else
            PlayerProfile.setMusicEnabled(false);
    }

    // Resets the static state of menu, shop and credits classes
    public static void initMenuStatics() {
        GunSlotAndEquip.resetGunSlots();
        LevelInfo.resetLevelInfo();
        GUIButtonToggle._initStatic();
        IAPGUIButtonScrollable._initStatic();
        ScrollingButtonManager.resetScrollingButtons();
        ShopCategoriesButton._initStatic();
        CurrencyConvertorObject._initStatic();
        LevelSelectAreaImage._initStatic();
        GUIGameView.resetGuiGameView();
        LevelSelectArea._initStatic();
        LevelSelectScreen.resetLevelSelectScreen();
        EquipButton._initStatic();
        RankUpObject._initStatic();
        StackOfViewsEntered.clearStack();
        ViewGunAndGadgetSelect.resetGunAndGadgetSelect();
        ViewMenu.resetViewMenu();
        PlayerRankInfo.resetRankInfo();
        PlayerWallet.resetWallet();
        StaminaRecharger.resetStaminaRecharger();
        CommonLootCrateBuilder.resetCommonLootCrates();
        RareLootCrateBuilder.resetRareLootCrates();
        InformationCenter.resetInformationCenter();
        ItemBuilder.resetItemBuilder();
        PaymentManager.resetPaymentManager();
        StoreConstants.resetStoreConstants();
        ViewShop.resetViewShop();
        CreditCategory.resetCreditCategories();
        CreditContent.resetCreditContent();
        ViewCredits.resetStaticState();
    }

    /**
     * Resets the static state of gameplay classes. This covers bullets of both sides, VFX, sniper
     * markers, HUD, guns, player state and rides, screens, waves, inventory and drones. Inside
     * resetStatics it runs after initMenuStatics and before the polygon map, camera and GUI
     * resets.
     */
    public static void initGameplayStatics() {

        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        BitmapCacher.clearBitmapCache();

        AirTargetMissiles._initStatic();
        AriesBossBullet._initStatic();
        BazookaBullet._initStatic();
        BouncyBallBullet._initStatic();
        BugBossRoofBomb._initStatic();
        CannonBallBullet._initStatic();
        ChaserBullet._initStatic();
        CustomBullet._initStatic();
        EnergyWave._initStatic();
        HelicopterBombBullet._initStatic();
        KomodoAirBullet._initStatic();
        KomodoMissile._initStatic();
        LaserBullet._initStatic();
        Bullet._initStatic();
        MachineGunBullet._initStatic();
        MagneticBullets._initStatic();
        PistolBullet._initStatic();
        RainingBullet._initStatic();
        RifleBullet._initStatic();
        // The player-bullet PistolBullet is written with its full package because the imported
        // simple name PistolBullet refers to the enemy-bullet class. Both types share that name,
        // so dropping the package here would silently call the enemy version instead.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._initStatic();
        PistolBullet._initStatic();
        PlayerMachineGunBullet._initStatic();
        RoundingBullet._initStatic();
        SagitarriusBossBullet._initStatic();
        ScorpioBossBullet._initStatic();
        SideCollidingBullet._initStatic();
        SniperMarkerMissile._initStatic();
        WallMachineBossLaser._initStatic();
        AircraftMissile._initStatic();
        AirStrikeBomb._initStatic();
        AlienGunBullet._initStatic();
        BouncyBullet._initStatic();
        PlayerGrenadeBullet._initStatic();
        HammerBullet._initStatic();
        HomingBullet._initStatic();
        Laser._initStatic();
        PlasmaGunBullet._initStatic();
        NuclearBlasterBullet._initStatic();
        PlayerCustomBullet._initStatic();
        PlayerFireStreamBulletAnimation._initStatic();
        Bullet._initStatic();
        PlayerTankMachineGunBullet._initStatic();
        Rocket._initStatic();
        ShotGunBullet._initStatic();
        WeaponXBullet._initStatic();
        WideGunBullet._initStatic();
        ComboManager.resetComboManager();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        Disposal.resetDisposal();
        SniperMarker._initStatic();
        SniperMarkerCreator._initStatic();
        BombSite._initStatic();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        HUDManager.clearReferences();
        HUDPlayerInfo.resetLoadCount();
        LaserBeam._initStatic();
        LaserNode._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        FireGun.resetFireGun();
        GrenadeLauncher.resetGrenadeLauncher();
        Gun.resetGun();
        HammerGun.resetHammerGun();
        HomingGun.resetHomingGun();
        LaserGun.resetLaserGun();
        ThunderGun.resetThunderGun();
        MachineGun5.resetMachineGun5();
        PlasmaGun.resetPlasmaGun();
        NuclearBlaster.resetNuclearBlaster();
        RocketLauncher1.resetRocketLauncher1();
        ShotGun5.resetShotGun5();
        Smg4.resetSmg4();
        WeaponX.resetWeaponX();
        WideGun.resetWideGun();
        PlayerState.resetPlayerState();
        PlayerState.resetPlayerState();
        PlayerState.resetPlayerState();
        PlayerState.resetPlayerState();
        PlayerAircraft._initStatic();
        PlayerSubmarine._initStatic();
        PlayerTank._initStatic();
        PowerUps._initStatic();
        ScoreManager.resetScore();
        DebugConfigView.resetDebugConfigView();
        ScreenAdjustControll.resetAdjustControlScreen();
        ScreenBossFight.resetBossFightScreen();
        ScreenLevelClear.resetLevelClearScreen();
        ScreenPause.resetPauseScreen();
        ScreenTutorial.resetTutorialScreen();
        SimpleObject._initStatic();
        SoundManager.initialize();
        TutorialPanel._initStatic();
        TutorialScene._initStatic();
        Wave._initStatic();
        WaveManager._initStatic();
        PlayerInventory.resetInventory();
        HeavyDrone.resetHeavyDrone();
        ChaserDrone.resetChaserDrone();
        MachineGunDrone.resetMachineGunDrone();

    }
}
