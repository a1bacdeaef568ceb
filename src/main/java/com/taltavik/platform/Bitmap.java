/*
 * Loads images from a region of a texture package loaded earlier, or else from their own file, and
 * draws them and simple shapes on a PolygonSpriteBatch. loadTexturePacks or loadPackage must run
 * before the Bitmap constructor for a packed image to be found. Every draw sets the batch colour,
 * draws, puts the previous colour back, and adds to drawCallCount and to GameGDX's fill totals.
 * resetBitmapStatics disposes every package at once.
 */
package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;

import java.util.HashMap;

/**
 * An image: its own texture, a region of a loaded texture package, or a piece of another bitmap.
 * Regions are flipped for the y-down screen, so every draw takes the top-left corner. Colours
 * and alpha are 0 to 255.
 */
public class Bitmap {
    /**
     * Loaded while the class initialises. It is null if loading fails, and then the stack trace
     * has been printed.
     */
    public static GameFont defaultFont = loadDefaultFont();
    /**
     * Counts every bitmap, rectangle and line drawn; in this class only resetBitmapStatics sets it
     * back to 0.
     */
    public static int drawCallCount;
    /**
     * Regions of the loaded packages by image path without extension, e.g.
     * "Images/GUI/buttons/play" for the region "play" of "Images/GUI/buttons/package.atlas".
     */
    public static HashMap<String, TextureAtlas.AtlasRegion> packedRegions = new HashMap<String, TextureAtlas.AtlasRegion>();
    public static HashMap<String, TextureAtlas> packages = new HashMap<String, TextureAtlas>();
    /**
     * A 1x1 white texture that prepareShapes builds once. Tinting it with the batch colour and
     * stretching it gives any solid rectangle or line.
     */
    public static TextureRegion pixel;

    /**
     * Flipped vertically after creation so that drawing from the top-left corner on the y-down
     * screen shows the image upright. It is null when loading failed.
     */
    public TextureRegion texture;
    public String name;
    /**
     * False for package regions and sub-bitmaps, whose texture belongs to someone else.
     */
    public boolean ownsTexture;

    /**
     * A file that cannot be loaded is logged and leaves texture null.
     */
    public Bitmap(String path) {
        // The leading slash is dropped so that "/Images/a.png" and "Images/a.png" find the same
        // packed region and the same file.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        name = path;
        // The extension is cut only when the last dot comes after the last slash.
        // "Images/GUI/play.png" becomes "Images/GUI/play", while "Images/v1.2/logo" stays whole.
        int dot = path.lastIndexOf('.');
        TextureAtlas.AtlasRegion packed = packedRegions.get(dot > path.lastIndexOf('/') ? path.substring(0, dot) : path);
        try {
            if (packed != null) {
                // The new region copies the packed one, so the flip below does not change the
                // region kept in packedRegions.
                texture = new TextureRegion(packed);
            } else {
                Texture image = new Texture(AssetsBundleManager.getFileHandle(path));
                // Linear filtering smooths the image when it is drawn scaled or rotated.
                image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                texture = new TextureRegion(image);
                // Only here does the bitmap own its texture, so only bitmaps loaded this way free
                // the texture in dispose.
                ownsTexture = true;
            }
            texture.flip(false, true);
        } catch (Exception e) {
            // Any failure, including a missing file, is caught here. The bitmap then has a null
            // texture, and getWidth, getHeight and the draw methods need a texture.
            System.out.println("Bitmap not loaded: " + path + " (" + e.getMessage() + ")");
            texture = null;
        }
    }

    /**
     * x and y are measured from the source image's top-left corner.
     */
    private Bitmap(Bitmap source, int x, int y, int width, int height) {
        name = source.name;
        // The source region is flipped back to image orientation first, so that x and y count from
        // the image's top-left corner. The cut piece is then flipped again for drawing; x 10, y 20
        // takes the piece starting 10 pixels in and 20 down from the top.
        TextureRegion unflipped = new TextureRegion(source.texture);
        unflipped.flip(false, true);
        texture = new TextureRegion(unflipped, x, y, width, height);
        texture.flip(false, true);
    }

    /**
     * Runs from the static initialiser, so a failure is printed and leaves defaultFont null
     * instead of stopping the Bitmap class from loading.
     */
    private static GameFont loadDefaultFont() {
        try {
            return new GameFont("fonts/black/fonts");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getWidth() {
        return texture.getRegionWidth();
    }

    public int getHeight() {
        return texture.getRegionHeight();
    }

    public void dispose() {
        // Package regions and sub-bitmaps leave their texture to its owner, and a failed load has
        // nothing to free.
        if (ownsTexture && texture != null) {
            texture.getTexture().dispose();
        }
    }

    /**
     * The piece at x, y of the given size; it shares the source's texture.
     */
    public static Bitmap createSubBitmap(Bitmap source, int x, int y, int width, int height) {
        return new Bitmap(source, x, y, width, height);
    }

    /**
     * Loads "<folder>/package.atlas" for each folder.
     */
    public static void loadTexturePacks(String... folders) {
        for (String folder : folders) {
            loadPackage(folder + "/package");
        }
    }

    /**
     * Loads "<path>.atlas" once; its regions then serve bitmaps of the images in the package's
     * folder. A package that is not there is logged and bitmaps load their own files.
     */
    public static void loadPackage(String path) {
        // Packages are keyed by the path without ".atlas", so asking for the same folder twice
        // loads it once.
        if (packages.containsKey(path)) return;
        FileHandle file = AssetsBundleManager.getFileHandle(path + ".atlas");
        if (!file.exists()) {
            System.out.println("No texture package " + file.path());
            return;
        }
        TextureAtlas atlas = new TextureAtlas(file);
        packages.put(path, atlas);
        // The folder keeps its trailing slash: "Images/GUI/buttons/package" gives
        // "Images/GUI/buttons/", so region "play" is stored as "Images/GUI/buttons/play". A region
        // name already stored by another package is replaced.
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            packedRegions.put(folder + region.name, region);
        }
    }

    /**
     * Disposes every loaded package and forgets its regions.
     */
    public static void resetBitmapStatics() {
        for (TextureAtlas atlas : packages.values()) {
            atlas.dispose();
        }
        packages.clear();
        packedRegions.clear();
        drawCallCount = 0;
    }

    /**
     * Makes the white pixel that rectangles and lines are drawn with.
     */
    public static void prepareShapes() {
        // The pixel is built on the first shape draw and reused by every later one.
        if (pixel != null) return;
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        // The Pixmap only fills the texture, so it is disposed straight away; the texture itself
        // is kept.
        pixel = new TextureRegion(new Texture(pixmap));
        pixmap.dispose();
    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y) {
        // No pivot, unit scale, no rotation and an opaque white tint, so the image draws as it is.
        drawScaled(batch, bitmap, x, y, 0, 0, 1, 1, 0, 255, 255, 255, 255);
    }

    /**
     * Scales and rotates (degrees) about pivotX, pivotY, measured from the top-left corner.
     */
    public static void drawBitmapTransformed(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float pivotX, float pivotY, float rotation, float scaleX, float scaleY) {
        drawScaled(batch, bitmap, x, y, pivotX, pivotY, scaleX, scaleY, rotation, 255, 255, 255, 255);
    }

    public static void drawRotated(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float pivotX, float pivotY, float rotation, float scaleX, float scaleY, float alpha) {
        // alpha is cut to an int, so 127.9 gives 127.
        drawScaled(batch, bitmap, x, y, pivotX, pivotY, scaleX, scaleY, rotation, 255, 255, 255, (int) alpha);
    }

    public static void drawScaled(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int r, int g, int b, int a) {
        TextureRegion region = bitmap.texture;
        // Saving and restoring the packed colour keeps this tint from carrying over to later draws
        // on the same batch.
        float oldColor = batch.getPackedColor();
        batch.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        // Width and height are the region's own, and the batch applies scale and rotation about
        // the pivot.
        batch.draw(region, x, y, pivotX, pivotY, region.getRegionWidth(), region.getRegionHeight(), scaleX, scaleY, rotation);
        batch.setPackedColor(oldColor);
        drawCallCount++;
        // Counts the screen pixels covered: a 100x50 region at scale 2 adds 20000 here but only
        // 5000 to textureFillCount. abs keeps mirrored, negative scales from subtracting.
        GameGDX.pixelFillCount += Math.abs(region.getRegionWidth() * scaleX * region.getRegionHeight() * scaleY);
        GameGDX.textureFillCount += region.getRegionWidth() * region.getRegionHeight();
    }

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a) {
        prepareShapes();
        float oldColor = batch.getPackedColor();
        batch.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        // The 1x1 pixel, stretched to width by height, becomes the rectangle.
        batch.draw(pixel, x, y, width, height);
        batch.setPackedColor(oldColor);
        drawCallCount++;
        GameGDX.pixelFillCount += Math.abs(width * height);
    }

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float width, float height, ColorRGBA color) {
        fillRect(batch, x, y, width, height, color.r, color.g, color.b, color.a);
    }

    /**
     * The outline lies inside the rectangle.
     */
    public static void drawRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a, int lineWidth) {
        // The top and bottom bands span the full width, and the side bands start and end lineWidth
        // in, so no corner is drawn twice. With a 100x50 rectangle and width 2, each side is 2x46
        // starting at y+2.
        fillRect(batch, x, y, width, lineWidth, r, g, b, a);
        fillRect(batch, x, y + height - lineWidth, width, lineWidth, r, g, b, a);
        fillRect(batch, x, y + lineWidth, lineWidth, height - 2 * lineWidth, r, g, b, a);
        fillRect(batch, x + width - lineWidth, y + lineWidth, lineWidth, height - 2 * lineWidth, r, g, b, a);
    }

    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int lineWidth, int r, int g, int b, int a) {
        prepareShapes();
        // The pixel is stretched to the line's length and rotated to its angle; (0,0) to (3,4)
        // gives length 5 at about 53.13 degrees.
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        float oldColor = batch.getPackedColor();
        batch.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        // Drawn from x1, half the thickness up, and rotated about the centre of the left end, so
        // the line's middle runs through both points.
        batch.draw(pixel, x1, y1 - lineWidth / 2f, 0, lineWidth / 2f, length, lineWidth, 1, 1, angle);
        batch.setPackedColor(oldColor);
        drawCallCount++;
    }

    /**
     * A 4-pixel red square centred on x, y.
     */
    public static void drawPoint(PolygonSpriteBatch batch, float x, float y) {
        fillRect(batch, x - 2, y - 2, 4, 4, 255, 0, 0, 255);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y) {
        // All three text draws use defaultFont. Only the coloured variant passes colours, and only
        // drawText passes a scale.
        defaultFont.drawString(text, batch, x, y);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a) {
        defaultFont.drawString(text, batch, x, y, r, g, b, a, 1f);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        defaultFont.drawString(batch, text, x, y, scale);
    }
}
