/*
 * Holds one floating text message: its text, remaining time, position, velocity, RGB colour,
 * scale, an optional stage to follow and an optional font. MessageQueue creates, moves, draws and
 * expires it.
 */
package com.taltavik.gamemanager;

import com.taltavik.IdleGame.stage.StageAbstract;

public class Message {
    public String text;
    public int totalTime;
    public int timeLeft;
    public float scale;
    public float targetScale;
    public Point position;
    public Point velocity;
    public int red;
    public int green;
    public int blue;
    public StageAbstract stage;
    public GameFont font;
    public boolean disposing = false;

    public Message(String text_, int time, Point position_, Point velocity_, int red_, int green_, int blue_, float scale_) {
        initialize(text_, time, position_, velocity_, red_, green_, blue_, scale_);
    }
    public void dispose(){
        if(disposing){
            return;
        }
        disposing = true;
        // The flag turns a repeated call during disposal into a no-op.
        if(position != null)position.dispose();
        position = null;
        if(velocity != null)velocity.dispose();
        velocity=null;

        disposing = false;
    }

    public void followEntity(){
        if(stage != null){
            // Moves the message by the stage's vertical change since oldY, so it rides along
            // vertically; x is untouched.
            position.y += (stage.position.y - stage.oldY);
        }
    }
    public final void initialize(String text_, int time, Point position_, Point velocity_, int r, int g, int b, float scale_) {
        text = text_;
        timeLeft = time;
        // Stored in new Point objects, which dispose later releases.
        position = new Point(position_);
        velocity = new Point(velocity_);
        blue = b;
        green = g;
        red = r;
        // The stored scale is 1.2 times the requested one, e.g. 1.0 becomes 1.2.
        scale = scale_ * 1.2f;
    }
}
