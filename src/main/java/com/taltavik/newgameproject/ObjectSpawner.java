/*
 * Acts as a map-placed spawner that reads its settings from map properties. It uses a timer and
 * picks a random entry from its object id list on each tick. A count property limits the total
 * number of spawns. Once the count is used up and no children remain, the spawner removes itself.
 * A switch event can turn spawning on or off. A global spawner places spawns along the top of the
 * camera view; otherwise it uses the spawner's own position or a random point inside its bounds.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ObjectSpawner extends GameObject {
    public static ConfigrationAttributes attributes;
    public int spawnInterval = 2, spawnCount, spawnsLeft;
    public int direction = 1, widthPx, heightPx;
    public boolean active = true, deallocating, isGlobal, spawnInBounds, spawnSingleObject, hasCount;
    public Timer spawnTimer;

    public Rect spawnBounds = new Rect();
    public int[] objectIds;
    public Entity spawnedEntity;

    public static void _deallocateStatic() {
        if (attributes != null) attributes.deallocate();
        attributes = null;
    }

    public static void _initStatic() {
        attributes = null;
    }

    /**
     * Bounds entries 0 and 2 give the horizontal offsets and 1 and 3 the vertical ones. A negative
     * scale on either axis swaps the horizontal pair.
     */
    public ObjectSpawner(EntityMapInfo entityMapInfo) {
        super(345, entityMapInfo);

        if (entityMapInfo.scale[0] < 0 || entityMapInfo.scale[1] < 0) direction = -1;
        if (direction == -1) {
            left = position.x + entityMapInfo.bounds[2];
            right = position.x + entityMapInfo.bounds[0];
        } else {
            left = position.x + entityMapInfo.bounds[0];
            right = position.x + entityMapInfo.bounds[2];
        }
        bottom = position.y + entityMapInfo.bounds[3];
        top = position.y + entityMapInfo.bounds[1];

        DictionaryKeyValue d = entityMapInfo.properties;
        if (d.containsKey("spawnInterval")) {
            spawnInterval = Integer.parseInt((String) d.get("spawnInterval"));
        }
        // Only the presence of these keys matters; any value, even "false", turns the flag on.
        if (d.containsKey("isGlobal")) {
            isGlobal = true;
        }
        if (d.containsKey("spawnInBounds")) {
            spawnInBounds = true;
        }
        if (d.containsKey("spawnSingleObject")) {
            spawnSingleObject = true;
        }
        if (d.containsKey("count")) {
            hasCount = true;
            // spawnCount keeps the original count so reset() can restore spawnsLeft.
            spawnCount = spawnsLeft = Integer.parseInt((String) d.get("count"));
        }
        spawnTimer = new Timer(spawnInterval);
        widthPx = (int) (right - left);
        heightPx = (int) (bottom - top);
        parseObjectIds((String) d.get("objects"));
        spawnTimer.activate();
    }

    /**
     * Only names containing enemySmallBugBotCrawler, in any letter case, are kept, and each
     * becomes id 47. "a,enemySmallBugBotCrawler" gives [47]. A repeated name adds a repeat entry,
     * which raises its chance in the random pick.
     */
    public final void parseObjectIds(String ids) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        //check for enemies
        String[] objectNames = Utility.splitString(ids, ",");
        for (String objectName : objectNames) {
            if (objectName.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase())) {
                list.add(47);
            }
        }
        objectIds = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            objectIds[i] = list.get(i);
        }
    }

    public final void removeIfDone() {
        // Only a counted spawner is removed, and only after all spawns are used and every child is
        // gone.
        if (hasCount && spawnsLeft <= 0 && childrenList.size() <= 0) {
            setRemove(true);
            breakFromParent();
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        if (spawnTimer != null) spawnTimer.deallocate();
        spawnTimer = null;
        objectIds = null;
        if (spawnedEntity != null) spawnedEntity._deallocateClass();
        spawnedEntity = null;
        if (spawnBounds != null) spawnBounds.deallocate();
        spawnBounds = null;
        super._deallocateClass();
        deallocating = false;
    }

    public final void spawnAt(int id) {
        Point spawnPosition = new Point(position.x, position.y);

        if (spawnSingleObject) {
            // With spawnSingleObject set, no new spawn is placed while the last spawned entity is
            // not flagged for removal.
            if (spawnedEntity != null && !spawnedEntity.shouldRemove()) return;
        }
        if (isGlobal) {
            // A global spawner takes x from the camera rect's left edge plus getRandom(32) times
            // 25, and y 20 above the rect's top.
            CameraController.fillCameraRect(spawnBounds);
            spawnPosition.x = spawnBounds.getLeft()
                    + PlatformService.getRandom(32) * 25;
            spawnPosition.y = spawnBounds.getTop() - 20;
        } else {
            if (spawnInBounds) {
                int w = (int) Math.abs(Math.abs(left)
                        - Math.abs(right));
                int h = (int) Math.abs(Math.abs(bottom)
                        - Math.abs(top));
                spawnPosition.x = left + PlatformService.getRandom(w);
                spawnPosition.y = top + PlatformService.getRandom(h);
            }
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect playerBounds) {
        // A global spawner counts as inside any rect, so its position never excludes it.
        return super.areObjectBoundsInsideRect(playerBounds) || isGlobal;
    }

    @Override
    public void animationEvent(int trackEntry, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackEntry) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String event, float state) {
        if (event.equalsIgnoreCase("activate")) {
            // Any state other than exactly 1 turns spawning off.
            active = state == 1;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // Draws only in debug mode: a grey 50-pixel square and a magenta 6-pixel square centred on
        // the spawner's position.
        if (Debug.debugMode) {
            // Rectangle
            drawBounds(spriteBatch, cameraOffset);

            // Middle square
            Bitmap.fillRect(spriteBatch, position.x - cameraOffset.x
                    - 25, position.y - cameraOffset.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.fillRect(spriteBatch, position.x - cameraOffset.x
                    - 3, position.y - cameraOffset.y - 3, 6, 6, 255, 0, 255, 255);

            // Outline
            drawBounds(spriteBatch, cameraOffset);
        }
    }
    public final void spawnRandom(int id) {
        if (hasCount) {
            // A counted spawner stops picking once spawnsLeft reaches 0, and each pick lowers it
            // by one.
            if (spawnsLeft <= 0) return;
            else {
                spawnAt(objectIds[PlatformService.getRandom(objectIds.length)]);
                spawnsLeft--;
            }
        } else {
            spawnAt(objectIds[PlatformService.getRandom(objectIds.length)]);
        }
    }

    @Override
    public void reset() {
        spawnsLeft = spawnCount;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        saveOldParameters();
        // Runs before the active check, so a switched-off spawner can still remove itself.
        removeIfDone();
        if (!active) return;

        // An empty id list, with no matching names in the objects property, never spawns.
        if (objectIds.length <= 0) return;
        if (spawnTimer.update(deltaTime)) {
            spawnRandom(PlatformService.getRandom(objectIds.length));
        }
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        try {
            // The integer halving drops odd pixels: a width of 101 puts each edge 50 from
            // position.
            left = position.x - widthPx / 2;
            right = position.x + widthPx / 2;
            top = position.y - heightPx / 2;
            bottom = position.y + heightPx / 2;
        } catch (Exception e) {
            Debug.print("ID ................ " + ID);
            e.printStackTrace();
        }
    }
}
