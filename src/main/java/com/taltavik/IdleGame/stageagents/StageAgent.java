/*
 * Base type for agents that live on a stage. The constructor copies the stage's position and
 * tutorial flag. spawn either places the agent in a grid column taken from the stage's xPositions
 * pool, or plays a spawn effect and asks the stage to check its save. applyUpgrade is the per-tick
 * driver: on screen it animates every call, and off screen it animates only in two views and only
 * every other call. onCreate reads the "coin" bone, so the animation must exist before spawn runs;
 * deallocate releases the animation and collision and nulls them.
 */
package com.taltavik.IdleGame.stageagents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public abstract class StageAgent extends GameObject {
    /**
     * Only cooldownTimer gets a value here, a five-second timer; delayTimer stays null until a
     * subclass assigns it.
     */
    public Timer delayTimer, cooldownTimer = new Timer(5f);
    public int cycleLength = 600;
    public boolean tutorialEnabled, tutorialActive = false;
    public float speedMultiplier = 1;
    public StageAbstract stage;
    public float scale = 1f;
    public VFX spawnVfx, starVfx;
    public boolean isMatured = false;
    /**
     * applyUpgrade keeps this alternating 2, 3, 2, 3 and uses its parity to split off-screen
     * animation work between even and odd ids.
     */
    public int tickCount = 1;
    public float yOffset;
    public Bone coinBone;

    public StageAgent(int id, StageAbstract stage) {
        super(id);
        this.stage = stage;
        this.position.x = stage.position.x;
        this.position.y = stage.position.y;
        tutorialEnabled = GameStorageManager.tutorialShown;
    }

    public abstract boolean onTouch(float x, float y);
    public void onStart(){

    }
    public void offsetY(float deltaY){

    }
    public void spawn(boolean firstTime){
        onCreate();
        if (firstTime && !tutorialActive) {
            // Starts at the grid's left edge and adds an offset taken from the stage's pool, whose
            // entries are Float values, e.g. center 500, grid width 400 and offset 120 give x =
            // 420.
            position.x = stage.getCenterPoint().x - stage.getGridWidth() / 2f + (Float) stage.xPositions.acquire();
            onSpawned();
        } else {
            // This branch plays the spawn effect at the current position and does not call
            // onSpawned.
            spawnVfx = VFX.createVFX(PlatformService.stringToId("spawn"), position.x, position.y, 1, 0.5f, this);
            stage.checkSingleAgentSave();
        }
    }

    public void playStarEffect(boolean dontEffect){
        // Each call replaces any earlier star effect reference, so paint only draws the newest
        // one.
        if(!dontEffect)
            starVfx  = VFX.createVFX(PlatformService.stringToId("starVfx"), position.x, position.y, 1, 0.5f, this);
    }

    public void onLateUpdate(float dt){

    }

    public void onEarlyUpdate(float dt){

    }
    public void onSpawned() {
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int animationID) {

    }

    @Override
    public void animationEvent(int index, float trackTime, String event) {

    }

    @Override
    public void deallocate() {
        super.deallocate();

        // After this the animation and collision are null, so paint, onCreate and applyUpgrade
        // must not run on this agent again.
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;

        if (this.collision != null) {
            collision.deallocate();
        }
        collision = null;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onVFXComplete(VFX gameObject, int animationID) {

    }

    public void applyUpgrade() {
       tickCount += 1;
        if (!stage.onScreen){
            // Off screen: agents only advance on ticks whose parity matches their id
            if(GameManager.currentView.id == 604 || GameManager.currentView.id == 603){
                // The doubled time scale makes up for this agent updating on only every other
                // call.
                animation.spineSkeleton.setTimeScale(LevelUpManager.getInstance().view.getGameSpeed()*2);
                // tickCount alternates 2 and 3, so even ids update on the 2 ticks and odd ids on
                // the 3 ticks, and the two groups take turns.
                if(ID % 2 == 0 && tickCount %2 == 0 || ID % 2 != 0 && tickCount %2 != 0) {
                    animation.spineSkeleton.setSkipPose(true);
                    animation.update();
                    animation.spineSkeleton.setSkipPose(false);
                }
            }
        } else {
            // Flips the skeleton to face right when facingDirection is 1, then updates the
            // animation before the collision so the bounds follow the new pose.
            animation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);
            animation.spineSkeleton.setTimeScale(LevelUpManager.getInstance().view.getGameSpeed());
            animation.update();
            collision.update();
        }
        // A 3 wraps back to 1, so the next increment gives 2 again.
        if(tickCount  > 2)
            tickCount = 1;
    }

    @Override
    public void onCreate() {
        // Needs the animation to be created already; this is null if the skeleton has no "coin"
        // bone.
        coinBone = animation.spineSkeleton.skeleton.findBone("coin");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        // Effects are drawn at Point.ZERO instead of the agent's point, so they use their own
        // positions.
        if (spawnVfx != null)
            spawnVfx.paint(polygonSpriteBatch, Point.ZERO);
        if (starVfx != null)
            starVfx.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void update() {
        // Only stores the frame scale as deltaTime; subclasses call this first so their movement
        // uses the current frame's value.
        setDeltaTime(GameGDX.instance.getFrameScale());
    }
}
