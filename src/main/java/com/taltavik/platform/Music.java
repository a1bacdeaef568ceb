/*
 * Wraps one libGDX music stream loaded from the asset bundle and adds timed events. addEvent
 * queues events, and processEvents fires each one to the MusicEventListener once its time in
 * seconds has passed on the play clock. That clock lives in lastPauseTime: play sets it to the
 * start time, pause turns it into milliseconds played, and resume turns it back into an adjusted
 * start time. instanceCount goes up on each load and down in dispose.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Music implements com.badlogic.gdx.audio.Music.OnCompletionListener {
    public com.badlogic.gdx.audio.Music player;
    public String path;
    public float currentVolume;
    public ArrayList events;

    /**
     * Used to calculate the time interval after a resume
     */
    public long lastPauseTime = 0;
    public MusicEventListener eventListener;
    public int loops;
    /**
     * volume is the base level before it is scaled by Game.timeScale and the profile music volume.
     */
    public float volume;

    public static int instanceCount;
    public static void resetInstanceCount(){ instanceCount = 0; }
    @Override
    public void onCompletion(com.badlogic.gdx.audio.Music player) {
        if(eventListener != null){ eventListener.onCompletion(); }
    }

    /**
     * The leading slash is removed before the path is stored and loaded. A loops value of -1 loops
     * forever; any other value plays once.
     */
    public Music(float volume, String path, int loops) {
        if(path.startsWith("/")) {
            path = path.substring(1);
        }
        this.volume = volume;
        this.currentVolume = volume;
        this.path = path;
        this.loops = loops;
        load(volume,path, loops);
    }

    /**
     * this function processess the event timer and fire event after a
     * time defined in event. This is called in the update function of the level
     * Engine.
     */
    public void processEvents() {
        if (events == null) {
            return;
        }

        if (events.size() == 0) {
            return;
        }

        // Zero means play has not run, or stop has run since, so no elapsed time can be measured.
        if (lastPauseTime == 0) {          //means resume not called
            return;
        }

        if (!isPlaying()) {
            return;
        }

        for (int i = 0; i < events.size(); i++) {
            Event e = (Event) events.get(i);
            // A null entry ends the scan, so events after it are not checked on this call.
            if (e == null) {
                return;
            }

            if (e.fired) {          //event already fired
                continue;
            }

            // This is play time with pauses excluded. Play at 10000 ms, pause at 13000 stores
            // 3000, and resume at 20000 stores 17000; at 21000 the interval is 4000, so an event
            // with time 4.0 fires.
            long interval = PlatformService.currentTimeMillis() - lastPauseTime;
            if (interval >= e.time * 1000) {         //fire the event once its time has elapsed
                e.fired = true;
                if (eventListener != null) {
                    eventListener.onEventTriggered(e.id, e.data, e.data2);
                }else{
                    Debug.log("Music event detected but listner is absent",(short)4);
                }

            }

        }
    }

    public float getVolume() {
        return currentVolume;
    }


    public String getPath() {
        return path;
    }

    public float getPosition() {
        if (player == null) {
            return 0;
        }
        return (float) player.getPosition();
    }

    public float getBaseVolume() {
        return this.volume;
    }

    public boolean isFirstEventFired() {
        if (events == null) {
            return false;
        } else {
            // Only the first event added is looked at.
            return ((Event) events.get(0)).fired;
        }
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return (player.isPlaying());
    }

    public boolean load(float volume, String path, int loops) {
        Debug.log("Loading..." + path,(short)64);
        try {
            FileHandle audioFile = AssetsBundleManager.getFileHandle(path);
            player = Gdx.audio.newMusic(audioFile);
            player.setOnCompletionListener(this);
            player.setLooping(loops == -1);
            player.setVolume(volume * Game.timeScale*PlayerProfile.getMusicVolume());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count goes up and true is returned even when creating the player threw.
        instanceCount++;
        return true;
    }

    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
        
        if(events!= null)
        {
            // Turns the stored start time into milliseconds played so far; resume turns it back.
            lastPauseTime = PlatformService.currentTimeMillis() - lastPauseTime;
        }
    }

    public void play() {
        // Playing music is left alone, so the event clock is not restarted.
        if(isPlaying()) {
            return;
        }

        if(!PlayerProfile.isMusicEnabled()) {return;}

        if (player == null) {
            return;
        }
        player.play();
        if(events!= null)
        {
            // A fresh play restarts the clock and clears every fired flag, so the events fire
            // again on each play.
            lastPauseTime = PlatformService.currentTimeMillis();
            for(int i =0; i< events.size(); i++)
            {
                ((Event)events.get(i)).fired = false;
            }
        }
    }
    public void resume() {
        // Unlike play, resume keeps fired flags and does not check isPlaying first.
        if(!PlayerProfile.isMusicEnabled()) {return;}

        if (player == null) {
            return;
        }
        player.play();
        if(events!= null)
        {
            lastPauseTime = PlatformService.currentTimeMillis()- lastPauseTime;
        }
    }

    public void addEvent(float timeInSec, int eventId, float data, String data2) {
        // Adding an event restarts the event clock at the current time.
        lastPauseTime = PlatformService.currentTimeMillis();
        if (events == null) {
            events = new ArrayList();
        }
        events.add(new Event(timeInSec, eventId, data, data2));
    }

    public void setEventListener(MusicEventListener listener) {
        this.eventListener = listener;
    }

    public void setPosition(float pos) {
        if (player == null) {
            return;
        }
        player.setPosition(pos);
    }

    public void setVolume(float volume) {
        if (player != null) {
            float masterVolume = PlayerProfile.getMusicVolume();
            // The applied level is volume × Game.timeScale × Game.scale × the profile music
            // volume, for example 0.8 × 1 × 1 × 0.5 = 0.4. The base volume is stored even when
            // there is no player.
            player.setVolume(volume  * Game.timeScale * Game.scale * masterVolume);
        }
        this.volume = volume;
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        // Resetting the clock makes processEvents ignore events until play runs again.
        lastPauseTime = 0;
    }

    public boolean dispose() {
        if (player == null) {
            // A second call finds player null and returns without changing instanceCount.
            return true;
        }
        stop();
        player.dispose();
        player = null;
        instanceCount--;
        return true;
    }

}
