package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.GameManager;
import org.junit.Test;

public class W2ExploreTmp {
    static ViewIdleClickerGamePlay v() { return (ViewIdleClickerGamePlay) GameManager.currentView; }
    static StageAbstract st(int i) { return (StageAbstract) StageManager.getInstance().stages.get(i); }
    static String dump() {
        return GameHarness.call(() -> {
            StringBuilder r = new StringBuilder("tut=" + GameStorageManager.tutorialShown + " chickTut=" + GameStorageManager.chickenTapTutorialShown + " blocked=" + v().inputBlocked + " bounds=" + StageManager.getInstance().stageBounds.getTop() + ".." + StageManager.getInstance().stageBounds.getBottom() + " popups=" + v().popUps.size() + "\n");
            for (int i = 0; i < 3; i++) {
                StageAbstract s = st(i);
                r.append(i + " pos=" + s.position.y + " onScreen=" + s.onScreen + " btn=" + s.levelUpButton.getCenterX() + "," + s.levelUpButton.getCenterY() + " box=" + s.levelUpButton.minX + ".." + s.levelUpButton.maxX + "/" + s.levelUpButton.minY + ".." + s.levelUpButton.maxY + " cost=" + s.upgradeCost + " gen=" + (s.generator == null ? null : s.generator.getCount() + " next=" + s.generator.getNextCost()) + "\n");
                for (int j = 0; j < s.stageAgents.size(); j++) {
                    com.taltavik.IdleGame.stageagents.StageAgent a = s.stageAgents.get(j);
                    r.append("  agent " + a.position.x + "," + a.position.y + " coll=" + a.collision.getLeft() + ".." + a.collision.getRight() + "/" + a.collision.getTop() + ".." + a.collision.getBottom() + " anim=" + a.animation.currentAnimation + "\n");
                }
            }
            r.append("bank=" + v().bank.getIncome() + " stock=" + v().wareHouse.getStoredProducts());
            WareHouse w = v().wareHouse;
            r.append("\nwh coll=" + w.collision.getLeft() + ".." + w.collision.getRight() + "/" + w.collision.getTop() + ".." + w.collision.getBottom());
            r.append("\nupg=" + w.upgradeButton.minX + ".." + w.upgradeButton.maxX + "/" + w.upgradeButton.minY + ".." + w.upgradeButton.maxY);
            for (com.taltavik.gamemanager.GUIObject g : new com.taltavik.gamemanager.GUIObject[]{v().luckyWheelButton, v().warehouseButton, v().truckButton, v().achievementButton, v().removedAdButton, v().worldButton})
                r.append("\nbtn " + (g == null ? "null" : g.minX + ".." + g.maxX + "/" + g.minY + ".." + g.maxY + " vis=" + g.visible));
            r.append("\ntrucks=" + w.trucks.size() + " truckBone=" + w.truckBone.getWorldX() + "," + w.truckBone.getWorldY() + " setting=" + w.settingBone.getWorldX() + "," + w.settingBone.getWorldY());
            return r.toString();
        });
    }
    @Test
    public void explore() {
        GameHarness.open(600);
        GameHarness.frames(120);
        System.out.println("W2 " + dump());
        float[] p = GameHarness.call(() -> new float[]{st(0).stageAgents.get(0).position.x, st(0).stageAgents.get(0).position.y});
        GameHarness.tap(p[0], p[1] - 10);
        GameHarness.frames(60);
        System.out.println("W2 " + dump());
        GameHarness.screenshot("/tmp/w2/b.png");
    }
}
