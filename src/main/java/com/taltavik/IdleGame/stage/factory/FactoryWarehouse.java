/*
 * Replaces the warehouse's trucks with a conveyor skeleton that carries ShipmentBoxes off the
 * right side of the screen. spawnTruck loads up to truckCapacity of stored products into a new box
 * at the box bone. Each box moves itself, and when it leaves the screen it calls depositMoney,
 * which pays the bank and drops the oldest box. spawnAndUpdateTrucks picks the conveyor animation,
 * then advances the spawn timer, the speed-up timer and the boxes once per unit of game speed.
 * Touching the conveyor starts the speed-up timer.
 */
package com.taltavik.IdleGame.stage.factory;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.IViewIdle;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class FactoryWarehouse extends WareHouse {

    /**
     * Bone where each new box appears.
     */
    public Bone boxBone2;
    public SpineSkeleton conveyorSkeleton;
    public CollisionSpine conveyorCollision;

    public ArrayList<ShipmentBox> shipmentBoxes;

    /**
     * Kept as IViewIdle for saveProgress and getGameSpeed.
     */
    public IViewIdle view2;
    public FactoryWarehouse(Bank bank, IViewIdle view) {
       super(bank,view);
        this.view2 = view;
        shipmentBoxes = new ArrayList<>();

        // Looked up on the warehouse skeleton from the base class, so the base constructor must
        // have built animation first.
        boxBone2 = animation.spineSkeleton.skeleton.findBone("box");

        SkeletonResources konveyorRes = new SkeletonResources("Images/GameObjects/buildings/factoryWarehouse/conveyor", 0.68f);

        conveyorSkeleton = new SpineSkeleton(this, konveyorRes);
        conveyorSkeleton.setAnimationLooped(idleBlankAnim, true);

        conveyorCollision = new CollisionSpine(conveyorSkeleton.skeleton);

    }

    @Override
    public void initConveyors() {

    }

    @Override
    public void paintConveyors(PolygonSpriteBatch g) {

    }

    @Override
    public void updateConveyors() {

    }

    @Override
    public void createTruckPool() {

    }

    @Override
    public void spawnTruck() {
        // Progress is saved before each shipment leaves.
        view2.saveProgress();
        ShipmentBox box = new ShipmentBox();
        shipmentBoxes.add(box);
        BigDouble amount;
        // Example: 250 stored with capacity 100 loads 100 and leaves 150; 60 stored loads all 60
        // and leaves 0.
        if (storedProducts.greaterThan(truckCapacity)) {
            amount = truckCapacity;
        } else {
            amount = storedProducts;
        }

        box.setStartingPosition(boxBone2.getWorldX(), boxBone2.getWorldY());
        box.setWarehouseAndLoad(this, amount);
        storedProducts = storedProducts.minus(amount);

        // Clamps the stored amount so it never drops below zero after subtraction.
        if (storedProducts.lessThan(0.0)) {
            storedProducts = new BigDouble(0.0);
        }
    }

    @Override
    public void depositMoney(BigDouble amount) {
        bank.addIncome(amount,null);
        if(shipmentBoxes.size()>0)
        {
            // Drops the oldest box, which is the first to cross the edge when every box moves at
            // the same speed.
            shipmentBoxes.remove(0);
        }
    }

    @Override
    public void paintTrucks(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.renderAtOrigin(g, conveyorSkeleton.skeleton);
        try {
            for(int i=0; i<shipmentBoxes.size(); i++)
            {
                shipmentBoxes.get(i).paint(g,cameraPos);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void spawnAndUpdateTrucks() {

        conveyorSkeleton.skeleton.setPosition(warehouseBone.getWorldX(), warehouseBone.getWorldY());
        conveyorSkeleton.update();
        conveyorCollision.update();

        // Blank animation when there is nothing to ship and no box is moving, fast while the
        // speed-up runs, normal otherwise. Each branch checks animationId so a playing animation
        // isn't restarted every frame.
        if(storedProducts.lessOrEqual(0.0) && shipmentBoxes.size()==0)
        {
            if(conveyorSkeleton.animationId!=idleBlankAnim)
            {
                conveyorSkeleton.setAnimation(idleBlankAnim,-1);
            }
        }else if (speedUpTimer.isActive() && conveyorSkeleton.animationId!=idleFastAnim)
        {
            conveyorSkeleton.setAnimation(idleFastAnim,-1);
        }else if(!speedUpTimer.isActive() && conveyorSkeleton.animationId!=idleAnim)
        {
            conveyorSkeleton.setAnimation(idleAnim,-1);
        }

        // One pass per unit of game speed, so speed 2 advances timers and boxes twice per frame.
        for (int i = 0; i < view2.getGameSpeed(); i++) {


            // While the speed-up runs, the spawn timer advances by speedUpMultiplier instead of 1.
            // If it fires with nothing stored, it stops rather than spawning an empty box.
            if (truckSpawnTimer.update((speedUpTimer.isActive())? speedUpMultiplier : 1)) {
                if(storedProducts.lessOrEqual(0.0))
                {
                    truckSpawnTimer.stop();
                }else
                {
                    spawnTruck();
                }

            }
            // When products are waiting, no box is out and the timer is idle, a box ships at once
            // and the timer restarts to pace the next one.
            if(storedProducts.greaterThan(0.0) && shipmentBoxes.size()==0 && !truckSpawnTimer.isActive())
            {
                spawnTruck();
                truckSpawnTimer.start();
            }

            if (speedUpTimer.update()) speedUpTimer.stop();

            try {
                for(int j=0; j<shipmentBoxes.size(); j++)
                {
                    shipmentBoxes.get(j).update();
                }
            } catch (Exception e) {

            }


        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        // Base touch handling runs first; a hit on the conveyor's "boundingbox" starts the
        // speed-up timer.
        if (conveyorCollision.getCollisionName(x, y).equals("boundingbox")) {
            speedUpTimer.start();
        }
    }
}
