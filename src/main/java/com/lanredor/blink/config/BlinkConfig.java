/*
 * Holds the mod's settings in one shared instance that is read from and written to a
 * pretty-printed JSON file in the Fabric config directory using Gson. Loading parses the file into
 * a temporary object and copies each field into INSTANCE, so references to INSTANCE held elsewhere
 * stay valid. A missing file or a read error makes it write the current values out. A malformed
 * file leaves the in-memory values as they were and the file untouched. Callers read the values
 * only through getters; nothing here changes them after loading.
 */
package com.lanredor.blink.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.loader.api.FabricLoader;

public class BlinkConfig {

    /**
     * Built when the class loads, with the field defaults below; these stay in effect until a load
     * succeeds and are what the first save writes.
     */
    public static final BlinkConfig INSTANCE = new BlinkConfig();
    /**
     * Resolved once when the class initializes; Blink logs its absolute path after loading.
     */
    public static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "blink-config.json");

    private boolean enableBlink = true;
    private int blinkCooldown = 100;
    private double maxDistance = 32.0;
    private boolean showParticles = true;
    private boolean showMessages = false;
    private boolean autoBlink = false;
    private boolean preventAnger = true;

    /**
     * Bounds in milliseconds of the random gap between automatic blinks; the gap is drawn from
     * [min, max).
     */
    private int blinkIntervalMin = 3000;
    private int blinkIntervalMax = 8000;

    private boolean enableFatigue = true;
    /**
     * Times in milliseconds of eyes kept open without a break: the blink chance starts rising
     * after fatigueStartTime, and a blink is forced after maxEyesOpenTime.
     */
    private long maxEyesOpenTime = 30000;
    private long fatigueStartTime = 15000;
    /**
     * The per-tick fatigue blink probability, reached when the open time gets to maxEyesOpenTime.
     */
    private float maxFatigueChance = 0.3f;
    private int fatigueBlinkDuration = 300;
    private int forcedBlinkDuration = 500;

    private boolean enableBlinkAnimation = true;
    /**
     * Total length in milliseconds of one blink; the renderer halves it for manual blinks and
     * splits it into thirds for automatic ones.
     */
    private int blinkAnimationDuration = 150;
    private String blinkAnimationStyle = "solid";
    private float maxAnimationOpacity = 1.0f;

    private boolean enableEyelashes = false;

    /**
     * Gson leaves static fields such as this, INSTANCE and CONFIG_FILE out of the JSON, so only
     * the settings fields are written and read.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson creates the parsed object through this no-argument constructor. Keys missing from the
     * JSON therefore keep the defaults above instead of becoming zero or null.
     */
    private BlinkConfig() {}

    public static void loadConfig() {
        INSTANCE.load();
    }

    public void load() {
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                BlinkConfig loaded = GSON.fromJson(reader, BlinkConfig.class);

                // 空文件时 Gson 返回 null，保留默认值
                if (loaded != null) {
                    // Fields are copied one by one because INSTANCE is final and cannot be
                    // replaced. A new setting must also be added to this list, or its value in the
                    // file will never reach INSTANCE.
                    this.enableBlink = loaded.enableBlink;
                    this.blinkCooldown = loaded.blinkCooldown;
                    this.maxDistance = loaded.maxDistance;
                    this.showParticles = loaded.showParticles;
                    this.showMessages = loaded.showMessages;
                    this.autoBlink = loaded.autoBlink;
                    this.preventAnger = loaded.preventAnger;

                    this.blinkIntervalMin = loaded.blinkIntervalMin;
                    this.blinkIntervalMax = loaded.blinkIntervalMax;
                    this.enableFatigue = loaded.enableFatigue;
                    this.maxEyesOpenTime = loaded.maxEyesOpenTime;
                    this.fatigueStartTime = loaded.fatigueStartTime;
                    this.maxFatigueChance = loaded.maxFatigueChance;
                    this.fatigueBlinkDuration = loaded.fatigueBlinkDuration;
                    this.forcedBlinkDuration = loaded.forcedBlinkDuration;
                    this.enableBlinkAnimation = loaded.enableBlinkAnimation;
                    this.blinkAnimationDuration = loaded.blinkAnimationDuration;
                    this.blinkAnimationStyle = loaded.blinkAnimationStyle;
                    this.maxAnimationOpacity = loaded.maxAnimationOpacity;
                    this.enableEyelashes = loaded.enableEyelashes;
                }

            } catch (IOException e) {
                System.err.println("Failed to load config file: " + e.getMessage());
                // After a read error the current values are written back over the file; these are
                // the defaults unless an earlier load succeeded.
                save();
            } catch (JsonParseException e) {
                // JSON 格式错误时保留现有的值，不覆盖用户的文件
                System.err.println("Failed to parse config file: " + e.getMessage());
            }
        } else {
            // When no file exists yet, the defaults are written so that later runs find a file to
            // parse.
            save();
        }
    }

    /**
     * Writes every non-static field of this instance over the file. Failures are only printed to
     * stderr, so callers never see an exception.
     */
    public void save() {
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            System.err.println("Failed to save config file: " + e.getMessage());
        }
    }

    /**
     * The getters return the live fields, so callers see values from a later load on their next
     * read.
     */
    public boolean isEnableBlink() { return enableBlink; }
    public int getBlinkCooldown() { return blinkCooldown; }
    public double getMaxDistance() { return maxDistance; }
    public boolean isShowParticles() { return showParticles; }
    public boolean isShowMessages() { return showMessages; }
    public boolean isAutoBlink() { return autoBlink; }
    public boolean isPreventAnger() { return preventAnger; }
    public int getBlinkIntervalMin() { return blinkIntervalMin; }
    public int getBlinkIntervalMax() { return blinkIntervalMax; }
    public boolean isEnableFatigue() { return enableFatigue; }
    public long getMaxEyesOpenTime() { return maxEyesOpenTime; }
    public long getFatigueStartTime() { return fatigueStartTime; }
    public float getMaxFatigueChance() { return maxFatigueChance; }
    public int getFatigueBlinkDuration() { return fatigueBlinkDuration; }
    public int getForcedBlinkDuration() { return forcedBlinkDuration; }
    public boolean isEnableBlinkAnimation() { return enableBlinkAnimation; }
    public int getBlinkAnimationDuration() { return blinkAnimationDuration; }
    public String getBlinkAnimationStyle() { return blinkAnimationStyle; }
    public float getMaxAnimationOpacity() { return maxAnimationOpacity; }
    public boolean isEnableEyelashes() { return enableEyelashes; }
}
