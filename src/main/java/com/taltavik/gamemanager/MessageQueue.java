/*
 * Keeps floating text messages in two lists, advancing them in update and drawing them in draw.
 * Active messages move by velocity times frame scale, follow their stage, and lose about 16.67 per
 * frame-scale unit until they are removed at zero. Fading messages grow toward targetScale early
 * in their life and shrink toward zero in their last 1000. Each message draws with its own font or
 * the default; if neither is set, draw logs a warning and stops for that frame.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;

public class MessageQueue {
    public ArrayList messages;
    public ArrayList fadingMessages;
    public GameFont defaultFont;
    public boolean disposing = false;

    public MessageQueue() {
        messages = new ArrayList();
        fadingMessages = new ArrayList();
        // The default font is read once, at construction.
        defaultFont = Game.blackFontLarge;
    }


    /**
     * Both lists end up null, so add, draw and update must not be called after this.
     */
    public void dispose(){
        if(disposing){
            return;
        }
        disposing = true;
        if(messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) != null) {
                    ((Message) messages.get(i)).dispose();
                }
            }
            messages.clear();
        }
        messages = null;
        if(fadingMessages != null) {
            for (int i = 0; i < fadingMessages.size(); i++) {
                if (fadingMessages.get(i) != null) {
                    ((Message) fadingMessages.get(i)).dispose();
                }
            }
            fadingMessages.clear();
        }
        fadingMessages = null;

        disposing = false;
    }
    /**
     * The time is counted in the units update subtracts: about 16.67 per frame at frame scale 1.
     */
    public void add(String text_, int time, Point position_, Point velocity, int red, int green, int blue, float scale) {
        Message m = new Message(text_, time, position_, velocity, red, green, blue, scale);
        messages.add(m);

    }

    public void addWithStage(String text_, int time, Point position_, Point velocity, int red, int green, int blue, float scale, StageAbstract stage_) {
        Message m = new Message(text_, time, position_, velocity, red, green, blue, scale);
        m.stage = stage_;
        messages.add(m);
    }

    public void addWithFont(String text_, int time, Point position_, Point velocity, int red, int green, int blue, float scale, StageAbstract stage_, GameFont font) {
        Message m = new Message(text_, time, position_, velocity, red, green, blue, scale);
        m.stage = stage_;
        m.font = font;
        messages.add(m);
    }

    public void draw(PolygonSpriteBatch g) {
        for (int i = 0; i < messages.size(); i++) {
            Message m = (Message) messages.get(i);
            GameFont font;
            if(m.font == null){
                font = defaultFont;
            }else{
                font = m.font;
            }
            // return, not continue, so every later message and all fading messages go undrawn this
            // frame.
            if(font == null){
                Debug.log("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
            // Width is scaled so the text can be centred: string width 100 at scale 1.2 gives 120,
            // and at x 300 it is drawn from 240.
            float width = font.getStringWidth(m.text) * m.scale;
            float messageY = m.position.y;
            // Drawn only when y is strictly between viewTop and viewBottom + 20; with viewTop 0
            // and viewBottom 600, y 610 draws but y 620 does not.
            if (messageY > StageManager.viewTop && messageY < StageManager.viewBottom + 20) {
                font.drawString(m.text, g, (int) (m.position.x - width / 2), (int) messageY, m.red, m.green, m.blue, 255, m.scale);
            }
        }
        for (int i = 0; i < fadingMessages.size(); i++) {
            Message m = (Message) fadingMessages.get(i);
            GameFont font = defaultFont;
            if(font == null){
                Debug.log("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
            float width = font.getStringWidth(m.text) * m.scale;
            // Fading messages always use the default font and skip the vertical view check.
            defaultFont.drawString(m.text, g, (int) (m.position.x - width / 2), (int) m.position.y, m.red, m.green, m.blue, 255, m.scale);
        }
    }

    public void update() {
        for (int i = 0; i < messages.size(); i++) {
            Message m = (Message) messages.get(i);
            m.position.x += (m.velocity.x * GameGDX.instance.getFrameScale());
            m.position.y += (m.velocity.y * GameGDX.instance.getFrameScale());
            m.followEntity();
            // Truncated to int: 1000 becomes 983 at frame scale 1, and 966 at frame scale 2.
            m.timeLeft = (int) (m.timeLeft - GameGDX.instance.getFrameScale() * 16.666666f);
            if (m.timeLeft <= 0) {
                // The stage reference is dropped before the message leaves the list.
                m.stage=null;
                messages.remove(m);
            }
        }
        for (int i = 0; i < fadingMessages.size(); i++)
        {
            Message m = (Message)fadingMessages.get(i);
            m.timeLeft = (int) (m.timeLeft - GameGDX.instance.getFrameScale() * 16.666666f);
            if (m.timeLeft <= 0)
                fadingMessages.remove(m);
            else if (m.timeLeft >= m.totalTime - 1000)
            {
                m.scale = Utility.lerp(m.scale, m.targetScale, GameGDX.instance.getFrameScale() * 0.1f);
            }
            else if (m.timeLeft <= 1000)
            {
                m.scale = Utility.lerpToZero(m.scale, GameGDX.instance.getFrameScale() * 0.05f);
            }
        }
    }
}
