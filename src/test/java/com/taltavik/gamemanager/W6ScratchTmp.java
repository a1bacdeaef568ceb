package com.taltavik.gamemanager;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import org.junit.Test;

public class W6ScratchTmp {
    static String state() {
        return GameHarness.call(() -> {
            ViewIdleClickerGamePlay v = (ViewIdleClickerGamePlay) GameManager.currentView;
            StringBuilder b = new StringBuilder("off=" + StageManager.getInstance().scrollOffset + " blocked=" + v.inputBlocked + " saved=" + StageManager.savedStageIndex);
            for (String f : new String[]{"position", "target", "minPosition", "maxPosition", "limited", "velocity"}) {
                java.lang.reflect.Field fl = SmoothScrollingPoint.class.getDeclaredField(f); fl.setAccessible(true); b.append(" " + f + "=" + fl.get(v.scrollPoint));
            }
            return b.toString();
        });
    }
    @Test
    public void explore() {
        GameHarness.open(600);
        System.out.println("W6 " + state());
        GameHarness.frames(10);
        System.out.println("W6 " + state());
    }
}
