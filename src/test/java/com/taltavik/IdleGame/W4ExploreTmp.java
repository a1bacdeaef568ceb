package com.taltavik.IdleGame;

import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.GameHarness;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Storage;
import org.junit.Test;

public class W4ExploreTmp {
    static float[] box(CollisionSpine c, String name) {
        for (int i = 0; i < c.bounds.getBoundingBoxes().size; i++) {
            if (c.bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                FloatArray p = c.bounds.getPolygons().get(i);
                float x = 0, y = 0;
                for (int k = 0; k < p.size; k += 2) { x += p.items[k]; y += p.items[k + 1]; }
                return new float[]{x / (p.size / 2), y / (p.size / 2)};
            }
        }
        return null;
    }
    static ViewIdleClickerGamePlay v() { return (ViewIdleClickerGamePlay) GameManager.currentView; }
    static void p(String s) { System.out.println("W4 " + s); }

    @Test
    public void explore() {
        GameHarness.start();
        GameHarness.frames(60);
        // settings
        float[] s = GameHarness.call(() -> box(v().wareHouse.settingButton.collision, "settingBound"));
        p("setting at " + s[0] + "," + s[1]);
        GameHarness.tap(s[0], s[1]);
        GameHarness.frames(90);
        p("anim idle? " + GameHarness.call(() -> v().wareHouse.settingButton.skeleton.animationId == SettingButton.animIdle));
        float[] snd = GameHarness.call(() -> box(v().wareHouse.settingButton.collision, "soundBound"));
        p("sound at " + snd[0] + "," + snd[1]);
        GameHarness.screenshot("/tmp/w4shots/settings.png");
        p("hit@sound=" + GameHarness.call(() -> v().wareHouse.settingButton.collision.getCollisionName(snd[0], snd[1]) + " upg=" + v().wareHouse.upgradeButton.collision.contains(snd[0], snd[1])));
        GameHarness.tap(snd[0], snd[1]);
        p("after sound anim=" + GameHarness.call(() -> com.taltavik.platform.PlatformService.idToString(v().wareHouse.settingButton.skeleton.animationId) + " snd=" + com.taltavik.newgameproject.player.PlayerProfile.isSoundEnabled() + " popups=" + v().popUps.size()));
        GameHarness.frames(10);
        p("sfx key=" + GameHarness.call(() -> Storage.getString("storageSFXMultiplier", "none")));
        GameHarness.frames(90);
        // gems plus
        float[] g = GameHarness.call(() -> box(v().wareHouse.boxCollision, "buyBox"));
        p("buyBox at " + (g == null ? "null" : g[0] + "," + g[1]));
        if (g != null) {
            GameHarness.tap(g[0], g[1]);
            GameHarness.frames(10);
            p("screen=" + GameHarness.call(() -> ViewIdleClickerGamePlay.activeScreen == null ? "none" : "" + ViewIdleClickerGamePlay.activeScreen.id));
            GameHarness.screenshot("/tmp/w4shots/gems.png");
            GameHarness.run(() -> ViewIdleClickerGamePlay.activeScreen.onExit());
        }
        // come back popup via key 154 path
        GameHarness.run(() -> PopUpManager.getInstance().showComeBackReward(v().bank, new com.taltavik.IdleGame.BigDouble.BigDouble(100.0), 58L, 58L, false, v()));
        GameHarness.frames(60);
        GameHarness.screenshot("/tmp/w4shots/comeback.png");
        float[] cb = GameHarness.call(() -> box(PopUpManager.comeBackRewardPopUp.collision, "coinBox"));
        p("coinBox " + (cb == null ? "null" : cb[0] + "," + cb[1]) + " state=" + GameHarness.call(() -> PopUpManager.comeBackRewardPopUp.state));
        // rate me
        GameHarness.run(() -> { v().rateMePopUp.active = true; v().rateMePopUp.timer.stop(); });
        GameHarness.frames(5);
        GameHarness.screenshot("/tmp/w4shots/rateme.png");
        p("ok button " + GameHarness.call(() -> v().rateMePopUp.okButton.getCenterX() + "," + v().rateMePopUp.okButton.getCenterY()));
        GameHarness.run(() -> v().rateMePopUp.active = false);
        // credits via settings
        GameHarness.tap(s[0], s[1]);
        GameHarness.frames(90);
        float[] cr = GameHarness.call(() -> box(v().wareHouse.settingButton.collision, "creditsBound"));
        GameHarness.tap(cr[0], cr[1]);
        GameHarness.frames(30);
        p("view=" + GameHarness.call(() -> GameManager.currentViewId));
        GameHarness.screenshot("/tmp/w4shots/credits.png");
    }
}
