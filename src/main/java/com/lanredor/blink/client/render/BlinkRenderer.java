/*
 * Runs a full-screen black fade as a state machine, NONE to FADE_OUT to HOLD to FADE_IN to NONE,
 * timed in wall-clock milliseconds. Start methods set the phase and the three durations. update,
 * called each HUD frame, moves between phases, and render draws an overlay whose alpha comes from
 * the time spent in the current phase. An automatic blink leaves HOLD by itself, while a manual
 * close stays in HOLD until startManualOpen is called.
 */
package com.lanredor.blink.client.render;

import com.lanredor.blink.config.BlinkConfig;

import net.minecraft.class_310;
import net.minecraft.class_332;

public class BlinkRenderer {

    public enum Phase {
        NONE,
        FADE_OUT, // 逐渐变黑
        HOLD,     // 保持全黑
        FADE_IN   // 从黑色变透明
    }

    private static Phase currentPhase = Phase.NONE;
    private static long phaseStartTime = 0;

    // 动画时长配置
    private static long fadeOutDuration = 200;
    private static long holdDuration = 0; // 0 means infinite hold
    private static long fadeInDuration = 200;

    /**
     * Set only by startAutoBlink; update ends HOLD by itself only when this is true.
     */
    private static boolean autoMode = false;

    /**
     * Restarts at FADE_OUT from alpha zero whatever phase was running. A manual blink splits the
     * configured duration into two fades, so 150 ms gives 75 ms out and 75 ms in by integer
     * division.
     */
    public static void startManualClose() {
        currentPhase = Phase.FADE_OUT;
        phaseStartTime = System.currentTimeMillis();
        fadeOutDuration = BlinkConfig.INSTANCE.getBlinkAnimationDuration() / 2;
        holdDuration = 0; // 手动模式无限长，等待再次按键
        fadeInDuration = BlinkConfig.INSTANCE.getBlinkAnimationDuration() / 2;
        autoMode = false;
    }

    /**
     * Acts only from HOLD; a call in any other phase leaves the state unchanged.
     */
    public static void startManualOpen() {
        if (currentPhase == Phase.HOLD) {
            currentPhase = Phase.FADE_IN;
            phaseStartTime = System.currentTimeMillis();
            autoMode = false;
        }
    }

    public static void startAutoBlink() {
        currentPhase = Phase.FADE_OUT;
        phaseStartTime = System.currentTimeMillis();
        // An automatic blink splits the duration into thirds, so 150 ms gives 50 ms each for fade
        // out, hold and fade in.
        fadeOutDuration = BlinkConfig.INSTANCE.getBlinkAnimationDuration() / 3;
        holdDuration = BlinkConfig.INSTANCE.getBlinkAnimationDuration() / 3;
        fadeInDuration = BlinkConfig.INSTANCE.getBlinkAnimationDuration() / 3;
        autoMode = true;
    }

    public static void forceEnd() {
        currentPhase = Phase.NONE;
    }

    /**
     * Moves to the next phase once the current one's duration has passed, and resets
     * phaseStartTime so the new phase is timed from that moment; each call makes at most one move.
     */
    public static void update() {
        if (currentPhase == Phase.NONE) return;

        long now = System.currentTimeMillis();
        long elapsed = now - phaseStartTime;

        switch (currentPhase) {
            case FADE_OUT:
                if (elapsed >= fadeOutDuration) {
                    currentPhase = Phase.HOLD;
                    phaseStartTime = now;
                }
                break;
            case HOLD:
                // The holdDuration > 0 test keeps a manual hold, whose duration is 0, from ending
                // here.
                if (autoMode && holdDuration > 0 && elapsed >= holdDuration) {
                    currentPhase = Phase.FADE_IN;
                    phaseStartTime = now;
                }
                break;
            case FADE_IN:
                if (elapsed >= fadeInDuration) {
                    currentPhase = Phase.NONE;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computed from the elapsed time at the moment of the call and clamped, so a fade that has run
     * past its length before update moves on still reads 1 or 0. Example: 30 ms into a 75 ms
     * FADE_OUT gives 0.4, and 30 ms into a 75 ms FADE_IN gives 0.6.
     */
    public static float getCurrentAlpha() {
        if (currentPhase == Phase.NONE) return 0.0f;

        long now = System.currentTimeMillis();
        long elapsed = now - phaseStartTime;

        switch (currentPhase) {
            case FADE_OUT:
                return Math.min(1.0f, (float)elapsed / fadeOutDuration);
            case HOLD:
                return 1.0f;
            case FADE_IN:
                return Math.max(0.0f, 1.0f - (float)elapsed / fadeInDuration);
            default:
                return 0.0f;
        }
    }

    public static void render(class_332 context) {
        // With drawing disabled the phases still advance in update, so isAnimating and isHolding
        // keep gating the tick logic.
        if (!BlinkConfig.INSTANCE.isEnableBlinkAnimation()) return;

        float alpha = getCurrentAlpha();
        if (alpha <= 0.0f) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // 使用简单的黑色覆盖
        // alpha 决定了黑色的不透明度
        int color = ((int)(alpha * 255f) << 24) | 0x000000;

        // Alpha goes into the top byte over black RGB; for example, alpha 0.5 gives (int)127.5 =
        // 127, a half-transparent black over the whole window.
        context.method_25294(0, 0, screenWidth, screenHeight, color);
    }

    public static boolean isAnimating() {
        return currentPhase != Phase.NONE;
    }

    public static boolean isHolding() {
        return currentPhase == Phase.HOLD;
    }
}
