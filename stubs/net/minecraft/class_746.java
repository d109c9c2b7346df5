// 替身：Minecraft 的客户端玩家 (ClientPlayerEntity)
package net.minecraft;

public class class_746 {
}
