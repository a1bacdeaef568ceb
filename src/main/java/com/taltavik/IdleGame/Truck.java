/*
 * Drives one delivery truck across the screen carrying a load for a warehouse. setWarehouseAndLoad
 * must be called before update, paint or pointerPressed, because all three read the warehouse and
 * load it sets. Each update moves the truck right at the warehouse's effective speed. During the
 * first-truck tutorial it holds at x 360 until tapped. It deposits the load once after passing the
 * screen's right edge, and asks the warehouse to remove it after it fully leaves. A tap inside its
 * collision box either finishes a tutorial step or starts the warehouse speed-up.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class Truck extends GameObject{
    public static final int idle = PlatformService.stringToId("idle");
    public static final int moveAnim = PlatformService.stringToId("run");
    public static final int fastMoveAnim = PlatformService.stringToId("fastRun");
    /**
     * Attachments are cached per slot at init, so a box hidden by setting its slot attachment to
     * null can be restored later.
     */
    private Attachment[] boxAttachment;
    private Slot[] boxSlots;
    private boolean deposited;
    /**
     * maxSlots sizes the box arrays (slots box0 to box14); maxSlotsLevelLimit caps visible boxes
     * by warehouse level; totalBoxesToShow is recomputed in setWarehouseAndLoad and applied on
     * every update.
     */
    private int maxSlots = 15, maxSlotsLevelLimit = maxSlots, totalBoxesToShow;
    private BigDouble load;
    /**
     * Short delay started when the tap-to-speed-up hint is first needed; paint draws the hand only
     * after this timer has stopped.
     */
    private Timer tapToFastTutorialTimer;
    private SpineSkeleton handAnim;

    /**
     * False only for a truck created on the splash farm view; until tapped, such a truck waits at
     * x 360 while the warehouse is at level 1 or lower and its first truck is pending.
     */
    private boolean isTouched = false;
    /**
     * Set once the speed-up hint has been armed for this trip, so its timer starts only once and
     * the next tap completes that tutorial step.
     */
    private boolean waitingForTruckFastComplete;

    private WareHouse wareHouse;
    public Truck() {
        super(1);
        initAnimation(GameStorageManager.truckVariant);
        tapToFastTutorialTimer =  new Timer(0.1f);
        handAnim = new SpineSkeleton(this, BitmapCacher.tutorialHandResources);
        // The hand starts blank and switches to its idle animation only when the speed-up hint
        // applies.
        handAnim.setAnimationLooped(TutorialManager.blankAnim, true);
    }

    /**
     * Logs the first-tap tutorial completion on a separate thread, reading the warehouse from that
     * thread; any exception there is caught and only logged.
     */
    private void analyticsFirstTapTruck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    DictionaryKeyValue data = new DictionaryKeyValue();
                    data.put("productsInWarehouse",wareHouse.getStoredProducts());
                    data.put("currentBalance",wareHouse.getBalance());
                    data.put("tutorialType","TruckFirstTap");
                    AnalyticsManager.logEvent("tutorialComplete", data, false);
                }catch (Exception e){
                    Debug.log("Error While Creating Analytics Level clear Event");
                }
            }
        }).start();
    }

    public void initialize() {

    }

    public void initAnimation(int truckVariant) {
        // Picks the skeleton folder from variant and view: variant 2 gives
        // Images/GameObjects/truck/truck2 at scale 0.13, or
        // Images/GameObjects/truck/restaurant/truck2 at scale 0.1 in the restaurant view; variant
        // 0 or below uses the folder itself.
        String truckPath = truckVariant > 0 ? "Images/GameObjects/truck/truck" + truckVariant : "Images/GameObjects/truck";
        float scale = 0.13F;

        if(GameManager.currentView instanceof ViewIdleRestaurantGamePlay) {
            scale = 0.1F;
            truckPath = truckVariant > 0 ? "Images/GameObjects/truck/restaurant/truck" + truckVariant : "Images/GameObjects/truck/restaurant";
        }

        if(GameManager.currentView instanceof ViewIdleZooGamePlay) {
            scale = 0.1F;
            truckPath = truckVariant > 0 ? "Images/GameObjects/truck/zoo/truck" + truckVariant : "Images/GameObjects/truck/zoo";
        }
        SkeletonResources r = new SkeletonResources(truckPath, scale);
        animation = new SkeletonAnimation(this,  r);
        // The collision box follows the spine skeleton, so it has to be built after the animation.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton,this);
        animation.setAnimation(moveAnim, false, -1);

        boxSlots = new Slot[maxSlots];
        boxAttachment = new Attachment[maxSlots];

        // Slot boxN takes the attachment named box, except in the restaurant view, where the
        // attachment is also named boxN.
        for(int i = 0; i < maxSlots; i++) {
            boxSlots[i] =  animation.spineSkeleton.skeleton.findSlot("box"+i);

                String bonePath = "box";
                if (GameManager.currentView instanceof ViewIdleRestaurantGamePlay)
                    bonePath += i;
                boxAttachment[i] = animation.spineSkeleton.skeleton.getAttachment("box" + i, bonePath);

        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject collidedWith) {
        return false;
    }

    @Override
    public void update() {
        animation.update();
        collision.update();

        // The truck moves freely unless the first-truck tutorial is running: warehouse level 1 or
        // lower, not yet tapped, and the first truck still pending.
        if(wareHouse.getLevel() > 1 || isTouched ||  !wareHouse.firstTruckPending) {
            // Speed is multiplied by the platform frame scale before being added to x.
            position.x +=
                wareHouse.getEffectiveTruckSpeed() * GameGDX.instance.getFrameScale();

        if(wareHouse.isSpeedUpRunning()){
                animation.setAnimation(fastMoveAnim,false, -1);
            } else {
                animation.setAnimation(moveAnim,false, -1);
                // The speed-up hint applies only after the main and chicken-tap tutorials are
                // recorded and before the truck-tap tutorial is; the waiting flag keeps the 0.1
                // timer from restarting every frame.
                if(wareHouse.getLevel() >= 1 && GameStorageManager.tutorialShown && GameStorageManager.chickenTapTutorialShown && !GameStorageManager.truckTapTutorialShown) {
                    if(!tapToFastTutorialTimer.isActive() && !waitingForTruckFastComplete) {
                        tapToFastTutorialTimer.start();
                        waitingForTruckFastComplete = true;
                    }
                    if (handAnim.animationId != TutorialManager.idleAnim)
                        handAnim.setAnimationLooped(TutorialManager.idleAnim, true);
                    handAnim.skeleton.setPosition(position.x , position.y );
                    handAnim.skeleton.getRootBone().setScale(0.4f);
                    handAnim.update();
                }
            }
        } else {
           // In the first-truck tutorial the truck stops at x 360 and waits for the tap handled in
           // pointerPressed.
           if(position.x < 360)
               position.x += wareHouse.getEffectiveTruckSpeed() * GameGDX.instance.getFrameScale();
           else {
               animation.setAnimation(idle , false, -1);
               animation.setAnimation(moveAnim,false, -1);
               if(wareHouse.getLevel() >= 1 && GameStorageManager.tutorialShown && GameStorageManager.chickenTapTutorialShown && !GameStorageManager.truckTapTutorialShown) {
                   if(!tapToFastTutorialTimer.isActive() && !waitingForTruckFastComplete) {
                       tapToFastTutorialTimer.start();
                       waitingForTruckFastComplete = true;
                   }
                   if (handAnim.animationId != TutorialManager.idleAnim)
                       handAnim.setAnimationLooped(TutorialManager.idleAnim, true);
                   handAnim.skeleton.setPosition(position.x , position.y );
                   handAnim.skeleton.getRootBone().setScale(0.4f);
                   handAnim.update();
               }
           }
        }


        // Once the timer's update returns true it is stopped, and paint draws the hand only while
        // this timer is not active.
        if(tapToFastTutorialTimer.update()) {
            tapToFastTutorialTimer.stop();
        }



        // The deposit happens once per trip, when the truck's origin passes the right edge; a coin
        // emitter at a random vertical offset of -50 to 50 is added only if the warehouse view has
        // no items.
        if (position.x > GameManager.screenWidth && !deposited) {
            if(wareHouse.view.getItems().size() <= 0) {
                LevelUpManager.getInstance().view.addCoinEmitter(position.x,position.y+ PlatformService.randomInt(-50,50));
            }

            deposited = true;
            wareHouse.depositMoney(load);
        }

        // Removal waits until the left edge (origin minus half the collision width) is past the
        // screen; for example, width 200 on a 720-wide screen means removal after x exceeds 820.
        if (position.x - collision.getWidth()/2 > GameManager.screenWidth) {
            wareHouse.removeTruck(this);
            // warehouse destroy truck
        }

        // Shows the first totalBoxesToShow boxes and clears the rest; with 3, slots 0 to 2 show
        // boxes and 3 to 14 are empty.
        for(int i =0; i < maxSlots; i++) {
            if(i < totalBoxesToShow) {
                boxSlots[i].setAttachment(boxAttachment[i]);
            } else {
                boxSlots[i].setAttachment(null);
            }
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.renderAtPoint(g, animation.spineSkeleton.skeleton, cameraPoint);
        float yOffset = 0;
        if(GameManager.currentView instanceof ViewIdleRestaurantGamePlay) {
            yOffset = 20;
        }
        // The load text sits above the truck by the collision height, plus 20 in the restaurant
        // view, and is shifted left by 0.9 of its width as measured with the large black font.
        String moneyText = NumberUtils.formatDefault(load) + "~";

        Game.rewardFont.drawString(g,
                moneyText,
                position.x - (Game.blackFontLarge.getStringWidth(moneyText) * 0.9f),
                position.y - (collision.getHeight() * 1.0f) -yOffset,
                1.0f);

        // The hint hand is drawn only while the truck-tap tutorial is pending, after its delay
        // timer has stopped, before the deposit, and while no speed-up runs.
        if((GameStorageManager.tutorialShown && GameStorageManager.chickenTapTutorialShown && !GameStorageManager.truckTapTutorialShown) && !tapToFastTutorialTimer.isActive() && !deposited && !wareHouse.isSpeedUpRunning())
            SpineSkeleton.renderAtOrigin(g, handAnim.skeleton);
    }

    /**
     * Resets the per-trip flags and the box count for a new load.
     */
    public void setWarehouseAndLoad(WareHouse wh, BigDouble load) {
        waitingForTruckFastComplete = false;
        isTouched = !(wh.view instanceof ViewSplashIdleFarm);
        this.deposited = false;
        this.wareHouse = wh;
        this.load = load;
        //add boxes according to load and max box allowed on truck
        long wareHouseLevel = wh.getLevel();
        // Box cap by warehouse level: 5 at levels up to 5, 10 at levels 6 to 10, and 15 above.
        if(wareHouseLevel <= 5) {
            maxSlotsLevelLimit = 5;
        } else if(wareHouseLevel <= 10) {
            maxSlotsLevelLimit = 10;
        } else {
            maxSlotsLevelLimit = 15;
        }
        // Boxes follow the load's share of capacity, capped at 1 and truncated: level 7, load 35,
        // capacity 100 gives 10 * 0.35 = 3.5, so 3 boxes; any load above capacity shows all 10.
        totalBoxesToShow = (int)(maxSlotsLevelLimit *
                Math.min(1, this.load.toDouble()/wh.getCapacity().toDouble()));
    }


    public void pointerPressed(int x, int y) {
        // Hit test against the collision bounds; it requires top below bottom, so y grows
        // downward.
        if (x > collision.getLeft() && x < collision.getRight() && y > collision.getTop() && y < collision.getBottom()) {
            // First tap on the waiting tutorial truck hides both hands, releases the truck and
            // logs analytics, without starting a speed-up.
            if (wareHouse.getLevel() <= 1 && !isTouched && wareHouse.firstTruckPending){
                handAnim.setAnimationLooped(TutorialManager.blankAnim,true);
                TutorialManager.getInstance().hideHand();
                wareHouse.firstTruckPending = false;
                isTouched = true;
                analyticsFirstTapTruck();
            }
            else if(waitingForTruckFastComplete) {
                wareHouse.firstTruckPending = false;
                waitingForTruckFastComplete = false;
                TutorialManager.getInstance().startIdleTimer();
                TutorialManager.getInstance().stop();
                wareHouse.startSpeedUp();
            }
            else {
                wareHouse.startSpeedUp();
            }
        }
    }

    public void setStartingPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // not using yet
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        // not using yet
    }

    /**
     * Releases both skeletons and drops references; update, paint and pointerPressed read these
     * fields, so none of them may run afterwards.
     */
    @Override
    public void deallocate() {
        if(animation != null)
            animation.deallocate();
        animation = null;
        boxSlots = null;
        boxAttachment = null;
        wareHouse = null;
        if(handAnim != null)
            handAnim.dispose();
        handAnim = null;
    }
}
