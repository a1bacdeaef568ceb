/*
 * Scratch view for exercising a ConveyorHorizontal. Each update advances it, a release in the
 * upper half of the screen adds one box, and a release in the lower half clears it. paint only
 * fills a 100 by 100 square, and most GameView callbacks are left empty.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

public class ConveyorTestView extends GameView {

    /**
     * Must be assigned before update or pointerReleased run, since both dereference it without a
     * null check.
     */
    public ConveyorHorizontal conveyor;

    @Override
    public void deallocate() {

    }

    @Override
    public void keyPressed(int keyCode, int characterCode) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onEvent(int id, String name) {

    }

    @Override
    public void keyReleased(int keyCode, int characterCode) {

    }

    @Override
    public void pointerMoved(int keyCode, int characterCode) {

    }

    @Override
    public void onActivityResult(int id, int value, String[] names) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {
        Bitmap.prepareShapes();
        Bitmap.fillRect(g, 0, 0, 100, 100, ColorRGBA.fillColor);
    }

    @Override
    public void paint3D(ModelBatch g) {

    }

    @Override
    public void paintHUD(PolygonSpriteBatch g) {

    }

    @Override
    public void update() {
        // paint never draws the conveyor, so its boxes move here without being shown.
        conveyor.advance();
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // taps in the upper half add a box, taps in the lower half empty the conveyor
        if (y< GameManager.screenHeight/2){
            conveyor.fillQueue(1);
        }
        else {
            conveyor.clear();
        }
    }

    @Override
    public void backPressed() {

    }
}
