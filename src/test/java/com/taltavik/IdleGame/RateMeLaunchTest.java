/*
 * Starts the game once with a config that sets rateMeLaunchCount and rateMeDelay to 1, then rates
 * three stars and checks that the choice is stored.
 */
package com.taltavik.IdleGame;

import com.taltavik.IdleGame.popUps.RateMePopUp;
import com.taltavik.platform.Storage;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static com.taltavik.IdleGame.FarmStageJobsTest.view;
import static org.junit.Assert.*;

/** Rate me, in a launch whose config server asks for it from the first launch after a second of play. */
public class RateMeLaunchTest {

    @BeforeClass
    public static void launch() {
        start("{\"remote_config\":{\"rateMeLaunchCount\":\"1\",\"rateMeDelay\":\"1\"}}");
    }

    @Test
    public void rateMeTakesStarsAndOkStoresRated() {
        RateMePopUp rateMe = call(() -> view().rateMePopUp);
        assertTrue(rateMe.active);
        // Stars are tapped only after the pop-up's timer has run out.
        waitFor(() -> !rateMe.timer.isActive(), 5000);
        // Five pixels inside the third star's position select a rating of 3.
        tap(rateMe.starPos3.x + 5, rateMe.starPos3.y + 5);
        assertEquals(3, rateMe.rating);
        tap(rateMe.okButton.getCenterX(), rateMe.okButton.getCenterY());
        assertFalse(rateMe.active);
        // A missing key would read as NA.
        assertEquals("rated", call(() -> Storage.getString("rateApp", "NA")));
    }
}
