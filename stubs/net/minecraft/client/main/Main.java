// 示例：代替游戏本身。按 fabric.mod.json 启动模组，进入世界，每 50 ms 一个 tick、约 16 ms 一帧；标准输入每行一个按键，q 退出
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

public class Main {
    private static final class_310 CLIENT = class_310.method_1551();

    public static void start() throws Exception {
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
    }

    public static void join() {
        CLIENT.field_1724 = new class_746();
    }

    public static void tick() {
        for (ClientTickEvents.EndTick callback : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            callback.onEndTick(CLIENT);
        }
    }

    // 画一帧，返回画出的内容
    public static String frame() {
        class_332 context = new class_332();
        for (HudRenderCallback callback : HudRenderCallback.EVENT.listeners()) {
            callback.onHudRender(context, 0.0f);
        }
        StringBuilder shown = new StringBuilder();
        for (int[] fill : context.fills) {
            shown.append(String.format("fill (%d,%d)-(%d,%d) 0x%08x%n", fill[0], fill[1], fill[2], fill[3], fill[4]));
        }
        return shown.length() == 0 ? "nothing drawn" : shown.toString().trim();
    }

    // 按下键码等于该字母的按键
    public static void press(String key) {
        for (class_304 binding : CLIENT.keyBindings) {
            if (key.length() == 1 && binding.keyCode == Character.toUpperCase(key.charAt(0))) {
                binding.press();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        join();
        ScheduledExecutorService game = Executors.newSingleThreadScheduledExecutor();
        // Ticks, frames and the presses queued below share this single thread, so none ever runs
        // during another.
        game.scheduleAtFixedRate(Main::tick, 0, 50, TimeUnit.MILLISECONDS);
        String[] last = {""};
        game.scheduleAtFixedRate(() -> {
            String shown = frame();
            if (!shown.equals(last[0])) {
                System.out.println(last[0] = shown);
            }
        }, 0, 16, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("q"); ) {
            String key = line.trim();
            game.execute(() -> press(key));
        }
        game.shutdownNow();
    }
}
