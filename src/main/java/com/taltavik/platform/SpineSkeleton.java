/*
 * Wraps a Spine skeleton and its animation state for one game object. The constructors build the
 * Skeleton, AnimationStateData and AnimationState, and route the state's event and complete
 * callbacks into onAnimationEvent and onTrackLoop. Each update advances the state by a fixed frame
 * step scaled by timeScale and speedMultiplier and applies it. It then hands any pending
 * completion to the AnimationEventListener and periodically refreshes the volumes of tracked
 * sounds. Animation events are dispatched by their float value to camera effects, game commands,
 * sound playback tracked in playingSounds, slow motion, or finally the listener. The static render
 * methods draw any skeleton, splitting its draw order so that entities attached to slots in the
 * shared slotEntities map are painted between those slots.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.views.ViewGameplay;

public class SpineSkeleton {
    /**
     * Shared by every instance; each constructor assigns it again from the game instance.
     */
    public static SkeletonRenderer renderer = GameGDX.instance.skeletonRenderer;
    public static boolean debugEnabled;
    /**
     * Entities painted at a slot of the skeleton that holds it, see attachToSlot.
     */
    public static java.util.IdentityHashMap<Slot, ArrayList<Entity>> slotEntities = new java.util.IdentityHashMap<Slot, ArrayList<Entity>>();
    /**
     * Scratch matrices reused by drawSkeleton for every offset or flipped draw, so one pair serves
     * all skeletons; savedTransform holds the batch matrix that is restored afterwards.
     */
    private static final Matrix4 savedTransform = new Matrix4(), movedTransform = new Matrix4();
    public ArrayList<SetStateListener> setStateListeners;
    public String skeletonPath;
    public boolean updateBones;
    public AnimationEventListener eventListener;
    public com.esotericsoftware.spine.SkeletonJson json;
    public com.esotericsoftware.spine.Skeleton skeleton;
    public com.esotericsoftware.spine.AnimationState animationState;
    public AnimationStateData stateData;
    /**
     * Id of the animation last passed to setAnimation; PlatformService converts between this id
     * and the Spine animation name.
     */
    public int animationId;
    /**
     * Completions counted since the last setAnimation, compared with loopCount in onTrackLoop.
     */
    public int loopIteration;
    /**
     * -1 makes Spine loop the track itself and turns off counting in onTrackLoop; any other value
     * plays once per Spine setAnimation, and onTrackLoop replays it.
     */
    public int loopCount;
    public TextureAtlas atlas;
    /**
     * Kept non-negative by setTimeScale and multiplied into each advanceTime step.
     */
    public float timeScale;
    /**
     * Group 1 lists the sound ids that are stopped when the animation id changes.
     */
    public DictionaryKeyValue<Integer, int[]> soundGroups; // soundGroup
    /**
     * Only instances that actually started (id not -1) are stored, one per sound id, so playing a
     * sound again replaces the tracked instance.
     */
    public DictionaryKeyValue<Integer, Long> playingSounds; // soundIndex, long id
    /**
     * Keyed by the Spine event's float value, which onAnimationEvent passes as the time argument
     * of the handlers.
     */
    public DictionaryKeyValue<Float, SpineEventData> eventDataMap; //time, spineevent
    public SkeletonResources resources;
    /**
     * Taken from the game's frame scale while initialized is false; see update.
     */
    public float speedMultiplier;
    /**
     * completePending is raised by onTrackLoop and consumed after the next apply in update or
     * updateWithFrameSkip.
     */
    public boolean initialized, eventsEnabled, applyPose = true, paused = false, completePending;
    public boolean trackEndPending;
    public boolean dirty = false;
    public String ownerClassName;

    /**
     * Counts the calls that updateWithFrameSkip lets pass without advancing.
     */
    public int frameCounter;

    public Entity owner; // optional entity associated with skeleton
    /**
     * Counts updates between sound volume refreshes.
     */
    public int updateCounter = 0;
    /**
     * Fixed step in seconds per advance; the real frame time is not used.
     */
    private static final float DEFAULT_SPINE_FRAME_TIME = (1 / 60f);

    /**
     * Shares the resource's sound and event tables instead of building its own; without a sound
     * map, playingSounds stays null and the sound handlers do nothing.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        this(listener, resources.atlas, resources.skeletonData);
        this.skeletonPath = resources.path;
        this.soundGroups = resources.soundMap;
        this.eventDataMap = resources.eventDataMap;
        this.resources = resources;
        if (soundGroups != null) {
            this.playingSounds = new DictionaryKeyValue((soundGroups.size()));

        }
    }

    /**
     * forceLoadAnimations is not used: the Spine runtime loads every animation with the skeleton
     * data.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources, boolean forceLoadAnimations) {
        this(listener, resources);
    }

    public SpineSkeleton(AnimationEventListener listener, com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, SkeletonData skeletonData) {


        renderer = GameGDX.instance.skeletonRenderer;
        this.atlas = atlas;

        skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // Only event and complete are forwarded. The -99 passed as track index is not read by
        // onTrackLoop.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void event(AnimationState.TrackEntry trackEntry, com.esotericsoftware.spine.Event event) {
                // The track index passed here is not what selects the handling; onAnimationEvent
                // decides by the event's float value.
                onAnimationEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                // Converts the finished animation's name back to an id, so onTrackLoop can ignore
                // completions of anything but the current animationId.
                onTrackLoop(PlatformService.stringToId(trackEntry.getAnimation().getName()), -99);
            }

            @Override
            public void end(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry trackEntry) {
            }
        });

        // Both factors start at 1, so each advance covers one 1/60 s step until they are changed.
        timeScale = 1;
        speedMultiplier = 1;
        setEventListener(listener);

        eventsEnabled = true;
        updateBones = true;


    }

    public static void prepare() {
    }

    public static void renderAtOrigin(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, com.esotericsoftware.spine.Skeleton skeleton) {
        renderSkeletonAt(batch, skeleton, Point.ZERO, false);
    }

    /**
     * Draws at the skeleton's own position without the slot split: entities attached to its slots
     * are not painted, and owner is not read.
     */
    public static void renderForEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, com.esotericsoftware.spine.Skeleton skeleton, Entity owner) {
        if (ViewOptimization.isRenderingDisabled) return;

        renderer.draw(batch, skeleton);
    }

    public static void renderAtPoint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, com.esotericsoftware.spine.Skeleton skeleton, Point position) {
        renderSkeletonAt(batch, skeleton, position, false);
    }

    /**
     * The skeleton is drawn moved by -position (the camera offset), mirrored about its x when
     * flipX is set. Entities attached to its slots are painted with the same position right after
     * their slot, so they sit in the skeleton's draw order.
     */
    public static void renderSkeletonAt(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, com.esotericsoftware.spine.Skeleton skeleton, Point position, boolean flipX) {
        if (ViewOptimization.isRenderingDisabled) return;
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        boolean hasEntities = false;
        // Stops at once when no slot anywhere has entities, so the common case is a single draw.
        for (int i = 0; i < drawOrder.size && !slotEntities.isEmpty(); i++) {
            if (slotEntities.containsKey(drawOrder.get(i))) {
                hasEntities = true;
                break;
            }
        }
        if (!hasEntities) {
            drawSkeleton(batch, skeleton, position, flipX);
            return;
        }
        // Copies the live draw order, because drawOrder itself is rewritten to each segment and
        // the renderer draws whatever that array holds.
        Array<Slot> fullOrder = new Array<Slot>(drawOrder);
        int start = 0;
        // Example: with order A,B,C,D and entities on B, this draws A,B, paints B's entities, then
        // draws the tail C,D.
        for (int i = 0; i < fullOrder.size; i++) {
            ArrayList<Entity> entities = slotEntities.get(fullOrder.get(i));
            if (entities == null) continue;
            drawOrder.clear();
            drawOrder.addAll(fullOrder, start, i + 1 - start);
            drawSkeleton(batch, skeleton, position, flipX);
            for (int j = 0; j < entities.size(); j++) entities.get(j).paint(batch, position);
            start = i + 1;
        }
        drawOrder.clear();
        drawOrder.addAll(fullOrder, start, fullOrder.size - start);
        drawSkeleton(batch, skeleton, position, flipX);
        // Restores the full order; leaving the last segment in place would make later draws of
        // this skeleton show only those slots.
        drawOrder.clear();
        drawOrder.addAll(fullOrder);
    }

    private static void drawSkeleton(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, com.esotericsoftware.spine.Skeleton skeleton, Point position, boolean flipX) {
        if (position.x == 0 && position.y == 0 && !flipX) {
            renderer.draw(batch, skeleton);
            return;
        }
        // The batch matrix is saved and restored around the draw; otherwise every later batch draw
        // would inherit the offset.
        savedTransform.set(batch.getTransformMatrix());
        movedTransform.set(savedTransform).translate(-position.x, -position.y, 0);
        // Mirrors about the vertical line through the skeleton's x: with x 100, a vertex at 130
        // lands at 70, and only then is the -position offset applied.
        if (flipX) movedTransform.translate(skeleton.getX(), 0, 0).scale(-1, 1, 1).translate(-skeleton.getX(), 0, 0);
        batch.setTransformMatrix(movedTransform);
        renderer.draw(batch, skeleton);
        batch.setTransformMatrix(savedTransform);
    }

    /**
     * The entity is painted with the skeleton that holds the slot; attaching it again changes
     * nothing.
     */
    public static void attachToSlot(Slot slot, Entity entity) {
        // Keys compare by slot identity, so slots of two skeletons built from the same data stay
        // separate.
        ArrayList<Entity> entities = slotEntities.get(slot);
        if (entities == null) {
            entities = new ArrayList<Entity>();
            slotEntities.put(slot, entities);
        }
        if (!entities.contains(entity)) entities.add(entity);
    }

    public static void detachFromSlot(Slot slot, Entity entity) {
        ArrayList<Entity> entities = slotEntities.get(slot);
        if (entities == null) return;
        entities.remove(entity);
        // Empty lists are dropped so that renderSkeletonAt can keep its single-draw path.
        if (entities.size() == 0) slotEntities.remove(slot);
    }

    public static void clearSlot(Slot slot) {
        slotEntities.remove(slot);
    }

    public static void renderAtOriginFlag(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, com.esotericsoftware.spine.Skeleton skeleton, boolean flipX) {
        renderSkeletonAt(batch, skeleton, Point.ZERO, flipX);
    }

    public static void renderEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, com.esotericsoftware.spine.Skeleton skeleton, Entity entity) {
        renderForEntity(batch, skeleton, entity);
    }

    public void setEventListener(AnimationEventListener listener) {

        eventListener = listener;

        if (listener != null) {
            ownerClassName = listener.getClass().getSimpleName();
            // A listener that is not an Entity leaves any earlier owner in place.
            if (listener instanceof Entity) this.owner = (Entity) listener;
        }


    }

    public void setSkipPose(boolean skipPose) {
        applyPose = !skipPose;
    }

    /**
     * Resets the event listener.
     */
    public void resetListener(AnimationEventListener eventListener) {
        setEventListener(eventListener);
    }

    public void mixAnimationsById(int anim1, int anim2, float duration) {

        // Unlike mixAnimationsWithListeners, names that are not found are passed on to setMix as
        // null.
        com.esotericsoftware.spine.Animation animation1 = stateData.getSkeletonData().findAnimation(PlatformService.idToString(anim1));
        com.esotericsoftware.spine.Animation animation2 = stateData.getSkeletonData().findAnimation(PlatformService.idToString(anim2));

        stateData.setMix(animation1, animation2, duration);
    }

    public void mixAnimations(com.esotericsoftware.spine.Animation anim1, com.esotericsoftware.spine.Animation anim2, float duration) {
        stateData.setMix(anim1, anim2, duration);
    }

    public void mixAnimationsByName(String anim1, String anim2, float duration) {
        stateData.setMix(anim1, anim2, duration);
    }

    /**
     * Sets the mix and then tells each SetStateListener; if either id has no animation, nothing is
     * set and no listener is told.
     */
    public void mixAnimationsWithListeners(int anim1, int anim2, float duration) {
        com.esotericsoftware.spine.Animation animation1 = stateData.getSkeletonData().findAnimation(PlatformService.idToString(anim1));
        if (animation1 == null) return;

        com.esotericsoftware.spine.Animation animation2 = stateData.getSkeletonData().findAnimation(PlatformService.idToString(anim2));
        if (animation2 == null) return;

        stateData.setMix(animation1, animation2, duration);

        if (this.getSetStateListeners() != null) {
            Iterator<SetStateListener> it = this.getSetStateListeners().iterator();
            while (it.hasNext()) it.next().onAnimationMix(animation1, animation2, duration);
        }
    }

    public void addSetStateListener(SetStateListener listener) {
        if (setStateListeners == null) setStateListeners = new ArrayList<>();
        setStateListeners.add(listener);
    }

    public void setTrackTime(float trackTime) {
        // Only track 0 is read, the one that setAnimation uses.
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);

        if (trackEntry == null)
            throw new RuntimeException("Set animation needs to be called before setting time");

        setEntryTime(trackTime, trackEntry);
    }


    public final void setEntryTime(float trackTime, AnimationState.TrackEntry trackEntry) {
        trackEntry.setTrackTime(trackTime);
    }

    public void setTimeScale(float timeScale) {
        // Negative values are stored as their magnitude, e.g. -2 becomes 2, so time never runs
        // backwards.
        this.timeScale = Math.abs(timeScale);
    }

    public final boolean handleSlowMotionEvent(float time) {
        // Value 0 is never looked up. Only START_SLOW_MOTION acts; other commands return false so
        // the caller keeps routing the event.
        if (eventDataMap != null && time != 0 && eventDataMap.containsKey(time)) {
            SpineEventData eventData = eventDataMap.get(time);
            switch (eventData.command) {
                case START_SLOW_MOTION -> {
                    // prepareSlowMotion runs before the slow, stable and fast phase durations are
                    // passed to startSlowMotion.
                    ViewGameplay.instance.prepareSlowMotion();
                    float slowTime = eventData.slowTime;
                    float stable = eventData.stableTime;
                    float fastTime   = eventData.fastTime;
                    ViewGameplay.startSlowMotion(slowTime, stable, fastTime);
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean handleSoundEvent(float time) {
        // Both sound tables are required, and a float value of 0 never matches an entry.
        if(soundGroups == null || playingSounds == null )return false;
        if(eventDataMap == null || time == 0) return false;

            if(eventDataMap.containsKey(time))
            {
               SpineEventData eventData = eventDataMap.get(time);
               SpineEventData.Command command = eventData.command;
               // Stopping seeks the tracked instance and forgets it; true is returned even when
               // nothing was playing.
               if(command == SpineEventData.Command.STOP_SOUND){
                   int soundId = eventData.soundId;
                   Long id = playingSounds.get(soundId);
                   if(id != null) {
                       SoundManager.seekSound(soundId, id);
                       playingSounds.remove(soundId);
                   }
                   return true;
               }

               float spineVolume = eventData.volume;
               // Any loop value other than -1 plays once. Volume is scaled by the owner's, so 0.5
               // with owner volume 0.8 gives 0.4.
               if(command == SpineEventData.Command.PLAY_SOUND &&  eventData.loop != -1 )
               {
                   int soundId = eventData.soundId;
                   long playingId = SoundManager.playSoundIfAudible(soundId, owner != null ? spineVolume * owner.volume : spineVolume, false, "ONCE SPINE SOUND from " + owner + ", path: ");
                   // -1 means the sound did not start, so nothing is tracked.
                   if(playingId != -1){
                       playingSounds.put(soundId, playingId);
                   }
                   return true;
               }else if(command == SpineEventData.Command.PLAY_SOUND &&  eventData.loop == -1)
               {
                   int soundId = eventData.soundId;
                   Long id = playingSounds.get(soundId);
                   // A looped sound already playing under its tracked id is left alone, so
                   // repeated events don't stack copies.
                   if(id != null && SoundManager.isSoundPlayingAt(soundId, id)){
                       return  true;
                   }
                   long playingId = SoundManager.playSoundIfAudible(soundId,  owner!= null ? spineVolume * owner.volume : spineVolume, true, null);
                   Sound sound = SoundManager.getSoundForId(soundId);
                   // After starting, the instance's volume is set to the event volume alone.
                   if(sound != null) sound.setVolume(playingId, spineVolume);
                   if(playingId != -1){
                       playingSounds.put(soundId, playingId);
                   }
                   return true;
               }
            }


        // Commands not handled here, such as START_SLOW_MOTION, fall through to false.
        return false;
    }

    public void stopAllSounds() {
        if (playingSounds == null) return;
        // Removes entries through the iterator so the loop stays valid; entries holding a null id
        // are kept.
        Iterator<Integer> itr = playingSounds.iterator();
        while (itr.hasNext()) {
            int soundId = itr.next();
            Long id = playingSounds.get(soundId);
            if(id != null){
                SoundManager.seekSound(soundId, id);
                itr.remove();
            }
        }
    }

    public void update() {

        // Takes the speed multiplier from the game's frame scale while initialized is false.
        if (!initialized) {
            float fs = GameGDX.instance.getFrameScale();
            setSpeedMultiplier(fs);
            initialized = false;
        }

        // With updates disabled globally, the animation stays frozen and only the speed multiplier
        // above is refreshed.
        if(ViewOptimization.isUpdateDisabled) return;

        // Computes bones from the pose applied on the previous update, before this one advances
        // and applies the state.
        if (updateBones && applyPose) skeleton.updateWorldTransform();

        advanceTime();
        applyAnimation(applyPose);

        if (Debug.debugMode) {
            DebugScreenDisplay.skeletonUpdateCount++;
            DebugScreenDisplay.onSkeletonUpdate(eventListener);
        }


        // onTrackLoop sets this from the state's complete callback during advance or apply, so the
        // completion reaches the listener within the same update.
        if (completePending) {
            completePending = false;
            if (eventListener != null) eventListener.animationStateCompleteOfSkeleton(animationId);
        }

        // The counter reaches 31 before the refresh, so volumes are updated once every 31 calls.
        if(++updateCounter > 30) {
            updateSoundVolumes();
            updateCounter = 0;
        }
    }

    public void updateWithFrameSkip(int factor) {

        if (!initialized) {
            float fs = GameGDX.instance.getFrameScale();
            setSpeedMultiplier(fs);
            initialized = false;
        }

        // Unlike update, this runs on every call, regardless of updateBones and of the global
        // update switch.
        if(applyPose) skeleton.updateWorldTransform();


        // With factor 2, calls move the counter 0→1 and 1→2, then the third call resets it and
        // advances once. That gives one frame step per factor+1 calls, so the animation slows
        // rather than jumping ahead.
        if(frameCounter < factor) {
            frameCounter++;
        } else {
            frameCounter = 0;
            advanceTime();
            applyAnimation(applyPose);
    
            if (Debug.debugMode) {
                DebugScreenDisplay.skeletonUpdateCount++;
                DebugScreenDisplay.onSkeletonUpdate(eventListener);
            }
    
    
            if (completePending) {
                completePending = false;
                if (eventListener != null) eventListener.animationStateCompleteOfSkeleton(animationId);
            }
    
            if(++updateCounter > 30) {
                updateSoundVolumes();
                updateCounter = 0;
            }
        }
    }

    public final void updateSoundVolumes() {


        // Needs an owner, whose volume replaces each tracked sound's volume; finished instances
        // are removed.
        if(playingSounds == null || owner == null) return;
        Iterator<Integer> itr = playingSounds.iterator();
        while(itr.hasNext()){
           int soundId = itr.next();
           Long id = playingSounds.get(soundId);
           Sound sound = SoundManager.getSoundForId(soundId);
           float volume = owner.volume;
           if(!sound.isPlaying(id)) itr.remove();
           else sound.setVolume(id, volume);
        }
    }

    public void advanceTime() {
        // Example: timeScale 1 and speedMultiplier 2 advance the state by 1/30 s per call.
        float elapsedTime = DEFAULT_SPINE_FRAME_TIME * timeScale * speedMultiplier;

        animationState.update(elapsedTime);
    }

    public void onTrackLoop(int indexFromStateListener, int trackIndex)
    {
        // With -1, Spine loops the track itself, so completions are not counted.
        if (loopCount == -1) return;
        // Completions of any animation other than the current id are ignored.
        if (indexFromStateListener != animationId) return;

        loopIteration++;

        // With loopCount 3, completions 1 and 2 restart the animation and the third raises
        // completePending. A loopCount of 0 matches neither branch, so no completion is reported.
        // Restarts call Spine directly, so loopIteration and sounds are kept.
        if (loopIteration < loopCount) {
            animationState.setAnimation(0, PlatformService.idToString(animationId), false);
        } else if (loopIteration == loopCount) {
            completePending = true;
            trackEndPending = true;
        }
    }

    public void onAnimationEvent(int indexFromStateListener, com.esotericsoftware.spine.Event e) {

        // The float value selects the handling: reserved values first, then entries of
        // eventDataMap, and finally the listener.
        float eventTime = e.getFloat();

        // camera events
        if (eventTime == 783.0F || eventTime == 786.0F) {
            if (eventsEnabled) {
                if (owner != null) this.handleCameraEvent(e);
                else this.handleCameraEvent(e);
            }
            return;
        }

        // these events are ignored here
        if (eventTime == 784.0F || eventTime == 785.0F)
            return;

        // runs a game command
        if (eventTime == 787.0F) {
            String[] command = Utility.splitString(e.getString(), ",");
            Game.handleCommand(command);
            return;
        }

        // Each handler returns true only for the commands it acts on, so an unmatched value
        // reaches the listener with its int, float and string.
        if (handleSoundEvent(eventTime)) return;
        if (handleSlowMotionEvent(eventTime)) return;

        if (eventListener != null) eventListener.animationEventOfSkeleton(e.getInt(), eventTime, e.getString());
    }

    /**
     * The state is applied even when applyChange is false: events and completions come out of
     * apply. Without applyChange only the world transform is left alone (see update).
     */
    public void applyAnimation(boolean applyChange) {
        animationState.apply(skeleton);
    }

    /**
     * Disposes the resources and the atlas, then nulls the Spine objects, so update, the render
     * calls and the track accessors can't be used afterwards.
     */
    public void dispose() {
        if (resources != null) {
            resources.dispose();
        }
        if (atlas != null) {
            atlas.dispose();
        }

        animationState = null;
        stateData = null;
        skeleton = null;
        json = null;
        atlas = null;

    }

    public final void handleCameraEvent(com.esotericsoftware.spine.Event e) {

        // Owner and animation name are built into info only in debug mode; otherwise the effect
        // receives null.
        String info = null;
        if (Debug.debugMode)
            info = owner + ", anim: " + PlatformService.idToString(animationId);

        showCameraEffect(e.getString(), info);


    }

    public void deallocate() {

    }

    public void clearListeners() {
        if (setStateListeners != null) setStateListeners.clear();
    }

    /**
     * Looked up by the id's name. Returns -1 when not found, which callers must tell apart from a
     * real duration.
     */
    public float getAnimationDuration(int animationId) {
        com.esotericsoftware.spine.Animation animation = skeleton.getData().findAnimation(PlatformService.idToString(animationId));
        return animation == null ? -1 : animation.getDuration();
    }

    public String getCurrentAnimationName() {
        // Gives the name of the id last set, even when setAnimation failed to find it.
        return PlatformService.idToString(animationId);
    }

    public float getTrackTime() {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);

        if (trackEntry == null)
            throw new RuntimeException("Set animation needs to be called before getting time");

        // Returns the animation-local time, which wraps for looping entries, rather than the raw
        // track time written by setTrackTime.
        return trackEntry.getAnimationTime();
    }

    public ArrayList<SetStateListener> getSetStateListeners() {
        return setStateListeners;
    }

    public float getTrackEndTime() {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);

        if (trackEntry == null)
            throw new RuntimeException("Set animation needs to be called before getting time");

        return trackEntry.getAnimationEnd();
    }

    public float getTimeScale() {
        return timeScale;
    }

    public final void onAnimationInterrupted(int oldAnimation, int newAnimation) {
        if (soundGroups != null && playingSounds != null) {
            // Only group 1 is stopped; sounds of other groups keep playing across animation
            // changes.
            int soundGroup[] = soundGroups.get(1);
            for (int id = 0; id < soundGroup.length; id++) {
                Long entry = playingSounds.get(soundGroup[id]);
                if (entry == null) continue;
                SoundManager.seekSound(soundGroup[id], entry);
                playingSounds.remove(soundGroup[id]);
            }
        }
        if (eventListener != null) eventListener.animationInterruptedOfSkeleton(oldAnimation, newAnimation);

    }

    public final void showCameraEffect(String command, String info) {
        int commandLen;
        String commands[] = Utility.splitString(command, ",");
        commandLen = commands.length;
        String cameraEffect;
        if (commandLen == 1) {
            // During gameplay a single name X becomes X2; a list of several names picks one entry
            // at a random index.
            cameraEffect = PlatformService.isInGameplay() ? commands[0] + "2" : commands[0];
        } else {
            cameraEffect = commands[PlatformService.randomInt(commandLen)];
        }
        CameraController.applyEffect(PlatformService.stringToId(cameraEffect), info);
    }

    /**
     * Only logs the tracked instances that are still playing; it stops or removes nothing.
     */
    public void updateLoopedSounds() {
       if(playingSounds == null) return;
        Iterator<Integer> it = playingSounds.iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            Sound sound = SoundManager.getSoundForId(id);
            Long loopId = playingSounds.get(id);
            if (loopId == null) continue;
            if (sound == null) continue;
            if (sound.isPlaying(loopId)) {
                Debug.log("LOOPED SPINE SOUND from " + owner + ", path: " + sound.path, (short) 32);
            }
        }
    }

    public void setAnimation(int animationId, int loopCount) {

        int oldId = this.animationId;
        // Setting the same id again keeps its sounds running and does not notify the interruption
        // listener.
        if (oldId != animationId) {
            onAnimationInterrupted(oldId, animationId);
        }
        this.animationId = animationId;
        this.loopCount = loopCount;
        loopIteration = 0;

        // A name Spine can't find is logged. animationId and loopCount still hold the new values,
        // while the track keeps its previous entry.
        try {
            trackEndPending = false;
            // Spine loops the track only for loopCount -1; for any other value, onTrackLoop
            // replays it.
            animationState.setAnimation(0, PlatformService.idToString(animationId), loopCount == -1);
        } catch (IllegalArgumentException e) {
            Debug.printError("ANIM: " + PlatformService.idToString(animationId) + " NOT FOUND IN entity: " + owner + " , skeleton path: " + skeletonPath);
        }
    }

    public void setAnimationLooped(int animationId, boolean looped) {
        // Looped maps to -1, otherwise to a single play.
        setAnimation(animationId, looped ? -1 : 1);
    }

    public void setAnimationByName(String animation, int loopCount) {
        setAnimation(PlatformService.stringToId(animation), loopCount);
    }

    public void setAnimationByNameLooped(String animation, boolean looped) {
        setAnimationLooped(PlatformService.stringToId(animation), looped);
    }

    public void setSpeedMultiplier(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }
}
