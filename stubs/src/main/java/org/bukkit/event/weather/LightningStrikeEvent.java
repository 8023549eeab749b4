// 替身（stubs/）：Bukkit 1.20.4 API 的最小替代，只含 WishingWell 及替身服务器调用的成员。
package org.bukkit.event.weather;

import org.bukkit.entity.LightningStrike;

public class LightningStrikeEvent {
    private final LightningStrike bolt;

    public LightningStrikeEvent(LightningStrike bolt) {
        this.bolt = bolt;
    }

    public LightningStrike getLightning() {
        return bolt;
    }
}
