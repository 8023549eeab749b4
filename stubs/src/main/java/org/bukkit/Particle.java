// 替身（stubs/）：Bukkit 1.20.4 API 的最小替代，只含 WishingWell 及替身服务器调用的成员。
package org.bukkit;

public enum Particle {
    CLOUD,
    DUST_COLOR_TRANSITION,
    END_ROD,
    FIREWORKS_SPARK,
    FLAME,
    FLASH,
    GLOW,
    REDSTONE,
    SLIME,
    SNOWFLAKE,
    SNOW_SHOVEL,
    SPELL_WITCH,
    VILLAGER_ANGRY;

    /**
     * No getters here, unlike Bukkit's DustOptions.
     */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }

    public static class DustTransition extends DustOptions {
        private final Color toColor;

        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
            this.toColor = toColor;
        }
    }
}
