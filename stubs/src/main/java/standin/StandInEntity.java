// 替身（stubs/）：实体的最小替代：位置、UUID、元数据、死亡状态；以及掉落物和闪电两种实体。
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;

public abstract class StandInEntity implements Entity {
    private final UUID id = UUID.randomUUID();
    private final Map<String, MetadataValue> metadata = new HashMap<>();
    protected Location location;
    protected boolean dead;
    protected EntityDamageEvent lastDamageCause;

    StandInEntity(Location location) {
        this.location = location;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // Only dropped items and online players in this world are candidates, compared by position
        // rather than by bounding box.
        return ((StandInWorld) getWorld()).entities().stream()
                .filter(e -> e != this && Math.abs(e.location.getX() - location.getX()) <= x
                        && Math.abs(e.location.getY() - location.getY()) <= y
                        && Math.abs(e.location.getZ() - location.getZ()) <= z)
                .map(e -> (Entity) e).toList();
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        // One value per key, so a second plugin's value replaces the first, whereas Bukkit keeps
        // one value per plugin.
        metadata.put(metadataKey, newMetadataValue);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return metadata.containsKey(metadataKey);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public void remove() {
        dead = true;
        ((StandInWorld) getWorld()).items.remove(this);
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    static class Bolt extends StandInEntity implements LightningStrike {
        Bolt(Location location) {
            super(location);
        }
    }

    static class Drop extends StandInEntity implements Item {
        private final ItemStack stack;

        Drop(Location location, ItemStack stack) {
            super(location);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public String toString() {
            return stack + " @ " + StandInPlayer.format(location);
        }
    }
}
