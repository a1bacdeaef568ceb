/*
 * Drives world select through touch input. The helpers open it after completing the farm tutorial,
 * find a WorldButton by world name, tap the centre of its hit box, and clear a world's stored
 * keys. Each test opens the views it needs and sets up its own save state.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import org.junit.Test;

import static org.junit.Assert.*;

/** World select (602): browse, enter a world, buy an unlocked world, credits. */
public class WorldSelectJobsTest {

    /** Opens world select as a player past the farm's first-run tutorial reaches it. */
    private static ViewWorldSelect openWorldSelect() {
        GameHarness.open(600);
        GameHarness.run(() -> TutorialManager.getInstance().complete());
        GameHarness.open(602);
        GameHarness.frames(5);
        return GameHarness.call(() -> (ViewWorldSelect) GameManager.currentView);
    }

    static ViewWorldSelect.WorldButton button(ViewWorldSelect view, String world) {
        return GameHarness.call(() -> {
            // A linear search by worldName gives null when no button has that name, and tapButton
            // would then fail reading its collision.
            for (int i = 0; i < view.buttons.size(); i++)
                if (view.buttons.get(i).worldName.equals(world)) return view.buttons.get(i);
            return null;
        });
    }

    /** A tap at the middle of the button's hit box. */
    static void tapButton(ViewWorldSelect.WorldButton button) {
        CollisionSpine box = button.buttonCollision;
        // The centre is the mean of the box's left and right edges and of its top and bottom
        // edges, read on the game's side through call.
        float[] c = GameHarness.call(() -> new float[]{(box.getLeft() + box.getRight()) / 2, (box.getTop() + box.getBottom()) / 2});
        GameHarness.tap(c[0], c[1]);
    }

    /** Clears a world's unlock and purchase keys, as on a save that never reached it. */
    static void forgetWorld(String world) {
        // All three keys go, so the next load sees the world as never unlocked, bought or
        // celebrated.
        GameHarness.run(() -> { for (String k : new String[]{"_unlocked", "_purchased", "_lockedToUnlockedShown"}) Storage.removeKey(world + k); });
    }

    @Test
    public void dragScrollsTheMapWithinItsBounds() {
        ViewWorldSelect view = openWorldSelect();
        float before = GameHarness.call(() -> view.worldSkeleton.skeleton.getY());
        // The direction is chosen from the map bounds. It is +20 when minus the top bound's y
        // exceeds the bottom bound's y less the screen height, otherwise -20, so the 15 drag steps
        // move 300 pixels one way.
        int step = GameHarness.call(() -> -view.topBound.getWorldY() > view.bottomBound.getWorldY() - GameManager.screenHeight) ? 20 : -20;
        GameHarness.run(() -> GameGDX.instance.touchDown(640, 360, 0, 0));
        for (int i = 1; i <= 15; i++) {
            int y = 360 + i * step;
            GameHarness.run(() -> GameGDX.instance.touchDragged(640, y, 0));
        }
        // The touch ends at the last dragged y, and 30 frames then pass before the map's position
        // is compared.
        GameHarness.run(() -> GameGDX.instance.touchUp(640, 360 + 15 * step, 0, 0));
        GameHarness.frames(30);
        assertNotEquals(before, GameHarness.call(() -> view.worldSkeleton.skeleton.getY()), 0.5f);
        // Allowing 1 pixel of tolerance, the top bound stays at or below 0 and the bottom bound at
        // or above the screen height, so the drag left the map within its bounds.
        assertTrue(GameHarness.call(() -> view.topBound.getWorldY() <= 1 && view.bottomBound.getWorldY() >= GameManager.screenHeight - 1));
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
    public void aNewlyUnlockedWorldIsBoughtByItsCelebrationAndATapEntersIt() {
        GameHarness.open(600);
        forgetWorld("restaurant");
        // Saving the farm's unlock while the restaurant's keys are cleared makes the restaurant
        // newly unlocked when world select opens.
        GameHarness.run(() -> { ViewWorldSelect.selectedWorld = "farm"; ViewWorldSelect.saveSelectedWorldUnlock(); });
        ViewWorldSelect view = openWorldSelect();
        ViewWorldSelect.WorldButton restaurant = button(view, "restaurant");
        // The purchase is checked in storage only once input is back and the button shows its
        // purchased animation.
        GameHarness.waitFor(() -> view.inputEnabled && restaurant.buttonSkeleton.animationId == restaurant.purchasedAnimId, 10_000);
        assertEquals("true", GameHarness.call(() -> Storage.getString("restaurant_purchased", "false")));
        tapButton(restaurant);
        GameHarness.waitForView(603);
        assertEquals("restaurant", ViewWorldSelect.selectedWorld);
    }

    @Test
    public void aLockedWorldAnswersATapWithItsLockedClickAndStaysLocked() {
        GameHarness.open(600);
        forgetWorld("zoo");
        GameHarness.run(() -> Storage.removeKey("factory_Stage0")); // no legacy factory save: the usual layout
        ViewWorldSelect view = openWorldSelect();
        ViewWorldSelect.WorldButton zoo = button(view, "zoo");
        GameHarness.waitFor(() -> view.inputEnabled, 10_000);
        tapButton(zoo);
        // Right after the tap the button shows its locked-click animation. Sixty frames later it
        // is back on the locked one, with no view change and no purchase.
        assertEquals(zoo.lockedClickAnimId, (int) GameHarness.call(() -> zoo.buttonSkeleton.animationId));
        GameHarness.frames(60);
        assertEquals(zoo.lockedAnimId, (int) GameHarness.call(() -> zoo.buttonSkeleton.animationId));
        assertEquals(602, GameManager.currentViewId);
        assertFalse(zoo.purchased);
        assertEquals("false", GameHarness.call(() -> Storage.getString("zoo_purchased", "false")));
    }

    @Test
    public void theCreditsButtonOpensTheCredits() {
        ViewWorldSelect view = openWorldSelect();
        float[] c = GameHarness.call(() -> new float[]{view.creditsButton.getCenterX(), view.creditsButton.getCenterY()});
        GameHarness.tap(c[0], c[1]);
        GameHarness.waitForView(502);
    }
}
