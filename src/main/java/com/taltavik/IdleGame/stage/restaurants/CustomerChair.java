/*
 * Holds one restaurant chair: the skeleton bone it sits on and whether a customer occupies it.
 */
package com.taltavik.IdleGame.stage.restaurants;

import com.esotericsoftware.spine.Bone;

public class CustomerChair {
    public Bone bone;
    public boolean occupied;
    public CustomerChair(Bone bone) {
        this.bone = bone;
        this.occupied = false;
    }
}
