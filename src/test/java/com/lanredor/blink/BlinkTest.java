/*
 * Drives the Blink mod through the stub game: startGame writes a base config and runs the
 * entrypoints once, and joinWorld then resets config and animation and puts a player in the world
 * before each test. Tests advance ticks and frames through play and judge each frame by its text,
 * against BLACK or NOTHING, or by its alpha. Config, key and blink state are static and outlive
 * each test, so every test leans on that reset.
 */
package com.lanredor.blink;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lanredor.blink.client.BlinkClient;
import com.lanredor.blink.client.render.BlinkRenderer;
import com.lanredor.blink.config.BlinkConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

// 像游戏一样启动模组，再按 tick、画帧、按键来测试；配置写在 target/config
class BlinkTest {
    static final Path CONFIG = Path.of("config", "blink-config.json");
    /**
     * configure appends after these, so a test that repeats a key such as blinkIntervalMin writes
     * it twice, with its own copy last.
     */
    static final String BASE = "\"enableFatigue\":false,\"blinkIntervalMin\":1000,\"blinkIntervalMax\":1500";
    static final String BLACK = "fill (0,0)-(427,240) 0xff000000";
    static final String NOTHING = "nothing drawn";

    @BeforeAll
    static void startGame() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "{" + BASE + "}");
        Main.start();
    }

    @BeforeEach
    void joinWorld() throws Exception {
        // Undoes config fields and blinks left over from the previous test.
        configure("");
        BlinkRenderer.forceEnd();
        Main.join();
        Main.tick();
    }

    static void configure(String fields) throws Exception {
        // Empty fields leave just {BASE}; loadConfig applies the file at once.
        Files.writeString(CONFIG, "{" + BASE + (fields.isEmpty() ? "" : "," + fields) + "}");
        BlinkConfig.loadConfig();
    }

    // 每 10 ms 一个 tick 加一帧，直到画出的内容满足条件或超时，返回最后一帧
    static String play(Predicate<String> until, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        String shown;
        // Runs at least once and returns the last frame even on timeout, so play(s -> false, t)
        // simply runs for t ms.
        do {
            Main.tick();
            shown = Main.frame();
            Thread.sleep(10);
        } while (!until.test(shown) && System.currentTimeMillis() < end);
        return shown;
    }

    static int alpha(String shown) {
        // Takes the last fill's eight hex colour digits, parsed unsigned because 0xff000000
        // overflows int, and keeps the top byte: BLACK gives 255 and 0x80000000 gives 128.
        return Integer.parseUnsignedInt(shown.substring(shown.length() - 8), 16) >>> 24;
    }

    @Test
    void modStartWritesDefaultsReadsEveryFieldAndLogsPath() throws Exception {
        Files.writeString(CONFIG, "{}");
        BlinkConfig.loadConfig();
        // With no file present, onInitialize must write defaults and log their absolute path to
        // stderr, which is captured here.
        Files.delete(CONFIG);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            new Blink().onInitialize();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains(CONFIG.toAbsolutePath().toString()));
        JsonObject defaults = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertEquals(20, defaults.size());
        assertEquals(150, defaults.get("blinkAnimationDuration").getAsInt());
        assertEquals(3000, defaults.get("blinkIntervalMin").getAsInt());

        // 每个字段都改掉，读入后再保存应得到同样的内容
        JsonObject changed = new JsonObject();
        for (String key : defaults.keySet()) {
            JsonPrimitive value = defaults.getAsJsonPrimitive(key);
            // Every value changes: booleans flip, numbers go up by one (150 becomes 151) and
            // anything else becomes x.
            changed.add(key, value.isBoolean() ? new JsonPrimitive(!value.getAsBoolean())
                    : value.isNumber() ? new JsonPrimitive(value.getAsInt() + 1) : new JsonPrimitive("x"));
        }
        Files.writeString(CONFIG, changed.toString());
        BlinkConfig.loadConfig();
        Files.delete(CONFIG);
        BlinkConfig.INSTANCE.save();
        assertEquals(changed, JsonParser.parseString(Files.readString(CONFIG)));

        Files.writeString(CONFIG, "");
        // An empty file keeps the previously read 151 rather than reverting to the default 150.
        BlinkConfig.loadConfig();
        assertEquals(151, BlinkConfig.INSTANCE.getBlinkAnimationDuration());

        // JSON 格式错误：不抛异常，保留已读的值，文件不被覆盖
        Files.writeString(CONFIG, "{\"blinkAnimationDuration\":9,,}");
        BlinkConfig.loadConfig();
        assertEquals(151, BlinkConfig.INSTANCE.getBlinkAnimationDuration());
        assertEquals("{\"blinkAnimationDuration\":9,,}", Files.readString(CONFIG));
    }

    @Test
    void clientStartRegistersKeyAndCallbacksAndWaitsForWorld() throws Exception {
        // 82 is R; it must be the only binding, and each event must hold exactly one listener.
        assertEquals(82, BlinkClient.toggleEyeKey.keyCode);
        assertSame(BlinkClient.toggleEyeKey, class_310.method_1551().keyBindings.get(0));
        assertEquals(1, HudRenderCallback.EVENT.listeners().size());
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners().size());

        // Without a player nothing is drawn and the R press stays unread; the final check consumes
        // it.
        class_310.method_1551().field_1724 = null;
        configure("\"autoBlink\":true,\"blinkIntervalMin\":0,\"blinkIntervalMax\":0");
        Main.press("r");
        assertEquals(NOTHING, play(s -> false, 300));
        assertTrue(BlinkClient.toggleEyeKey.method_1436());
    }

    @Test
    void rFadesToBlackHoldsAndRAgainFadesBack() throws Exception {
        configure("\"blinkAnimationDuration\":1000");
        Main.press("r");
        // A 1000 ms fade makes the first drawn frame partly transparent; then full black arrives
        // and holds for another second.
        assertTrue(alpha(play(s -> !s.equals(NOTHING), 1000)) < 0xff);
        assertEquals(BLACK, play(BLACK::equals, 2000));
        assertEquals(BLACK, play(s -> !s.equals(BLACK), 1000));
        assertTrue(BlinkClient.eyesClosed);

        Main.press("r");
        assertTrue(alpha(play(s -> !s.equals(BLACK), 1000)) < 0xff);
        assertEquals(NOTHING, play(NOTHING::equals, 2000));
        Main.tick();
        assertFalse(BlinkClient.eyesClosed);
    }

    @Test
    void autoBlinkEndsByItselfAtIntervalsButNotWhileClosedByHand() throws Exception {
        configure("\"autoBlink\":true,\"blinkAnimationDuration\":300");
        assertNotEquals(NOTHING, play(s -> !s.equals(NOTHING), 3000));
        long first = System.currentTimeMillis();
        Main.press("r"); // 自动眨眼的渐变中按 R 无效
        assertEquals(NOTHING, play(NOTHING::equals, 2000));
        // The next automatic blink appears at least 900 ms after the first appeared, under BASE's
        // 1000 ms minimum.
        assertNotEquals(NOTHING, play(s -> !s.equals(NOTHING), 5000));
        assertTrue(System.currentTimeMillis() - first >= 900);

        assertEquals(NOTHING, play(NOTHING::equals, 2000));
        Main.press("r");
        play(BLACK::equals, 1000);
        // A blink closed by hand stays black for 2.5 s, past BASE's 1500 ms maximum interval.
        assertEquals(BLACK, play(s -> !s.equals(BLACK), 2500));
    }

    @Test
    void fatigueForcesBlinkRisesChanceAndResetsWhenClosed() throws Exception {
        configure("\"enableFatigue\":true,\"maxEyesOpenTime\":1500,\"fatigueStartTime\":0,\"maxFatigueChance\":0");
        long start = System.currentTimeMillis();
        // With chance 0, only the 1500 ms open-time cap can start this blink.
        assertNotEquals(NOTHING, play(s -> !s.equals(NOTHING), 4000));
        assertTrue(System.currentTimeMillis() - start >= 1500);

        // 闭眼重置疲劳
        assertEquals(NOTHING, play(NOTHING::equals, 2000));
        play(s -> false, 300);
        Main.press("r");
        play(s -> false, 500);
        Main.press("r");
        assertEquals(NOTHING, play(NOTHING::equals, 2000));
        start = System.currentTimeMillis();
        assertNotEquals(NOTHING, play(s -> !s.equals(NOTHING), 4000));
        // Closing by hand restarted the count, so the next forced blink waits at least 1200 ms
        // after the eyes reopen.
        assertTrue(System.currentTimeMillis() - start >= 1200);

        assertEquals(NOTHING, play(NOTHING::equals, 2000));
        // A 30 s cap cannot fire within 5 s, so the rising chance starts this blink.
        configure("\"enableFatigue\":true,\"maxEyesOpenTime\":30000,\"fatigueStartTime\":100,\"maxFatigueChance\":1");
        assertNotEquals(NOTHING, play(s -> !s.equals(NOTHING), 5000));

        // enableFatigue is back to false, so nothing is drawn despite a 200 ms cap and chance 1.
        configure("\"maxEyesOpenTime\":200,\"fatigueStartTime\":0,\"maxFatigueChance\":1");
        BlinkRenderer.forceEnd();
        assertEquals(NOTHING, play(s -> !s.equals(NOTHING), 1000));
    }

    @Test
    void overlayDrawsNothingWhenDisabledAndCoversWindowWhenEnabled() throws Exception {
        configure("\"enableBlinkAnimation\":false");
        Main.press("r");
        // With the animation off, R still closes the eyes but no frame is drawn.
        assertEquals(NOTHING, play(s -> BlinkClient.eyesClosed, 1000));
        assertTrue(BlinkClient.eyesClosed);

        configure("");
        // Re-enabled while the eyes are closed, the very next frame is full black with no fade.
        assertEquals(BLACK, Main.frame());
    }
}
