/*
 * Clickable GUI element drawn by a Spine skeleton, with its hit area from a CollisionSpine around
 * that skeleton. Four animation names map to state ids. create starts in looping state 2, a touch
 * accepted by containsPoint plays state 1 once, and when that animation completes, completed is
 * set and the listener's onGUIObjectClicked fires. A null name becomes -999, which shows the setup
 * pose and stops update from advancing the skeleton.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimatedIdleGame extends GUIObject implements AnimationEventListener {
    public boolean disposing2 = false;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public int[] stateIds;
    public int currentAnimation;
    public int state;
    public Bone bone;
    public short boneFlags = 0;
    /**
     * Set when the state 1 animation finishes and cleared when state 1 starts; while it is false
     * during state 1, setState refuses other states.
     */
    public boolean completed;

    public GUIObjectAnimatedIdleGame(int id) {
        super(id);
    }

    /**
     * The skeleton's listener is pointed at the new button so animation completion reaches
     * animationStateCompleteOfSkeleton; the listener field is assigned after setState, and
     * setPosition then places the skeleton and sets the bounds.
     */
    public static GUIObjectAnimatedIdleGame create(int id, SpineSkeleton spine, float centerX, float centerY, String[] animation, GUIObjectEventListener listener) {
        GUIObjectAnimatedIdleGame button = new GUIObjectAnimatedIdleGame(id);
        button.skeleton = spine;
        button.collision = new CollisionSpine(spine.skeleton);

        button.skeleton.update();
        button.collision.update();

        spine.resetListener(button);
        button.loadStateIds(animation);
        button.setState(2);
        button.listener = listener;
        button.setPosition((int) centerX, (int) centerY);
        button.update();
        return button;


    }

    public static void drawText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale, int r, int gC, int b) {
        // Centers the text on (x, y): a 100-wide string at scale 0.5 starts 25 units left of x.
        font.drawString(text, g, x - ((font.getStringWidth(text) / 2.0f) * scale), y - (font.getLineHeight() / 2.0f) * scale, r, gC, b, 255, scale);
    }

    public static void drawBoneText(PolygonSpriteBatch g, GameFont font, Bone bone, String text) {
        drawText(g, text, bone.getWorldX(), bone.getWorldY(), font, bone.getScaleX(), 255, 255, 255);
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        SpineSkeleton.renderAtOrigin(g, skeleton.skeleton);
        collision.paint(g, Point.ZERO);

    }

    @Override
    public void drawDebugBounds(PolygonSpriteBatch g) {
    }

    @Override
    public void setPosition(float X, float Y) {
        centerX = X;
        centerY = Y;
        skeleton.skeleton.setPosition(X, Y);
        collision.update();
        // Bounds are copied from the collision as ints, with minY from its top and maxY from its
        // bottom.
        minX = (int) collision.getLeft();
        maxX = (int) collision.getRight();
        minY = (int) collision.getTop();
        maxY = (int) collision.getBottom();
    }


    @Override
    public void nextFrame() {

    }

    @Override
    public void update() {

        // flags 4, 8 and 16 copy the bone's position, rotation and scale onto the skeleton
        if (boneFlags != 0 && bone != null) {
            // Bit 4 copies the bone's scale onto the root bone, bit 8 copies its rotation, and bit
            // 16 copies the color of the bone's skeleton onto this skeleton.
            if ((boneFlags & 4) != 0) {
                skeleton.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
            }
            if ((boneFlags & 8) != 0) {
                skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
            }
            if ((boneFlags & 16) != 0) {
                skeleton.skeleton.setColor(bone.getSkeleton().getColor());
            }

        }

        // With -999 current, the skeleton stays in its setup pose and neither it nor the collision
        // is advanced.
        if (currentAnimation != -999) {

            skeleton.update();
            collision.update();
        }
    }

    public void playAnimation(int animName, boolean loopFlag) {
        // -999 comes from a null name. It calls setBonesToSetupPose() on the skeleton instead of playing, and
        // currentAnimation still becomes -999.
        if (animName == -999) {
            skeleton.skeleton.setBonesToSetupPose();

        } else {
            skeleton.setAnimationLooped(animName, loopFlag);
        }
        currentAnimation = animName;
    }

    public int[] loadStateIds(String[] animationName) {
        stateIds = new int[4];
        stateIds[0] = animationName[0] != null ? PlatformService.stringToId(animationName[0]) : -999;
        stateIds[1] = animationName[1] != null ? PlatformService.stringToId(animationName[1]) : -999;
        stateIds[2] = animationName[2] != null ? PlatformService.stringToId(animationName[2]) : -999;
        stateIds[3] = animationName[3] != null ? PlatformService.stringToId(animationName[3]) : -999;
        return stateIds;
    }

    public void setState(int state) {
        // While state 1 is playing and not completed, every request is ignored; a request for the
        // animation already playing is ignored too.
        if (currentAnimation == stateIds[1] && !completed || currentAnimation == stateIds[state]) {
            return;
        }

        this.state = state;
        switch (state) {
            case 0:
                playAnimation(stateIds[0], true);
                break;
            case 1:
                completed = false;
                playAnimation(stateIds[1], false);
                break;
            case 2:
                playAnimation(stateIds[2], true);
                break;
            case 3:
                playAnimation(stateIds[3], true);
                break;
        }

    }


    @Override
    public void dispose2() {
        // The flag stops a nested dispose2 call from disposing the same objects twice, and is
        // cleared at the end. Afterwards skeleton and collision are null, so draw or containsPoint
        // would throw.
        if (disposing2) {
            return;
        }
        disposing2 = true;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (collision != null) {
            collision.deallocate();
        }
        collision = null;

        bone = null;
        stateIds = null;
        super.dispose2();

        disposing2 = false;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animName) {
        // Only completion of the state 1 animation counts as a click.
        if (animName == stateIds[1]) {
            completed = true;

            if (listener != null) {
                listener.onGUIObjectClicked(this);
            }
        }
    }

    @Override
    public boolean containsPoint(int x, int y) {
        boolean b = collision.contains(x, y);
        // A hit starts the press animation unless the state 2 animation is current; the hit result
        // is returned either way.
        if (b && currentAnimation != stateIds[2]) {
            setState(1);
        }
        return b;
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int count) {

    }

    @Override
    public void deallocate() {
        // Drops the references without disposing them, unlike dispose2.
        collision = null;
        skeleton = null;
    }

    @Override
    public int getId() {
        return id;
    }
}
