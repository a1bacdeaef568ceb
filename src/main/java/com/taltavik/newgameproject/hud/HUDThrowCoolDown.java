/*
 * Each updateAngle() call turns the player's throw cooldown into a static sweep angle: 0.5
 * remaining of 2 gives (1 - 0.25) * 360 = 270 degrees.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

public class HUDThrowCoolDown {

    public Player player;

    public static float angle;

    public void updateAngle() {
        player = ViewGameplay.instance.getPlayer();
        float cooldownDuration = player.throwCooldown.getDuration();

        float progress =  (1-(player.throwCooldown.getRemaining() / cooldownDuration));

        angle = progress * 360;
    }
}
