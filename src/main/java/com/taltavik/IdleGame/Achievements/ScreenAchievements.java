/*
 * Shows the achievements screen: a Spine frame skeleton around a scrollable column of
 * AchievementPanel entries, one for each achievement not yet maxed out, in AchievementTracker's
 * list order. onEnter picks an intro animation for the current gameplay view, stacks the panels
 * and sets scroll limits, and each update feeds the SmoothScrollingPoint position into
 * scrollPanels. Presses start a scroll or hit the close box, while releases that were not drags
 * reach the panels as taps. Closing runs through animation-complete callbacks: close, then exit
 * with panel exits, then the gameplay view dismisses the screen.
 */
package com.taltavik.IdleGame.Achievements;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.IViewIdle;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.VFXManager;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.IdleGame.ViewIdleFactoryGamePlay;
import com.taltavik.IdleGame.ViewIdleRestaurantGamePlay;
import com.taltavik.IdleGame.ViewIdleZooGamePlay;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SmoothScrollingPoint;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenAchievements extends Screen {

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * topBone and bottomBone bound the visible strip used by layoutPanels, isPanelVisible and the
     * scroll limits; mainBone places and scales the background.
     */
    public Bone topBone;
    public Bone bottomBone;
    public Bone mainBone;

    /**
     * Panels in display order; layoutPanels removes any whose achievement has since maxed out.
     */
    public ArrayList panels;

    /**
     * Set only in the constructor, to the last panel added.
     */
    public AchievementPanel lastPanel;

    public Bitmap background;

    public SmoothScrollingPoint scrollPoint;

    /**
     * Static, so each new screen replaces it and deallocate disposes the shared instance.
     */
    public static GameFont font;

    /**
     * onEnter reassigns this to the intro animation for the current view. animationStateCompleteOfSkeleton compares against
     * it to start the idle loop.
     */
    public static int interstitialId = PlatformService.stringToId("inter_farm");
    public static final int idleEventId = PlatformService.stringToId("idle");
    public static final int exitEventId = PlatformService.stringToId("exit");
    public static final int closeEventId = PlatformService.stringToId("closePressed");

    public ScreenAchievements(int id, GameView GVRef)
    {
        super(id, GVRef);

        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/achievementScreen_skeleton", 1.0f);
        this.skeleton = new SpineSkeleton(this, skeletonResources);
        this.collision = new CollisionSpine(skeleton.skeleton);
        this.skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);

        this.topBone = skeleton.skeleton.findBone("top");
        this.bottomBone = skeleton.skeleton.findBone("bottom");
        this.mainBone = skeleton.skeleton.findBone("main");

        this.panels = new ArrayList();

        try {
            // If loading fails, the error is printed and font keeps its earlier value.
            font = new GameFont("fonts/achievements/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList achievements = AchievementTracker.getAchievementList();
        for (int i = 0; i < achievements.size(); i++) {
            if (!((Achievement)achievements.get(i)).isMaxedOut()) {
                AchievementPanel panel = new AchievementPanel((Achievement) achievements.get(i), 0.0f);
                lastPanel = panel;
                panels.add(panel);
            }
        }

        this.background = new Bitmap("Images/GUI/achievementScreen_skeleton/bg.png");

        this.scrollPoint = new SmoothScrollingPoint();
    }

    public final void layoutPanels() {
        skeleton.update();
        skeleton.update();

        // Drop panels whose achievement is maxed out
        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (panel.achievement.isMaxedOut()) {
                panels.remove(panel);
                // Stepping back keeps the panel that shifted into slot i from being skipped: with
                // A, B, C and A maxed out, B moves to index 0 and is still checked.
                i--;
            }
        }

        // Panels start 90 below topBone.getWorldY() and are spaced 140 apart. With topBone.getWorldY() = 100, the
        // first panel gets 190 and the third (i = 2) gets 470.
        float y = topBone.getWorldY() + 90.0f;

        // Stack the remaining panels below the top bone
        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            panel.show(y + (i * 140.0f));
        }

        skeleton.update();
        skeleton.update();
    }

    public final void scrollPanels(float yChange) {
        // Only scroll while the first and last panels are idle
        if (panels.size() > 0 && ((AchievementPanel)panels.get(0)).skeleton.animationId == AchievementPanel.idleAnim &&
                ((AchievementPanel)panels.get(panels.size() - 1)).skeleton.animationId == AchievementPanel.idleAnim) {
            // yChange is applied to every panel as given; update passes the scroll point's
            // position each frame.
            for (int i = 0; i < panels.size(); i++) {
                AchievementPanel panel = (AchievementPanel) panels.get(i);
                panel.moveBy(yChange);
            }
        }
    }

    @Override
    public void onEnter() {
        // View id 600 selects the farm intro, 601 factory, 603 restaurant, and any other id the
        // zoo intro.
        if (GameManager.currentView.id == 600) {
            interstitialId = PlatformService.stringToId("inter_farm");
        } else if (GameManager.currentView.id == 601) {
            interstitialId = PlatformService.stringToId("inter_factory");
        } else if (GameManager.currentView.id == 603) {
            interstitialId = PlatformService.stringToId("inter_restaurant");
        } else {
            interstitialId = PlatformService.stringToId("inter_zoo");
        }

        // Played once. Its end event switches to the looping idle animation in animationStateCompleteOfSkeleton.
        skeleton.setAnimationLooped(interstitialId, false);
        // Layout must run first, because the scroll limits below are read from the placed first
        // and last panels.
        layoutPanels();

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            panel.loadGemReward();
        }

        if (panels != null && panels.size() > 0) {
            // Content span from the first panel's top to the last panel's bottom, truncated to
            // int; e.g. 190 and 750 give 560 as the third limit argument.
            int panelTop = (int)((AchievementPanel)panels.get(0)).topBone.getWorldY();
            int panelBottom = (int)((AchievementPanel)panels.get(panels.size() - 1)).bottomBone.getWorldY();

            scrollPoint.setLimits(topBone.getWorldY() + 30.0f, bottomBone.getWorldY() - 60.0f, panelBottom - panelTop, false, true);
            scrollPoint.setSmoothness(0.1f);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onDataReceived(String s) {

    }

    @Override
    public void onActivityResult(int x, int y, String[] textList) {

    }

    @Override
    public void paint(PolygonSpriteBatch pbg) {
        // The gameplay view is drawn underneath only when it implements IViewIdle.
        if (gameView instanceof IViewIdle) {
            ((IViewIdle)gameView).render(pbg);
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch pbg) {
        // The rectangle starts 20% of the screen before each edge and spans 140%, so it overhangs
        // every side; with a width of 1000 it covers x from -200 to 1200.
        Bitmap.fillRect(pbg, -GameManager.screenWidth * .2f, -GameManager.screenHeight * .2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 180);
        // Centered on mainBone and scaled by its scale, so bone animation moves and resizes the
        // background.
        Bitmap.drawBitmapTransformed(pbg, background, mainBone.getWorldX() - (background.getWidth() / 2.0f), mainBone.getWorldY() - (background.getHeight() / 2.0f), background.getWidth() / 2.0f, background.getHeight() / 2.0f, 0.0f, mainBone.getScaleX(), mainBone.getScaleY());

        // Each layer is drawn for all visible panels before the next, so a later layer of one
        // panel is never covered by an earlier layer of a neighbour.
        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (isPanelVisible(panel)) {
                panel.drawSkeleton(pbg);
            }
        }

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (isPanelVisible(panel)) {
                panel.drawDescription(pbg);
            }
        }

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (isPanelVisible(panel)) {
                panel.drawProgressIcon(pbg);
            }
        }

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (isPanelVisible(panel)) {
                panel.drawBar(pbg);
            }
        }

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (isPanelVisible(panel)) {
                panel.drawProgressIconAlt(pbg);
            }
        }

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (isPanelVisible(panel)) {
                panel.drawProgressText(pbg);
            }
        }

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (isPanelVisible(panel)) {
                panel.drawDebug(pbg);
            }
        }

        // The frame skeleton is drawn after the panels so it sits over them, then effects and the
        // scroll point on top.
        SpineSkeleton.renderAtOrigin(pbg, skeleton.skeleton);

        VFXManager.getInstance().paint3(pbg, Point.ZERO);

        this.scrollPoint.paint(pbg);
    }

    @Override
    public void deallocate() {
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        Collision collision = this.collision;
        if (collision != null) {
            collision.deallocate();
        }
        this.collision = null;

        if (font != null) {
            font.dispose();
        }
        font = null;

        if (panels != null) {
            for (int i = 0; i < panels.size(); i++) {
                AchievementPanel panel = (AchievementPanel)panels.get(i);
                panel.dispose();
            }
        }
        // update, paintGUI and the touch handlers loop over panels without a null check, so they
        // must not run after this.
        panels = null;
    }

    public boolean isPanelVisible(AchievementPanel panel) {
        // Visible when any part lies strictly between the frame's top and bottom bones; with bones
        // at 100 and 900, a panel whose bottom is at 100 is hidden and one whose top is at 899 is
        // shown.
        if (panel.bottomBone.getWorldY() <= topBone.getWorldY() || panel.topBone.getWorldY() >= bottomBone.getWorldY())
            return false;

        return true;
    }

    public boolean isInsideBounds(int x, int y) {
        // Strict comparisons, so a point exactly on an edge of the frame's collision box counts as
        // outside.
        if (x > collision.getLeft() && x < collision.getRight() && y > collision.getTop() && y < collision.getBottom()) {
            return true;
        }
        return false;
    }

    /**
     * Plays every panel's exit animation. animationStateCompleteOfSkeleton calls this when the close event fires, alongside
     * the screen's exit animation.
     */
    public void refreshPanels() {
        for (int i = 0; i < panels.size(); i++) {
            ((AchievementPanel)panels.get(i)).playExit();
        }
    }

    @Override
    public void pointerDragged(int p, int x, int y)
    {
        // Drags outside the frame are ignored, so they neither start nor continue a scroll.
        if (!isInsideBounds(x, y)) {
            return;
        }

        if (scrollPoint != null) {
            this.scrollPoint.pointerDragged(p, x, y);
        }
    }

    @Override
    public void pointerPressed(int p, int x, int y) {
        if (scrollPoint != null) {
            // Outside the frame the press ends here, before the close-box check.
            if (!isInsideBounds(x, y)) {
                return;
            }

            scrollPoint.pointerPressed(p, x, y);
        }

        String s = collision.getCollisionName(x, y);

        if (s.equals("closeBox")) {
            Game.playClickSound();

            // Plays once; its completion in animationStateCompleteOfSkeleton starts the exit
            // animation.
            skeleton.setAnimationLooped(closeEventId, false);
            skeleton.update();
            skeleton.update();
        }
    }

    @Override
    public void pointerReleased(int p, int x, int y) {
        if (scrollPoint != null) {
            scrollPoint.pointerReleased(p, x, y);
            // A drag, not a tap
            if (scrollPoint.getDragDistance() > 10.0f) {
                // More than 10 units counts as a drag, so no panel receives a tap; 10 or less
                // falls through to the panels.
                return;
            }
        }

        // The first visible panel whose handleTouch returns true consumes the tap.
        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            if (isPanelVisible(panel) && panel.handleTouch(x, y)) {
                return;
            }
        }
    }

    @Override
    public void update() {
        // Level-up processing keeps running each frame while this screen is shown.
        LevelUpManager.getInstance().updateLevelUp();

        if (scrollPoint != null) {
            // The scroll position is applied every frame, and scrollPanels ignores it while the
            // first or last panel is not idle.
            scrollPoint.update();
            this.scrollPanels(scrollPoint.getPosition());
        }

        skeleton.update();
        this.collision.update();

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel)panels.get(i);
            panel.update();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        // Event chain: the intro ending starts the idle loop, close starts the exit animation and
        // panel exits, and the exit ending calls the gameplay view's dismissScreen.
        if (id == interstitialId) {
            // Looped, unlike the intro, close and exit animations, which each play once.
            skeleton.setAnimationLooped(idleEventId, true);
        } else if (id == closeEventId) {
            skeleton.setAnimationLooped(exitEventId, false);
            skeleton.update();
            skeleton.update();
            this.refreshPanels();
        } else if (id == exitEventId) {
            // Only these four gameplay view types dismiss the screen; with any other gameView,
            // nothing happens after the exit animation.
            if (gameView instanceof ViewIdleClickerGamePlay) {
                ((ViewIdleClickerGamePlay)gameView).dismissScreen();
            } else if (gameView instanceof ViewIdleFactoryGamePlay) {
                ((ViewIdleFactoryGamePlay)gameView).dismissScreen();
            } else if (gameView instanceof ViewIdleRestaurantGamePlay) {
                ((ViewIdleRestaurantGamePlay)gameView).dismissScreen();
            } else if (gameView instanceof ViewIdleZooGamePlay) {
                ((ViewIdleZooGamePlay)gameView).dismissScreen();
            }
        }
    }
}
