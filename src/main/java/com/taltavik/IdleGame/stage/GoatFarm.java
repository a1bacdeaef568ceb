/*
 * A ChickenFarm variant that keeps the inherited stage logic and changes four things. It spawns
 * Goat agents, uses the goatSkeleton idle panel, plays a goat sound when the stage is opened, and
 * sets goat-specific animation ids for the locked and unlocked stage and hut.
 */
package com.taltavik.IdleGame.stage;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Goat;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class GoatFarm extends ChickenFarm{

    public GoatFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        initIdlePanel(BitmapCacher.goatSkeleton);
    }

    @Override
    public String getDefaultStageName() {
        return "#";
    }

    @Override
    public void performUpgrade(boolean spawnNow) {
        // Below the cap, a new Goat is added with number size+1; with two goats, the new one is
        // number 3. It is spawned at once. At the cap, assignNextAgent takes over instead.
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new Goat(stageAgents.size() + 1,this));
            stageAgents.get(stageAgents.size()-1).spawn(spawnNow);
        } else {
            assignNextAgent(spawnNow);
        }
    }

    @Override
    public void onStageOpened() {
        // The sound check runs on the main thread. It plays only if nothing is playing at the
        // stored soundHandle and cooldownTimer.update() returns false. The timer is then reset and
        // the new handle is stored for the next check.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int goat = Constants.ANIMAL_SOUNDS.GOAT_SOUND;
                if (!SoundManager.isSoundPlayingAt(goat, soundHandle) && !cooldownTimer.update()) {
                    cooldownTimer.reset();
                    soundHandle = SoundManager.playLooped(goat, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {

        stageLockedAnimId = PlatformService.stringToId("goatStageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("goatStage");
        hutUnlockedAnimId = PlatformService.stringToId("goat");
        hutLockedAnimId = PlatformService.stringToId("goatLocked");
    }
}
