/*
 * Updates and draws two lists of floating text messages. update advances every panel by one fixed
 * 60 fps frame and changes state; draw only renders. Moving panels rise or drift and then fade
 * out. Scaling panels grow toward a target scale and shrink near the end of their life. addPanel
 * fills only the moving list, and both lists drop a panel once its time runs out.
 */
package com.taltavik.IdleGame.DynamicPanels.ui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;

public class MessageQueueDynamicPanel {
    public ArrayList movingPanels = new ArrayList();
    /**
     * addPanel never fills this list, so callers add entries directly; each entry's fadeSpeed is
     * the target scale.
     */
    public ArrayList scalingPanels = new ArrayList();
    public boolean paused = false;

    public void addPanel(String text, int timeLeft, Point position, Point velocity, int red, int green, int blue, float scale, boolean moving, float moveThreshold, boolean keepAlive) {
        MessageDynamicPanel panel = new MessageDynamicPanel(text, timeLeft, position, velocity, red, green, blue, scale, moving, moveThreshold);
        panel.keepAlive = keepAlive;
        movingPanels.add(panel);
    }

    /**
     * Taken from Game.blackFontLarge when the queue is created. If it is null, draw logs a warning
     * and returns before drawing anything.
     */
    public GameFont font = Game.blackFontLarge;

    public void draw(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < movingPanels.size(); i++) {
            MessageDynamicPanel panel = (MessageDynamicPanel) movingPanels.get(i);

            if (font == null) {
                Debug.log("Warning!!! MessageDynamicPanelFont is not set in MessageDynamicPanelQueue.cs", (short) 2);
                return;
            }

            // Centres the text horizontally by drawing it at x minus half its scaled width.
            float textWidth = font.getStringWidth(panel.text) * panel.scale;
            if (panel.fading) {
                // Opacity falls linearly from 255 to 0 over the time that was left when fading
                // began. Example: fadeStartTime 1000 and timeLeft 250 give 255 - 255 * 0.75 =
                // 63.75, drawn as 63.
                panel.opacity = 255 - (255 * ((float) (panel.fadeStartTime - panel.timeLeft) / panel.fadeStartTime));
            } else {
                panel.opacity = 255;

            }
            // Subtracting half the line height centres the text vertically on position.y.
            font.drawString(panel.text, spriteBatch, (int) (panel.position.x - textWidth / 2f), (int) panel.position.y - font.getLineHeight() / 2f, panel.red, panel.green, panel.blue, (int) panel.opacity, panel.scale);
        }

        for (int i = 0; i < scalingPanels.size(); i++) {
            MessageDynamicPanel panel = (MessageDynamicPanel) scalingPanels.get(i);
            if (font == null) {
                Debug.log("Warning!!! MessageDynamicPanelFont is not set in MessageDynamicPanelQueue.cs", (short) 2);
                return;
            }

            float textWidth = font.getStringWidth(panel.text) * panel.scale;
            // Scaling panels are always drawn fully opaque and without the vertical centring used
            // for moving panels.
            font.drawString(panel.text, spriteBatch, (int) (panel.position.x - textWidth / 2f), (int) panel.position.y, panel.red, panel.green, panel.blue, 255, panel.scale);

        }
    }

    public void update() {
        for (int i = 0; i < movingPanels.size(); i++) {
            MessageDynamicPanel panel = (MessageDynamicPanel) movingPanels.get(i);
            // A moving panel travels only along y until it is moveThreshold away from its start,
            // then starts fading once. Other panels drift on both axes every frame and never fade.
            if (panel.moving) {
                if (Math.abs(panel.position.y - panel.startPosition.y) < panel.moveThreshold) {
                    panel.position.y += panel.velocity.y;
                } else if (!panel.fading) {
                    panel.fading = true;
                    panel.fadeStartTime = panel.timeLeft;
                }
            } else {
                panel.position.x += panel.velocity.x;

                panel.position.y += panel.velocity.y;

            }
            // one frame at 60 fps, in milliseconds
            panel.timeLeft = (int) (panel.timeLeft - 16.666666F);


            // The int cast truncates, so a whole-number timeLeft loses 17 per frame. Example: 1000
            // reaches 14 after 58 frames, then 14 - 16.67 = -2.67 truncates to -2, and the panel
            // is removed on the 59th update.
            if (panel.timeLeft <= 0) {
                movingPanels.remove(panel);
            }
        }

        for (int i = 0; i < scalingPanels.size(); i++) {
            MessageDynamicPanel panel = (MessageDynamicPanel) scalingPanels.get(i);
            panel.timeLeft = (int) (panel.timeLeft - 16.666666F);

            if (panel.timeLeft <= 0) {

                scalingPanels.remove(panel);
            } else if (panel.timeLeft >= panel.totalTime - 1000) {
                panel.scale = Utility.lerp(panel.scale, panel.fadeSpeed, 0.1f);
            } else if (panel.timeLeft <= 1000) {
                panel.scale = Utility.lerpToZero(panel.scale, 0.05f);
            }
        }
    }
}
