/*
 * A GameView that holds a list of CSV rows, a file handle and a dictionary of combined data. Every
 * draw, update and input callback is empty, and none of these fields is filled here. Its only work
 * is teardown: deallocate calls clear on the row list, drops all three references, and then runs
 * DeallocateStatic.deallocateAll.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class ViewCSVCombiner extends GameView {

    public ArrayList csvRows;
    public FileHandle csvFile;
    public DictionaryKeyValue combinedData;
    public boolean isReleased;

    /**
     * The null check on csvRows lets this run again after an earlier call has already dropped the
     * list.
     */
    @Override
    public void deallocateResources() {
        //dispose the resources/game objects in this function.
        if(isReleased)return;
        isReleased = true;
        if(csvRows !=null)csvRows.clear();
        csvRows = null;
        csvFile = null;
        combinedData = null;
        isReleased = false;
    }

    @Override
    public void deallocate() {
        // The view's own fields are released before the shared static cleanup runs.
        deallocateResources();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void backPressed() {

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
    public void keyReleased(int x, int y){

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
}
