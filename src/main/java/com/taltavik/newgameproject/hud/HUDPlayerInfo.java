/*
 * Owns the player-info HUD images, the layout points and a map from ride id to ride icon, and
 * tracks which icon is current. setRideIcon() swaps in a map entry and resetRideIcon() restores
 * the default. release() tolerates any null field and nulls everything it touches, while
 * deallocate() expects the main bitmaps and font to be present and disposes them directly.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDPlayerInfo {

    /**
     * True only while release() is running; release() clears it again before returning.
     */
    public boolean disposed;
    public static void releaseStatics() {
    }

    /**
     * Only ever reset to 0 by resetLoadCount(); nothing else here reads or changes it.
     */
    public static int loadCount = 0;

    public static void resetLoadCount() {
        loadCount = 0;
    }

    public Bitmap bottomBitmap;
    public Bitmap backgroundBitmap, currentIconBitmap, defaultIconBitmap, shieldBitmap, coinBitmap, pauseBitmap, timerBitmap, healthBarBitmap, speedBitmap, jumpBitmap, rideFrameBitmap;
    /**
     * Keys are ride ids and values are Bitmaps; setRideIcon() and both teardown methods cast
     * values to Bitmap.
     */
    public DictionaryKeyValue iconMap;
    public GameFont font;
    /**
     * rideIconActive is true while a map icon is shown; rideIconForced records the override flag
     * passed with it.
     */
    public boolean rideIconActive, rideIconForced;

    public Point healthPosition, ridePosition, shieldPosition, speedPosition, jumpPosition, bulletPosition, cooldownPosition, coinPosition, scorePosition, timePosition;

    public Point[] slotPositions;

    public void release() {
        // Guards against re-entry during the same call; since the flag is cleared at the end, a
        // later call runs again but finds every field already null.
        if(disposed) {
            return;
        }
        disposed = true;

        if(backgroundBitmap != null){
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;
        if(defaultIconBitmap != null){
            defaultIconBitmap.dispose();
        }
        defaultIconBitmap = null;
        if(currentIconBitmap != null){
            currentIconBitmap.dispose();
        }
        currentIconBitmap = null;
        if(bottomBitmap != null){
            bottomBitmap.dispose();
        }
        bottomBitmap = null;
        if(healthBarBitmap != null){
            healthBarBitmap.dispose();
        }
        healthBarBitmap = null;
        if(shieldBitmap != null){
            shieldBitmap.dispose();
        }
        shieldBitmap = null;
        if(speedBitmap != null){
            speedBitmap.dispose();
        }
        speedBitmap = null;
        if(jumpBitmap != null){
            jumpBitmap.dispose();
        }
        jumpBitmap = null;
        if(coinBitmap != null){
            coinBitmap.dispose();
        }
        coinBitmap = null;
        if(timerBitmap != null){
            timerBitmap.dispose();
        }
        timerBitmap = null;
        if(pauseBitmap != null){
            pauseBitmap.dispose();
        }
        pauseBitmap = null;
        if(iconMap != null) {
            // Each value is fetched by key and disposed if non-null; the map is cleared only after
            // the loop so the iterator is not disturbed mid-walk.
            Iterator i = iconMap.iterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (iconMap.get(key) != null) {
                    ((Bitmap) iconMap.get(key)).dispose();
                }
            }
            iconMap.clear();
        }
        iconMap = null;
        if(scorePosition != null ){
            scorePosition.dispose();
        }
        scorePosition = null;
        if(coinPosition != null ){
            coinPosition.dispose();
        }
        coinPosition = null;
        if(timePosition != null ){
            timePosition.dispose();
        }
        timePosition = null;
        if(healthPosition != null ){
            healthPosition.dispose();
        }
        healthPosition = null;
        if(ridePosition != null ){
            ridePosition.dispose();
        }
        ridePosition = null;
        if(shieldPosition != null ){
            shieldPosition.dispose();
        }
        shieldPosition = null;
        if(speedPosition != null ){
            speedPosition.dispose();
        }
        speedPosition = null;
        // An array of points, nulled without disposing its elements.
        slotPositions = null;
        if(jumpPosition != null ){
            jumpPosition.dispose();
        }
        jumpPosition = null;
        if(rideFrameBitmap != null ){
            rideFrameBitmap.dispose();
        }
        rideFrameBitmap = null;
        if(bulletPosition != null ){
            bulletPosition.dispose();
        }
        bulletPosition = null;
        if(cooldownPosition != null ){
            cooldownPosition.dispose();
        }
        cooldownPosition = null;
        disposed = false;

    }

    public void resetRideIcon() {
        // Points at the same Bitmap as defaultIconBitmap rather than a copy.
        currentIconBitmap = defaultIconBitmap;
        rideIconActive = false;
        rideIconForced = false;
    }

    ///////////////////////////////////////////////////////// Deallocation Specific Methods ///////////////////////////////////////////////////////////////

    /**
     * Make sure that garbage collector gets reference to all objects
     */
    public void deallocate() {
        // Every bitmap here except healthBarBitmap is disposed without a null check, so all of
        // them must be loaded.
        backgroundBitmap.dispose();
        defaultIconBitmap.dispose();
        currentIconBitmap.dispose();
        bottomBitmap.dispose();
        if(healthBarBitmap != null)
            healthBarBitmap.dispose();
        shieldBitmap.dispose();
        speedBitmap.dispose();
        jumpBitmap.dispose();
        coinBitmap.dispose();
        timerBitmap.dispose();
        pauseBitmap.dispose();
        rideFrameBitmap.dispose();
        font.dispose();

        // Entries are disposed and removed one by one through the iterator; any exception stops
        // the loop silently, and iconMap is still nulled below.
        try {
            if (iconMap != null) {
                Iterator i = iconMap.iterator();
                while (i.hasNext()) {
                    ((Bitmap) iconMap.get(i.next())).dispose();
                    i.remove();
                }
                iconMap.clear();
            }
        }catch (Exception e){

        }

        // Position points are nulled here without dispose(), unlike in release().
        backgroundBitmap = null;
        defaultIconBitmap = null;
        currentIconBitmap = null;
        bottomBitmap = null;
        healthBarBitmap = null;
        shieldBitmap = null;
        speedBitmap = null;
        jumpBitmap = null;
        coinBitmap = null;
        timerBitmap = null;
        pauseBitmap = null;
        iconMap = null;
        font = null;
        coinPosition = null;
        healthPosition = null;
        rideFrameBitmap = null;
        ridePosition = null;
        shieldPosition = null;
        speedPosition = null;
    }

    public void setRideIcon(int rideId, boolean override) {
        // On a miss it only logs, leaving the current icon and both flags as they were.
        if(iconMap.containsKey(rideId)) {
            currentIconBitmap = (Bitmap) iconMap.get(rideId);
            rideIconActive = true;
            rideIconForced = override;
        }else{
            Debug.log("COULD NOT FIND ICON FOR RIDE: " + rideId, (short) 2);
        }
    }
}
