/*
 * Drives the running farm through taps and key events to check settings, credits, the gem shop,
 * come-back rewards, the save-progress screen and the first-run tutorial. Each test starts on view
 * 600 with the pop-up queue emptied. The static helpers here are package-visible, so other tests
 * can use them: clearing pop-ups, reloading the farm, reading the bank, opening settings, waiting
 * for the come-back pop-up, and faking time spent in the background. Settings that a test switches
 * off are switched back on in finally.
 */
package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.popUps.ComeBackRewardPopUp;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import org.junit.Before;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

/** More farm jobs and the credits, played by taps and keys on the running game (rate me, the world button and the debug hooks need config keys of their own: FarmConfigLaunchTest, RateMeLaunchTest). */
public class FarmExtrasJobsTest {

    @Before
    public void farm() {
        // Each test starts on view 600 with an empty pop-up queue, so taps land on the farm
        // itself.
        open(600);
        closePopUps();
    }

    static void closePopUps() {
        // The whole loop runs in one block; it ends only because showGamePlay takes the head out
        // of view().popUps, after which the new head is handled in turn.
        run(() -> {
            while (view().popUps.size() > 0) PopUpManager.getInstance().showGamePlay((GamePlayPopUp) view().popUps.get(0));
        });
    }

    static ViewIdleClickerGamePlay view() {
        // Casts without a check, so callers must use it only while the farm view is current.
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    /** Leaves the farm and loads it again, as a new start of the game does. */
    static void reloadFarm(Runnable beforeLoad) {
        // beforeLoad runs right after the switch to view 600 is requested, in the same block, so
        // its changes are made before waitForView sees the farm come back.
        run(() -> {
            Game.changeViewWithAds(600);
            beforeLoad.run();
        });
        waitForView(600);
    }

    static double income() {
        return call(() -> view().bank.getIncome().toDouble());
    }

    /** The balance has gone up by at least that amount since then (BigDouble sums round in the last digits). */
    static void assertPaid(double before, double amount) {
        // Example: with before at 1,000,000 and amount 500 the bound is 1,000,500 less about
        // 0.000001, so only last-digit rounding is forgiven.
        assertTrue(income() >= (before + amount) * (1 - 1e-12));
    }

    static SettingButton openSettings() {
        SettingButton gear = call(() -> view().wareHouse.settingButton);
        // The gear's default animation must be playing before the tap, and animIdle afterwards is
        // taken as the menu being open.
        waitFor(() -> gear.skeleton.animationId == SettingButton.animDefault, 5000);
        closePopUps();
        tapBox(() -> gear.collision, "settingBound");
        waitFor(() -> gear.skeleton.animationId == SettingButton.animIdle, 5000);
        return gear;
    }

    @Test
    public void settingsMenuTogglesSoundAndMusicIntoStorageAndClosesOnATapElsewhere() {
        try {
            // Switched-off sound and music are stored as the string "0.0". Each toggle leaves the
            // gear out of its open state, so the menu is opened again before the next one.
            SettingButton gear = openSettings();
            tapBox(() -> gear.collision, "soundBound");
            assertFalse(PlayerProfile.isSoundEnabled());
            assertEquals("0.0", call(() -> Storage.getString(PlayerProfile.SFX_KEY, "")));
            openSettings();
            tapBox(() -> gear.collision, "musicBound");
            assertFalse(PlayerProfile.isMusicEnabled());
            assertEquals("0.0", call(() -> Storage.getString(PlayerProfile.MUSIC_KEY, "")));
            openSettings();
            // A tap at (1250, 700), away from the menu, must play animSettingOff.
            tap(1250, 700);
            assertEquals(SettingButton.animSettingOff, (int) call(() -> gear.skeleton.animationId));
        } finally {
            // Both settings are switched back on whatever happened, so later tests keep sound and
            // music.
            run(() -> {
                PlayerProfile.setSoundEnabled(true, true);
                PlayerProfile.setMusicEnabled(true, true, null);
            });
        }
    }

    @Test
    public void creditsFromSettingsScrollAndTheCloseButtonReturnsToTheFarm() {
        SettingButton gear = openSettings();
        tapBox(() -> gear.collision, "creditsBound");
        waitFor(() -> GameManager.currentView instanceof ViewCredits, 10000);
        ViewCredits credits = (ViewCredits) GameManager.currentView;
        // With no touch, scrollY falls over ten frames, so the credits scroll by themselves; a
        // 100-pixel drag down must then push scrollY more than 50 above where it started.
        float start = call(() -> credits.scrollY);
        frames(10);
        assertTrue(call(() -> credits.scrollY) < start);
        run(() -> GameGDX.instance.touchDown(640, 300, 0, 0));
        run(() -> GameGDX.instance.touchDragged(640, 400, 0));
        frames(2);
        assertTrue(call(() -> credits.scrollY) > start + 50);
        // The finger is lifted before the close tap, so no drag is in progress when the close
        // button is pressed.
        run(() -> GameGDX.instance.touchUp(640, 400, 0, 0));
        tap(credits.closeButton.getCenterX(), credits.closeButton.getCenterY());
        waitForView(600);
        assertTrue(GameManager.currentView instanceof ViewIdleClickerGamePlay);
    }

    @Test
    public void gemPlusOpensTheGemShopThatRequestsAPackAndCloses() {
        // The gem-plus tap makes the view's own ScreenInsufficientGems the active screen, tagged
        // with the caller name WareHouseWorldPlusButton; its close button clears activeScreen.
        tapBox(() -> view().wareHouse.boxCollision, "buyBox");
        ScreenInsufficientGems shop = call(() -> view().screenInsufficientGems);
        assertSame(shop, ViewIdleClickerGamePlay.activeScreen);
        assertEquals("WareHouseWorldPlusButton", shop.getViewName());
        frames(5);
        tap(shop.closeButton.getCenterX(), shop.closeButton.getCenterY());
        assertNull(ViewIdleClickerGamePlay.activeScreen);
    }

    /** Waits for the come-back pop-up at the head of the queue, idle. */
    static ComeBackRewardPopUp comeBackPopUp() {
        waitFor(() -> {
            // Pop-ups ahead of the come-back one are shown off inside the wait condition, so any
            // that arrive while waiting are dismissed too; the loop stops at the come-back pop-up
            // or at an empty queue.
            while (view().popUps.size() > 0 && view().popUps.get(0) != PopUpManager.comeBackRewardPopUp)
                PopUpManager.getInstance().showGamePlay((GamePlayPopUp) view().popUps.get(0));
            // When the loop stops with a non-empty queue the head is the come-back pop-up, so only
            // its state is checked.
            return view().popUps.size() > 0 && PopUpManager.comeBackRewardPopUp.state == 1;
        }, 10000);
        return PopUpManager.comeBackRewardPopUp;
    }

    /** The chicken stage's level is on record, as after the player's first upgrade: offline earnings count saved stages. */
    static void stagesOnRecord() {
        run(() -> ((StageAbstract) StageManager.getInstance().stages.get(0)).saveProgress());
    }

    @Test
    public void comingBackAfterHoursOffersTwoHoursOfEarningsAndCollectPaysThem() {
        stagesOnRecord();
        // Five hours, 5 * 3,600,000 = 18,000,000 ms before now, is written as the last session
        // time before the farm loads again, so the launch sees a long absence.
        reloadFarm(() -> Storage.putString("lastSessionTimeMillis", "" + (System.currentTimeMillis() - 5 * 3600_000L)));
        ComeBackRewardPopUp popUp = comeBackPopUp();
        // The pop-up caps paid time at 7200 s while still recording the full time away, at least
        // 18,000 s.
        assertEquals(7200, popUp.lastPlayedTime);
        assertTrue(popUp.timeSinceLastPlayed >= 5 * 3600);
        double reward = popUp.reward.toDouble(), before = income();
        assertTrue(reward > 0);
        tapBox(() -> popUp.collision, "coinBox");
        assertPaid(before, reward);
        waitFor(() -> !view().popUps.contains(popUp), 5000);
    }

    /** The player sends the game to the background for that long and comes back. */
    static void awayInBackground(long seconds) {
        run(() -> GameGDX.instance.pause());
        run(() -> {
            // resumeTime is moved back while paused and before resume, so the game measures the
            // stretch as that many seconds longer; 2000 moves it back 2,000,000 ms.
            view().resumeTime -= seconds * 1000;
            GameGDX.instance.resume();
        });
        frames(3);
    }

    @Test
    public void backFromTheBackgroundOffersCappedEarningsTheAdDoublesAndTheAdReturnIsNoComeBack() {
        stagesOnRecord();
        // A zero-length trip runs one pause/resume pair before the measured one.
        awayInBackground(0);
        awayInBackground(2000);
        ComeBackRewardPopUp popUp = comeBackPopUp();
        // After 2000 s in the background the paid time is capped at 900 s, below the 7200 s cap
        // seen on a relaunch.
        assertEquals(900, popUp.lastPlayedTime);
        double reward = popUp.reward.toDouble(), before = income();
        // The ad button pays at least twice the reward shown.
        tapBox(() -> popUp.collision, "watchAdBox");
        waitFor(() -> !view().popUps.contains(popUp), 5000);
        assertPaid(before, 2 * reward);
        // A further 2000 s trip after the ad does not bring this pop-up back into the queue.
        awayInBackground(2000);
        assertFalse(call(() -> view().popUps.contains(popUp)));
    }

    @Test
    public void saveProgressButtonOpensThePopUpAndGoogleSignInReportsItFailed() {
        SaveYourProgressPopUp popUp = call(() -> view().saveProgressPopUp);
        tapBox(() -> view().saveProgressButton.collision, null);
        waitFor(() -> ViewIdleClickerGamePlay.activeScreen == popUp && popUp.skeleton.animationId == popUp.idleAnimId, 5000);
        // The sign-in behind google_box fails in this run: the pop-up switches to SignInFail with
        // the google_fail text variant. The first close returns to the LogIn screen, and only the
        // second removes the screen.
        tapBox(() -> popUp.collision, "google_box");
        waitFor(() -> popUp.screenState == SaveYourProgressPopUp.ScreenState.SignInFail
                && popUp.skeleton.animationId == popUp.idleAnimId, 5000);
        assertEquals("google_fail", popUp.textSkinVariant);
        tapBox(() -> popUp.collision, "close_box");
        waitFor(() -> popUp.screenState == SaveYourProgressPopUp.ScreenState.LogIn
                && popUp.skeleton.animationId == popUp.idleAnimId, 5000);
        tapBox(() -> popUp.collision, "close_box");
        waitFor(() -> ViewIdleClickerGamePlay.activeScreen == null, 5000);
    }

    @Test
    public void firstRunTutorialEndsWhenThePlayerTapsTheFirstChicken() {
        reloadFarm(() -> {
            // Both the stored flag and the TutorialManager singleton are reset, so the reloaded
            // farm starts with the tutorial on and input blocked.
            Storage.removeKey("isTutorialShown");
            TutorialManager.clearInstance();
        });
        assertTrue(TutorialManager.getInstance().isActive());
        assertTrue(call(() -> view().inputBlocked));
        com.taltavik.IdleGame.stageagents.Chicken chicken = call(() -> (com.taltavik.IdleGame.stageagents.Chicken) ((StageAbstract) StageManager.getInstance().stages.get(0)).stageAgents.get(0));
        // The tap waits until the chicken is in its tutorial role and playing its idle animation;
        // tapping its box centre ends the tutorial, stores the flag as "true" and unblocks input.
        waitFor(() -> chicken.tutorialActive && chicken.animation.currentAnimation == chicken.idleAnimId, 10000);
        tap((chicken.collision.getLeft() + chicken.collision.getRight()) / 2, (chicken.collision.getTop() + chicken.collision.getBottom()) / 2);
        assertTrue(GameStorageManager.tutorialShown);
        assertEquals("true", call(() -> Storage.getString("isTutorialShown", "")));
        assertFalse(TutorialManager.getInstance().isActive());
        assertFalse(call(() -> view().inputBlocked));
    }
}
