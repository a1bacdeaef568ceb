package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Input;
import com.taltavik.GameHarness;
import com.taltavik.platform.GameGDX;
import org.junit.Test;

import static org.junit.Assert.*;

/** Quit (W5), in a launch of its own: back on world select asks, and the desktop's answer (Yes) ends the program. */
public class QuitLaunchTest {

    @Test
    public void backOnWorldSelectAndYesEndTheProgram() throws InterruptedException {
        GameHarness.open(602);
        GameHarness.run(() -> {
            GameGDX.instance.keyDown(Input.Keys.ESCAPE);
            GameGDX.instance.keyUp(Input.Keys.ESCAPE);
        });
        GameHarness.app.join(30_000);
        assertFalse(GameHarness.app.isAlive());
    }
}
