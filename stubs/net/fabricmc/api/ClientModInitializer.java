// 替身：Fabric Loader 的 ClientModInitializer（client 入口）
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
