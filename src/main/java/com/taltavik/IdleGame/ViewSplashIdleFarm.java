/*
 * Shows a centered splash image while the remote config loads, then hands over to the game. The
 * constructor caches an ad and registers for config changes. The config callback loads the offline
 * wallet config, forwards the state to Game and sets configLoaded. update waits for that flag and
 * a minimum frame count, then sets up collisions, audio and stored volumes and picks the next view
 * state from the world-select flags.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class ViewSplashIdleFarm extends GameView implements RemoteConfigListener
{
    /**
     * Written by the config callback and read by update; it is only ever set to true.
     */
    public boolean configLoaded;
    /**
     * Counts up to 120 and then stops changing.
     */
    public int frameCounter;
    public Bitmap splashImage;

    public ViewSplashIdleFarm()
    {
        AdManager.cacheAd("video1");
        RemoteConfigManager.addListener(this);
        splashImage = new Bitmap("Images/GUI/splashScreen.png");
    }



        @Override public void keyPressed(int x, int y)
        {

        }

        @Override public void pointerMoved(int x, int y)
        {

        }

        /**
         * Re-enables ListsToDisposeLists when the splash is torn down.
         */
        @Override public void deallocate()
        {
            ListsToDisposeLists.setEnabledInternal(true);
        }

        @Override public void keyReleased(int x, int y)
        {

        }

        @Override public void pause()
        {

        }

        @Override public void paint(PolygonSpriteBatch polygonSpriteBatch, float frameSpeedMultiplier)
        {
            Bitmap.drawBitmap(polygonSpriteBatch,splashImage,GameManager.screenWidth/2-splashImage.getWidth()/2,GameManager.screenHeight/2-splashImage.getHeight()/2);
        }

        @Override public void paint3D(ModelBatch modelBatch)
        {

        }

        @Override public void paintHUD(PolygonSpriteBatch gameGDXPolygonBatch2D)
        {

        }

        @Override public void resume()
        {

        }

        @Override public void pointerPressed(int x, int y, int pointer)
        {

        }

        @Override public void pointerDragged(int x, int y, int pointer)
        {

        }

        @Override public void pointerReleased(int x, int y, int pointer)
        {

        }

        @Override public void backPressed()
        {

        }

        @Override public void onConfigStateChanged(RemoteConfigManager.RemoteConfigState state)
        {
            onRemoteConfigReady(state);
        }

        @Override public void update()
        {
            // Show the splash for at least 120 frames, then continue once the remote config is ready
            if(frameCounter < 120)
                frameCounter++;
            else if(configLoaded)
            {
                // Tutorial flags load before the view switch, so the next view already sees them.
                GameStorageManager.loadTutorialFlags();

                CollisionManager.init();
                SoundManager.stopAll();
                MusicManager.stopOnMainThread();
                // Stored volume multipliers default to "1" when the keys are absent.
                PlayerProfile.setMusicVolume(Float.parseFloat(Storage.getString("storageMusicMultiplier", "1")), false, null);
                PlayerProfile.setSfxVolume(Float.parseFloat(Storage.getString("storageSFXMultiplier", "1")), false);

                // Goes to 602 only when both worldSelectUnlocked and worldSelectOpened are set,
                // otherwise to 600.
                if(GameStorageManager.worldSelectUnlocked && GameStorageManager.worldSelectOpened)
                    Game.updateViewState(602);

                else
                    Game.updateViewState(600);
            }
        }

        @Override public void onEvent(int keyCode, String text)
        {

        }

        @Override public void onActivityResult(int actionCode, int amount, String[] receiptInfo)
        {

        }


    /**
     * Offline config errors are printed and swallowed, so the flag is still set and the splash can
     * still advance.
     */
    public void onRemoteConfigReady(RemoteConfigManager.RemoteConfigState state)
    {
        try
        {
            OfflineLevelWallet.loadConfig(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Game receives the state before configLoaded is set, so update's handover runs only after
        // Game has seen it.
        Game.instance.onConfigStateChanged(state);
        configLoaded = true;

    }



}
