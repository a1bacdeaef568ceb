/*
 * Loads frames cut from one PNG atlas, as described by a companion .sprites text file, and
 * disposes the bitmaps of frame arrays. loadFrames parses the text with plain index searches
 * rather than an XML parser. It creates the atlas bitmap once and gives every frame a sub-bitmap
 * of it, plus the trim offsets and size read from the file.
 */
package com.taltavik.platform;

import java.io.IOException;

public class SpriteFrame {
    /**
     * The trim fields come from the fx, fy, fw and fh attributes, while the sub-bitmap itself uses
     * x, y, w and h.
     */
    public int			trimX;
    public int			trimY;
    public int			trimWidth;
    public int			trimHeight;
    public Bitmap		bitmap;
    public Bitmap		atlasBitmap;

    /**
     * Every element must be a non-null SpriteFrame; fields are nulled after disposal, so a second
     * call on the same frames skips them.
     */
    public static void disposeFrameList(Object[] sprites) {
        int i = sprites.length;

        for(int j = 0; j < i; ++j) {
            SpriteFrame frame = (SpriteFrame)sprites[j];
            if(frame.bitmap != null) {
                frame.bitmap.dispose();
                frame.bitmap = null;
            }
            if(frame.atlasBitmap != null) {
                frame.atlasBitmap.dispose();
                frame.atlasBitmap = null;
            }
        }
    }

    /**
     * Applies the same per-frame disposal to each row of a two-dimensional array.
     */
    public static void disposeFrames(Object[][]frames) {
        for(Object[] value : frames){
            int i = value.length;

            for(int index = 0; index < i; index++) {
                SpriteFrame frame = (SpriteFrame)value[index];
                if(frame.bitmap != null) {
                    frame.bitmap.dispose();
                    frame.bitmap = null;
                }
                if(frame.atlasBitmap != null) {
                    frame.atlasBitmap.dispose();
                    frame.atlasBitmap = null;
                }
            }
        }
    }

    public static SpriteFrame[] loadFrames(String path) throws IOException {
        // Example: both ui/coin/ and ui/coin read ui/coin.sprites and load ui/coin.png.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        path = path + ".sprites";

        String temp = LoadResources.readFileAsString(path);

        int frameCount = 0;
        int spriteIndex = 0;

        // This first pass only counts <spr tags to size the result array.
        do {
            spriteIndex = temp.indexOf("<spr", spriteIndex + 1);
            if (spriteIndex == -1) break;
            frameCount ++;
        } while (true);

        SpriteFrame[] result = new SpriteFrame[frameCount];

        Bitmap atlasBitmap = new Bitmap(path.substring(0, path.lastIndexOf(".sprites")) + ".png");

        spriteIndex = 0;
        int attrIndex = 0;
        String attrName = "name=\"";
        String attrX = "x=\"";
        String attrY = "y=\"";
        String attrW = "w=\"";
        String attrH = "h=\"";
        String attrFX = "fx=\"";
        String attrFY = "fy=\"";
        String attrFW = "fw=\"";
        String attrFH = "fh=\"";
        String frameName;
        int x, y, w, h;
        // Each attribute is found by searching forward from the previous one, so every tag must
        // list name, x, y, w, h, fx, fy, fw, fh in that order. Each value runs to the next quote
        // and must parse as an int.
        for (int i = 0; i < result.length; i++) {
            result[i] = new SpriteFrame();
            result[i].atlasBitmap = atlasBitmap;

            spriteIndex = temp.indexOf("<spr", spriteIndex);
            attrIndex = temp.indexOf(attrName, spriteIndex) + attrName.length();
            frameName = temp.substring(attrIndex, temp.indexOf("\"", attrIndex));
            attrIndex = temp.indexOf(attrX, attrIndex) + attrX.length();
            x = Integer.parseInt(temp.substring(attrIndex, temp.indexOf("\"", attrIndex)));
            attrIndex = temp.indexOf(attrY, attrIndex) + attrY.length();
            y = Integer.parseInt(temp.substring(attrIndex, temp.indexOf("\"", attrIndex)));
            attrIndex = temp.indexOf(attrW, attrIndex) + attrW.length();
            w = Integer.parseInt(temp.substring(attrIndex, temp.indexOf("\"", attrIndex)));
            attrIndex = temp.indexOf(attrH, attrIndex) + attrH.length();
            h = Integer.parseInt(temp.substring(attrIndex, temp.indexOf("\"", attrIndex)));
            attrIndex = temp.indexOf(attrFX, attrIndex) + attrFX.length();
            result[i].trimX = Integer.parseInt(temp.substring(attrIndex, temp.indexOf("\"", attrIndex)));
            attrIndex = temp.indexOf(attrFY, attrIndex) + attrFY.length();
            result[i].trimY = Integer.parseInt(temp.substring(attrIndex, temp.indexOf("\"", attrIndex)));
            attrIndex = temp.indexOf(attrFW, attrIndex) + attrFW.length();
            result[i].trimWidth = Integer.parseInt(temp.substring(attrIndex, temp.indexOf("\"", attrIndex)));
            attrIndex = temp.indexOf(attrFH, attrIndex) + attrFH.length();
            result[i].trimHeight = Integer.parseInt(temp.substring(attrIndex, temp.indexOf("\"", attrIndex)));
            // All frames share the one atlas bitmap; the frame name is appended to the
            // sub-bitmap's name.
            result[i].bitmap = Bitmap.createSubBitmap(atlasBitmap, x, y, w, h);
            result[i].bitmap.name += ("/" + frameName);
            // Moves past this tag's last attribute so the next iteration finds the following tag.
            spriteIndex = temp.indexOf("<spr", attrIndex);
        }

        return result;
    }
}
