/*
 * Shows the level-up reward popup as a Spine skeleton run by a five-state machine: 0 is the entry
 * animation, 1 idles awaiting a touch, 2 is the coin press, 3 is the watch-ad press and 4 is the
 * exit. setReward stores the bank and adds to pendingCoins; the coin box pays pendingCoins at
 * once, while the ad box requests a rewarded video whose onCollect pays it times
 * Game.adRewardMultiplier. onButtonPressed receives animation ids and moves between states, and
 * after the normal exit animation the popup closes, spawns coin bursts and calls Game.onLevelUp.
 * When isCoinOffer is set, free_ animation variants replace most normal ones.
 */
package com.taltavik.IdleGame.popUps;

import com.taltavik.BurstingCoinGenerator;
import com.taltavik.BurstingConfettiGenerator;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import e.c.a.e_2;
import e.c.a.t;
import e.c.a.y.b;

public class LeveUpPopUp extends GamePlayPopUp implements AnimationEventListener, AdEventListener {
    /**
     * Used by setState instead of the normal entry, idle, coin-press and exit animations whenever
     * isCoinOffer is true; the watch-ad press has no free variant.
     */
    public static final int ANIM_FREE_OUT = PlatformService.getStringId("free_out");
    public static final int ANIM_FREE_IDLE = PlatformService.getStringId("free_idle");
    public static final int ANIM_FREE_COIN_PRESSED = PlatformService.getStringId("free_coinButtonPressed");
    public static final int ANIM_FREE_IN = PlatformService.getStringId("free_in");


    /**
     * Slot whose attachment onProductSelected swaps; it is assigned only in loadProducts.
     */
    public t productSlot;
    /**
     * Attachments looked up by loadProducts, one per product that can be shown in productSlot.
     */
    public b buffaloMilk;
    public b goatMilk;
    public b chickenEgg;
    public b roosterEgg;
    public b cotton;
    public b honey;
    public b potato;
    public b beetroot;
    public b brinjal;
    public b cabbage;
    public b capsicum;
    public b carrot;
    public b chilliJar;
    public b corn;
    public b dungBottle;
    public b fishOil;
    public b horseBrush;
    public b onion;
    public b pumpkin;
    public b tomato;
    public b wool;
    public b cauliflower;
    public b bat;
    public b bag;
    public b ball;
    public b cap;
    public b cottonFabric;
    public b milk;
    public b mug;
    public b pan;
    public b pot;
    public b shoes;
    public b stool;
    public b tyre;

    public Bank bank;
    /**
     * Last value passed to setState, 0 to 4; onTouch reacts only while it is 1.
     */
    public int state;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public e_2 coinBone;
    public e_2 adBone;
    /**
     * Sum of rewards from setReward since the last payout; onTouch and onCollect both pay it out
     * and reset it to 0.
     */
    public float pendingCoins;
    /**
     * Ordered so that each index equals its state number: out, idle, coinButtonPressed,
     * watchAdPressed, in.
     */
    public int[] animationIds;
    /**
     * Id of the last animation set, or -999, which makes update skip stepping the skeleton.
     */
    public int animationIndex;
    public String rewardText;
    public String doubleRewardText;
    /**
     * True when setReward was called with isCoinReward false; it selects the free_ animations.
     */
    public boolean isCoinOffer = false;

    public LeveUpPopUp() {
        // The cached skeleton data has to be loaded before SpineSkeleton wraps it.
        BitmapCacher.loadLevelUpPopUp();
        skeleton = new SpineSkeleton(this, BitmapCacher.levelUpPopUpSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        // These bones supply the position and scale values used for the two reward labels in
        // render.
        coinBone = skeleton.skeleton.b("coin");
        adBone = skeleton.skeleton.b("watchAd");

        setAnimationIds(new int[]{PlatformService.getStringId("out"), PlatformService.getStringId("idle"), PlatformService.getStringId("coinButtonPressed"), PlatformService.getStringId("watchAdPressed"), PlatformService.getStringId("in")});
        // isCoinOffer is still false here, so the normal entry animation is chosen; updateFrame
        // then applies its first frame before the popup is centred on screen.
        setState(0); // out
        skeleton.updateFrame();
        setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
    }

    @Override
    public void onButtonPressed(int animationId) {
        // Two independent if-chains run on each id: this one handles the normal entry and button
        // animations, and the one below handles the free ones and both exits.
        if (animationId == this.animationIds[0]) {//out
            BurstingConfettiGenerator.getInstance().setMode(0);
            BurstingConfettiGenerator.getInstance().setActive(true);

            setState(1); // idle
        } else if (animationId == this.animationIds[2]) {//coinButtonPressed
            setState(4); // in
        } else if (animationId == this.animationIds[3]) {//watchAdPressed
            // The ad is requested with this popup as listener, so a finished ad comes back through
            // onCollect; meanwhile the popup returns to idle.
            Game.showRewardedVideo("rewardX5_levelUp", this, "rewardX5_levelUp");
            setState(1); // idle
        }

        if(animationId == ANIM_FREE_OUT) {
            BurstingConfettiGenerator.getInstance().setMode(0);
            BurstingConfettiGenerator.getInstance().setActive(true);

            setState(1); // idle
        }else if(animationId == ANIM_FREE_COIN_PRESSED) {
            setState(4); // in
        } else if (animationId == this.animationIds[4]) {//in
            BurstingConfettiGenerator.getInstance().setActive(false);
            LevelUpManager.getInstance().coinBurst.reset();

            closePopUp();
            for (int i = 0; i < 5; i++) {
                LevelUpManager.getInstance().coinBurst.spawn(GameManager.screenWidth / 2f + PlatformService.getRandomRange(-50, 50), GameManager.screenHeight / 2f + PlatformService.getRandomRange(-50, 50));
            }
            Game.onLevelUp(LevelUpManager.getInstance().getLevel());
        } else if(animationId == ANIM_FREE_IN) {
            BurstingConfettiGenerator.getInstance().setActive(false);
            closePopUp();
        }

    }

    @Override
    public boolean onTouch(int state, int i) {
        // Ignoring touches outside idle stops a second coin press or ad request while a button
        // animation is playing.
        if (this.state != 1) { // idle
            return false;
        }

        // checkCollision returns the name of the touched bounding box, and only "coinBox" and
        // "watchAdBox" trigger anything.
        String touchedBoundingBox = collision.checkCollision(state, i);
        if (touchedBoundingBox.equals("coinBox")) {
            BurstingCoinGenerator.getInstance().setMode(0);
            BurstingCoinGenerator.getInstance().setActive(true);
            playAnimalSound();
            setState(2); // coinButtonPressed
            // The coin path pays the plain amount immediately and zeroes pendingCoins; the exit
            // follows when onButtonPressed receives the coin-press animation id.
            bank.addCoins(pendingCoins);
            pendingCoins = 0;
        } else if (touchedBoundingBox.equals("watchAdBox")) {
            playAnimalSound();
            setState(3); // watchAdPressed
        }
        // Returns false whichever box was hit.
        return false;
    }

    @Override
    public void render(e.b.a.u.s.e_2 polygonSpriteBatch) {
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
        // Labels are drawn only after setReward has produced the text, each at the position and
        // scale read from its bone.
        if (rewardText != null) {
            drawText(polygonSpriteBatch, rewardText, coinBone.o(), coinBone.p(), Game.rewardFont, coinBone.i(), 255, 255, 255);
            drawText(polygonSpriteBatch, doubleRewardText, adBone.o(), adBone.p(), Game.rewardFont, adBone.i(), 255, 255, 255);
        }
    }

    @Override
    public void update() {
        // -999 marks no active animation, so neither the skeleton nor the collision boxes are
        // advanced.
        if (animationIndex != -999) {
            skeleton.updateFrame();
            collision.update();
        }
    }


    @Override
    public void onEntered() {
        // Entering and exiting the view both put the popup back into idle.
        setState(1); // idle
    }

    @Override
    public void onExited() {
        setState(1); // idle
    }

    /**
     * Removes the popup and, only in view 600, offers truck selection when the new level maps to a
     * truck (index not -1) that is not already selected.
     */
    public final void closePopUp() {
        PopUpManager.getInstance().removePopUp(this);
        if (GameManager.currentView.viewId == 600) {
            int index = TruckSelectPopUp.getTruckForLevel(LevelUpManager.getInstance().getLevel());
            if (index != -1 && GameStorageManager.selectedTruck != index) {
                PopUpManager.getInstance().showTruckSelect(index);
            }
        }
    }

    public void deallocate() {
        // After this, render, update, onTouch and setPosition would dereference null, so the popup
        // must not be used again.
        collision = null;
        skeleton = null;
    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

    }

    @Override
    public void onTouchUp(int i, int i1) {

    }

    /**
     * Centres str on (f, f2): with width 80, height 20 and scale f3 of 0.5 at (400, 300), the text
     * starts at (380, 295); the colour is i, i2, i3 with alpha 255.
     */
    public final void drawText(e.b.a.u.s.e_2 ePolygonSpriteBatch, String str, float f, float f2, GameFont GameFont, float f3, int i, int i2, int i3) {
        GameFont.drawString(str, ePolygonSpriteBatch, f - (GameFont.getStringWidth(str) / 2f) * f3, f2 - (GameFont.getStringHeight() / 2f) * f3, i, i2, i3, 255, f3);
    }

    public void playAnimalSound() {
        // Both buttons call this, so either press plays the reward sound.
        SoundManager.playSound(Constants.ANIMAL_SOUNDS.reward, false);
    }

    @Override
    public void onCollect() {
        BurstingCoinGenerator.getInstance().setMode(0);
        BurstingCoinGenerator.getInstance().setActive(true);
        // Rewarded-video callback: it pays pendingCoins times Game.adRewardMultiplier, zeroes
        // pendingCoins and goes straight to the exit state; with pendingCoins 200 and a multiplier
        // of 5 it credits 1000.
        bank.addCoins(pendingCoins * Game.adRewardMultiplier);
        pendingCoins = 0;
        setState(4); // in
    }

    public final void setAnimation(int i, boolean z) {
        // For -999 this calls u on the skeleton instead of starting an animation; animationIndex
        // records the id in both cases, so update knows when to skip.
        if (i == -999) {
            skeleton.skeleton.u();
        } else {
            skeleton.setAnimation(i, z);
        }
        this.animationIndex = i;
    }

    public void setAnimationIds(int[] iArr) {
        this.animationIds = iArr;
    }

    /**
     * Must run before onProductSelected, because productSlot and the product fields are assigned
     * only here; each attachment is looked up by name in the "product" slot.
     */
    public void loadProducts() {
        productSlot = skeleton.skeleton.c("product");

        buffaloMilk = skeleton.skeleton.e("product", "buffaloMilk");
        b goatMilk = skeleton.skeleton.e("product", "goatMilk");
        goatMilk = skeleton.skeleton.e("product", "goatMilk");
        this.goatMilk = goatMilk;
        b chickenEgg = skeleton.skeleton.e("product", "chickenEgg");
        this.chickenEgg = chickenEgg;
        skeleton.skeleton.e("product", "duckEgg");
        this.roosterEgg = skeleton.skeleton.e("product", "roosterEgg");
        b cotton = skeleton.skeleton.e("product", "cotton");
        this.cotton = cotton;
        b honey = skeleton.skeleton.e("product", "honey");
        this.honey = honey;
        b potato = skeleton.skeleton.e("product", "Potato");
        this.potato = potato;
        b beetroot = skeleton.skeleton.e("product", "beetroot");
        this.beetroot = beetroot;
        b brinjal = skeleton.skeleton.e("product", "brinjal");
        this.brinjal = brinjal;
        b cabbage = skeleton.skeleton.e("product", "cabbage");
        this.cabbage = cabbage;
        b capsicum = skeleton.skeleton.e("product", "capsicum");
        this.capsicum = capsicum;
        b carrot = skeleton.skeleton.e("product", "carrot");
        this.carrot = carrot;
        b chilliJar = skeleton.skeleton.e("product", "chillijar");
        this.chilliJar = chilliJar;
        b corn = skeleton.skeleton.e("product", "corn");
        this.corn = corn;
        skeleton.skeleton.e("product", "cropCotton");
        b dungBottle = skeleton.skeleton.e("product", "dungbottle");
        this.dungBottle = dungBottle;
        b fishOil = skeleton.skeleton.e("product", "fishoil");
        this.fishOil = fishOil;
        b horseBrush = skeleton.skeleton.e("product", "horsebrush");
        this.horseBrush = horseBrush;
        b onion = skeleton.skeleton.e("product", "onion");
        this.onion = onion;
        b pumpkin = skeleton.skeleton.e("product", "pumpkin");
        this.pumpkin = pumpkin;
        b tomato = skeleton.skeleton.e("product", "tomato");
        this.tomato = tomato;
        b wool = skeleton.skeleton.e("product", "wool");
        this.wool = wool;
        b cauliflower = skeleton.skeleton.e("product", "cauliflower");
        this.cauliflower = cauliflower;
        b bat = skeleton.skeleton.e("product", "Bat");
        this.bat = bat;
        b bag = skeleton.skeleton.e("product", "bag");
        this.bag = bag;
        b ball = skeleton.skeleton.e("product", "ball");
        this.ball = ball;
        b cap = skeleton.skeleton.e("product", "cap");
        this.cap = cap;
        b cottonFabric = skeleton.skeleton.e("product", "cottonfabric");
        this.cottonFabric = cottonFabric;
        b milk = skeleton.skeleton.e("product", "milk");
        this.milk = milk;
        b mug = skeleton.skeleton.e("product", "mug");
        this.mug = mug;
        b pan = skeleton.skeleton.e("product", "pan");
        this.pan = pan;
        b pot = skeleton.skeleton.e("product", "pot");
        this.pot = pot;
        b shoes = skeleton.skeleton.e("product", "shoes");
        this.shoes = shoes;
        b stool = skeleton.skeleton.e("product", "stool");
        this.stool = stool;
        b tyre = skeleton.skeleton.e("product", "tyre");
        this.tyre = tyre;
    }

    public void setPosition(float f, float f2) {
        // The collision boxes are updated right after the skeleton moves, so touch tests match the
        // new position.
        skeleton.skeleton.z(f, f2);
        collision.update();
    }

    public void onProductSelected(String key) {
        // Maps a one-character key to the attachment shown in productSlot; an unknown key leaves
        // the slot unchanged.
        switch (key) {
            case "^":
                productSlot.i(buffaloMilk);
                break;
            case "#":
                productSlot.i(goatMilk);
                break;
            case "@":
                productSlot.i(chickenEgg);
                break;
            case "&":
                productSlot.i(roosterEgg);
                break;
            case "$":
                productSlot.i(cotton);
                break;
            case "%":
                productSlot.i(honey);
                break;
            case "?":
                productSlot.i(potato);
                break;
            case "[":
                productSlot.i(beetroot);
                break;
            case "S":
                productSlot.i(brinjal);
                break;
            case "O":
                productSlot.i(cabbage);
                break;
            case "]":
                productSlot.i(capsicum);
                break;
            case "R":
                productSlot.i(carrot);
                break;
            case "_":
                productSlot.i(chilliJar);
                break;
            case "V":
                productSlot.i(corn);
                break;
            case "J":
                productSlot.i(dungBottle);
                break;
            case "G":
                productSlot.i(fishOil);
                break;
            case "H":
                productSlot.i(horseBrush);
                break;
            case "-":
                productSlot.i(onion);
                break;
            case "W":
                productSlot.i(pumpkin);
                break;
            case "U":
                productSlot.i(tomato);
                break;
            case "L":
                productSlot.i(wool);
                break;
            case "X":
                productSlot.i(cauliflower);
                break;
            case "p":
                productSlot.i(ball);
                break;
            case "E":
                productSlot.i(bag);
                break;
            case "C":
                productSlot.i(bat);
                break;
            case "l":
                productSlot.i(cap);
                break;
            case "z":
                productSlot.i(cottonFabric);
                break;
            case "v":
                productSlot.i(milk);
                break;
            case "h":
                productSlot.i(mug);
                break;
            case "x":
                productSlot.i(pan);
                break;
            case "n":
                productSlot.i(pot);
                break;
            case "t":
                productSlot.i(shoes);
                break;
            case "j":
                productSlot.i(stool);
                break;
            case "r":
                productSlot.i(tyre);
                break;
        }
    }

    /**
     * Called once per reward; amounts accumulate in pendingCoins, but the labels show only this
     * call's reward, so reward 100 with a multiplier of 5 sets labels for 100 and 500.
     */
    public void setReward(Bank bank, float reward, boolean isCoinReward) {
        this.bank = bank;
        this.pendingCoins += reward;
        isCoinOffer = !isCoinReward;
        // Parsed as (isCoinOffer && last animation is the normal entry) || state == 4, so the
        // entry animation restarts when a free offer arrives over the normal entry or while the
        // popup is exiting.
        if (isCoinOffer && animationIndex == animationIds[0] || state == 4) {
            setState(0); // out
            skeleton.updateFrame();
        }
        rewardText = "~" + NumberUtils.format(reward);
        doubleRewardText = "~" + NumberUtils.format(reward * Game.adRewardMultiplier);
    }

    /**
     * state is stored before the animation changes; state 3 has no free variant, and any value
     * outside 0 to 4 stores the state without changing the animation.
     */
    public void setState(int i) {
        state = i;
        switch (i) {
            case 0: // out
                if (isCoinOffer) {
                    setAnimation(ANIM_FREE_OUT, false);
                } else {
                    setAnimation(animationIds[0], false);
                }
                break;
            case 1: // idle
                if (isCoinOffer) {
                    setAnimation(ANIM_FREE_IDLE, true);
                } else {
                    setAnimation(animationIds[1], true);
                }
                break;
            case 2: // coinButtonPressed
                if (isCoinOffer) {
                    setAnimation(ANIM_FREE_COIN_PRESSED, false);
                } else {
                    setAnimation(animationIds[2], false);
                }
                break;
            case 3: // watchAdPressed
                setAnimation(animationIds[3], false);
                break;
            case 4: // in
                if (isCoinOffer) {
                    setAnimation(ANIM_FREE_IN, false);
                } else {
                    setAnimation(animationIds[4], false);
                }
                break;
            default:
                break;
        }
    }
}
