/*
 * Adapts the game to the GameClientInterface contract, mostly by forwarding each call to static
 * game-side services such as Storage, PlatformService, GameGDX, Game and GameManager. Many methods
 * answer with fixed values: empty id arrays, null, zero, false or constants.
 * GameManager.currentView is the shared state that getCurrentView, getViewId and canPlay read.
 * resetToMenu and resetGame clear that view, deallocate the old one and switch to another view.
 * resetToMenu does this at once on the caller's thread, while resetGame posts the work to the
 * libGDX application thread.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.IdleGame.DynamicPanels.DynamicConfig.DynamicConfigClient;
import com.taltavik.IdleGame.ScreenPoint;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.HashMap;
import java.util.Map;

public class ExtensionGameClientInterface implements GameClientInterface{
    public ExtensionGameClientInterface(){}

    @Override
    public String[] getEmptyIds(){
        return new String[] {};
    }

    @Override
    public String[] getAdditionalIds(){
        return new String[] {};
    }

    @Override
    public String[] getSkinIds() {
        // On a low-end device no skin ids are offered at all, so the caller gets an empty array
        // instead of the nine stage skins.
        if (Game.isLowEndDevice) return new String[] {};
        return new String[]{
                "stages/mining",
                "stages/zombie",
                "stages/amusementPark",
                "stages/beach",
                "stages/office",
                "stages/casino",
                "stages/carnival",
                "stages/snow",
                "stages/egypt"
        };
    }

    @Override
    public String[] getStageIds() {
        return new String[]{
                "maps_episode1_area01_mission28",
        };
    }

    @Override
    public Object getRewardState() {
        return null;
    }

    @Override
    public Object getMetric(int viewId, int retryCount, int metricKnownId) {
        return null;
    }

    @Override
    public Object getExtra(int viewId, int retryCount, int metricKnownId) {
        return null;
    }

    @Override
    public int getGameId() { return 505; }

    @Override
    public boolean isDebugEnabled(){
        return false;
    }

    @Override
    public boolean canPlay() {
        // The || short-circuits, so the current view's play counter is only consulted when
        // DynamicConfigClient reports it is not available; any count above zero then allows play.
        return (DynamicConfigClient.isAvailable() || GameManager.currentView.getPlayCounter().getCount()>0);
    }

    @Override
    public Map getAnalyticsParams() {
        return null;
    }

    @Override
    public float getSafeWidth() {
        // Subtracts half of the extra width the full viewport has over the game viewport, which is
        // the margin on one side, from 640. Example: full width 1280 and game width 1136 give 640
        // - 72 = 568.
        return 640- (GameManager.camera.fullViewport.getWorldWidth() - GameManager.camera.gameViewport.getWorldWidth())*0.5f;
    }

    @Override
    public void removeStoredKey(String key) {
        Storage.removeKey(key);
    }

    @Override
    public Map getStoredValues() {
        return Storage.getAllPrefs();
    }

    @Override
    public GameViewInterface getCurrentView() {
        return GameManager.currentView;
    }

    @Override
    public void showPlatformUi() {
        PlatformService.showPlatformScreen();
    }

    @Override
    public void showDialog(String token,String descToken,boolean negativeButton, DialogBoxButtonInfo ... buttons) {
        // The same token serves twice: once converted by stringToId into the dialog's numeric id,
        // and once passed as the title text.
        PlatformService.showDialogBox(PlatformService.stringToId(token),token,descToken,negativeButton,buttons);
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.getDesignHeight();
    }

    @Override
    public int getViewId() {
        GameView view = GameManager.currentView;
        // -1 is the answer when no view is active, so callers can check for that instead of
        // catching a null dereference.
        if(view==null) { return -1; }
        return view.getViewId();
    }

    @Override
    public void openStore() {
        PlatformService.openStorePage();
    }

    @Override
    public HashMap getDeviceInfo() {
        HashMap map = new HashMap();
        map.put("deviceUID","00000000-0000-0000-0000-000000000000");
        return map;
    }

    @Override
    public boolean isAdFlowEnabled(){
        return Game.useAdFlow;
    }

    @Override
    public int getDesignWidth(){
        return GameGDX.instance.getDesignWidth();
    }

    @Override
    public void onTouchAt(float x, float y){
    }

    @Override
    public void storeString(String key,String data) {
        Storage.putString(key,data);
    }

    @Override
    public String getStoredString(String key,String def) {
        return Storage.getString(key,def);
    }

    @Override
    public void updateView(int viewId) {
        Game.updateViewState(viewId);
    }

    @Override
    public void setDebug(boolean debugEnabled) {
        ScreenPoint p = Game.cloudSyncButtonPosition;
    }

    @Override
    public void onPause(){
        GameGDX.instance.pause();
    }

    @Override
    public int getRetryCount(){
        return 0;
    }

    @Override
    public void flushNetwork(){
        PlatformService.flushPendingRequests();
    }

    @Override
    public String getDeviceUid(){
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public void resetToMenu(){
        GameView view = GameManager.currentView;
        // The shared reference is cleared before deallocation, so nothing reading
        // GameManager.currentView sees a view that is being torn down.
        GameManager.currentView = null;
        if(view!=null) { view.deallocate(); }
        try {
            ListsToDisposeLists.disposeAll();
        }catch(Exception e){
            e.printStackTrace();
        }
        Game.changeView(505);
    }

    @Override
    public String getSessionToken(){
        return null;
    }

    @Override
    public void resetGame(){
        // Two paths: with a current view, work is only scheduled under the condition below; with
        // no current view, the last view recorded by Game is torn down instead.
        GameView view = GameManager.currentView;
        if(view!=null){
            // Only acts when a type 500 view is showing screen 400. With any other view present,
            // nothing happens.
            if(view.id==500 && ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400){

                // postRunnable defers the teardown to the application's render thread, so it runs
                // between frames instead of in the middle of the caller's work.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Read again inside the runnable because the current view may have changed
                        // between posting and running.
                        GameView view = GameManager.currentView;
                        GameManager.currentView = null;
                        if(view!=null) { view.deallocate(); }
                        else{
                            System.out.println("WEW");
                        }
                        // Requests a collection right after the view's resources are released,
                        // before the next view is built.
                        System.gc();
                        Game.changeView(999);
                    }
                });
            }
        }else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Game.lastView is deallocated here but not cleared, and
                    // GameManager.currentView is already null on this path.
                    GameView view = Game.lastView;
                    if(view!=null) { view.deallocate(); }
                    try {
                        ListsToDisposeLists.disposeAll();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Game.changeView(999);
                }
            });
        }
    }
}
