// 替身（stubs/）：Bukkit 1.20.4 API 的最小替代，只含 WishingWell 及替身服务器调用的成员。
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.MetadataValue;

public interface Entity {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    List<Entity> getNearbyEntities(double x, double y, double z);

    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    boolean hasMetadata(String metadataKey);

    boolean isDead();

    boolean isValid();

    void remove();

    EntityDamageEvent getLastDamageCause();
}
