/*
 * Draws and drives the list row for one Achievement as a Spine skeleton whose bones top, bottom,
 * text and bar place the description, bar, progress text and debug buttons. update must run each
 * frame before drawing. It positions the skeleton at the screen's horizontal center and panelY,
 * toggles the claim attachment, and marks the reward claimable once the animated bar has nearly
 * filled. handleTouch pays out a claim when the "claimBox" collision area is hit. The draw*
 * methods paint separate layers so the owner can order them, and animations chain claimClick to
 * inter to a looping idle through the completion callback.
 */
package com.taltavik.IdleGame.Achievements;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AchievementPanel implements AnimationEventListener
{
    /**
     * Vertical center of the panel on screen; moveBy shifts it for scrolling, and update applies
     * it to the skeleton.
     */
    public float panelY;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Achievement achievement;

    public static final int idleAnim = PlatformService.stringToId("idle");
    public static final int interAnim = PlatformService.stringToId("inter");
    public static final int claimClickAnim = PlatformService.stringToId("claimClick");
    public static final int exitAnim = PlatformService.stringToId("exit");

    public Bone topBone;
    public Bone bottomBone;
    public Bone textBone;
    public Bone barBone;

    public TextBox descriptionBox;
    public GUIObject progressIcon;

    public GUIObject progressIconAlt;

    public Bitmap barBitmap;

    public GUIObject debugAddButton;
    public GUIObject debugResetButton;

    /**
     * Gems paid per claim; stays 1 if the config lookup throws.
     */
    public float gemReward = 1f;

    public AchievementPanel(Achievement achievement, float startY)
    {
        BitmapCacher.loadAchievementPanelAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.achievementPanelSkeletonData);
        skeleton.setAnimationLooped(idleAnim, false);
        collision = new CollisionSpine(skeleton.skeleton);

        this.panelY = startY;
        this.achievement = achievement;

        topBone = skeleton.skeleton.findBone("top");
        bottomBone = skeleton.skeleton.findBone("bottom");
        textBone = skeleton.skeleton.findBone("text");
        barBone = skeleton.skeleton.findBone("bar");

        descriptionBox = new TextBox(ScreenAchievements.font, 325, achievement.description + "", 1, 4, 1.2f, 6, null, null);
        progressIcon = GUIObject.fromBitmap(0, 0, 0, BitmapCacher.achievementProgressIcon);
        progressIconAlt = GUIObject.fromBitmap(0,0,0,BitmapCacher.achievementProgressIconAlt);
        barBitmap = BitmapCacher.achievementBarBg;

        debugAddButton = GUIObject.fromText(0, "+value", 0, 0, 100, 25);
        debugResetButton = GUIObject.fromText(0, "reset", 0, 0, 100, 25);
        loadGemReward();
    }

    public void moveBy(float y)
    {
        panelY += y;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackId)
    {
        // After a claim click the panel replays inter once, and only when inter completes does
        // idle start looping, so show and a claim end the same way.
        if (trackId == claimClickAnim)
        {
            skeleton.setAnimationLooped(interAnim, false);
        }
        else if (trackId == interAnim)
        {
            skeleton.setAnimationLooped(idleAnim, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackId, float frameNumber, String eventName)
    {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int frameNumber)
    {

    }

    public boolean handleTouch(int x, int y)
    {
        // The debug buttons only react while Debug.debugMode is set, and they are checked before the
        // unclaimed test so they work in any state.
        if(Debug.debugMode)
        {
            if (debugResetButton.containsPoint(x, y))
            {
                achievement.reset();
            }
            else if (debugAddButton.containsPoint(x, y))
            {
                achievement.addProgress();
            }
        }

        // Beyond the debug buttons, touches do nothing until a reward is waiting.
        if(achievement.hasUnclaimedReward == false)
        {
            return false;
        }

        String collName = collision.getCollisionName(x,y);
        if(collName.equals("claimBox"))
        {
            // The claim animation starts before paying out, and the draw methods hide the bar and
            // icons while it plays.
            skeleton.setAnimationLooped(claimClickAnim, false);
            achievement.claimReward();

            SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.REWARD_COLLECTED, false);
            // Restarts the bar from empty so it regrows toward the progress for the next goal.
            displayedReward=0;

            // Five coin emitters at the screen center and panel height, each jittered by
            // randomInt(-50, 50) on both axes.
            for (int i = 0;i<5;i++)
            {
                LevelUpManager.getInstance().view.addCoinEmitter(GameManager.screenWidth / 2f + PlatformService.randomInt(-50, 50), panelY + PlatformService.randomInt(-50, 50));
            }

            // Gems are paid only outside the coins-and-ads mode and only when the configured
            // reward is positive; otherwise just the coin burst plays.
            if(Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndAds && gemReward>0)
            {
                for (int i = 0;i<5;i++)
                {
                    LevelUpManager.getInstance().view.addGemEmitter(GameManager.screenWidth / 2f + PlatformService.randomInt(-50, 50), panelY + PlatformService.randomInt(-50, 50));
                }

                PlayerWallet.addCurrency(gemReward, 0, "achievmentPanel");
                VFX.createVFX(PlatformService.stringToId("coinGems"), barBone.getWorldX(),barBone.getWorldY(),1,0.5f, InvalidEntity.getInstance());
            }
            else
            {
                VFX.createVFX(VFX.COIN_BURST,barBone.getWorldX(),barBone.getWorldY(),1,0.5f,InvalidEntity.getInstance());
            }

            // Returns true only for a claim; debug button hits alone do not count as used.
            return true;
        }
        return false;
    }

    public void drawProgressText(PolygonSpriteBatch g)
    {
        if(!achievement.hasUnclaimedReward && !achievement.isMaxedOut())
        {
            // Values are truncated to whole numbers, and a value above the goal is clamped, so 12
            // of 10 prints "10/10".
            String text = (int)achievement.currentValue + "/" + (int)achievement.requiredValue;
            if(achievement.currentValue > achievement.requiredValue)
            {
                text = (int)achievement.requiredValue + "/" + (int)achievement.requiredValue;
            }
            Game.dialogFont.drawString(g, text, barBone.getWorldX(), barBone.getWorldY(), barBone.getScaleX());
        }
    }

    /**
     * Errors from the config lookup are printed and leave the previous gemReward in place.
     */
    public void loadGemReward()
    {
        try
        {
            gemReward = GameConfigManager.getGemsSourceValue("achievementGemsReward");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases the skeleton, collision, icons, bar bitmap and text box and clears the bone
     * references. The panel must not be updated or drawn afterwards, since those methods use these
     * fields without null checks.
     */
    public void dispose()
    {
        if(skeleton!= null)
            skeleton.dispose();
        skeleton = null;
        if(collision!= null)
            collision.deallocate();
        collision = null;
        if(progressIcon != null)
            progressIcon.deallocate();
        progressIcon = null;
        if(progressIconAlt != null)
            progressIconAlt.deallocate();
        progressIconAlt = null;
        if(barBitmap != null)
            barBitmap.dispose();
        barBitmap = null;
        if(descriptionBox != null)
            descriptionBox.dispose();
        descriptionBox = null;

        bottomBone = null;
        topBone = null;
        textBone = null;
        barBone = null;
    }

    public void drawSkeleton(PolygonSpriteBatch g)
    {
        SpineSkeleton.renderAtOrigin(g, skeleton.skeleton);
    }

    public void drawDebug(PolygonSpriteBatch g)
    {
        if(Debug.debugMode)
        {
            debugAddButton.draw(g);
            debugResetButton.draw(g);
        }
    }

    /**
     * Fills "$value" with the whole-number goal; when that goal is 1, "ads" becomes "ad" first, so
     * "Watch $value ads" reads "Watch 1 ad".
     */
    public void drawDescription(PolygonSpriteBatch g)
    {
        String descriptionToDraw;
        if(!achievement.isMaxedOut())
        {
            descriptionToDraw = achievement.description;
            if((int)achievement.requiredValue == 1)
            {
                descriptionToDraw = descriptionToDraw.replace("ads", "ad");
            }
            descriptionToDraw = descriptionToDraw.replace("$value", "" + (int)achievement.requiredValue);
            descriptionBox.setText(descriptionToDraw);
        }
        else
        {
            // A maxed achievement ends up showing the fixed congratulation text.
            descriptionToDraw = achievement.description;
            descriptionToDraw = descriptionToDraw.replace("$value", "" + (int)achievement.requiredValue);
            if(achievement.isMaxedOut())
            {
                descriptionToDraw = "\n\n Congratulations, All Tasks Completed";
            }
            descriptionBox.setText(descriptionToDraw);
        }
        descriptionBox.draw(g, textBone.getWorldX(), textBone.getWorldY(), 1f, 255, 255, 255, 255);
    }

    public void drawProgressIcon(PolygonSpriteBatch g)
    {
        // Hidden while a reward waits, after the max level, or during the claim click animation;
        // drawBar and drawProgressIconAlt use the same test.
        if(achievement.hasUnclaimedReward || achievement.isMaxedOut() || skeleton.animationId == claimClickAnim)
            return;

        float x = barBone.getWorldX();
        float y = barBone.getWorldY();

        progressIcon.setPosition(x,y);
        progressIcon.setHighlightScale(barBone.getScaleX());
        progressIcon.draw(g);
    }

    /**
     * Bar width factor currently drawn; it eases toward targetReward each frame so the bar fills
     * smoothly, and update reads it to decide when the bar looks full.
     */
    public float displayedReward;
    public float targetReward;

    public void drawBar(PolygonSpriteBatch g)
    {
        if(achievement.hasUnclaimedReward || achievement.isMaxedOut() || skeleton.animationId == claimClickAnim)
            return;

        float y = barBone.getWorldY();

        // Target width factor: an icon 300 wide, 50% progress and a bar bitmap 100 wide give 1.5,
        // times barBone.getScaleX().
        targetReward = (progressIcon.width * achievement.getProgress()/barBitmap.getWidth())*barBone.getScaleX();
        // Moves 6% of the remaining gap per frame, scaled by frame scale: from 0 toward 1.5 at
        // scale 1, the first frame gives 0.09.
        displayedReward = Utility.lerp(displayedReward,targetReward, 0.06f*GameGDX.instance.getFrameScale());
        // The bar starts at the icon's left edge, which is the bar bone x minus half the scaled
        // icon width, plus small fixed offsets.
        Bitmap.drawBitmapTransformed(g, barBitmap, barBone.getWorldX() - progressIcon.width*barBone.getScaleX()/2f + 3f, y - barBitmap.getHeight()/2f + 2.5f,
            0, 0, 0, displayedReward, 0.85f);
    }

    public void drawProgressIconAlt(PolygonSpriteBatch g)
    {
        if (achievement.hasUnclaimedReward || achievement.isMaxedOut() || skeleton.animationId == claimClickAnim)
            return;

        float x = barBone.getWorldX();
        float y = barBone.getWorldY();

        progressIconAlt.setPosition(x, y);
        progressIconAlt.setHighlightScale(barBone.getScaleX());
        progressIconAlt.draw(g);
    }

    public void playExit()
    {
        skeleton.setAnimationLooped(exitAnim, false);
    }

    public void show(float startY)
    {
        // Restarts the entry animation and places the skeleton at once, so the first frame is not
        // drawn at an old position.
        skeleton.setAnimationLooped(interAnim, false);
        panelY = startY;
        skeleton.skeleton.setPosition(GameManager.screenWidth/2f, startY);
        skeleton.update();
    }

    public void update()
    {
        // The position must be set before skeleton.update and collision.update so bones and hit
        // areas follow scrolling in the same frame.
        skeleton.skeleton.setPosition(GameManager.screenWidth/2f, panelY);
        skeleton.update();
        collision.update();

        if(achievement.hasUnclaimedReward)
        {
            skeleton.skeleton.setAttachment("claim", "claim");
        }
        else
        {
            skeleton.skeleton.setAttachment("claim", null);
            // Waits until the eased bar is within 2% of its target and that target exceeds 0.98,
            // so the reward appears only after the bar has visibly filled; isGoalReached still
            // makes the final decision. markRewardUnclaimed then uses up the goal, and the next
            // frame shows the claim attachment.
            if(displayedReward >= targetReward*0.98f && targetReward > 0.98f)
            {
                if(achievement.isGoalReached())
                {
                    achievement.markRewardUnclaimed();
                }
            }
        }

        // Debug buttons below the panel
        debugAddButton.setPosition(bottomBone.getWorldX() - 100,bottomBone.getWorldY() - 20);
        debugResetButton.setPosition(bottomBone.getWorldX() + 200,bottomBone.getWorldY() - 20);
    }
}
