// 替身（stubs/）：玩家的最小替代：在线、生命、死亡、管理员、权限、背包、药水效果（每刻倒计时）、持久数据、听到的音效和收到的消息。
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    private boolean online;
    private boolean op;
    private double health = 20;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<ItemStack> inventory = new ArrayList<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<NamespacedKey, Object> data = new HashMap<>();
    private final List<String> sounds = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    private final PersistentDataContainer container = new PersistentDataContainer() {
        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(data.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().cast(data.get(key));
        }

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            data.put(key, value);
        }

        @Override
        public void remove(NamespacedKey key) {
            data.remove(key);
        }
    };

    StandInPlayer(StandInServer server, String name, Location location) {
        super(location);
        this.server = server;
        this.name = name;
    }

    static String format(Location loc) {
        return String.format("%s %.2f %.2f %.2f", loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        return online && !dead;
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean value = permissions.get(node);
        return value != null ? value : server.permissionDefault(node, op);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("-> " + name + ": " + message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound name is recorded; location, volume and pitch are dropped.
        sounds.add(sound.name());
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        sounds.add(sound);
    }

    @Override
    public PlayerInventory getInventory() {
        // Only addItem works here: every item is kept and the leftover map is always empty, so the
        // inventory is never full, unlike Bukkit.
        return items -> {
            inventory.addAll(Arrays.asList(items));
            return new HashMap<>();
        };
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // Always succeeds and replaces any effect of the same type, whatever its amplifier or
        // duration.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    void setOp(boolean op) {
        this.op = op;
    }

    void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    void teleport(Location location) {
        this.location = location;
    }

    // 玩家丢出一个物品：物品实体留在玩家脚下，直到被拿走
    Item drop(ItemStack stack) {
        Drop item = new Drop(getLocation(), stack);
        ((StandInWorld) getWorld()).items.add(item);
        // A cancelled drop event does not remove the item here, unlike the server.
        server.callEvent(new PlayerDropItemEvent(this, item));
        return item;
    }

    // 被闪电击中：扣 5 点生命，生命为 0 时死亡并广播死亡消息
    void hitBy(LightningStrike bolt) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(bolt, this);
        server.callEvent(event);
        lastDamageCause = event;
        // Damage applies even if the damage event was cancelled, unlike the server; with 20
        // health, the fourth strike kills.
        health = Math.max(0, health - 5);
        if (health == 0) {
            dead = true;
            effects.clear();
            PlayerDeathEvent death = new PlayerDeathEvent(this, name + " was struck by lightning");
            server.callEvent(death);
            if (death.getDeathMessage() != null) {
                server.broadcastMessage(death.getDeathMessage());
            }
        }
    }

    void respawn() {
        dead = false;
        health = 20;
        location = server.spawn();
    }

    void tick() {
        // An effect with Bukkit's infinite duration of -1 becomes -2 and is dropped on the first
        // tick here.
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    public double getHealth() {
        return health;
    }

    public boolean isOp() {
        return op;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<ItemStack> getInventoryContents() {
        return inventory;
    }

    public Map<PotionEffectType, PotionEffect> getEffects() {
        return effects;
    }

    public List<String> getSoundsHeard() {
        return sounds;
    }
}
