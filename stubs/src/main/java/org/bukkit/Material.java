// 替身（stubs/）：Bukkit 1.20.4 API 的最小替代，只含 WishingWell 及替身服务器调用的成员。
package org.bukkit;

/**
 * Only thirteen materials, unlike Bukkit's full list.
 */
public enum Material {
    BLAZE_ROD,
    SPIDER_EYE,
    COBWEB,
    SHULKER_SHELL,
    PUFFERFISH,
    WATER_BUCKET,
    LIGHTNING_ROD,
    SUNFLOWER,
    CLOCK,
    GLOWSTONE_DUST,
    ORANGE_DYE,
    INK_SAC,
    DIRT
}
