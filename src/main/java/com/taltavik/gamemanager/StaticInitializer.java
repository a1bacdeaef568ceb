/*
 * Puts the game's static, process-wide state back to a starting point by calling each subsystem's
 * reset, clear or init method in one fixed sequence. resetStatics is the entry point and, partway
 * through, calls initMenuStatics for the wallet, shop and credits classes and initGameplayStatics
 * for the bitmap cache, HUD and sounds. The sequence ends by reading the music setting from
 * MusicManager and copying it into PlayerProfile, notifying ExtensionManager when music is on.
 * Nothing is returned, so each step works only through static fields of other classes.
 */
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
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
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
 * Holds only static methods and no fields, so it keeps no state of its own between calls.
 */
public class StaticInitializer {
    /**
     * Runs every reset in a fixed order; the two helper methods are public, so they can also be
     * called on their own, outside this sequence.
     */
    public static void resetStatics() {
        ViewWorldSelect.initWorldData();

        StageManager.clearInstance();
        ListsToDisposeLists.clearLists();

        // The extension client interface is given a fresh instance before initExtensions runs on
        // the following line.
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        Storage.initPrefs();
        ExtensionGDX.initExtensions();

        LevelUpManager.destroy();

        ViewGameplay.initialized = false;
        Debug.resetDebug();
        GameGDX.createExecutor();

        PlatformService.resetPlatformState();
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
        initMenuStatics();
        PopUpManager.clearPopUps();
        BitmapCacher.clearBitmapCache();
        initGameplayStatics();
        PolygonMap.resetPolygonMap();

        CameraController.deallocate();

        GuiViewAssetCacher.clearAssetCache();
        ParticleEffectManager.resetParticleManager();
        ParticleEffect.resetParticleEffects();
        ControllerManager.resetControllers();
        MusicManager.reset();

        // The flag is read only after MusicManager.reset above, so PlayerProfile gets the value
        // MusicManager reports after its reset; the extension callback fires only for the enabled
        // case and is passed null.
        if (MusicManager.isMusicEnabled()) {
            PlayerProfile.setMusicEnabled(true);
            ExtensionManager.onMusicEnabled(null);
        } else
            PlayerProfile.setMusicEnabled(false);
    }

    // Resets the static state of menu, shop and credits classes
    public static void initMenuStatics() {
        // Each call here resets one class of the menu, shop or credits area, with the wallet first
        // and the credits view last.
        PlayerWallet.resetWallet();
        InformationCenter.resetInformationCenter();
        ItemBuilder.resetItemBuilder();
        PaymentManager.resetPaymentManager();
        CreditCategory.resetCreditCategories();
        CreditContent.resetCreditContent();
        ViewCredits.resetStaticState();
    }

    /**
     * Resets the static state of gameplay classes: the bitmap cache, the HUD load count and the
     * sounds. Inside resetStatics it runs after initMenuStatics and before the polygon map, camera
     * and GUI resets.
     */
    public static void initGameplayStatics() {

        // Called from resetStatics after initMenuStatics, so the bitmap cache is cleared before
        // the HUD load count and sounds are set up.
        BitmapCacher.clearBitmapCache();

        HUDPlayerInfo.resetLoadCount();
        // Within resetStatics this runs after Sound.resetSoundStatics, so the sound manager starts
        // up on the already reset Sound statics.
        SoundManager.initialize();

    }
}
