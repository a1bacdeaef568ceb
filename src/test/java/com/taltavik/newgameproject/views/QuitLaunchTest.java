/*
 * Runs the game in a child JVM to check that quitting ends the process. The test relaunches this
 * class's main with the same java binary, class path and user home. main opens world select,
 * presses and releases Escape, then joins the application thread. The test passes only if the
 * child exits on its own with status 0 within 150 seconds.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Input;
import com.taltavik.GameHarness;
import com.taltavik.platform.GameGDX;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * Quit: back on world select asks, and the desktop's answer (Yes) ends the program. The
 * program runs in a process of its own, started from main below, which must end by itself.
 */
public class QuitLaunchTest {

    /** The program's process: starts the game, quits it from world select, and waits for the game to end. */
    public static void main(String[] args) throws InterruptedException {
        GameHarness.open(602);
        GameHarness.run(() -> {
            GameGDX.instance.keyDown(Input.Keys.ESCAPE);
            GameGDX.instance.keyUp(Input.Keys.ESCAPE);
        });
        GameHarness.app.join();
    }

    @Test
    public void backOnWorldSelectAndYesEndTheProcess() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // inheritIO sends the child's output to the test's console. Passing user.home gives the
        // child the same home directory as this process.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + System.getProperty("user.home"), QuitLaunchTest.class.getName()).inheritIO().start();
        try {
            assertTrue("the program's process is still running", process.waitFor(150, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
        } finally {
            // Runs whether or not the child has exited, so a child still running after the wait is
            // killed before the test ends.
            process.destroyForcibly();
        }
    }
}
