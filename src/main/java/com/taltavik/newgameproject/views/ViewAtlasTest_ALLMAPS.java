/*
 * A GameView whose drawing, update and input callbacks do nothing; its ad, resume, view-state and
 * view-id hooks only pass through to GameView. Its only real work is teardown. deallocate drops
 * the items array and then runs DeallocateStatic.deallocateAll for the shared static state.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;

public class ViewAtlasTest_ALLMAPS extends GameView {

    /**
     * Untyped libGDX Array, released only by dropping the reference in deallocateResources.
     */
    public Array items;
    public boolean isReleased;

    /**
     * Returns at once when isReleased is already true; otherwise it drops items.
     */
    @Override
    public void deallocateResources() {
        //dispose the resources/game objects in this function.
        if(isReleased)return;
        items = null;
        isReleased = false;
    }

    @Override
    public void deallocate() {
        // The view's own fields are released before the shared static cleanup runs.
        deallocateResources();
        DeallocateStatic.deallocateAll();
    }


    @Override
    public void onAdDownloaded(String classID) {
        super.onAdDownloaded(classID);
    }

    @Override
    public void onAdDownloadFailed(String classID) {
        super.onAdDownloadFailed(classID);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void backPressed() {
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
    }

    @Override
    public void paint(PolygonSpriteBatch pSBatch, float gameTime) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintHUD(PolygonSpriteBatch pSBatch) {
    }

    @Override
    public void update() {
    }


    @Override
    public void pointerDragged(int pointer, int xScreen, int yScreen) {
    }

    @Override
    public void pointerPressed(int pointer, int xScreen, int yScreen) {
    }

    @Override
    public void pointerReleased(int pointer, int xScreen, int yScreen) {
    }

    @Override
    public void keyPressed(int x, int y) {
    }

    @Override
    public void keyReleased(int x, int y) {
    }

    @Override
    public void onEvent(int msgID, String classID) {

    }

    @Override
    public void onActivityResult(int messageId, int x, String[] fullMessage) {

    }

    @Override
    public void pointerMoved(int jx, int jy) {

    }

    @Override
    public void setViewState(int viewID) {
        super.setViewState(viewID);
    }

    @Override
    public int getViewId() {
        return super.getViewId();
    }

}
