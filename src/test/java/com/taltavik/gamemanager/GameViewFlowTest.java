package com.taltavik.gamemanager;

import com.badlogic.gdx.Input;
import com.taltavik.GameHarness;
import com.taltavik.IdleGame.Achievements.ScreenAchievements;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;
import org.junit.Test;

import static org.junit.Assert.*;

/** Frames and input go from GameGDX through GameManager to the current view, and to its open screen first. */
public class GameViewFlowTest {

    private static ViewIdleClickerGamePlay farm() {
        GameHarness.open(600);
        GameHarness.frames(5);
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    private static void tapCentre(CollisionSpine box) {
        float[] at = GameHarness.call(() -> new float[]{(box.getLeft() + box.getRight()) / 2, (box.getTop() + box.getBottom()) / 2});
        GameHarness.tap(at[0], at[1]);
    }

    @Test
    public void theFarmScrollsToTheSavedStageAtLoadOnlyNotEveryFrame() {
        farm();
        int saved = StageManager.savedStageIndex;
        try {
            // As after unlocking the fourth stage: the frames that follow must not move the stages.
            float before = GameHarness.call(() -> {
                StageManager.savedStageIndex = 3;
                return StageManager.getInstance().scrollOffset;
            });
            GameHarness.frames(10);
            assertEquals(before, GameHarness.call(() -> StageManager.getInstance().scrollOffset), 0);
        } finally {
            GameHarness.run(() -> StageManager.savedStageIndex = saved);
        }
    }

    @Test
    public void anOpenScreenTakesTheTouchBeforeTheView() {
        ViewIdleClickerGamePlay view = farm();
        tapCentre(view.achievementButton.collision);
        GameHarness.waitFor(() -> view.getCurrentScreen() instanceof ScreenAchievements, 5000);
        try {
            // A press the view took would hold the button in its pressed state (2) for the press animation.
            tapCentre(view.achievementButton.collision);
            assertNotEquals(2, (int) GameHarness.call(() -> view.achievementButton.getState()));
            assertTrue(view.getCurrentScreen() instanceof ScreenAchievements);
        } finally {
            GameHarness.run(() -> view.setCurrentScreen(null));
        }
    }

    @Test
    public void theBackKeyReachesTheCurrentView() {
        farm();
        GameHarness.run(() -> Game.updateViewState(502));
        GameHarness.waitForView(502);
        GameHarness.run(() -> GameGDX.instance.keyDown(Input.Keys.ESCAPE));
        GameHarness.run(() -> GameGDX.instance.keyUp(Input.Keys.ESCAPE));
        // The credits answer back as their close button does: the farm, while this launch's config keeps world select closed.
        GameHarness.waitForView(600);
        assertTrue(GameManager.currentView instanceof ViewIdleClickerGamePlay);
    }
}
