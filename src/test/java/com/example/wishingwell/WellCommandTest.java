/*
 * Runs /well subcommands as the console, as op Alex and as plain Bob, checking replies, the saved
 * config.yml and tab completion. Permission checks compare what Bob and Alex each see; Bob gains
 * rights only through perm lines.
 */
package com.example.wishingwell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /well 的管理子命令、帮助、权限、补全和 /testsound
 */
class WellCommandTest extends ServerTestBase {

    @BeforeEach
    void players() {
        run("join Alex", "op Alex", "join Bob");
    }

    /**
     * Bob sees the player help without the admin lines, and each bypass permission adds its own
     * line.
     */
    @Test
    void helpShowsAdminAndBypassLinesByPermission() {
        run("well help");
        assertTrue(log().contains("/well create <井ID> <世界名> <X> <Y> <Z> - 使用自定义坐标创建许愿井"));
        assertTrue(log().contains("负面效果有 50% 的几率反噬到自己身上!"));
        run("sudo Bob well");
        assertFalse(messages("Bob").contains("/well create"));
        assertTrue(messages("Bob").contains("每个效果的冷却时间已在配置文件中单独设置"));
        run("perm Bob wishingwell.bypass.cooldown true", "perm Bob wishingwell.bypass.backfire true", "sudo Bob well");
        assertTrue(messages("Bob").contains("你拥有无视冷却时间的权限!"));
        assertTrue(messages("Bob").contains("你拥有免疫负面效果反噬的权限!"));
    }

    /**
     * The console can't use set. Without an ID, set picks well_1; with well_1 and well_3 present
     * it picks well_4, not the free well_2. The ID given becomes the key under wells.
     */
    @Test
    void setSavesThePlayersLocationAsWell() throws Exception {
        run("well set", "tp Alex 5 70 -3", "sudo Alex well set", "sudo Alex well set spawn", "well list");
        assertTrue(log().contains("只有玩家可以使用此命令!"));
        assertTrue(messages("Alex").contains("许愿井 'well_1' 位置已设置!"));
        assertEquals(-3.0, config().getDouble("wells.well_1.z"));
        assertEquals("world", config().getString("wells.spawn.world"));
        assertTrue(log().contains("well_1: world, 5.00, 70.00, -3.00"));
        run("well create well_3 world 0 64 0", "well remove spawn", "sudo Alex well set");
        assertTrue(messages("Alex").contains("许愿井 'well_4' 位置已设置!"));
        assertEquals(64.0, config().getDouble("wells.well_3.y"));
    }

    /**
     * Each of the first three lines fails one check: too few arguments, an unknown world, or a
     * coordinate that isn't a number. Only the last line saves, with coordinates printed to two
     * decimals.
     */
    @Test
    void createChecksArgumentsThenSavesWell() throws Exception {
        run("well create a world 1 2", "well create a nether 1 2 3", "well create a world 1 x 3",
                "well create a world 1.5 64 -2");
        assertTrue(log().contains("用法: /well create <井ID> <世界名> <X> <Y> <Z>"));
        assertTrue(log().contains("世界 'nether' 不存在!"));
        assertTrue(log().contains("坐标必须是有效的数字!"));
        assertTrue(log().contains("许愿井 'a' 已在 world 的坐标 1.50, 64.00, -2.00 创建!"));
        assertEquals(1.5, config().getDouble("wells.a.x"));
    }

    /**
     * Remove needs an ID and an existing well; after the removal the list is empty.
     */
    @Test
    void removeDeletesWellFromConfigAndList() throws Exception {
        run("well create a world 0 64 0", "well remove", "well remove b", "well remove a", "well list");
        assertTrue(log().contains("用法: /well remove <井ID>"));
        assertTrue(log().contains("找不到ID为 'b' 的许愿井!"));
        assertTrue(log().contains("许愿井 'a' 已被移除!"));
        assertFalse(config().contains("wells.a"));
        assertTrue(log().contains("当前没有设置任何许愿井!"));
    }

    /**
     * The list shows one line per well after the header, in creation order, with coordinates to
     * two decimals.
     */
    @Test
    void listShowsEachWellWithWorldAndCoordinates() {
        run("well create a world 1 64 2", "well create b world -3 70 4.25", "well list");
        assertTrue(log().contains("== 许愿井列表 ==\na: world, 1.00, 64.00, 2.00\nb: world, -3.00, 70.00, 4.25\n"));
    }

    /**
     * Each denied subcommand has its own message, and an unknown one is named back even to an op.
     */
    @Test
    void adminSubCommandsNeedPermissionAndUnknownOnesAreNamed() {
        run("sudo Bob well list", "sudo Bob well stopstrike", "sudo Bob well set", "sudo Alex well fly");
        assertTrue(messages("Bob").contains("你没有权限查看许愿井列表!"));
        assertTrue(messages("Bob").contains("你没有权限使用此命令!"));
        assertTrue(messages("Bob").contains("你没有权限设置许愿井!"));
        assertTrue(messages("Alex").contains("未知的子命令: fly"));
    }

    /**
     * The console gets all eleven subcommands in this order, while Bob gets only help. Arguments
     * complete from fixed options, well IDs or online names, filtered by prefix. Bob gets no names
     * for strike.
     */
    @Test
    void tabCompletionFollowsPermissions() {
        run("well create main world 0 64 0");
        assertEquals(List.of("help", "set", "create", "remove", "list", "reload", "debug", "strike", "backfire",
                "particles", "stopstrike"), server.tabComplete(server.getConsole(), "well "));
        assertEquals(List.of("help"), server.tabComplete(player("Bob"), "well "));
        assertEquals(List.of("on", "off"), server.tabComplete(player("Alex"), "well debug o"));
        assertEquals(List.of("0.25", "0.5", "0.75"), server.tabComplete(player("Alex"), "well backfire 0."));
        assertEquals(List.of("main"), server.tabComplete(player("Alex"), "well remove m"));
        assertEquals(List.of("Bob"), server.tabComplete(player("Alex"), "well strike B"));
        assertEquals(List.of(), server.tabComplete(player("Bob"), "well strike B"));
    }

    /**
     * The console is refused and a missing ID only prints usage, so Alex hears just the one sound.
     */
    @Test
    void testsoundPlaysTheSoundToThePlayer() {
        run("testsound x", "sudo Alex testsound", "sudo Alex testsound wishingwell:ritual.magic");
        assertTrue(log().contains("只有玩家才能使用此命令！"));
        assertTrue(messages("Alex").contains("用法: /testsound <音效ID>"));
        assertEquals(List.of("wishingwell:ritual.magic"), player("Alex").getSoundsHeard());
    }
}
