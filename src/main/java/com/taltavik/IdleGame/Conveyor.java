/*
 * Moves a queue of boxes along a vertical lane. fillQueue adds boxes at the far end, and advance
 * adds speed times the frame scale to each box until it reaches its slot. popReady takes off the
 * head box once its position is 0 or below, and draw renders each box offset by its stored
 * position. Positions live in the CQueue values, with queue.head as the box nearest 0. When
 * storageKey is set, each fill or pop writes the new box count to Storage.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

public class Conveyor {
    public String storageKey;
    public Bitmap sprite;
    public Bitmap[] sprites;
    public int capacity;
    public final float ratio = 0.5f;
    /**
     * Static, so all Conveyors share one spacing, and each constructor call overwrites it with
     * half the box bitmap's height.
     */
    public static float spacing = 0;
    public CQueue queue;
    public float speed;

    public Conveyor(int size, int s, float speed) {
        capacity = size;
        this.speed = speed;
        queue = new CQueue(size);
        sprite = BitmapCacher.boxBitmap;
        spacing = sprite.getHeight() * ratio;
    }

    public Conveyor(int size, int s, float speed, boolean set) {
        capacity = size;
        this.speed = speed;
        queue = new CQueue(size);
        sprite = BitmapCacher.boxBitmap;
        spacing = sprite.getHeight() * ratio;
        if (set) {
            // One random bitmap per array slot; draw indexes it by queue slot, so a slot keeps its
            // image as boxes cycle through it.
            sprites = new Bitmap[size];
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = BitmapCacher.getRandomBoxBitmap();
            }
        }
    }

    /**
     * Returns how many requested boxes did not fit; each new box starts at capacity * spacing,
     * e.g. 40 for capacity 4 and spacing 10.
     */
    public int fillQueue(int amount) {
        while (amount > 0 && queue.size() < capacity) {
            queue.enqueue(capacity * spacing);
            amount--;
        }
        if (storageKey != null) {
            System.out.println(storageKey + " " + queue.size());
            Storage.putString(storageKey, queue.size() + "");
        }
        return amount;
    }


    public void draw(PolygonSpriteBatch g, float x, float y) {
        if (queue.isEmpty()) return;
        int i = queue.head;
        while (i != queue.tail) {
            float p = queue.values[i];
            if (sprites != null)
                Bitmap.drawBitmapTransformed(g, sprites[i], x, y + p, 0, 0, 0, ratio, ratio);
            else
                Bitmap.drawBitmapTransformed(g, sprite, x, y + p, 0, 0, 0, ratio, ratio);
            i = i + 1;
            i = i % queue.capacity;
        }
        // The loop stops before tail, so the tail box is drawn here.
        float p = queue.values[i];
        if (sprites != null)
            Bitmap.drawBitmapTransformed(g, sprites[i], x, y + p, 0, 0, 0, ratio, ratio);
        else
            Bitmap.drawBitmapTransformed(g, sprite, x, y + p, 0, 0, 0, ratio, ratio);
    }

    public boolean popReady() {
        if (queue.size() > 0 && queue.peek() <= 0) {
            queue.dequeue();
            if (storageKey != null) {
                System.out.println(storageKey + " " + queue.size());
                Storage.putString(storageKey, queue.size() + "");
            }
            return true;
        } else return false;
    }


    public void advance() {
        if (queue.isEmpty()) return;
        int i = queue.head;
        int j = 0;
        while (i != queue.tail) {
            float p = queue.values[i];
            // The box j places behind the head moves only while above j * spacing; with spacing 10
            // the third box comes to rest at 20 or below, so boxes line up without overlapping.
            float max = 0 + j * spacing;
            if (p > max) {
                float np = p + speed * GameGDX.instance.getFrameScale();
                queue.values[i] = np;
            }
            i = i + 1;
            j = j + 1;
            i = i % queue.capacity;
        }
        float p = queue.values[i];
        float max = 0 + j * spacing;
        if (p > max) {
            float np = p + speed * GameGDX.instance.getFrameScale();
            queue.values[i] = np;
        }
    }
}
