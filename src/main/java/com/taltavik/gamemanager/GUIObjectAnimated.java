/*
 * Builds a clickable button driven by a Spine skeleton. It has four state animations (0 to 3)
 * whose labels are resolved to ids, with -999 marking an absent one. The bounds and hit testing
 * come from a CollisionSpine shape instead of width and height. The skeleton reports finished
 * animations through the AnimationEventListener callbacks, and those advance the state: 0 leads to
 * 1, state 2 fires the click listener and returns to 1, and state 3 fires the exit listener. A hit
 * in containsPoint starts state 2. delayTimer postpones both drawing and updating, and boneFlags
 * can copy scale, rotation and color from an attached bone every update.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {
    public Bone levelNumberBone;
    /**
     * Bit 4 copies scale, bit 8 copies rotation and bit 0x10 copies the skeleton color from
     * attachBone on each update; 0 disables all of them.
     */
    public short boneFlags;
    public int[] stateAnimations;
    public Bone attachBone;
    /**
     * Counts down by 16.6666 per update, while drawing and updating are skipped. Example: 40
     * becomes 23.33, 6.67 and then -10, so the fourth update runs normally.
     */
    public float delayTimer = 0;
    public int state;

    public int levelNumber;
    public int currentAnimation;
    public SpineSkeleton skeleton;
    public String label;
    public CollisionSpine collision;
    public boolean disposing3 = false;

    public GUIObjectAnimated(int id) {
        super(id);
        boneFlags = 0;
    }

    public static GUIObjectAnimated createFromResources(int requestID, SkeletonResources skeletonResource, float x, float y, String[] labels, GUIObjectEventListener obeventListener) {
        GUIObjectAnimated guiObjectAnim = new GUIObjectAnimated(requestID);
        initialize(new SpineSkeleton(null, skeletonResource), (int) x, (int)  y,labels,obeventListener,guiObjectAnim);
        return guiObjectAnim;
    }

    /**
     * The order matters: skeleton and collision must exist before setPosition reads the collision
     * bounds. resolveAnimationIds must also run before setState indexes stateAnimations.
     */
    public static void initialize(SpineSkeleton spineSkeleton,int x,int y,String[] animationLabels,GUIObjectEventListener obListener,GUIObjectAnimated guiAnim){
        guiAnim.skeleton = spineSkeleton;
        guiAnim.collision = new CollisionSpine(spineSkeleton.skeleton);
        guiAnim.skeleton.update();
        guiAnim.collision.update();
        guiAnim.visible = true;
        spineSkeleton.resetListener(guiAnim);
        guiAnim.resolveAnimationIds(animationLabels);
        guiAnim.setState(0);
        guiAnim.listener = obListener;
        guiAnim.setPosition(x,y);
        guiAnim.update();
    }

    /** Builds the object around an already created SpineSkeleton and looks up its "levelNumber" bone.
     *  Unlike {@link #initialize}, it leaves {@code visible} unchanged. */
    public static GUIObjectAnimated createFromSkeleton(int requestID, SpineSkeleton spineSkeleton, float x, float y, String[] labels, GUIObjectEventListener obeventListener) {
        GUIObjectAnimated guiObjectAnim = new GUIObjectAnimated(requestID);
        guiObjectAnim.skeleton = spineSkeleton;
        guiObjectAnim.collision = new CollisionSpine(spineSkeleton.skeleton);
        guiObjectAnim.skeleton.update();
        guiObjectAnim.collision.update();
        spineSkeleton.resetListener(guiObjectAnim);
        guiObjectAnim.resolveAnimationIds(labels);
        guiObjectAnim.setState(0);
        guiObjectAnim.listener = obeventListener;
        guiObjectAnim.setPosition((int) x, (int) y);
        guiObjectAnim.update();
        // Spine's findBone returns null when the skeleton has no bone with this name.
        guiObjectAnim.levelNumberBone = spineSkeleton.skeleton.findBone("levelNumber");
        return guiObjectAnim;
    }

    private void playStateAnimation(int animationId, boolean treatAsLoop) {
        // -999 means no animation for this state, so the skeleton returns to its setup pose, and
        // update then stops advancing it.
        if (animationId == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        }
        else {
            skeleton.setAnimationLooped(animationId, treatAsLoop);
        }
        currentAnimation = animationId;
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
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (delayTimer > 0) {
            return;
        }
        // Drawn at the skeleton's own position set by setPosition; the label starts at the left
        // bound, at the vertical center.
        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
        if(label != null) {
            Bitmap.drawString(polygonSpriteBatch, label, minX, getCenterY());
        }
    }

    @Override
    public void drawDebugBounds(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void setPosition(float x, float y) {
        centerX = x;
        centerY = y;

        skeleton.skeleton.setPosition(x, y);
        collision.update();
        // The bounds come from the collision shape, truncated to int, and ignore width, height,
        // scale and stretch. getTop feeds minY and getBottom feeds maxY.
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
        if (delayTimer > 0) {
            // One step per update, treated as one 60 fps frame of about 16.67 ms.
            delayTimer -= 16.6666f;
            return;

        }
        //Update the attach point of this button with attachbone
        if(boneFlags!=0 && attachBone!=null)
        {
            // Copies are applied to the root bone, so the whole button follows the attached bone.
            if( (boneFlags & 4)!=0)
            {
                skeleton.skeleton.getRootBone().setScale(attachBone.getScaleX(), attachBone.getScaleY());
            }

            if( (boneFlags & 8)!=0)
            {
                skeleton.skeleton.getRootBone().setRotation(attachBone.getRotation());
            }

            if( (boneFlags & 0x10)!=0)
            {
                skeleton.skeleton.setColor(attachBone.getSkeleton().getColor());
            }
        }
        // With no animation playing, the setup pose is left untouched and the collision shape is
        // not refreshed.
        if(currentAnimation != -999) {
            skeleton.update();
            collision.update();
        }
    }

    public int getState() {
        return state;
    }

    public void onSequenceEnd() {
    }

    public void drawWithLevel(PolygonSpriteBatch ex, GameFont font) {
        if (delayTimer > 0) {
            return;
        }
        // Renders the same way as draw, including the delay check and label position.
        SpineSkeleton.renderAtOrigin(ex, skeleton.skeleton);
        collision.paint(ex, Point.ZERO);
        if(label != null) {
            Bitmap.drawString(ex, label, minX, getCenterY());
        }


    }
    private void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch,String text,float x, float y, GameFont font,float scale, int r, int g, int b) {
        float width = font.getStringWidth(text);
        float height = font.getLineHeight();
        x -= width/1.7f * scale;
        y -= height/2f * scale;
        font.drawString(text, polygonSpriteBatch, x, y, r, g, b, 255, scale);
    }

    /**
     * The array must hold at least four entries. Each label is converted by stringToId, and a null
     * label becomes -999; the result is both stored and returned.
     */
    public int[] resolveAnimationIds(String[] animationLabels) {
        int[] animationIDs = new int[]{-999,-999,-999,-999};
        animationIDs[0] = animationLabels[0]!=null ? PlatformService.stringToId(animationLabels[0]) : -999;
        animationIDs[1] = animationLabels[1]!=null ? PlatformService.stringToId(animationLabels[1]) : -999;
        animationIDs[2] = animationLabels[2]!=null ? PlatformService.stringToId(animationLabels[2]) : -999;
        animationIDs[3] = animationLabels[3]!=null ? PlatformService.stringToId(animationLabels[3]) : -999;
        stateAnimations = animationIDs;

        return animationIDs;
    }

    public void setState(int newState) {
        state = newState;
        switch (newState) {
            case 0:
                // Only state 1 loops here; any state outside 0 to 3 is recorded but plays nothing.
                playStateAnimation(stateAnimations[0], false);
                return;
            case 1:
                playStateAnimation(stateAnimations[1], true);
                return;
            case 2:
                playStateAnimation(stateAnimations[2], false);
                return;
            case 3:
                playStateAnimation(stateAnimations[3], false);
                return;
            default:
                return;
        }
    }

    /**
     * Same transitions as setState, but the caller decides whether each one loops.
     */
    public void setStateLooping(int newState,boolean enforceLooping) {
        state = newState;
        switch (newState) {
            case 0:
                playStateAnimation(stateAnimations[0], enforceLooping);
                return;
            case 1:
                playStateAnimation(stateAnimations[1], enforceLooping);
                return;
            case 2:
                playStateAnimation(stateAnimations[2], enforceLooping);
                return;
            case 3:
                playStateAnimation(stateAnimations[3], enforceLooping);
                return;
            default:
                return;
        }
    }

    @Override
    public void dispose2() {
        // Uses its own flag so that super.dispose2, which checks disposing, still runs when called
        // from here.
        if (disposing3)
            return;
        disposing3 = true;
        if(skeleton!=null)skeleton.dispose();
        skeleton=null;

        if(collision!=null)collision.deallocate();
        collision=null;
        attachBone=null;
        stateAnimations = null;
        super.dispose2();
        disposing3 = false;
    }
    @Override
    public void animationStateCompleteOfSkeleton(int animId ) {
        if (animId == stateAnimations[0]) {
            setState(1);
        } else if (animId == stateAnimations[1]) {
        } else if (animId == stateAnimations[2]) {

            if(listener!=null)
                listener.onGUIObjectClicked(this);
            // The click sound plays even when no listener is set.
            Game.playClickSound();
            setState(1);
            onSequenceEnd();
        } else if (animId == stateAnimations[3]) {
            if(listener!=null)
                listener.onGUIObjectExited(this);

        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animId, int loopCnt) {

    }

    @Override
    public void animationEventOfSkeleton(int animId, float currentFrame, String event) {

    }

    @Override
    public boolean containsPoint(int x, int y) {
        // Hit testing uses the collision shape and does not check visible. A hit switches to state
        // 2 immediately, so even a query starts the press animation.
        boolean click = collision.contains(x,y);
        if(click)
            setState(2);
        return  click;
    }

    @Override
    public void deallocate(){
        // Only drops the references and does not dispose the skeleton; after this, draw, update
        // and setPosition must not be called.
        collision=  null;
        skeleton = null;
    }

    @Override
    public int getId() {
        return id;
    }
}
