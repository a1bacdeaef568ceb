/*
 * A zoo visitor moves through states 1, 2 and 3 (idle, walking, sitting), driven by the Zoo.
 * walkToChair reserves a chair and starts the visitor at an entry bone. updateMovement, called
 * each frame, slides it left until it reaches the seat bone, where onReachedSeat attaches it to
 * that bone. Each completed idle animation spends one standloop count; when none remain, leaveZoo
 * frees the chair and hands the visitor back to the Zoo. startSitting seats a visitor directly
 * without the walk.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stage.zoo.Zoo;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A zoo visitor that walks to a CustomerChair, idles there for a while and then leaves.
 * Occupies one CustomerChair while seated.
 */
public class ZooCustomer extends StageAgent implements Comparable
{
    // ── Animations ───────────────────────────────────────────────────────────
    public static final int ANIM_FRONT_WALK   = PlatformService.stringToId("front_walk");
    public static final int ANIM_FRONT_IDLE1  = PlatformService.stringToId("front_idle1");
    public static final int ANIM_FRONT_IDLE2  = PlatformService.stringToId("front_idle2");
    public static final int ANIM_BACK_IDLE1  = PlatformService.stringToId("back_idle1");
    public static final int ANIM_BACK_IDLE2  = PlatformService.stringToId("back_idle2");

    public static int  FACING_FRONT = 1;
    public static int  FACING_BACK  = 2;

    public int state  = 1;        // STATE_IDLE
    /**
     * Idle animations still to play before leaving; set by startSitting.
     */
    public int standloop;

    public int currentAnim;
    public Bone       seatBone;
    public Bone        entryBone;
    public      int    facing = FACING_FRONT;
    public CustomerChair chair;

    /**
     * Index i holds slot "glow(i+1)", or null when the skeleton lacks it; glowAttachments at the
     * same index holds the attachment that onStart restores.
     */
    public ArrayList glowSlots;
    public ArrayList glowAttachments;

    public ZooCustomer(int type, Zoo zoo)
    {
        super(99, zoo);
        animation = new SkeletonAnimation(this, BitmapCacher.getCustomerResources(0.09f));
        animation.setAnimation(ANIM_FRONT_WALK, false,-1);
        state = 1;
        stage       = zoo;
        collision   = new CollisionSpineAABB( animation.spineSkeleton.skeleton, this);


        glowSlots = new ArrayList();
        glowAttachments = new ArrayList();

        // Both lists always get ten entries, so indices stay aligned even for missing slots.
        for (int i = 0; i < 10; i++)
        {
            Slot slot = animation.spineSkeleton.skeleton.findSlot("glow"+(i+1));
            if (slot == null)
            {
                glowAttachments.add(null);
            }
            else
            {
                glowAttachments.add(animation.spineSkeleton.skeleton.getAttachment("glow"+(i+1), "glow"));
            }
            glowSlots.add(slot);

        }
        coinBone = animation.spineSkeleton.skeleton.findBone("coin");

        Debug.log("");
    }

    @Override
    public void onStart()
    {
        // An active cooldown shows every glow attachment and enlarges the visitor to 1.2;
        // otherwise the glows are removed and scale is 1.
        if (cooldownTimer.isActive())
        {
            for (int i = 0; i < glowSlots.size(); i++)
            {
                if (glowSlots.get(i) != null)
                {
                    ((Slot)glowSlots.get(i)).setAttachment((Attachment)glowAttachments.get(i));
                }
            }
        }
        else
        {
            for (int i = 0; i < glowSlots.size(); i++)
            {
                if (glowSlots.get(i) != null)
                {
                    ((Slot)glowSlots.get(i)).setAttachment(null);
                }
            }
        }
        scale = cooldownTimer.isActive() ? 1.2f : 1.0f;
    }

    // ── StageAgent abstract methods ──────────────────────────────────────────

    @Override public void onCreate()
    {
        coinBone = animation.spineSkeleton.skeleton.findBone("coin");

    }

    @Override
    public void spawn(boolean fromSave)
    {
        onCreate();
        // Saved visitors spawn directly unless a tutorial is running; every other case goes
        // through the stage's single-agent save check.
        if(fromSave && !tutorialActive)
            onSpawned();
        else
            stage.checkSingleAgentSave();
    }

    @Override
    public void playStarEffect(boolean reset)
    {

    }

    @Override
    public boolean onTouch(float x, float y)
    {
        return false;
    }

    @Override
    public void animationStateComplete(int stateIndex)
    {
        // Only completion of the currently chosen idle counts. For example, standloop 2 plays two
        // more idles, and the third completion leaves.
        if (stateIndex == currentAnim)
        {
            if (standloop > 0)
            {
                standloop--;
                // keep idling
                currentAnim = pickIdleAnimation();
                animation.setAnimation(currentAnim, true, 1);
            }
            else
            {
                // finished sitting – leave the zoo
                leaveZoo();
            }
        }
    }
    @Override
    public void applyUpgrade() {
    }
    @Override public void animationEvent(int trackIndex, float delta, String name) {}
    @Override public void update() {}
    @Override public void delayedUpdate() {}
    @Override public boolean onCollision(GameObject other) { return false; }
    @Override public void resetGameObject() {}

    @Override
    public int compareTo(Object o)
    {
        // Sorts by ascending y, so a visitor at y 10 comes before one at y 20; a non-ZooCustomer
        // argument throws ClassCastException.
        ZooCustomer other = (ZooCustomer) o;
        return position.y > other.position.y ? 1 : position.y < other.position.y ? -1 : 0;
    }

    public final int pickIdleAnimation()
    {

        if(facing== FACING_FRONT)
        {
            // Facing picks the front or back set, and randomInt(0, 2) equal to 0 chooses the first
            // idle of that set, otherwise the second.
            return PlatformService.randomInt(0, 2) == 0 ? ANIM_FRONT_IDLE1 : ANIM_FRONT_IDLE2;
        }
        else
        {
            return PlatformService.randomInt(0, 2) == 0 ? ANIM_BACK_IDLE1 : ANIM_BACK_IDLE2;
        }
    }

    public final void onReachedSeat()
    {
        // standloop is not set here, so the count from startSitting or an earlier visit applies.
        parentBone  = seatBone;                        // snap to seat bone
        currentAnim = pickIdleAnimation();
        animation.setAnimation(currentAnim, false, 4);
        state       = 3;                          // STATE_SITTING
        ((Zoo)stage).refreshSpawnState();
    }

    public final void leaveZoo()
    {
        // chair must already be set, by walkToChair.
        chair.occupied = false;
        ((Zoo)stage).releaseCustomer(this);
        state = 1;                         // STATE_IDLE
    }

    public void resetState()
    {
        state       = 1;
        // Detaches from the seat bone, so updateMovement stops snapping the position to it.
        parentBone  = null;
    }

    public void walkToChair(Bone entry, CustomerChair ch, int facing)
    {
        this.facing=facing;
        setRemove(false);
        parentBone = null;
        this.entryBone  = entry;
        this.seatBone   = ch.bone;
        this.chair      = ch;
        // The chair is marked taken at the start of the walk, not on arrival.
        ch.occupied     = true;
        position.x = entry.getWorldX();
        position.y = entry.getWorldY();
        state = 2;          // STATE_WALKING
        animation.setAnimation(ANIM_FRONT_WALK, false,-1);
        // Horizontal distance to the seat divided by 90 and truncated: 400 px gives 4.
        cycleLength = (int)(Math.abs(position.x - seatBone.getWorldX())/90);
    }


    public void startSitting(boolean spawnMidCycle)
    {
        // Does not set seatBone or chair, so walkToChair must have set them before.
        parentBone = seatBone;
        // A visitor spawned mid-cycle stays for a count from randomInt(4, 10); otherwise for
        // exactly 4 more idles.
        standloop   = spawnMidCycle ? PlatformService.randomInt(4, 10) : 4;
        currentAnim = pickIdleAnimation();
        animation.setAnimation(currentAnim, true, 1);
        state       = 3;          // STATE_SITTING
    }

    public void updateMovement()
    {
        if(super.parentBone !=null)
        {
            // Facing follows the sign of the parent bone's x scale; a visitor with no parent bone
            // faces 1.
            this.facingDirection = super.parentBone.getScaleX()>0?1: -1 ;
        }
        else
        {
            this.facingDirection = 1;
        }
        if (state == 2)
        {
           // 1.5 px per frame-scale unit, or 1.8 while the cooldown runs.
           float speed = 1.5f;
           if(cooldownTimer.isActive())
           {
               speed*=1.2f;
           }

            position.x -= speed * GameGDX.instance.getFrameScale();
            // y follows the entry bone, so the walk tracks it if the bone moves.
            position.y = entryBone.getWorldY();
        }

        // While attached, the bone overrides the walked position.
        if (parentBone != null)
        {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }

        // Arrival counts within 3 px of the seat or once past it to the left, so a step that
        // overshoots still lands. seatBone must be set before any call, because this test reads it
        // in every state.
        if ((Math.abs(position.x - seatBone.getWorldX()) < 3 ||
            position.x < seatBone.getWorldX()) &&
            state == 2)
        {
            onReachedSeat();
        }
        // Stops the cooldown once its update reports it has finished, which also turns off the
        // faster walk.
        if(cooldownTimer.update())
        {
            cooldownTimer.stop();
        }
        // Calls the StageAgent version, since this class's own applyUpgrade is empty.
        super.applyUpgrade();
    }

    // ── Painting ─────────────────────────────────────────────────────────────

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset)
    {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch,animation.spineSkeleton.skeleton,cameraOffset);
        // Collision is painted after the skeleton, so its overlay draws on top.
        collision.paint(polygonSpriteBatch,cameraOffset);
    }
}
