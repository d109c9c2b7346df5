// 替身：Minecraft 的 InputUtil，class_307 是按键类型
package net.minecraft;

public class class_3675 {
    public enum class_307 {
        field_1668 // 键盘按键
    }
}
