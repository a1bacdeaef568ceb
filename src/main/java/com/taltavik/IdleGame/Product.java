/*
 * Shows one product picture as a short-lived sprite that moves toward smaller y and then hands
 * itself back to the pool it came from. A Product is built once and gets its picture from setAnim,
 * which takes a productType, or from setBitmap, which takes any Bitmap. Both paths also cache the
 * current frame's height, which paint uses for its visibility test. Each update advances the
 * animation, lowers position.y by an amount scaled by the frame scale, and ticks lifeTimer. When
 * that timer reports done, the object stops it, returns itself to sourcePool and flags itself with
 * setRemove(true).
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

/**
 * A game object with no collision response and no reaction to animation callbacks, so all of its
 * behaviour is in the constructor, setAnim, setBitmap, paint and update.
 */
public class Product extends GameObject {
    /**
     * Names every picture a Product can show: six single products first, then the farm, craft and
     * food products, then sixty stage products in six groups of ten. Every constant currently has
     * a case in setAnim, which picks its bitmap. A new constant also needs a case there and an
     * entry in getAllTypes, or setAnim adds no frame for it and it is left out of the list.
     */
    public enum productType {
        milk_buffalo,
        milk_cow,

        honey,

        egg_rooster,
        egg_hen,

        cotton,

        // Farm Product
        beetRoot,
        blackSheepCotton,
        brinjal,
        cabbage,
        capsicum,
        carrot,
        cauliflower,
        chilijar,
        cornProduct,
        cottonProduct,
        horseBrush,
        oil,
        pig_dungbottle,
        pumpkin,
        tomato,
        onion,

        bat,
        bag,
        mug,
        stool,
        cap,

        steelPot,
        ball,
        tyre,
        shoe,
        milk,

        pan,
        cottonFabric,

        barbeque,
        burger,
        chinese,
        cupcake,
        donut,
        hotdog,
        icecream,
        idli,
        juice,
        pizza,
        pancakes,
        seafood,
        sushi,
        taco,
        vegetables,
        moneybag,
        antidote,

        /**
         * Each group of ten is numbered 1 to 10, and setAnim reads slot N-1 of that group's
         * BitmapCacher array for the constant numbered N.
         */
        casinoStage1Product,
        casinoStage2Product,
        casinoStage3Product,
        casinoStage4Product,
        casinoStage5Product,
        casinoStage6Product,
        casinoStage7Product,
        casinoStage8Product,
        casinoStage9Product,
        casinoStage10Product,

        mineCrystal1,
        mineCrystal2,
        mineCrystal3,
        mineCrystal4,
        mineCrystal5,
        mineCrystal6,
        mineCrystal7,
        mineCrystal8,
        mineCrystal9,
        mineCrystal10,

        snowStage1Product,
        snowStage2Product,
        snowStage3Product,
        snowStage4Product,
        snowStage5Product,
        snowStage6Product,
        snowStage7Product,
        snowStage8Product,
        snowStage9Product,
        snowStage10Product,

        carnivalStage1Product,
        carnivalStage2Product,
        carnivalStage3Product,
        carnivalStage4Product,
        carnivalStage5Product,
        carnivalStage6Product,
        carnivalStage7Product,
        carnivalStage8Product,
        carnivalStage9Product,
        carnivalStage10Product,

        egyptStage1Product,
        egyptStage2Product,
        egyptStage3Product,
        egyptStage4Product,
        egyptStage5Product,
        egyptStage6Product,
        egyptStage7Product,
        egyptStage8Product,
        egyptStage9Product,
        egyptStage10Product,

        officeStage1Product,
        officeStage2Product,
        officeStage3Product,
        officeStage4Product,
        officeStage5Product,
        officeStage6Product,
        officeStage7Product,
        officeStage8Product,
        officeStage9Product,
        officeStage10Product,;

        /**
         * Builds a new array on every call, so a caller may reorder or overwrite it without
         * affecting later calls. The array holds all 111 constants in declaration order, the same
         * sequence values() gives, so new constants must be added here by hand in the same
         * position.
         */
        public static productType[] getAllTypes() {
            productType[] list = {
                    milk_buffalo, milk_cow, honey, egg_rooster, egg_hen, cotton,
                    beetRoot ,
                    blackSheepCotton ,
                    brinjal,
                    cabbage ,
                    capsicum ,
                    carrot ,
                    cauliflower ,
                    chilijar ,
                    cornProduct ,
                    cottonProduct ,
                    horseBrush ,
                    oil ,
                    pig_dungbottle ,
                    pumpkin ,
                    tomato ,
                    onion ,
                    bat ,
                    bag ,
                    mug ,
                    stool ,
                    cap ,
                    steelPot ,
                    ball ,
                    tyre ,
                    shoe,
                    milk,
                    pan,
                    cottonFabric,
                    barbeque,
                    burger,
                    chinese,
                    cupcake,
                    donut,
                    hotdog,
                    icecream,
                    idli,
                    juice,
                    pizza,
                    pancakes,
                    seafood,
                    sushi,
                    taco,
                    vegetables,
                    moneybag,
                    antidote,

                    casinoStage1Product,
                    casinoStage2Product,
                    casinoStage3Product,
                    casinoStage4Product,
                    casinoStage5Product,
                    casinoStage6Product,
                    casinoStage7Product,
                    casinoStage8Product,
                    casinoStage9Product,
                    casinoStage10Product,

                    mineCrystal1,
                    mineCrystal2,
                    mineCrystal3,
                    mineCrystal4,
                    mineCrystal5,
                    mineCrystal6,
                    mineCrystal7,
                    mineCrystal8,
                    mineCrystal9,
                    mineCrystal10,

                    snowStage1Product,
                    snowStage2Product,
                    snowStage3Product,
                    snowStage4Product,
                    snowStage5Product,
                    snowStage6Product,
                    snowStage7Product,
                    snowStage8Product,
                    snowStage9Product,
                    snowStage10Product,

                    carnivalStage1Product,
                    carnivalStage2Product,
                    carnivalStage3Product,
                    carnivalStage4Product,
                    carnivalStage5Product,
                    carnivalStage6Product,
                    carnivalStage7Product,
                    carnivalStage8Product,
                    carnivalStage9Product,
                    carnivalStage10Product,

                    egyptStage1Product,
                    egyptStage2Product,
                    egyptStage3Product,
                    egyptStage4Product,
                    egyptStage5Product,
                    egyptStage6Product,
                    egyptStage7Product,
                    egyptStage8Product,
                    egyptStage9Product,
                    egyptStage10Product,

                    officeStage1Product,
                    officeStage2Product,
                    officeStage3Product,
                    officeStage4Product,
                    officeStage5Product,
                    officeStage6Product,
                    officeStage7Product,
                    officeStage8Product,
                    officeStage9Product,
                    officeStage10Product,

            };
            return list;
        }
    }

    /**
     * Lifetime countdown created with 3f. update ticks it on every call and recycles the Product
     * once it reports done. Nothing in this class starts or resets it again after the stop in
     * update.
     */
    public Timer lifeTimer = new Timer(3f);

    /**
     * Pool that receives this Product when its lifetime ends. It is never assigned in this class,
     * so it must be set before lifeTimer fires, or the returnObject call in update throws a
     * NullPointerException.
     */
    public ObjectPool sourcePool;
    /**
     * Value of getHeight for the frame that was current when setAnim or setBitmap last ran. paint
     * culls with this cached number, not the drawn bitmap's own height. As an int field it stays 0
     * until one of those methods is called.
     */
    int height;

    /**
     * Every instance calls BitmapCacher.loadProductBitmaps before building its FrameAnimation, so
     * the bitmap fields and arrays that setAnim reads have gone through that load by the time any
     * Product exists. paint only has a product picture to draw once setAnim or setBitmap has added
     * one.
     */
    public Product() {
        super(-1);
        BitmapCacher.loadProductBitmaps();
        this.animation = new FrameAnimation(this);
    }

    /**
     * Does nothing. All of a Product's per-frame work, including movement and lifetime, happens in
     * update.
     */
    @Override
    public void delayedUpdate() {

    }

    /**
     * Does nothing. Setup is done by the constructor, and the picture comes from setAnim or
     * setBitmap.
     */
    public void initialize() {

    }

    /**
     * Ignores animation events. setAnim and setBitmap only ever add frame arrays holding a single
     * bitmap.
     */
    @Override
    public void animationEvent(int trackIndex, float timeInAnimation, String eventName) {

    }

    /**
     * Completed animation states are ignored as well, so a Product never changes picture on its
     * own through these callbacks.
     */
    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Draws the current frame centred on position and ignores cameraPos. The test keeps the cached
     * top edge below viewTop - 200 and the bottom edge above viewBottom, both with strict
     * comparisons. For example, with height 100, viewTop 0 and viewBottom 1000: p.y - 50 > -200
     * needs p.y > -150, and p.y + 50 < 1000 needs p.y < 950. The product is therefore drawn only
     * while -150 < y < 950, so not at exactly 950.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        // One position reference serves both the bounds test and the draw call, so they use the
        // same coordinates.
        Point p = this.position;
        // Only draw while the product is inside the visible vertical range
        if (p.y - height / 2f > StageManager.viewTop - 200 && p.y + height / 2f < StageManager.viewBottom) {
            Animation anim = this.animation;
            // Uses the same frame lookup as setAnim and setBitmap. The cached height matches this
            // bitmap as long as the animation has not moved to another group or frame since the
            // picture was set.
            Bitmap b = anim.frameGroups[anim.currentAnimation][anim.currentFrame].bitmap;
            // Subtracting half the width and half the height turns the centre position into the
            // drawing origin. For example, a 64 by 80 bitmap at (300, 500) is drawn from (268,
            // 460).
            Bitmap.drawBitmap(polygonSpriteBatch, b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f);
        }
    }

    /**
     * Never reacts to another object. Because it always returns false, a Product takes no part in
     * collision handling.
     */
    @Override
    public boolean onCollision(GameObject otherObject) {
        return false;
    }

    /**
     * Changes no field of this class. position, lifeTimer, animation frames and height keep
     * whatever values the previous use left them with.
     */
    @Override
    public void resetGameObject() {

    }

    /**
     * Wraps the bitmap chosen for type in a one-element array, passes it to addFrames with 0, then
     * caches the height of the current frame. Most products read their own BitmapCacher field,
     * while the stage constants index a per-group array. A null type makes the enum switch throw a
     * NullPointerException before any frame is added.
     */
    public void setAnim(productType type) {
        switch (type) {
            // The first six cases are in a different order from the enum. Case order in a switch
            // does not change which case runs.
            case honey -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.honeyBitmap}, 0);
            }
            case cotton -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.cottonBitmap}, 0);
            }
            case egg_hen -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.eggHenBitmap}, 0);
            }
            case milk_cow -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.milkCowBitmap}, 0);
            }
            case egg_rooster -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.eggRoosterBitmap}, 0);
            }
            case milk_buffalo -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.milkBuffaloBitmap}, 0);
            }

            case beetRoot -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.beetRootBitmap}, 0);
            }
            case blackSheepCotton -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.blackSheepCottonBitmap}, 0);
            }
            case brinjal -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.brinjalBitmap}, 0);
            }
            case cabbage -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.cabbageBitmap}, 0);
            }
            case capsicum -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.capsicumBitmap}, 0);
            }
            case carrot -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carrotBitmap}, 0);
            }
            case cauliflower -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.cauliflowerBitmap}, 0);
            }
            case chilijar -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.chiliJarBitmap}, 0);
            }
            case cornProduct -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.cornProductBitmap}, 0);
            }
            case cottonProduct -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.cottonProductBitmap}, 0);
            }
            case horseBrush -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.horseBrushBitmap}, 0);
            }
            case oil -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.oilBitmap}, 0);
            }
            case pig_dungbottle -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.pigDungBottleBitmap}, 0);
            }
            case pumpkin -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.pumpkinBitmap}, 0);
            }
            case tomato -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.tomatoBitmap}, 0);
            }
            case onion -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.onionBitmap}, 0);
            }
            case bat -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.batBitmap}, 0);
            }
            case bag -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.bagBitmap}, 0);
            }
            case mug -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mugBitmap}, 0);
            }
            case stool -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.stoolBitmap}, 0);
            }
            case cap -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.capBitmap}, 0);
            }
            case steelPot -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.steelPotBitmap}, 0);
            }
            case ball -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.ballBitmap}, 0);
            }
            case tyre -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.tyreBitmap}, 0);
            }
            case shoe -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.shoeBitmap}, 0);
            }
            case milk -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.milkBitmap}, 0);
            }
            case pan -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.panBitmap}, 0);
            }
            case cottonFabric -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.cottonFabricBitmap}, 0);
            }
            case barbeque -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.barbequeBitmap}, 0);
            }
            case burger -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.burgerBitmap}, 0);
            }
            case chinese -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.chineseBitmap}, 0);
            }
            case cupcake -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.cupcakeBitmap}, 0);
            }
            case donut -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.donutBitmap}, 0);
            }
            case hotdog -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.hotdogBitmap}, 0);
            }
            case icecream -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.icecreamBitmap}, 0);
            }
            case idli -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.idliBitmap}, 0);
            }
            case juice -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.juiceBitmap}, 0);
            }
            case pizza -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.pizzaBitmap}, 0);
            }
            case pancakes -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.pancakesBitmap}, 0);
            }
            case seafood -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.seafoodBitmap}, 0);
            }
            case sushi -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.sushiBitmap}, 0);
            }
            case taco -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.tacoBitmap}, 0);
            }
            case vegetables -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.vegetablesBitmap}, 0);
            }
            case moneybag -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.moneybagBitmap}, 0);
            }
            case antidote -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.antidoteBitmap}, 0);
            }
            // StageN reads slot N-1: casinoStage1Product uses index 0 and casinoStage10Product
            // uses index 9. casinoStageProductBitmaps therefore needs at least ten entries, or the
            // tenth constant throws ArrayIndexOutOfBoundsException.
            case casinoStage1Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[0]}, 0);
            }
            case casinoStage2Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[1]}, 0);
            }
            case casinoStage3Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[2]}, 0);
            }
            case casinoStage4Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[3]}, 0);
            }
            case casinoStage5Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[4]}, 0);
            }
            case casinoStage6Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[5]}, 0);
            }
            case casinoStage7Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[6]}, 0);
            }
            case casinoStage8Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[7]}, 0);
            }
            case casinoStage9Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[8]}, 0);
            }
            case casinoStage10Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.casinoStageProductBitmaps[9]}, 0);
            }
            // mineCrystalN follows the same N-1 rule, so mineCrystal7 reads mineCrystalBitmaps[6].
            case mineCrystal1 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[0]}, 0);
            }
            case mineCrystal2 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[1]}, 0);
            }
            case mineCrystal3 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[2]}, 0);
            }
            case mineCrystal4 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[3]}, 0);
            }
            case mineCrystal5 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[4]}, 0);
            }
            case mineCrystal6 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[5]}, 0);
            }
            case mineCrystal7 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[6]}, 0);
            }
            case mineCrystal8 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[7]}, 0);
            }
            case mineCrystal9 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[8]}, 0);
            }
            case mineCrystal10 -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.mineCrystalBitmaps[9]}, 0);
            }
            // Same N-1 rule for the snow group, for example snowStage4Product reads
            // snowStageProductBitmaps[3].
            case snowStage1Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[0]}, 0);
            }
            case snowStage2Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[1]}, 0);
            }
            case snowStage3Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[2]}, 0);
            }
            case snowStage4Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[3]}, 0);
            }
            case snowStage5Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[4]}, 0);
            }
            case snowStage6Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[5]}, 0);
            }
            case snowStage7Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[6]}, 0);
            }
            case snowStage8Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[7]}, 0);
            }
            case snowStage9Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[8]}, 0);
            }
            case snowStage10Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.snowStageProductBitmaps[9]}, 0);
            }
            // Same N-1 rule for the carnival group, for example carnivalStage9Product reads
            // carnivalStageProductBitmaps[8].
            case carnivalStage1Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[0]}, 0);
            }
            case carnivalStage2Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[1]}, 0);
            }
            case carnivalStage3Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[2]}, 0);
            }
            case carnivalStage4Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[3]}, 0);
            }
            case carnivalStage5Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[4]}, 0);
            }
            case carnivalStage6Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[5]}, 0);
            }
            case carnivalStage7Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[6]}, 0);
            }
            case carnivalStage8Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[7]}, 0);
            }
            case carnivalStage9Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[8]}, 0);
            }
            case carnivalStage10Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.carnivalStageProductBitmaps[9]}, 0);
            }
            // Same N-1 rule for the egypt group, for example egyptStage2Product reads
            // egyptStageProductBitmaps[1].
            case egyptStage1Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[0]}, 0);
            }
            case egyptStage2Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[1]}, 0);
            }
            case egyptStage3Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[2]}, 0);
            }
            case egyptStage4Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[3]}, 0);
            }
            case egyptStage5Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[4]}, 0);
            }
            case egyptStage6Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[5]}, 0);
            }
            case egyptStage7Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[6]}, 0);
            }
            case egyptStage8Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[7]}, 0);
            }
            case egyptStage9Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[8]}, 0);
            }
            case egyptStage10Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.egyptStageProductBitmaps[9]}, 0);
            }
            // Same N-1 rule for the office group, for example officeStage10Product reads
            // officeStageProductBitmaps[9].
            case officeStage1Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[0]}, 0);
            }
            case officeStage2Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[1]}, 0);
            }
            case officeStage3Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[2]}, 0);
            }
            case officeStage4Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[3]}, 0);
            }
            case officeStage5Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[4]}, 0);
            }
            case officeStage6Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[5]}, 0);
            }
            case officeStage7Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[6]}, 0);
            }
            case officeStage8Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[7]}, 0);
            }
            case officeStage9Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[8]}, 0);
            }
            case officeStage10Product -> {
                this.animation.addFrames(new Bitmap[]{BitmapCacher.officeStageProductBitmaps[9]}, 0);
            }
        }
        // Reads the height from whichever frame the animation currently points at, which is the
        // same lookup paint uses. The switch has no return, so every case reaches this step.
        Animation anim = this.animation;
        Bitmap b = anim.frameGroups[anim.currentAnimation][anim.currentFrame].bitmap;
        // In this class, only paint reads this value, for its visibility test.
        height = b.getHeight();
    }

    /**
     * Works like setAnim but lets a caller show any Bitmap, including ones that no productType
     * maps to. It refreshes height through the same current-frame lookup, so paint's culling stays
     * consistent with the new picture.
     */
    public void setBitmap(Bitmap bitmap) {
        this.animation.addFrames(new Bitmap[]{bitmap}, 0);
        Animation anim = this.animation;
        Bitmap b = anim.frameGroups[anim.currentAnimation][anim.currentFrame].bitmap;
        height = b.getHeight();
    }

    /**
     * Each call steps the animation, then moves the product, then checks its lifetime. The y
     * coordinate drops by 2 times GameGDX's frame scale: at a scale of 1 it falls by 2 per call,
     * so 150 calls move it 300 units toward smaller y.
     */
    @Override
    public void update() {
        // The animation is advanced before the draw data changes, so paint sees the frame chosen
        // for this step.
        animation.update();
        position.y -= 2 * GameGDX.instance.getFrameScale();
        // Once lifeTimer.update() returns true, the Product ends its run. The timer is stopped,
        // the object goes back to sourcePool, and it is flagged with setRemove(true). position is
        // not reset, so y keeps the value it had reached.
        if (lifeTimer.update()) {
            lifeTimer.stop();
            // sourcePool must have been set by the code that took this Product from a pool.
            // Otherwise this call throws a NullPointerException, and the remove flag below is
            // never set.
            sourcePool.returnObject(this);
            setRemove(true);
        }
    }
}
