/*
 * Text label pinned to a Spine bone and drawn at the bone's world position. Words in the template
 * that start with "$" become placeholders, and updateText resolves them through the owning panel
 * before laying the box out again.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.DynamicPanels.ui.TextBoxDynamicPanel;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.DictionaryKeyValue;

public class Label {
    public TextBoxDynamicPanel textBox;
    public Bone bone;
    public DictionaryKeyValue<String, String> placeholders;

    public String text;
    public Panel panel;
    public float scale;

    /**
     * A null font falls back to Game.levelFont. Placeholders are found by splitting on single
     * spaces, so punctuation stays in the key: "Pay $price|9.99 now" yields "$price|9.99", and
     * "$gold," keeps its comma.
     */
    public Label(GameFont font, Panel panel, String text, Bone bone, int width, int lines, float scale) {
        this.panel = panel;
        this.text = text;
        this.bone = bone;
        this.placeholders = new DictionaryKeyValue<>();
        this.textBox = new TextBoxDynamicPanel(font == null ?Game.levelFont : font, width, text, 1, 4, 1.0f, lines, null, null);
        String[] parts = text.split(" ");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("$")) {
                placeholders.put(parts[i], "not_set");
            }
        }
        this.scale = scale;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        textBox.draw(polygonSpriteBatch, bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 255, 255, 255);
    }

    /**
     * Each pass starts from the stored template, so repeated calls re-resolve every value.
     * Example: "$price|9.99" calls resolveValue("price", "9.99") and replaces that token in the
     * copy. Layout uses the bone's X scale times the label scale.
     */
    public void updateText() {
        Object[] keys = placeholders.keys();
        String text = this.text;
        for (int i = 0; i < keys.length; i++) {
            // placeholder format: $key or $key|default
            String key = ((String) keys[i]).replace("$", "");
            String[] parts = key.split("\\|");
            placeholders.put((String) keys[i], panel.resolveValue(parts[0], parts.length > 1 ? parts[1] : "not_set"));
            text = text.replace((String) keys[i], placeholders.get((String) keys[i]));
        }
        textBox.setText(text);
        textBox.layout(bone.getScaleX() * scale);
    }
}
