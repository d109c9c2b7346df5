// 替身：Minecraft 的客户端 (MinecraftClient)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    // 玩家，进入世界前为 null
    public class_746 field_1724;
    /**
     * The game's options hold these as an array.
     */
    public final List<class_304> keyBindings = new ArrayList<>();
    private final class_1041 window = new class_1041(427, 240);

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }
}
