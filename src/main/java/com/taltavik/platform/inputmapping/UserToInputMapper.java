package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;

/**
 * Turns keys, controller buttons and the left stick into key codes for the current view.
 * Events are collected as they arrive and handed over in update(), once per frame, in arrival
 * order. Releasing BACK or ESCAPE is also the view's back press.
 */
public class UserToInputMapper {
    /**
     * How far the stick must lean before it counts as a d-pad press.
     */
    public static final float AXIS_THRESHOLD = 0.5f;

    /**
     * {keyCode, 1 for press or 0 for release}
     */
    public final java.util.ArrayList<int[]> pendingKeys = new java.util.ArrayList<int[]>();
    /**
     * Key code the stick holds down on its x and y axis, or -1.
     */
    public int[] stickKeys = {-1, -1};

    public UserToInputMapper(GameManager gameManager) {
    }

    public void keyPressed(int keyCode) {
        synchronized (pendingKeys) {
            pendingKeys.add(new int[]{keyCode, 1});
        }
    }

    public void keyReleased(int keyCode) {
        synchronized (pendingKeys) {
            pendingKeys.add(new int[]{keyCode, 0});
        }
    }

    public void buttonPressed(Controller controller, int buttonCode) {
        int keyCode = toKeyCode(controller, buttonCode);
        if (keyCode != -1) keyPressed(keyCode);
    }

    public void buttonReleased(Controller controller, int buttonCode) {
        int keyCode = toKeyCode(controller, buttonCode);
        if (keyCode != -1) keyReleased(keyCode);
    }

    /**
     * The left stick works as a d-pad: leaning past AXIS_THRESHOLD presses the direction's key,
     * coming back releases it.
     */
    public void axisMoved(Controller controller, int axisCode, float value) {
        ControllerMapping mapping = controller.getMapping();
        int axis;
        int keyCode;
        if (axisCode == mapping.axisLeftX) {
            axis = 0;
            keyCode = value > AXIS_THRESHOLD ? Input.Keys.DPAD_RIGHT : value < -AXIS_THRESHOLD ? Input.Keys.DPAD_LEFT : -1;
        } else if (axisCode == mapping.axisLeftY) {
            axis = 1;
            keyCode = value > AXIS_THRESHOLD ? Input.Keys.DPAD_DOWN : value < -AXIS_THRESHOLD ? Input.Keys.DPAD_UP : -1;
        } else {
            return;
        }
        if (keyCode == stickKeys[axis]) return;
        if (stickKeys[axis] != -1) keyReleased(stickKeys[axis]);
        if (keyCode != -1) keyPressed(keyCode);
        stickKeys[axis] = keyCode;
    }

    public void update() {
        int[][] keys;
        synchronized (pendingKeys) {
            keys = pendingKeys.toArray(new int[pendingKeys.size()][]);
            pendingKeys.clear();
        }
        if (!InputToGameMapper.enabled) return;
        for (int[] key : keys) {
            GameView view = GameManager.currentView;
            if (view == null) continue;
            if (key[1] == 1) {
                view.keyPressed(key[0], 0);
            } else {
                view.keyReleased(key[0], 0);
                if (key[0] == Input.Keys.BACK || key[0] == Input.Keys.ESCAPE) view.backPressed();
            }
        }
    }

    /**
     * -1 for a button the game has no key for.
     */
    private int toKeyCode(Controller controller, int buttonCode) {
        ControllerMapping mapping = controller.getMapping();
        if (buttonCode == mapping.buttonA) return Input.Keys.BUTTON_A;
        if (buttonCode == mapping.buttonB) return Input.Keys.BUTTON_B;
        if (buttonCode == mapping.buttonX) return Input.Keys.BUTTON_X;
        if (buttonCode == mapping.buttonY) return Input.Keys.BUTTON_Y;
        if (buttonCode == mapping.buttonStart) return Input.Keys.BUTTON_START;
        if (buttonCode == mapping.buttonBack) return Input.Keys.BACK;
        if (buttonCode == mapping.buttonL1) return Input.Keys.BUTTON_L1;
        if (buttonCode == mapping.buttonR1) return Input.Keys.BUTTON_R1;
        if (buttonCode == mapping.buttonDpadUp) return Input.Keys.DPAD_UP;
        if (buttonCode == mapping.buttonDpadDown) return Input.Keys.DPAD_DOWN;
        if (buttonCode == mapping.buttonDpadLeft) return Input.Keys.DPAD_LEFT;
        if (buttonCode == mapping.buttonDpadRight) return Input.Keys.DPAD_RIGHT;
        return -1;
    }
}
