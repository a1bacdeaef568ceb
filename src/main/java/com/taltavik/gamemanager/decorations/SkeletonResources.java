/*
 * Loads a Spine export's texture atlas and skeleton data and holds them for sharing. Both
 * constructors load the atlas first, because readSkeletonData builds a SkeletonJson over that
 * atlas to resolve attachment regions. The second constructor takes the JSON as a string and hands
 * it over through a FileHandle whose reader methods serve that string. getFilePath joins the
 * folder with a file name. dispose frees the atlas and nulls every field, which BitmapCacher takes
 * as the sign to load the export again.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineEventData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

/**
 * Atlas and skeleton data of one Spine export, shared by every SpineSkeleton built from it. path is
 * the export's folder, which holds skeleton.atlas and skeleton.json; scale is the import scale.
 * soundMap (sound groups) and eventDataMap (event time to SpineEventData) stay null for exports
 * that define no spine sounds or events.
 */
public class SkeletonResources {
    public String path;
    public float scale;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public DictionaryKeyValue<Integer, int[]> soundMap;
    public DictionaryKeyValue<Float, SpineEventData> eventDataMap;

    public SkeletonResources(String path, float scale) {
        this.path = path;
        this.scale = scale;
        // AssetsBundleManager resolves the relative path to a FileHandle. The atlas must be set
        // before readSkeletonData runs, since the SkeletonJson is built over it.
        atlas = new TextureAtlas(AssetsBundleManager.getFileHandle(getFilePath("skeleton.atlas")));
        skeletonData = readSkeletonData(AssetsBundleManager.getFileHandle(getFilePath("skeleton.json")));
    }

    /**
     * json is the text of skeleton.json, already read by the caller.
     */
    public SkeletonResources(String path, float scale, final String json) {
        this.path = path;
        this.scale = scale;
        atlas = new TextureAtlas(AssetsBundleManager.getFileHandle(getFilePath("skeleton.atlas")));
        // reader and read are overridden to return the given json, so SkeletonJson reads the
        // caller's text through a handle that names skeleton.json.
        FileHandle jsonFile = new FileHandle(getFilePath("skeleton.json")) {
            @Override
            public Reader reader(String charset) {
                return new StringReader(json);
            }

            @Override
            public InputStream read() {
                return new ByteArrayInputStream(json.getBytes());
            }
        };
        skeletonData = readSkeletonData(jsonFile);
    }

    public final String getFilePath(String fileName) {
        // Strips one leading slash and adds a slash only when needed. "/Images/cow" gives
        // "Images/cow/skeleton.json", "Images/cow/" gives "Images/cow/skeleton.json", and an empty
        // path gives "skeleton.json".
        String folder = path.startsWith("/") ? path.substring(1) : path;
        if (folder.length() == 0 || folder.endsWith("/")) {
            return folder + fileName;
        }
        return folder + "/" + fileName;
    }

    public final SkeletonData readSkeletonData(FileHandle file) {
        SkeletonJson skeletonJson = new SkeletonJson(atlas);
        // The scale is applied while reading, so bone positions and attachment sizes in the
        // returned data are already multiplied by it.
        skeletonJson.setScale(scale);
        return skeletonJson.readSkeletonData(file);
    }

    public void dispose() {
        if (atlas != null) {
            // Frees the atlas textures, which every skeleton built from this object draws from.
            atlas.dispose();
        }
        atlas = null;
        // BitmapCacher's loaders check for a null skeletonData and load the export again.
        skeletonData = null;
        soundMap = null;
        eventDataMap = null;
    }
}
