package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewWorldSelect;
import org.junit.Test;

public class W5SmokeTmp {
    @Test public void v() {
        GameHarness.open(602);
        GameHarness.frames(20);
        System.out.println("W5DBG " + GameHarness.call(() -> {
            ViewWorldSelect v = (ViewWorldSelect) GameManager.currentView;
            String s = "tut=" + TutorialManager.getInstance().isActive() + " input=" + v.inputEnabled + " top=" + v.topBound.getWorldY() + " bottom=" + v.bottomBound.getWorldY() + " left=" + v.leftBound.getWorldX() + " right=" + v.rightBound.getWorldX() + " skelY=" + v.worldSkeleton.skeleton.getY();
            for (int i = 0; i < v.buttons.size(); i++) { ViewWorldSelect.WorldButton b = v.buttons.get(i); s += "\n " + b.worldName + " " + b.buttonCollision.getLeft() + "," + b.buttonCollision.getTop() + "-" + b.buttonCollision.getRight() + "," + b.buttonCollision.getBottom() + " anchor=" + b.anchorBone.getWorldX() + "," + b.anchorBone.getWorldY() + " anim=" + b.buttonSkeleton.animationId; }
            return s;
        }));
        GameHarness.screenshot("/tmp/work/w5_602.png");
    }
}
