/*
 * Holds the slot-bar images and three maps of bitmaps (slot icons, highlights and bullet images),
 * with currentBullet pointing at whichever bullet image setBulletImage() last found. release() and
 * deallocate() are alternative teardown paths, the first tolerating null fields and the second
 * assuming everything is loaded.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDSlots {

    public static boolean active;
    public boolean disposed;
    public Bitmap slotFrame, slotIcon, currentBullet, emptySlot;
    /**
     * Values are Bitmaps, as the casts below require; bulletImages is keyed by ride id.
     */
    public DictionaryKeyValue slotIcons, slotHighlights, bulletImages;
    public Bitmap bulletPreview;
    public GameFont font;

    public static void releaseStatics() {
    }

    public void release() {
        // Same guard as in HUDPlayerInfo: true only for the duration of the call.
        if(disposed) {
            return;
        }
        disposed = true;

        if(slotFrame != null){
            slotFrame.dispose();
        }
        slotFrame = null;
        if(slotIcon != null){
            slotIcon.dispose();
        }
        slotIcon = null;
        if(currentBullet != null){
            currentBullet.dispose();
        }
        currentBullet = null;
        if(emptySlot != null){
            emptySlot.dispose();
        }
        emptySlot = null;
        // Each map is walked the same way: dispose each non-null value by key, then clear the map
        // after the loop.
        if(slotIcons != null) {
            Iterator i = slotIcons.iterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (slotIcons.get(key) != null) {
                    ((Bitmap) slotIcons.get(key)).dispose();
                }
            }
            slotIcons.clear();
        }
        slotIcons = null;
        if(slotHighlights != null) {
            Iterator i = slotHighlights.iterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (slotHighlights.get(key) != null) {
                    ((Bitmap) slotHighlights.get(key)).dispose();
                }
            }
            slotHighlights.clear();
        }
        slotHighlights = null;
        if(bulletImages != null) {
            Iterator i = bulletImages.iterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (bulletImages.get(key) != null) {
                    ((Bitmap) bulletImages.get(key)).dispose();
                }
            }
            bulletImages.clear();
        }
        bulletImages = null;
        if(bulletPreview != null){
            bulletPreview.dispose();
        }
        bulletPreview = null;
        disposed = false;
    }

    /**
     * Called every frame by HUDManager.updateAll() but does nothing.
     */
    public void noOpUpdate(){
    }

    public void clearBullet() {
        // Only drops the reference; the Bitmap is an entry of bulletImages and stays there.
        currentBullet = null;
    }

    /**
     * Sets the current bullet image to the one for {@code rideId}
     */
    public void setBulletImage(int rideId) {
        // On a miss it logs and keeps the previous bullet image.
        if(bulletImages.containsKey(rideId)) {
            currentBullet = (Bitmap) bulletImages.get(rideId);
        }else{
            Debug.log("COULD NOT FIND BULLET IMAGe FOR RIDE: " + rideId, (short) 2);
        }
    }

    public void deallocate() {
        // Every field used here is dereferenced without a null check, so the slot bar must be
        // fully loaded first.
        font.dispose();
        font = null;
        Iterator i = slotIcons.iterator();
        // Removing through the iterator while disposing empties each map entry by entry.
        while (i.hasNext()) {
            ((Bitmap) slotIcons.get(i.next())).dispose();
            i.remove();
        }
        i = slotHighlights.iterator();
        while (i.hasNext()) {
            ((Bitmap) slotHighlights.get(i.next())).dispose();
            i.remove();
        }
        i = bulletImages.iterator();
        while (i.hasNext()) {
            ((Bitmap) bulletImages.get(i.next())).dispose();
            i.remove();
        }
        slotIcons.clear();
        bulletImages = null;
        slotIcons = null;
        slotHighlights = null;

        bulletPreview.dispose();
        bulletPreview = null;

        slotFrame.dispose();
        slotIcon.dispose();
        emptySlot.dispose();

        slotFrame = null;
        if(currentBullet != null)
            currentBullet.dispose();
        currentBullet = null;
        emptySlot.dispose();
        currentBullet = null;
    }

}
