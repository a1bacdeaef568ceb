/*
 * Draws a time label centred on position, showing timeLimit minus ScoreManager's elapsed time when
 * countdown is set and plain elapsed time otherwise, and reports when that limit has run out.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Time;

public class HUDTimeElapsed {

    public GameFont font;
    public Point position;

    public boolean disposed;
    public void release() {
        if(disposed) {
            return;
        }
        disposed = true;

        if(font != null){
            font.dispose();
        }
        font = null;
        if(position != null){
            position.dispose();
        }
        position = null;
        disposed = false;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch){

        if(countdown) {
            // The text is shifted left by half its width so it is centred on position.x.
            font.drawString("Time Remaining - " + Time.formatTime(timeLimit - ScoreManager.getElapsedTime()), polygonSpriteBatch, position.x - (font.getTextWidth("Time Remaining - " + Time.formatTime(timeLimit - ScoreManager.getElapsedTime())) / 2), position.y);
        }
        else {
            font.drawString("Time Elapsed - " + Time.formatTime(ScoreManager.getElapsedTime()), polygonSpriteBatch, position.x - (font.getTextWidth("Time Elapsed - " + Time.formatTime(ScoreManager.getElapsedTime())) / 2), position.y);
        }


    }

    public boolean isTimeUp(){
        // Ignores countdown: with timeLimit 120 and 125 elapsed the difference is -5, so it
        // returns true.
        return (timeLimit - ScoreManager.getElapsedTime()) <= 0;
    }

    public void deallocate(){
        if(font != null)
            font.dispose();
        font = null;
    }

    /**
     * countdown and timeLimit are plain public fields with no setter here, so callers assign them
     * directly.
     */
    public boolean countdown;
    public int timeLimit;
}
