/*
 * Drives the lightning features through console lines and counted ticks, then checks bolt counts,
 * weather flags, health, sounds, messages and the log. Timing checks step one tick at a time
 * across each boundary, so both sides of it are tested.
 */
package com.example.wishingwell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 雷击：/well strike 的仪式与普通雷击、stopstrike、烈焰棒天罚、死亡消息和雷暴日志
 */
class LightningTest extends ServerTestBase {

    /**
     * Bob stands far from the origin, where some tests build the well, so the dropper and the
     * target are apart.
     */
    @BeforeEach
    void players() {
        run("join Alex", "join Bob", "tp Bob 30 64 30");
    }

    /**
     * No bolt lands for 200 ticks, at least 500 have landed by tick 260, the storm is still on at
     * tick 399, and storm and thunder are both off at tick 400.
     */
    @Test
    void strikeRunsTheRitualThenLightningAndClearsWeatherLater() {
        run("well strike Bob");
        assertTrue(log().contains("天罚降临到了 Bob 身上!"));
        assertTrue(world().isThundering());
        assertTrue(player("Bob").getSoundsHeard().contains("wishingwell:ritual.magic"));
        ticks(200);
        assertEquals(0, world().getLightningCount());
        ticks(60);
        assertTrue(world().getLightningCount() >= 500); // 十个子阵下各 50 道，加上玩家周围的
        ticks(139);
        assertTrue(world().hasStorm());
        ticks(1);
        assertFalse(world().hasStorm() || world().isThundering());
    }

    /**
     * None of the bad forms may start lightning.
     */
    @Test
    void strikeRejectsMissingOfflineOrBadTarget() {
        run("well strike", "well strike Nobody", "well strike Bob x", "wait 15");
        assertTrue(log().contains("用法: /well strike <玩家名> [次数]"));
        assertTrue(log().contains("玩家 'Nobody' 不在线!"));
        assertTrue(log().contains("雷击次数必须是1到99之间的数字!"));
        assertEquals(0, world().getLightningCount());
    }

    /**
     * With particles off, two plain bolts land and no ritual sound plays. Once particles are back
     * on the sound returns, but the ritual's delayed bolts leave the count at 2.
     */
    @Test
    void particlesOffGivesPlainStrikesTenTicksApart() throws Exception {
        run("well particles", "well particles off", "well strike Bob 2", "wait 1");
        assertTrue(log().contains("粒子特效当前状态: 开启"));
        assertFalse(config().getBoolean("use_particle_effects", true));
        assertEquals(2, world().getLightningCount());
        assertFalse(player("Bob").getSoundsHeard().contains("wishingwell:ritual.magic"));
        run("well particles on", "well strike Bob", "wait 1");
        assertTrue(player("Bob").getSoundsHeard().contains("wishingwell:ritual.magic"));
        assertEquals(2, world().getLightningCount());
    }

    /**
     * A count of 0 becomes 1 bolt and 150 becomes 99. Two of those land within wait 0.5, making 3
     * in all, and the total then reaches 1 + 99 = 100.
     */
    @Test
    void plainStrikeCountIsKeptWithinOneToNinetyNine() {
        run("well particles off", "well strike Bob 0", "wait 1");
        assertEquals(1, world().getLightningCount());
        run("well strike Bob 150", "wait 0.5");
        assertEquals(3, world().getLightningCount());
        run("wait 50");
        assertEquals(100, world().getLightningCount());
    }

    /**
     * Another plugin's task due at tick 200 must still run once, so stopstrike leaves it alone.
     * The ritual ends before its first bolt.
     */
    @Test
    void stopstrikeCancelsTheRitualAndClearsWeather() {
        AtomicInteger otherPluginRuns = new AtomicInteger();
        server.getScheduler().runTaskLater(new JavaPlugin() {}, otherPluginRuns::incrementAndGet, 200);
        run("well strike Bob", "wait 5", "well stopstrike", "wait 20");
        assertEquals(0, world().getLightningCount());
        assertEquals(1, otherPluginRuns.get());
        assertFalse(world().hasStorm() || world().isThundering());
        assertTrue(log().contains("管理员 CONSOLE 强制终止了所有天罚仪式！"));
    }

    /**
     * Thunder starts and the rod is taken at once; the bolt comes on tick 60, not 59, and leaves
     * Bob at 15.0. A second rod within the cooldown is refused, with 299 allowed as time passes. A
     * rod naming an offline player goes back to the dropper.
     */
    @Test
    void namedBlazeRodCallsLightningOnTheTargetWithCooldown() {
        run("well create main world 0 64 0", "well particles off", "drop Alex BLAZE_ROD Bob");
        assertTrue(world().isThundering());
        assertTrue(world().getItems().isEmpty());
        ticks(59);
        assertEquals(0, world().getLightningCount());
        ticks(1);
        assertEquals(1, world().getLightningCount());
        assertEquals(15.0, player("Bob").getHealth());
        assertTrue(log().contains("天罚降临到了 Bob 身上!"));
        run("drop Alex BLAZE_ROD Bob");
        assertTrue(messages("Alex").matches("(?s).*你需要等待 (300|299) 秒后才能再次使用雷劈功能!.*"));
        run("join Carl", "drop Carl BLAZE_ROD Nobody");
        assertTrue(messages("Carl").contains("玩家 Nobody 不在线，无法劈雷!"));
        assertEquals("[BLAZE_ROD \"Nobody\"]", player("Carl").getInventoryContents().toString());
    }

    /**
     * A backfire chance of 1 turns the bolt on Alex, the dropper.
     */
    @Test
    void heldBackBlazeRodBackfiresLightningOnTheDropper() {
        run("well create main world 0 64 0", "well particles off", "well backfire 1", "drop Alex BLAZE_ROD Bob",
                "drop Alex BLAZE_ROD Bob", "wait 1.5");
        assertTrue(messages("Alex").contains("你的雷电许愿失败了，雷电将劈向你自己！"));
        assertTrue(log().contains("天罚反噬到了 Alex 身上!"));
        assertTrue(player("Alex").getHealth() < 20);
    }

    /**
     * Four bolts kill Bob, and the well's death message replaces the default one.
     */
    @Test
    void deathByLightningGetsTheWellsDeathMessage() {
        run("well particles off", "well strike Bob 4", "wait 2");
        assertTrue(player("Bob").isDead());
        assertTrue(log().contains("Bob 被许愿井的雷电劈中，化为了灰烬!"));
        assertFalse(log().contains("was struck by lightning"));
    }

    /**
     * The thunder change the wish causes is logged with the world name.
     */
    @Test
    void thunderStartIsLogged() {
        run("well create main world 0 64 0", "drop Alex LIGHTNING_ROD", "wait 1");
        assertTrue(log().contains("[WishingWell] 世界 world 开始雷暴"));
    }
}
