/*
 * Checks enable and disable logging, the default and migrated config file, reload, and the debug
 * and backfire switches. After each change it reads config.yml back from disk.
 */
package com.example.wishingwell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

/**
 * 启用与停用、配置文件、reload 以及写入配置的开关命令
 */
class PluginConfigTest extends ServerTestBase {

    /**
     * Each test starts the server fresh, so these lines come from the first enable. Stopping here
     * makes the disable line appear before the assert.
     */
    @Test
    void enableWritesDefaultConfigBuildsItemMapAndDisableLogs() throws Exception {
        assertTrue(log().contains("[WishingWell] 自定义物品映射加载完成，共加载 12 个映射"));
        assertTrue(log().contains("[WishingWell] 许愿井插件已启用!"));
        assertEquals("WATER_BUCKET", config().getString("items.START_RAIN"));
        server.stop();
        assertTrue(log().contains("[WishingWell] 许愿井插件已禁用！"));
    }

    /**
     * The legacy file replaces the one written at start. restart() makes the plugin load it and
     * move the well under the ID main.
     */
    @Test
    void legacyWellLocationIsMovedToWellsMain() throws Exception {
        Files.writeString(configFile().toPath(), "wellLocation:\n  world: world\n  x: 3.0\n  y: 64.0\n  z: 4.0\n");
        restart();
        FileConfiguration config = config();
        assertFalse(config.contains("wellLocation"));
        assertEquals("world", config.getString("wells.main.world"));
        assertEquals(3.0, config.getDouble("wells.main.x"));
        run("well list");
        assertTrue(log().contains("main: world, 3.00, 64.00, 4.00"));
    }

    /**
     * After the reload, DIRT is mapped to rain and the radius is 10. A DIRT wish from 5 blocks
     * away then works. A SUNFLOWER already used before the reload works again because cooldowns
     * were cleared. WATER_BUCKET no longer brings rain.
     */
    @Test
    void reloadReadsEditedConfigAndClearsCooldowns() throws Exception {
        run("well create main world 0 64 0", "join Alex", "drop Alex WATER_BUCKET", "wait 1",
                "drop Alex SUNFLOWER", "wait 1");
        FileConfiguration config = config();
        config.set("items.START_RAIN", "DIRT");
        config.set("wellRadius", 10.0);
        config.save(configFile());
        run("well reload", "tp Alex 5 64 0", "drop Alex DIRT", "wait 1");
        assertTrue(log().contains("许愿井插件配置已重载!"));
        assertTrue(world().hasStorm());
        run("drop Alex SUNFLOWER", "wait 1");
        assertFalse(world().hasStorm());
        run("drop Alex WATER_BUCKET", "wait 1");
        assertFalse(world().hasStorm());
    }

    /**
     * The debug line is logged even though the named player is offline.
     */
    @Test
    void debugShowsStateIsSavedAndLogsDebugLines() throws Exception {
        run("well debug", "well debug maybe", "well debug on", "well create main world 0 64 0", "join Alex",
                "drop Alex SPIDER_EYE Nobody", "wait 1");
        assertTrue(log().contains("当前调试模式: 关闭"));
        assertTrue(log().contains("无效的选项! 使用 'on' 或 'off'"));
        assertTrue(config().getBoolean("debug", false));
        assertTrue(log().contains("[调试] 玩家 Alex 丢入命名为 'Nobody' 的 SPIDER_EYE"));
        run("well debug off");
        assertFalse(config().getBoolean("debug", true));
    }

    /**
     * The default is 0.5. Both 1.5 and abc fail, each with a different message, and only 0.25
     * reaches the file.
     */
    @Test
    void backfireChanceIsShownAndSavedOnlyWithinZeroToOne() throws Exception {
        run("well backfire", "well backfire 1.5", "well backfire abc", "well backfire 0.25");
        assertTrue(log().contains("当前负面效果反噬几率: 50.00% (0.5)"));
        assertTrue(log().contains("反噬几率必须在 0.0 到 1.0 之间!"));
        assertTrue(log().contains("无效的几率! 请输入 0.0 到 1.0 之间的数字。"));
        assertEquals(0.25, config().getDouble("backfire_chance"));
    }
}
