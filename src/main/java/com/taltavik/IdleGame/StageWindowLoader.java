/*
 * Builds real stages for a given list of config indexes above the current scroll point. Each
 * index's atlas is loaded on the calling thread. The render thread then creates the stages with
 * the upward flag, appends them, records the indexes as visible, updates the scroll bounds and
 * releases manager.ready. Callers must set indexes and manager before running it.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.Gdx;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;

class StageWindowLoader implements Runnable {
    public ArrayList indexes;
    public StageManager manager;
    @Override
    public void run() {
        ArrayList stages = new ArrayList();
        for(int i =0;i<indexes.size();i++){
            BitmapCacher.loadStageAtlas(StageManager.getStageName((Integer) indexes.get(i)));
        }
        manager.nextStageY = ((ViewIdleClickerGamePlay) GameManager.currentView).getScrollPoint().getPosition();
        float f = manager.scrollOffset;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
              new ArrayList();
                for(int i =0;i<indexes.size();i++){
                    // With len at stages.size() + n, each index becomes a real stage, and flag
                    // true lowers nextStageY so consecutive stages stack upward from the scroll
                    // point.
                    StageAbstract stageAbstract = manager.createStage((Integer) indexes.get(i),manager.stages.size() + indexes.size(), manager.stages.size() +indexes.size(),true);
                    stages.add(stageAbstract);
                }
                manager.stages.addAll(stages);
                manager.visibleIndexes.addAll(indexes);
                StageManager.cursor = manager.visibleIndexes.size() + 1;
                manager.sortStages();
                ((ViewIdleClickerGamePlay)GameManager.currentView).updateScrollBoundsWithList(stages);
                manager.ready = true;
            }
        });
    }
}
