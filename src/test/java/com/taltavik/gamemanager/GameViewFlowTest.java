package com.taltavik.gamemanager;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.Achievements.ScreenAchievements;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewWorldSelect;
import com.taltavik.platform.Bitmap;
import org.junit.Test;

import static org.junit.Assert.*;

/** Frames and input go from GameGDX through GameManager to the current view, and to its open screen first. */
public class GameViewFlowTest {

    private static ViewIdleClickerGamePlay farm() {
        GameHarness.open(600);
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    private static void tapCentre(CollisionSpine box) {
        float[] at = GameHarness.call(() -> new float[]{(box.getLeft() + box.getRight()) / 2, (box.getTop() + box.getBottom()) / 2});
        GameHarness.tap(at[0], at[1]);
    }

    @Test
    public void eachFrameRunsTheViewsUpdateAndPaint() {
        ViewIdleClickerGamePlay view = farm();
        float before = GameHarness.call(() -> view.achievementButton.skeleton.getTrackTime());
        GameHarness.frames(20);
        assertTrue(GameHarness.call(() -> view.achievementButton.skeleton.getTrackTime()) > before);
        assertTrue(GameHarness.call(() -> Bitmap.drawCallCount) > 0);
    }

    @Test
    public void anOpenScreenTakesTheTouchBeforeTheView() {
        ViewIdleClickerGamePlay view = farm();
        tapCentre(view.achievementButton.collision);
        GameHarness.waitFor(() -> view.getCurrentScreen() instanceof ScreenAchievements, 5000);
        int idle = GameHarness.call(() -> view.achievementButton.getState());
        try {
            tapCentre(view.achievementButton.collision);
            assertEquals(idle, (int) GameHarness.call(() -> view.achievementButton.getState()));
            assertTrue(view.getCurrentScreen() instanceof ScreenAchievements);
        } finally {
            GameHarness.run(() -> view.setCurrentScreen(null));
        }
    }

    @Test
    public void switchingViewsHandsTheFramesToTheNewView() {
        ViewIdleClickerGamePlay old = farm();
        GameHarness.run(() -> Game.updateViewState(602));
        GameHarness.waitForView(602);
        assertTrue(GameManager.currentView instanceof ViewWorldSelect);
        float stale = GameHarness.call(() -> old.achievementButton == null ? 0f : old.achievementButton.skeleton.getTrackTime());
        GameHarness.frames(10);
        assertEquals(stale, GameHarness.call(() -> old.achievementButton == null ? 0f : old.achievementButton.skeleton.getTrackTime()), 0);
        GameHarness.run(() -> Game.updateViewState(600));
        GameHarness.waitForView(600);
        assertNotSame(old, GameManager.currentView);
    }
}
