/*
 * Records atlases, bitmaps and skeleton resources in static lists while recording is enabled, so
 * that disposeAll can release them in one pass. Each list is created on its first add. disposeAll
 * walks pixmaps, atlases, bitmaps and skeleton resources in that order, disposing each entry and
 * then emptying the list. clearLists drops the bitmap, pixmap and atlas lists and turns recording
 * off.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ListsToDisposeLists {
    public static ArrayList bitmaps;
    public static ArrayList atlases;
    public static ArrayList skeletonResources;

    public static boolean enabled = false;
    public static ArrayList pixmaps;

    public static void addAtlas(TextureAtlas atlases_) {
        // Anything added while disabled is dropped, so resources created before setEnabled(true)
        // are never released by disposeAll.
        if(!isEnabled()) return;
        if(atlases==null)atlases = new ArrayList();
        atlases.add(atlases_);
    }



    public static void addSkeletonResources(SkeletonResources resources){
        if(!isEnabled()) return;
        if(skeletonResources==null)skeletonResources=new ArrayList();
        skeletonResources.add(resources);

    }

    public static void addBitmap(Bitmap bm){
        if(!isEnabled()) return;

        if(bitmaps==null)bitmaps = new ArrayList();
        bitmaps.add(bm);
    }
    public static void disposeAll() {

        if(pixmaps != null) {
            // Each dispose has its own try, so one failing entry is logged and the rest are still
            // disposed.
            for (int i = 0; i < pixmaps.size(); i++) try {
                ((Pixmap) pixmaps.get(i)).dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared rather than nulled, so later adds reuse the same list.
            pixmaps.clear();
        }

        if(atlases!=null) {
            for(int i=0;i<atlases.size();i++)
                try {
                    ((TextureAtlas) atlases.get(i)).dispose();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            atlases.clear();
        }

        if(bitmaps!=null) {
            for (int i = 0; i < bitmaps.size(); i++)
                try {
                    ((Bitmap) bitmaps.get(i)).dispose();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            bitmaps.clear();
        }
        if(skeletonResources!=null){
            for(int i=0;i<skeletonResources.size();i++)
                try{
                    ((SkeletonResources)skeletonResources.get(i)).dispose();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            skeletonResources.clear();
        }
    }
    public static void clearLists(){
        bitmaps=null;
        pixmaps = null;
        // setEnabledInternal and setEnabled both only assign the flag.
        setEnabledInternal(false);
        atlases = null;
    }
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        ListsToDisposeLists.enabled = enabled;
    }
    public static void setEnabledInternal(boolean enabled) {
        ListsToDisposeLists.enabled = enabled;
    }
}
