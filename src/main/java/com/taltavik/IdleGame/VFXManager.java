/*
 * Keeps one shared list of visual effects that is updated, pruned and painted each frame. The list
 * is static and rebuilt by every constructor, so getInstance after destroy or clearInstance starts
 * with an empty list.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.LinkedList;

import java.util.Iterator;

public class VFXManager {
    public static LinkedList vfxList;

    public static VFXManager instance;

    public VFXManager() {
        vfxList = new LinkedList();
    }
    public static VFXManager getInstance()
    {
        if(instance==null)
        {
            instance=new VFXManager();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance=null;
    }

    public static void destroy() {
         if(vfxList != null)
             vfxList.clear();
        vfxList = null;
        instance=null;
    }



    /**
     * Null effects are ignored; re-adding an effect already listed only clears its remove flag, so
     * it never appears twice.
     */
    public void add(VFX vfx) {
        if (vfx != null) {
            vfx.setRemove(false);
            if (!vfxList.contains(vfx))
                vfxList.add(vfx);
        }
    }

    public void paint3(PolygonSpriteBatch g, Point cameraPoint) {
        Iterator iterator = vfxList.listIterator();
        vfxList.beginBuffering();
        while (iterator.hasNext()) {
           ((VFX)iterator.next()).paint(g, cameraPoint);
        }
        vfxList.endBuffering();
    }

    /**
     * An effect flagged for removal gets onDestroy and leaves the list without a final update;
     * each other effect is updated in list order.
     */
    public void updateAll() {
        com.taltavik.platform.Iterator iterator = new com.taltavik.platform.Iterator(vfxList.listIterator());
        vfxList.beginBuffering();
        while (iterator.hasNext()) {
            VFX vfxObj = (VFX) iterator.next();
            if (vfxObj.shouldRemove()) {
                vfxObj.onDestroy();
                iterator.remove();
            } else {
                vfxObj.update();
            }

        }
        vfxList.endBuffering();
    }


}
