/*
 * Holds search result lists, a file handle array and a cached array, and releases them when the
 * view is torn down. All of its input, drawing and lifecycle callbacks are empty. deallocate
 * clears the lists through deallocateResources, then runs DeallocateStatic.deallocateAll.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;

public class ViewSearchAnimations extends GameView{
    public boolean disposing;
    public ArrayList searchResults;
    public Array cachedArray;
    public FileHandle[] animationFiles;
    public ArrayList animationResults;

    @Override
    public void deallocateResources() {
        // The disposing flag makes a re-entrant call during cleanup a no-op; it is reset at the
        // end, so a later call runs again.
        if (disposing) {
            return;
        }
        disposing = true;
        cachedArray = null;
        // Each list is cleared before its reference is dropped, and null lists are skipped.
        if (searchResults != null) {
            searchResults.clear();
        }
        searchResults = null;
        if (animationResults != null) {
            animationResults.clear();
        }
        animationResults = null;
        animationFiles = null;

        disposing = false;
    }

    @Override
    public void keyPressed(int w, int h) {

    }

    @Override
    public void keyReleased(int w, int h) {

    }


    @Override
    public void deallocate() {
        deallocateResources();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void backPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, float h) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintHUD(PolygonSpriteBatch polyBatch) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {

    }

    @Override
    public void onEvent(int msgId, String msg) {

    }

    @Override
    public void onActivityResult(int resultId, int msgId, String[] values) {

    }
}
