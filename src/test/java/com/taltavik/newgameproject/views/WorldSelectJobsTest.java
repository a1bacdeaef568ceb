package com.taltavik.newgameproject.views;

import com.taltavik.GameHarness;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import org.junit.Test;

import static org.junit.Assert.*;

/** World select (602): browse, enter a world, buy an unlocked world, credits. */
public class WorldSelectJobsTest {

    private static ViewWorldSelect openWorldSelect() {
        GameHarness.open(602);
        GameHarness.frames(5);
        return GameHarness.call(() -> (ViewWorldSelect) GameManager.currentView);
    }

    private static ViewWorldSelect.WorldButton button(ViewWorldSelect view, String world) {
        return GameHarness.call(() -> {
            for (int i = 0; i < view.buttons.size(); i++)
                if (view.buttons.get(i).worldName.equals(world)) return view.buttons.get(i);
            return null;
        });
    }

    private static void tapButton(ViewWorldSelect.WorldButton button) {
        CollisionSpine box = button.buttonCollision;
        float[] c = GameHarness.call(() -> new float[]{(box.getLeft() + box.getRight()) / 2, (box.getTop() + box.getBottom()) / 2});
        GameHarness.tap(c[0], c[1]);
    }

    @Test
    public void dragScrollsTheMapWithinItsBounds() {
        ViewWorldSelect view = openWorldSelect();
        float before = GameHarness.call(() -> view.worldSkeleton.skeleton.getY());
        GameHarness.run(() -> GameGDX.instance.touchDown(640, 600, 0, 0));
        for (int y = 580; y >= 200; y -= 20) {
            int fy = y;
            GameHarness.run(() -> GameGDX.instance.touchDragged(640, fy, 0));
        }
        GameHarness.run(() -> GameGDX.instance.touchUp(640, 200, 0, 0));
        GameHarness.frames(30);
        float after = GameHarness.call(() -> view.worldSkeleton.skeleton.getY());
        assertNotEquals(before, after, 0.5f);
        assertTrue(GameHarness.call(() -> view.bottomBound.getWorldY() >= GameManager.screenHeight - 1));
        assertEquals(602, GameManager.currentViewId);
    }

    @Test
    public void tappingTheFarmEntersIt() {
        ViewWorldSelect view = openWorldSelect();
        tapButton(button(view, "farm"));
        GameHarness.waitForView(600);
        assertEquals("farm", ViewWorldSelect.selectedWorld);
    }

    @Test
    public void anUnlockedWorldIsBoughtByATapAndThenEntered() {
        GameHarness.open(600);
        GameHarness.run(() -> { ViewWorldSelect.selectedWorld = "farm"; ViewWorldSelect.saveSelectedWorldUnlock(); });
        ViewWorldSelect view = openWorldSelect();
        ViewWorldSelect.WorldButton restaurant = button(view, "restaurant");
        GameHarness.waitFor(() -> view.inputEnabled, 10_000); // the one-time unlock celebration
        tapButton(restaurant);
        assertEquals("true", GameHarness.call(() -> Storage.getString("restaurant_purchased", "false")));
        GameHarness.waitFor(() -> restaurant.buttonSkeleton.animationId == restaurant.purchasedAnimId, 10_000);
        tapButton(restaurant);
        GameHarness.waitForView(603);
        assertEquals("restaurant", ViewWorldSelect.selectedWorld);
    }

    @Test
    public void aLockedWorldStaysLocked() {
        ViewWorldSelect view = openWorldSelect();
        ViewWorldSelect.WorldButton factory = button(view, "factory");
        tapButton(factory);
        GameHarness.frames(60);
        assertEquals(602, GameManager.currentViewId);
        assertFalse(factory.purchased);
        assertEquals("false", GameHarness.call(() -> Storage.getString("factory_purchased", "false")));
    }

    @Test
    public void theCreditsButtonOpensTheCredits() {
        ViewWorldSelect view = openWorldSelect();
        float[] c = GameHarness.call(() -> new float[]{view.creditsButton.getCenterX(), view.creditsButton.getCenterY()});
        GameHarness.tap(c[0], c[1]);
        GameHarness.waitForView(502);
    }
}
