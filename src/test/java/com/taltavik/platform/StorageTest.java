package com.taltavik.platform;

import com.taltavik.GameHarness;
import com.taltavik.newgameproject.Game;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** Saved keys: a write during the tutorial is read back at once and reaches the file on the next frame. */
public class StorageTest {

    @Test
    public void aTutorialWriteIsHeldUntilTheNextFrameFlushesIt() throws Exception {
        GameHarness.start();
        File file = new File(System.getProperty("user.home"), ".prefs/com.taltavik.Idle_Farm");
        boolean tutorial = GameHarness.call(() -> Game.isTutorialEnabled);
        try {
            Object[] held = GameHarness.call(() -> {
                Game.isTutorialEnabled = true;
                Storage.putString("w6HeldKey", "held");
                return new Object[]{Storage.getString("w6HeldKey", "none"), Storage.cacheDirty};
            });
            assertArrayEquals(new Object[]{"held", true}, held);
            GameHarness.frames(2);
            assertFalse(GameHarness.call(() -> Storage.cacheDirty));
            assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("w6HeldKey"));
        } finally {
            GameHarness.run(() -> {
                Game.isTutorialEnabled = tutorial;
                Storage.removeKey("w6HeldKey");
            });
        }
    }
}
