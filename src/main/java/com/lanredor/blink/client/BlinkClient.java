/*
 * Drives the client side of the blink effect: a key binding and per-tick logic decide when a fade
 * starts, and BlinkRenderer owns the fade itself. Each client tick first copies the renderer's
 * phase into eyesClosed, then runs the fatigue check, then the manual key, then the random
 * auto-blink timer, so every decision in that tick sees the synced state. The HUD callback
 * advances and draws the renderer every frame. All state is static and shared by the two
 * callbacks.
 */
package com.lanredor.blink.client;

import com.lanredor.blink.Blink;
import com.lanredor.blink.client.render.BlinkRenderer;
import com.lanredor.blink.config.BlinkConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public class BlinkClient implements ClientModInitializer {
    // 切换眼睛状态的按键
    public static class_304 toggleEyeKey;

    // 眼睛状态
    public static boolean eyesClosed = false;

    // 眨眼计时器
    private static long lastBlinkTime = 0;
    /**
     * Random delay in milliseconds, drawn by resetBlinkTimer, that must pass after lastBlinkTime
     * before the next automatic blink.
     */
    private static long nextBlinkInterval = 0;

    // 眼睛疲劳系统
    private static long eyesOpenStartTime = 0;
    /**
     * Probability tested once per tick for a fatigue blink, recomputed each tick from how long the
     * eyes have stayed open.
     */
    private static float fatigueBlinkChance = 0.0f;

    @Override
    public void onInitializeClient() {
        // 注册按键绑定（默认 R 键）
        toggleEyeKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blink.toggle_eye",
                class_3675.class_307.field_1668,
                82,
                "category.blink.main"
        ));

        // 初始化计时器
        resetBlinkTimer();

        // 注册HUD渲染回调
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            // Phase changes happen only in this call, so fades advance only while the HUD callback
            // is running.
            BlinkRenderer.update();
            BlinkRenderer.render(drawContext);
        });

        // 注册客户端tick事件
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null) return;

            // 同步渲染器状态
            if (BlinkRenderer.isHolding()) {
                // eyesClosed is true while the screen is held black and false when no phase runs;
                // during FADE_OUT and FADE_IN it keeps the value it had before.
                eyesClosed = true;
            } else if (!BlinkRenderer.isAnimating()) {
                eyesClosed = false;
            }

            // 更新眼睛疲劳系统
            updateEyeFatigue();

            // 检查是否按下R键
            if (toggleEyeKey.method_1436()) {
                handleManualToggle();
            }

            // 自动眨眼逻辑
            if (BlinkConfig.INSTANCE.isAutoBlink() && !eyesClosed && !BlinkRenderer.isAnimating()) {
                long currentTime = System.currentTimeMillis();
                // Example with the default 3000 to 8000 ms range: a drawn interval of 5200 ms
                // starts a blink 5.2 s after the last reset, and the timer is reset again from
                // this tick, not from the end of the fade.
                if (currentTime - lastBlinkTime >= nextBlinkInterval) {
                    performBlinkAnimation();
                    resetBlinkTimer();
                }
            }
        });

        Blink.LOGGER.info("Blink 客户端已加载! (手动渐隐渐显版)");
    }

    /**
     * A press during a fade is ignored. From idle with the eyes open it starts a manual close, and
     * from HOLD it starts the fade back in. Example: a press during FADE_OUT returns at once,
     * because isAnimating is true and isHolding is false.
     */
    private static void handleManualToggle() {
        if (BlinkRenderer.isAnimating() && !BlinkRenderer.isHolding()) {
            return;
        }

        if (!BlinkRenderer.isHolding() && !eyesClosed) {
            // Open -> Close
            BlinkRenderer.startManualClose();
        } else {
            // Closed/Holding -> Open
            BlinkRenderer.startManualOpen();
        }
    }

    /**
     * Measures how long the eyes have been open without a break and turns that into a per-tick
     * blink chance. The chance rises linearly from fatigueStartTime to maxEyesOpenTime, and past
     * the maximum a blink is forced.
     */
    private static void updateEyeFatigue() {
        if (eyesClosed || !BlinkConfig.INSTANCE.isEnableFatigue()) {
            // 闭眼时或禁用疲劳系统时重置疲劳状态
            resetEyeFatigue();
            return;
        }

        // 开始计时睁眼时间
        if (eyesOpenStartTime == 0) {
            // Zero means the clock is not running, so the first open tick after a reset starts
            // timing.
            eyesOpenStartTime = System.currentTimeMillis();
        }

        long eyesOpenDuration = System.currentTimeMillis() - eyesOpenStartTime;
        long fatigueStart = BlinkConfig.INSTANCE.getFatigueStartTime();
        long maxOpenTime = BlinkConfig.INSTANCE.getMaxEyesOpenTime();

        // 计算疲劳眨眼几率
        float fatigueLevel = 0f;
        if (eyesOpenDuration > fatigueStart) {
            // Example with the defaults: after 22500 ms open, (22500-15000)/(30000-15000) = 0.5,
            // so with maxFatigueChance 0.3 each tick has a 0.15 chance.
            fatigueLevel = Math.min(1.0f, (float)(eyesOpenDuration - fatigueStart) / (maxOpenTime - fatigueStart));
        }

        fatigueBlinkChance = fatigueLevel * BlinkConfig.INSTANCE.getMaxFatigueChance();

        // 超过最大睁眼时间，强制眨眼
        if (eyesOpenDuration > maxOpenTime) {
            // The fatigue clock is reset after this branch even when a running fade makes the
            // blink request do nothing.
            performForcedBlink();
            resetEyeFatigue();
        }
        // 根据疲劳程度随机眨眼
        else if (fatigueLevel > 0 && Math.random() < fatigueBlinkChance) {
            performFatigueBlink();
            resetEyeFatigue();
        }
    }

    private static void resetEyeFatigue() {
        eyesOpenStartTime = 0;
        fatigueBlinkChance = 0.0f;
    }

    /**
     * Like the forced and timed variants below, this starts the standard automatic blink only when
     * no fade is running.
     */
    private static void performFatigueBlink() {
        if (!BlinkRenderer.isAnimating()) {
            BlinkRenderer.startAutoBlink();
        }
    }

    private static void performForcedBlink() {
        if (!BlinkRenderer.isAnimating()) {
            BlinkRenderer.startAutoBlink();
        }
    }

    private static void performBlinkAnimation() {
        if (!BlinkRenderer.isAnimating()) {
            BlinkRenderer.startAutoBlink();
        }
    }

    /**
     * Restarts the auto-blink countdown from now with a random interval in [min, max). Example:
     * min 3000, max 8000 and Math.random() 0.4 give 3000 + 2000 = 5000 ms. The config is read on
     * every call.
     */
    private static void resetBlinkTimer() {
        lastBlinkTime = System.currentTimeMillis();
        int min = BlinkConfig.INSTANCE.getBlinkIntervalMin();
        int max = BlinkConfig.INSTANCE.getBlinkIntervalMax();
        nextBlinkInterval = min + (long)(Math.random() * (max - min));
    }
}
