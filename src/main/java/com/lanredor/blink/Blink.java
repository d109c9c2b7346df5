/*
 * Mod entry point that loads the shared configuration before it logs its startup lines, so the
 * config path it prints is logged only after load has either parsed the file or tried to write the
 * defaults.
 */
package com.lanredor.blink;

import com.lanredor.blink.config.BlinkConfig;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Blink implements ModInitializer {
    public static final String MOD_ID = "blink";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // 加载配置文件
        BlinkConfig.loadConfig();

        // 模组初始化信息
        LOGGER.info("Blink 模组已加载!");
        LOGGER.info("功能：末影人眨眼动画，按R键切换眼睛状态");
        LOGGER.info("配置已保存至: {}", BlinkConfig.CONFIG_FILE.getAbsolutePath());
    }
}
