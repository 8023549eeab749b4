// 替身（stubs/）：Bukkit 1.20.4 API 的最小替代，只含 WishingWell 及替身服务器调用的成员。
package org.bukkit.event.weather;

import org.bukkit.entity.LightningStrike;

public class LightningStrikeEvent {
    private final LightningStrike bolt;
    private final Cause cause;

    /**
     * Only CUSTOM here; Bukkit also has WEATHER.
     */
    public enum Cause {
        CUSTOM
    }

    public LightningStrikeEvent(LightningStrike bolt, Cause cause) {
        this.bolt = bolt;
        this.cause = cause;
    }

    public Cause getCause() {
        return cause;
    }

    public LightningStrike getLightning() {
        return bolt;
    }
}
