// 替身：Fabric Loader 的 ModInitializer（main 入口）
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
