/*
 * Drives one restaurant customer through a state machine. sitAt puts it at a seat bone, marks the
 * chair occupied and starts the walk. updateCustomer, the per-frame logic since update is empty,
 * moves it horizontally until isAtSeat. startEating then parents it to the chair bone. Completed
 * clips chain sitting, order, a table idle, happy and exit; after exit the chair is freed and the
 * restaurant removes the customer. Off screen, movement is skipped and a jittered waitTimer
 * notifies the stage instead. Touches start a cooldown that speeds walking and shows the glow
 * attachments.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class Customer extends StageAgent implements Comparable {
    public Bone chairBone;
    public int customerState = IDLE;
    public int eatAnimId;
    public int orderAnimId;
    public Bone seatBone;
    public CustomerChair seatChair;

    /**
     * State codes stored in customerState; the transitions happen in sitAt, startEating,
     * startOrdering, animationStateComplete and resetAnimation.
     */
    public static final int IDLE = 1;
    public static final int WALKING_TO_CHAIR = 2;
    public static final int EATING = 3;
    public static final int ORDERING = 4;
    public static final int HAPPY = 5;
    /**
     * Instance fields, so every customer resolves these ids itself when constructed.
     */
    public int frontWalkAnimId = PlatformService.stringToId("front_walk");
    public int frontWaitingIdle1AnimId = PlatformService.stringToId("front_waiting_idle1");
    public int frontWaitingIdle2AnimId = PlatformService.stringToId("front_waiting_idle2");
    public int frontWaitingIdle3AnimId = PlatformService.stringToId("front_waiting_idle3");
    public int frontTableSittingAnimId = PlatformService.stringToId("front_table_sitting");
    public int frontTableOrderAnimId = PlatformService.stringToId("front_table_order");
    public int frontTableIdle1AnimId = PlatformService.stringToId("front_table_idle1");
    public int frontTableIdle2AnimId = PlatformService.stringToId("front_table_idle2");
    public int frontTableHappyAnimId = PlatformService.stringToId("front_table_happy");
    public int frontTableExitAnimId = PlatformService.stringToId("front_table_exit");
    public Timer waitTimer;
    /**
     * Filled from clip durations in sitAt and summed into the waitTimer length.
     */
    public float walkDuration, orderDuration, happyDuration;
    /**
     * Added to the seat bone's y while walking; subclasses may randomise it.
     */
    public float seatOffset = 0;
    /**
     * Multiplies every facing value; EgyptRestaurantCustomer sets -1 to mirror all of them.
     */
    public int facingSign = 1;
    /**
     * Parallel to glowAttachments: index i refers to slot glow(i+1), and a missing slot is stored
     * as null in both lists.
     */
    public ArrayList<Slot> glowSlots;
    public ArrayList<Attachment> glowAttachments;

    /**
     * createAnimation and initExtra must run before collision is built, since CollisionSpineAABB
     * reads the skeleton that animation owns.
     */
    public Customer(int id, Restaurant stage) {
        super(99, stage);
        isMatured = true;
        createAnimation();
        initExtra();
        animation.setAnimation(pickEatAnimId(), false, -1);
        customerState = IDLE;
        this.stage = stage;
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

        glowSlots = new ArrayList<>();
        glowAttachments = new ArrayList<>();


        // Captures each slot's "glow" attachment now so updateGlow can restore it after clearing;
        // both lists always grow together, keeping indices aligned at 10 entries.
        for (int i = 0; i < 10; i++) {
            Slot temp = animation.spineSkeleton.skeleton.findSlot("glow"+(i+1));
            if (temp == null) {
                glowAttachments.add(null);
            } else {
                glowAttachments.add(animation.spineSkeleton.skeleton.getAttachment("glow"+(i+1), "glow"));
            }
            glowSlots.add(temp);
        }
        coinBone = animation.spineSkeleton.skeleton.findBone("coin");
    }

    @Override
    public void spawn(boolean canGainProduct) {
        onCreate();
        if (!canGainProduct) {
            stage.checkSingleAgentSave();
        }


    }

    @Override
    public void playStarEffect(boolean updateState) {
    }

    /**
     * Empty on purpose; the restaurant must call updateCustomer for any per-frame behaviour.
     */
    @Override
    public void update() {

    }


    @Override
    public boolean onTouch(float touchX, float touchY) {
        // Each touch inside the box restarts the cooldown and refreshes the glow, so the glow
        // stays visible until the cooldown runs out.
        if (touchX > collision.getLeft() && touchX < collision.getRight() && touchY > collision.getTop() && touchY < collision.getBottom()) {
            cooldownTimer.start();
            updateGlow();
            stage.onStageOpened();
            return true;
        }
        return false;
    }

    @Override
    public void animationStateComplete(int animId) {

        // First block: sitting leads to the order clip, and the finished order clip picks a table
        // idle, stored in orderAnimId.
        if (animId == frontTableSittingAnimId) {
            customerState = ORDERING;
            animation.setAnimation(frontTableOrderAnimId, false, 1);
        } else if (animId == frontTableOrderAnimId) {
            orderAnimId = pickEatAnimId();
            animation.setAnimation(orderAnimId, false, 1);
        }

        // Second block: when that table idle completes it matches orderAnimId and moves to happy;
        // happy leads to exit.
        if (animId == eatAnimId) {
            startEating();
        } else if (animId == orderAnimId) {
            customerState = HAPPY;
            animation.setAnimation(frontTableHappyAnimId, false, 1);
        } else if (animId == frontTableHappyAnimId) {
            animation.setAnimation(frontTableExitAnimId, false, 1);
        } else if (animId == frontTableExitAnimId) {
            // Clears the occupied flag set in sitAt before the restaurant removes this customer.
            seatChair.occupied = false;

            customerState = IDLE;
            ((Restaurant) stage).removeCustomer(this);
            // Clearing parentBone stops followParentBone from snapping the customer back to the
            // chair.
            orderAnimId = -1;
            eatAnimId = -1;
            parentBone = null;
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject otherObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Orders by position.y ascending: y 10 against y 20 returns -1. A non-Customer argument throws
     * ClassCastException from the cast.
     */
    @Override
    public int compareTo(Object object) {
        Customer customer = (Customer) object;

        return position.y > customer.position.y ? 1 : (position.y < customer.position.y) ? -1 : 0;
    }

    @Override
    public void applyUpgrade() {

    }

    /**
     * Used both for the initial clip and as the table idle in the order chain.
     */
    public int pickEatAnimId() {
        // Picks one of the two table-idle clips, depending on whether randomInt(0, 2) returns
        // 0.
        return PlatformService.randomInt(0, 2) == 0 ? frontTableIdle1AnimId : frontTableIdle2AnimId;
    }


    /**
     * chairBone must already be set by sitAt, or this dereferences null.
     */
    public boolean isAtSeat() {
        // "At seat" means within 3 units horizontally of chairBone.getWorldX(). The vertical position is
        // ignored.
        return Math.abs(position.x - chairBone.getWorldX()) < 3;
    }

    /**
     * Stopping the cooldown before updateGlow makes updateGlow take the branch that clears every
     * glow slot.
     */
    public void leaveSeat() {
        cooldownTimer.stop();
        stage.onAgentSpawned(this);
        updateGlow();
    }

    /**
     * Parenting to chairBone makes followParentBone pin the customer to the chair from the next
     * update on.
     */
    public final void startEating() {
        customerState = EATING;
        animation.setAnimation(frontTableSittingAnimId, false, 1);
        parentBone = chairBone;
        ((Restaurant) stage).refreshSeating();


    }

    /**
     * Override point for the skeleton; EgyptRestaurantCustomer replaces the resources.
     */
    public void createAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.getCustomerResources(0.075f));

    }

    /**
     * Empty hook that runs after the animation exists and before the first clip is set.
     */
    public void initExtra() {

    }

    public void resetAnimation() {
        animation.setAnimation(pickEatAnimId(), false, -1);
        customerState = IDLE;
    }

    /**
     * Skips the walk and jumps straight into the table idle as ORDERING, already parented to the
     * chair; chairBone must have been set.
     */
    public void startOrdering(boolean dispenser) {
        customerState = ORDERING;
        orderAnimId = pickEatAnimId();
        // With a dispenser the clip goes on a random track from randomInt(1, 3); otherwise it
        // goes on track 1.
        animation.setAnimation(orderAnimId, false, dispenser ? PlatformService.randomInt(1, 3) : 1);
        parentBone = chairBone;
    }


    /**
     * Resets rotation, removal flag and parent so a reused customer starts fresh at the seat bone.
     */
    public void sitAt(Bone bone, CustomerChair chair) {
        rotation = 0;
        setRemove(false);
        parentBone = null;
        seatBone = bone;
        chairBone = chair.bone;
        seatChair = chair;
        chair.occupied = true;
        position.x = bone.getWorldX();
        position.y = bone.getWorldY();
        customerState = WALKING_TO_CHAIR;
        animation.setAnimation(frontWalkAnimId, false, -1);
        orderDuration = animation.spineSkeleton.getAnimationDuration(frontTableOrderAnimId);
        walkDuration = animation.spineSkeleton.getAnimationDuration(frontTableHappyAnimId);
        happyDuration = animation.spineSkeleton.getAnimationDuration(frontTableIdle1AnimId);
        // Example: a distance of 150 gives 150 / 75 = 2; with clip durations 1, 1 and 2 the total
        // is 6, and cycleLength truncates it to 6.
        float time = Math.abs(position.x - chairBone.getWorldX()) / 75.0f
                + orderDuration + happyDuration + walkDuration;
        cycleLength = (int) time;
        waitTimer = new Timer(time);


    }

    /**
     * Visibility follows cooldownTimer: attachments are restored while it is active and removed
     * otherwise; null slots are skipped.
     */
    public final void updateGlow() {
        if (cooldownTimer.isActive()) {
            for (int i = 0; i < glowSlots.size(); i++) {
                if (glowSlots.get(i) == null) continue;
                glowSlots.get(i).setAttachment(glowAttachments.get(i));
            }
        } else {
            for (int i = 0; i < glowSlots.size(); i++) {
                if (glowSlots.get(i) == null) continue;
                glowSlots.get(i).setAttachment(null);
            }
        }
    }

    @Override
    public void onCreate() {
        coinBone = animation.spineSkeleton.skeleton.findBone("coin");
    }

    /**
     * waitTimer exists only after sitAt in this class, so calling this off screen earlier would
     * dereference null.
     */
    public void updateCustomer() {

        if (!stage.onScreen) {
            if (!waitTimer.isActive()) {
                // Adds up to ±0.5 of jitter to the duration so off-screen customers don't all
                // report at once; stopping after firing makes the next call draw a new jitter.
                waitTimer.setDuration(cycleLength + PlatformService.randomFloat(-.5f, .5f));
                waitTimer.start();
            }
            if (waitTimer.update()) {
                stage.onAgentSpawned(this);
                waitTimer.stop();
            }
            return;
        }
        if (parentBone != null) {
            // Example: parent scaleX -1 with facingSign -1 gives (-1) * (-1) = 1.
            facingDirection = (parentBone.getScaleX() > 0 ? 1 : -1) * facingSign;
        } else {
            facingDirection = facingSign;
        }

        if (customerState == WALKING_TO_CHAIR) {
            if (position.x > chairBone.getWorldX()) {
                facingDirection = facingSign * 1;
                // The step is 1.25 times the frame scale, or 2.25 during cooldown.
                position.x -= 1.25f * (cooldownTimer.isActive() ? 1.8f : 1) * GameGDX.instance.getFrameScale();
            } else {
                facingDirection = facingSign * -1;
                position.x += 1.25f * (cooldownTimer.isActive() ? 1.8f : 1) * GameGDX.instance.getFrameScale();
            }
            position.y = seatBone.getWorldY() + seatOffset;

        }
        followParentBone();
        // The arrival window is 6 units wide, so a step of at most 2.25 times the frame scale
        // can't jump across it while the frame scale stays below about 2.6.
        if (isAtSeat() && customerState == WALKING_TO_CHAIR) {
            startEating();
        }

        if (cooldownTimer.update()) {
            cooldownTimer.stop();
            updateGlow();
        }
        // Runs the base upgrade logic on every on-screen update; the off-screen branch returns
        // before it.
        super.applyUpgrade();
    }

    public void followParentBone() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
    }

    @Override
    public void animationEvent(int trackEntry, float time, String eventName) {

    }
}
