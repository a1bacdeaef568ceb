/*
 * Draws the label Test View at the screen centre and leaves every other callback empty; a press in
 * the top-left corner passes view state 600 to Game.updateViewState.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

public class ViewBlank extends GameView {
    @Override
    public void onEvent(int i, String s) {
    }

    @Override
    public void initialize() {

    }

    @Override
    public void pointerPressed(int key, int x, int y) {
        // Both coordinates must be below 70, so a press at exactly 70 on either axis is ignored,
        // as is a press outside this square in any other part of the screen.
        if (x < 70 && y < 70) {
            Game.updateViewState(600);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void paint(PolygonSpriteBatch gl, float alpha) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintHUD(PolygonSpriteBatch polygonSpriteBatch) {
        // The label is anchored at half the screen width and height, so its placement follows the
        // current screen size rather than a fixed position.
        Bitmap.drawString(polygonSpriteBatch, "Test View", GameManager.screenWidth / 2, GameManager.screenHeight / 2, 255, 0, 0, 255);
    }

    @Override
    public void keyPressed(int key, int index) {

    }

    @Override
    public void keyReleased(int key, int index) {

    }

    @Override
    public void pointerDragged(int key, int x, int y) {

    }

    @Override
    public void pointerReleased(int key, int x, int y) {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void onActivityResult(int keyCode, int i, String[] pressStatus) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void update() {

    }

    @Override
    public void resume() {

    }
}
