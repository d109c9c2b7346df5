// 替身：Minecraft 的 DrawContext，记下填充的矩形供游戏显示
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<int[]> fills = new ArrayList<>();

    /**
     * Only records; draws nothing.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }
}
