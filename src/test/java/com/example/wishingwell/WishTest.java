/*
 * Drops items at a well at the origin and checks what each wish does to the weather, time, players
 * and log after the delay that follows a drop. Items taken as wishes vanish from the world.
 * Refused wishes hand the item back to the dropper.
 */
package com.example.wishingwell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 向井中丢物品许愿：天气与时间、未被听到、冷却、状态效果和反噬
 */
class WishTest extends ServerTestBase {

    @BeforeEach
    void well() {
        run("well create main world 0 64 0", "join Alex", "join Bob", "tp Bob 20 64 20");
    }

    /**
     * The wish lands on tick 20, not 19. Each time item sets an absolute time; the LinkedHashMap
     * fixes their order and the item name labels a failure.
     */
    @Test
    void weatherAndTimeWishesChangeTheWorldAfterOneSecond() {
        run("drop Alex WATER_BUCKET");
        ticks(19);
        assertFalse(world().hasStorm());
        ticks(1);
        assertTrue(world().hasStorm());
        assertTrue(world().getItems().isEmpty());
        run("drop Alex LIGHTNING_ROD", "wait 1");
        assertTrue(world().isThundering());
        run("drop Alex SUNFLOWER", "wait 1");
        assertFalse(world().hasStorm() || world().isThundering());
        Map<String, Long> times = new LinkedHashMap<>();
        times.put("GLOWSTONE_DUST", 6000L);
        times.put("ORANGE_DYE", 12000L);
        times.put("INK_SAC", 18000L);
        times.put("CLOCK", 0L);
        times.forEach((item, time) -> {
            run("drop Alex " + item, "wait 1");
            assertEquals(time, world().getTime(), item);
        });
    }

    /**
     * At 1.5 from the centre the item counts as a wish. At 1.6 it does not, so the storm stays and
     * the sunflower stays on the ground.
     */
    @Test
    void onlyItemsWithinWellRadiusAreWishes() {
        run("tp Alex 1.5 64 0", "drop Alex WATER_BUCKET", "wait 1");
        assertTrue(world().hasStorm());
        run("tp Alex 0 64 1.6", "drop Alex SUNFLOWER", "wait 1");
        assertTrue(world().hasStorm());
        assertEquals(1, world().getItems().size());
    }

    /**
     * An unmapped item is handed back to the inventory, leaving no item in the world.
     */
    @Test
    void unmappedItemIsNotHeardAndReturned() {
        run("drop Alex DIRT", "wait 1");
        assertTrue(messages("Alex").contains("你的愿望没有被听到..."));
        assertEquals("[DIRT]", player("Alex").getInventoryContents().toString());
        assertTrue(world().getItems().isEmpty());
    }

    /**
     * The second water bucket falls within its cooldown. Rain therefore stays off after the
     * sunflower cleared it, and the bucket is handed back; 299 covers time passing. The bypass
     * permission lets it through.
     */
    @Test
    void sameItemWithinCooldownIsReturnedUnlessBypassed() {
        run("drop Alex WATER_BUCKET", "wait 1", "drop Alex SUNFLOWER", "wait 1", "drop Alex WATER_BUCKET", "wait 1");
        assertFalse(world().hasStorm());
        assertTrue(messages("Alex").matches("(?s).*你需要等待 (300|299) 秒后才能再次使用这种物品许愿!.*"));
        assertEquals("[WATER_BUCKET]", player("Alex").getInventoryContents().toString());
        run("perm Alex wishingwell.bypass.cooldown true", "drop Alex WATER_BUCKET", "wait 1");
        assertTrue(world().hasStorm());
    }

    /**
     * Backfire 0 keeps the effects on Bob. Map.of gives no fixed order, so each item is checked on
     * its own. Carl and Dave are fresh players, and their exchange ends with Dave hearing the
     * level-up sound.
     */
    @Test
    void namedStatusItemsAffectTheNamedPlayer() {
        Map<String, PotionEffectType> effects = Map.of("SPIDER_EYE", PotionEffectType.BLINDNESS,
                "COBWEB", PotionEffectType.SLOW, "SHULKER_SHELL", PotionEffectType.LEVITATION,
                "PUFFERFISH", PotionEffectType.POISON);
        run("well backfire 0");
        effects.forEach((item, type) -> {
            run("drop Alex " + item + " Bob", "wait 5");
            assertTrue(player("Bob").hasPotionEffect(type), item);
        });
        assertTrue(log().contains("Alex 对 Bob 施加了 致盲效果 效果!"));
        assertTrue(messages("Bob").contains("你被施加了失明效果，持续时间: 60 秒！"));
        assertEquals(3, player("Bob").getEffects().get(PotionEffectType.SLOW).getAmplifier());
        assertTrue(world().getParticleCounts().keySet().containsAll(
                java.util.List.of("SNOWFLAKE", "END_ROD", "VILLAGER_ANGRY", "DUST_COLOR_TRANSITION")));
        assertTrue(player("Alex").getEffects().isEmpty());
        run("join Carl", "join Dave", "drop Carl SPIDER_EYE Dave", "wait 2", "drop Dave SPIDER_EYE Carl", "wait 5");
        assertTrue(player("Dave").getSoundsHeard().contains("ENTITY_PLAYER_LEVELUP"));
    }

    /**
     * Both the unnamed cobweb and the one naming an offline player are refused and returned, and
     * Bob stays unaffected.
     */
    @Test
    void statusItemNeedsTheNameOfAnOnlinePlayer() {
        run("drop Alex COBWEB", "drop Alex COBWEB Nobody", "wait 1");
        assertTrue(messages("Alex").contains("状态效果物品必须命名为目标玩家的名字才能生效！"));
        assertTrue(messages("Alex").contains("玩家 'Nobody' 不在线，无法施加效果。"));
        assertEquals(2, player("Alex").getInventoryContents().size());
        assertTrue(player("Bob").getEffects().isEmpty());
    }

    /**
     * With a chance of 1 the poison hits Alex instead of Bob. With immunity, plus cooldown bypass
     * for the repeat drop, it reaches Bob.
     */
    @Test
    void backfireHitsTheDropperUnlessImmune() {
        run("well backfire 1", "drop Alex PUFFERFISH Bob", "wait 1");
        assertTrue(player("Alex").hasPotionEffect(PotionEffectType.POISON));
        assertFalse(player("Bob").hasPotionEffect(PotionEffectType.POISON));
        assertTrue(log().contains("天罚反噬到了 Alex 身上!"));
        run("perm Alex wishingwell.bypass.backfire true", "perm Alex wishingwell.bypass.cooldown true",
                "drop Alex PUFFERFISH Bob", "wait 1");
        assertTrue(player("Bob").hasPotionEffect(PotionEffectType.POISON));
    }
}
