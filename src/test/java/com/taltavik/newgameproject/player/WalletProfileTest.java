package com.taltavik.newgameproject.player;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Storage;
import org.junit.Test;

import static org.junit.Assert.*;

/** Gems and the sound settings are saved on each change and read back at the next start. */
public class WalletProfileTest {

    @Test
    public void gemsAreSavedOnEachChangeAndReadBack() {
        GameHarness.start();
        float[] balances = GameHarness.call(() -> {
            float start = PlayerWallet.getBalance(0);
            PlayerWallet.addCurrency(7, 0, "levelUp");
            PlayerWallet.addCurrency(3, 0, "levelUp");
            float earned = (float) ((BigDouble) PlayerWallet.earnedRecords.get("gems:levelUp")).toDouble();
            PlayerWallet.init();
            float afterAdd = PlayerWallet.getBalance(0);
            PlayerWallet.spend(10, 0);
            PlayerWallet.init();
            return new float[]{start, earned, afterAdd, PlayerWallet.getBalance(0)};
        });
        assertEquals(10f, balances[1], 0);
        assertEquals(balances[0] + 10, balances[2], 0);
        assertEquals(balances[0], balances[3], 0);
    }

    @Test
    public void soundAndMusicOffAreSavedUnderTheKeysTheStartReads() {
        GameHarness.start();
        boolean[] read = GameHarness.call(() -> {
            PlayerProfile.setSoundEnabled(false, true);
            PlayerProfile.setMusicEnabled(false, true, null);
            boolean[] off = {PlayerProfile.isSoundEnabled(), Float.parseFloat(Storage.getString(PlayerProfile.SFX_KEY, "1")) != 0, MusicManager.isMusicEnabled()};
            PlayerProfile.setSoundEnabled(true, true);
            PlayerProfile.setMusicEnabled(true, true, null);
            return new boolean[]{off[0], off[1], off[2], PlayerProfile.isSoundEnabled(), MusicManager.isMusicEnabled()};
        });
        assertArrayEquals(new boolean[]{false, false, false, true, true}, read);
    }
}
