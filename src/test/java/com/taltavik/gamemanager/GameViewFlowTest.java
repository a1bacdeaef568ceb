/*
 * Runs the farm view (600) and the credits view (502) in the live game and checks the frame and
 * input path: the stage scroll is set only at load, an open screen takes touches before the view,
 * the back key passes through GameGDX to the view, and each frame starts on a cleared screen.
 * Shared statics that a test changes are put back in finally blocks, so later tests see the saved
 * values.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.ScreenUtils;
import com.taltavik.GameHarness;
import com.taltavik.IdleGame.Achievements.ScreenAchievements;
import com.taltavik.IdleGame.GameStorageManager;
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
        // The centre of the box comes from its four edges and is read before tapping.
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
                // The index changes in the same call that reads scrollOffset, so the frames that
                // follow are the only thing that could move it.
                StageManager.savedStageIndex = 3;
                return StageManager.getInstance().scrollOffset;
            });
            GameHarness.frames(10);
            // Zero tolerance: any frame that scrolls fails the test.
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
            // The screen is still open as well, so the tap never reached the button.
            assertNotEquals(2, (int) GameHarness.call(() -> view.achievementButton.getState()));
            assertTrue(view.getCurrentScreen() instanceof ScreenAchievements);
        } finally {
            GameHarness.run(() -> view.setCurrentScreen(null));
        }
    }

    @Test
    public void theBackKeyReachesTheCurrentView() {
        farm();
        boolean unlocked = GameStorageManager.worldSelectUnlocked;
        try {
            // The credits answer back as their close button does: the farm until world select is unlocked, then world select.
            for (boolean worldSelectUnlocked : new boolean[]{false, true}) {
                // For each flag value the credits are opened and ESCAPE is pressed and released
                // directly on GameGDX; false must lead back to 600, true to 602.
                GameHarness.run(() -> GameStorageManager.worldSelectUnlocked = worldSelectUnlocked);
                GameHarness.run(() -> Game.updateViewState(502));
                GameHarness.waitForView(502);
                GameHarness.run(() -> GameGDX.instance.keyDown(Input.Keys.ESCAPE));
                GameHarness.run(() -> GameGDX.instance.keyUp(Input.Keys.ESCAPE));
                GameHarness.waitForView(worldSelectUnlocked ? 602 : 600);
            }
        } finally {
            GameHarness.run(() -> GameStorageManager.worldSelectUnlocked = unlocked);
            // Reopens the farm so that later tests start from it.
            GameHarness.open(600);
        }
    }

    /** Which pixels of the window's last frame are lit. */
    private static boolean[] litPixels() {
        return GameHarness.call(() -> {
            // Reads the whole back buffer as RGBA, four bytes a pixel, without flipping.
            byte[] rgba = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), false);
            boolean[] lit = new boolean[rgba.length / 4];
            // A pixel counts as lit when its red, green and blue add up to more than 96; masking
            // with 0xff reads each byte as 0 to 255 instead of a signed value.
            for (int i = 0; i < lit.length; i++) lit[i] = (rgba[4 * i] & 0xff) + (rgba[4 * i + 1] & 0xff) + (rgba[4 * i + 2] & 0xff) > 96;
            return lit;
        });
    }

    @Test
    public void eachFrameStartsFromAClearedScreen() {
        farm();
        boolean[] farm = litPixels();
        GameHarness.run(() -> Game.updateViewState(502));
        GameHarness.waitForView(502);
        // Sixty frames let the credits scroll and draw before the capture.
        GameHarness.frames(60);
        boolean[] credits = litPixels();
        GameHarness.open(600);
        GameHarness.frames(10);
        boolean[] back = litPixels();
        // What the scrolling credits drew where the farm draws nothing is gone once the farm is back.
        int creditsOnly = 0, left = 0;
        for (int i = 0; i < farm.length; i++) {
            if (credits[i] && !farm[i]) {
                creditsOnly++;
                if (back[i]) left++;
            }
        }
        // Over 1000 credits-only pixels prove the credits drew where the farm does not; fewer than
        // a tenth may stay lit, so 5000 allows at most 499.
        assertTrue(creditsOnly > 1000);
        assertTrue(left + " of " + creditsOnly + " pixels of the credits stayed", left < creditsOnly / 10);
    }
}
