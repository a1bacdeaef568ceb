/*
 * A GUI view that builds a CrateSelectScreen from the per-view initial settings and draws the
 * player profile over it. On one view id it also shows a two-step warehouse tutorial.
 * PlayerProfile flags and the warehouse level decide which tutorial appears.
 * ViewMenu.canShowTutorial ties this to the menu's tutorials: the first-crate tutorial clears that
 * flag, and the rare-crate tutorial waits while it is false.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ViewCrateSelect extends GUIGameView {

    /**
     * The tutorial is decided once, when the view is built, and only after super(id) has run.
     */
    public ViewCrateSelect(int id){
        super(id);
        showWarehouseTutorial();
    }

    @Override
    public void createScreen() {
        screen = new CrateSelectScreen(2014,Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId),this);
    }

    @Override
    public void releaseViews() {}

    @Override
    public void deallocate() {
        // The tutorial that this class creates is released and cleared before the base view's own
        // cleanup.
        if (tutorial != null) {
            tutorial.deallocate();
        }
        tutorial = null;
        super.deallocate();
    }

    @Override
    public void paint(PolygonSpriteBatch pSBatch) {
        // The profile is drawn after the screen, so it sits on top of it.
        super.paint(pSBatch);
        PlayerProfile.draw(pSBatch);
    }

    /**
     * Does nothing unless viewId is 526 and no tutorial exists yet. The first-crate tutorial wins
     * when firstCrateTutorialShown is false. The rare-crate tutorial needs warehouseLevel of at
     * least 4, rareCrateTutorialShown false and ViewMenu.canShowTutorial true. For example, level
     * 5 with only the first tutorial already shown gives the rare-crate tutorial, while level 3
     * gives none.
     */
    public void showWarehouseTutorial(){
        if(viewId != 526)return;
        if(tutorial == null && !PlayerProfile.firstCrateTutorialShown){
            // Clearing this flag keeps the rare-crate branch from running until the flag is set
            // true again.
            ViewMenu.canShowTutorial = false;
            tutorial =  new GameTutorial(10035,new String[]{"chest_GUI_Button.010","chest_GUI_Button.001"},new String[]{
                    "This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.",
                    "Common crate contains COMMON and RARE items, click here to open it."
            },
                    new String[]{
                            "WAREHOUSE","FREE","CRATE","COMMON","COMMON CRATE","COMMON and RARE"
                    }, new Color[]{Color.s,Color.s,Color.s,Color.s,Color.s,Color.s,Color.s,Color.s,Color.s,Color.s});
            // Both branches start their new tutorial at step -1.
            tutorial.step = -1;
        }else if(tutorial == null && PlayerProfile.warehouseLevel >= 4 && !PlayerProfile.rareCrateTutorialShown){
            if(!ViewMenu.canShowTutorial)return;
            tutorial =  new GameTutorial(10035,new String[]{"chest_GUI_Button.009","chest_GUI_Button.004"},new String[]{
                    "This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.",
                    "Rare crate contains COMMON, RARE and EPIC items, click here to open it."
            },
                    new String[]{
                            "WAREHOUSE","FREE","RARE","CRATE","COMMON","RARE","COMMON, RARE","EPIC"
                    }, new Color[]{Color.s,Color.s,Color.s,Color.s,Color.s,Color.s,Color.s,Color.s,Color.s});
            tutorial.step = -1;
        }
    }
}
