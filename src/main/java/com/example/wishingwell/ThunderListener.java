/*
 * Handles the lightning side of the wishing well as a Bukkit listener. It queues players as
 * lightning targets per world or globally, strikes them on demand, and reacts to thunder, death
 * and item-drop events. Names queued for a world are drained when thunder begins there, and each
 * player found is hit 60 ticks later. Dropping a named blaze rod inside a well, subject to a
 * per-player cooldown kept in persistent data, strikes the online player whose exact name matches
 * the rod's display name. Most strike paths use the useParticleEffects flag to choose between
 * MagicCircleEffectUtil and a plain World.strikeLightning.
 */
package com.example.wishingwell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.event.weather.ThunderChangeEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;

public class ThunderListener implements Listener {
    private final WishingWell plugin;
    /**
     * Maps a world name to the exact player names queued there; addTarget fills it, and
     * onThunderChange empties a world's set once thunder starts in that world.
     */
    private final Map<String, Set<String>> worldTargets = new HashMap<>();
    /**
     * Names from addTargetedPlayer; removeTarget removes names from it as well.
     */
    private final Set<String> targetedPlayers = new HashSet<>();
    /**
     * Chooses the magic-circle path over a plain lightning bolt. It is loaded from
     * use_particle_effects in the constructor and can be changed at runtime through
     * setUseParticleEffects.
     */
    private boolean useParticleEffects = true;
    /**
     * Key under which a player's last blaze-rod use is kept in their persistent data, as epoch
     * milliseconds.
     */
    private final NamespacedKey cooldownKey;
    
    public ThunderListener(WishingWell plugin) {
        this.plugin = plugin;
        this.cooldownKey = new NamespacedKey(plugin, "lightning_cooldown");
        
        // 从配置中加载是否使用粒子效果的设置
        this.useParticleEffects = plugin.getConfig().getBoolean("use_particle_effects", true);
    }
    
    /**
     * 添加雷电目标
     * @param worldName 世界名称
     * @param playerName 玩家名称
     */
    public void addTarget(String worldName, String playerName) {
        // 添加雷电目标玩家名称
        worldTargets.computeIfAbsent(worldName, k -> new HashSet<>()).add(playerName);
        plugin.getLogger().info("添加雷电目标: " + playerName + " 在世界 " + worldName);
    }
    
    /**
     * 添加雷电目标玩家
     * @param playerName 玩家名称
     */
    public void addTargetedPlayer(String playerName) {
        // The name is always recorded. The immediate effect runs only when a player with that
        // exact name is online and particle effects are on; otherwise nothing else happens.
        targetedPlayers.add(playerName);
        plugin.getLogger().info("添加全局雷电目标玩家: " + playerName);
        
        // 启用粒子效果时立即对该玩家释放雷电
        Player player = Bukkit.getPlayerExact(playerName);
        if (player != null && player.isOnline() && useParticleEffects) {
            MagicCircleEffectUtil.createMultiMagicCircleAndStrike(plugin, player, 100);
        }
    }
    
    /**
     * 移除雷电目标
     * @param worldName 世界名称
     * @param playerName 玩家名称
     */
    public void removeTarget(String worldName, String playerName) {
        // Drops the name from this world's queue if that world has one, and from the global set in
        // every case.
        Set<String> targets = worldTargets.get(worldName);
        if (targets != null) {
            targets.remove(playerName);
            plugin.getLogger().info("移除雷电目标: " + playerName + " 在世界 " + worldName);
        }
        targetedPlayers.remove(playerName);
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // 检查伤害来源是否为闪电
        if (event.getDamager() instanceof LightningStrike && event.getEntity() instanceof Player) {
            LightningStrike lightning = (LightningStrike) event.getDamager();
            
            // 检查是否是我们的闪电
            if (lightning.hasMetadata("wishingwell_strike")) {
            }
        }
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        
        // 检查死亡原因是否为闪电
        EntityDamageEvent lastDamage = player.getLastDamageCause();
        // Only deaths whose last damage came from a lightning entity tagged by onLightningStrike
        // get the custom message; other lightning deaths keep the default one.
        if (lastDamage instanceof EntityDamageByEntityEvent) {
            EntityDamageByEntityEvent damageEvent = (EntityDamageByEntityEvent) lastDamage;
            if (damageEvent.getDamager() instanceof LightningStrike) {
                LightningStrike lightning = (LightningStrike) damageEvent.getDamager();
                if (lightning.hasMetadata("wishingwell_strike")) {
                    // 设置自定义死亡消息
                    String customDeathMessage = "§c" + player.getName() + " §6被许愿井的雷电劈中，化为了灰烬!";
                    event.setDeathMessage(customDeathMessage);
                }
            }
        }
    }
    
    @EventHandler
    public void onLightningStrike(LightningStrikeEvent event) {
        LightningStrike lightning = event.getLightning();
        
        // 只标记插件召来的闪电，自然雷暴的闪电不标记
        if (event.getCause() == LightningStrikeEvent.Cause.CUSTOM) {
            // Tags CUSTOM-cause bolts with metadata owned by this plugin; onPlayerDeath looks for
            // this tag.
            lightning.setMetadata("wishingwell_strike", new FixedMetadataValue(plugin, true));
        }
        
        // 遍历雷电点周围的玩家（目前不做处理）
        for (Entity entity : lightning.getNearbyEntities(3.0, 3.0, 3.0)) {
            if (entity instanceof Player) {
                Player player = (Player) entity;
            }
        }
    }
    
    /**
     * 强制雷击玩家
     * @param playerName 玩家名称
     * @param count 雷击次数
     * @return 是否成功雷击
     */
    public boolean strikePlayer(String playerName, int count) {
        // Looks the player up by exact name; if no such player is online, this returns false and
        // schedules nothing.
        Player player = Bukkit.getPlayerExact(playerName);
        if (player == null || !player.isOnline()) {
            return false;
        }
        
        if (useParticleEffects) {
            // 使用魔法阵效果
            MagicCircleEffectUtil.createMultiMagicCircleAndStrike(plugin, player, count);
        } else {
            // 使用传统雷击效果
            for (int i = 0; i < count; i++) {
                // Fallback strikes are spaced 10 ticks apart, so a count of 3 strikes at 0, 10 and
                // 20 ticks. Each strike hits the player's location at that moment, and only if the
                // player is still online. A count of zero or less schedules nothing but still
                // returns true.
                final int delay = i * 10;
                
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline()) {
                        player.getWorld().strikeLightning(player.getLocation());
                    }
                }, delay);
            }
        }
        
        return true;
    }
    
    /**
     * 强制雷击玩家 - 供命令系统调用
     * @param playerName 玩家名称
     * @param count 雷击数量
     * @param isCommand 是否来自命令调用
     */
    public boolean strikePlayer(String playerName, int count, boolean isCommand) {
        // 查找玩家
        Player player = Bukkit.getPlayerExact(playerName);
        // Uses the same lookup and branching as the two-argument overload.
        if (player == null || !player.isOnline()) {
            return false;
        }
        
        // 根据配置选择雷击效果
        if (useParticleEffects) {
            // 使用魔法阵效果
            MagicCircleEffectUtil.createMultiMagicCircleAndStrike(plugin, player, count);
        } else {
            // 使用传统雷击效果
            for (int i = 0; i < count; i++) {
                final int delay = i * 10;
                
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline()) {
                        player.getWorld().strikeLightning(player.getLocation());
                    }
                }, delay);
            }
        }
        
        return true;
    }
    
    @EventHandler
    public void onThunderChange(ThunderChangeEvent event) {
        // The set is created before the state check, so a world gets an empty queue even when the
        // weather changes to clear.
        String worldName = event.getWorld().getName();
        
        // 确保此世界有目标集合，已登记的目标留到雷击后再清空
        worldTargets.putIfAbsent(worldName, new HashSet<>());
        
        // 只在雷雨开始时触发
        if (!event.toThunderState()) {
            // Only a change into thunder goes on; when thunder ends, queued names stay in place
            // for the next storm.
            return;
        }
        
        plugin.getLogger().info("世界 " + worldName + " 开始雷暴");
        
        // 获取此世界的所有目标
        Set<String> targets = worldTargets.get(worldName);
        if (targets == null || targets.isEmpty()) {
            return;
        }
        
        plugin.getLogger().info("找到 " + targets.size() + " 个雷电目标");
        
        // 延迟对每个玩家进行雷击
        for (String target : new ArrayList<>(targets)) {
            // Iterates over a copy because targets is cleared below. Only players who are online
            // and in this world are scheduled; names that fail the check are still removed by the
            // clear, so they are not retried in the next storm.
            Player player = Bukkit.getPlayerExact(target);
            if (player != null && player.isOnline() && player.getWorld().getName().equals(worldName)) {
                // Each strike and its broadcast run 60 ticks after the thunder starts, and
                // {target} in the configured message becomes the queued name.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // 根据配置选择雷击效果
                    if (useParticleEffects) {
                        // 使用魔法阵效果
                        MagicCircleEffectUtil.createMultiMagicCircleAndStrike(plugin, player, 100);
                    } else {
                        // 使用传统雷击效果
                        player.getWorld().strikeLightning(player.getLocation());
                    }
                    
                    // 发送广播
                    String lightningMsg = plugin.getConfig().getString("messages.lightning_strike", "&c⚡ &6天罚降临到了 &e{target} &6身上!");
                    lightningMsg = lightningMsg.replace("{target}", target);
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', lightningMsg));
                }, 60); // 延迟3秒（60个刻）再执行雷击
            }
        }
        
        // 清空目标，避免重复雷击
        targets.clear();
    }

    @EventHandler
    public void onWeatherChange(WeatherChangeEvent event) {
        // 不需要在天气变化时执行任何操作
    }
    
    /**
     * 设置是否使用粒子效果
     * @param use 是否使用
     */
    public void setUseParticleEffects(boolean use) {
        this.useParticleEffects = use;
    }
    
    /**
     * 获取是否使用粒子效果
     * @return 是否使用
     */
    public boolean isUseParticleEffects() {
        return useParticleEffects;
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Item item = event.getItemDrop();
        ItemStack itemStack = item.getItemStack();
        
        // 检查是否为自定义烈火杆（检查材料和名称）
        if (itemStack.getType() == Material.BLAZE_ROD && itemStack.hasItemMeta()) {
            // Only a blaze rod whose meta carries a display name counts, and that name is taken as
            // the exact name of the target player.
            ItemMeta meta = itemStack.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                Player dropper = event.getPlayer();
                
                // 检查是否在许愿井范围内
                String wellId = plugin.getWellIdAtLocation(item.getLocation());
                // Outside any well the handler returns before touching the cooldown, so the rod
                // stays on the ground as an ordinary dropped item.
                if (wellId == null) {
                    return; // 不在许愿井范围内，不处理
                }
                
                // 检查权限和冷却时间
                if (!dropper.hasPermission("wishingwell.bypass.cooldown")) {
                    // Players with wishingwell.bypass.cooldown skip both the check and the
                    // timestamp write.
                    long currentTime = System.currentTimeMillis();
                    long lastUseTime = 0;
                    
                    // A missing stored time counts as 0, so a first use always passes.
                    if (dropper.getPersistentDataContainer().has(this.cooldownKey, PersistentDataType.LONG)) {
                        lastUseTime = dropper.getPersistentDataContainer().get(this.cooldownKey, PersistentDataType.LONG);
                    }
                    
                    // 检查是否在冷却中
                    if (currentTime - lastUseTime < plugin.getConfig().getLong("lightning.cooldown") * 1000) {
                        // lightning.cooldown is in seconds, and getLong returns 0 when it is
                        // missing, which turns the wait off. Example: a cooldown of 30 with the
                        // last use 12,500 ms ago leaves 17,500 ms, shown as 17 seconds because
                        // integer division drops the remainder.
                        long remainingSeconds = (plugin.getConfig().getLong("lightning.cooldown") * 1000 - (currentTime - lastUseTime)) / 1000;
                        dropper.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            plugin.getConfig().getString("messages.lightning.cooldown_message", 
                                "&c你需要等待 {time} 秒后才能再次使用雷劈功能!").replace("{time}", String.valueOf(remainingSeconds))));
                        // When the cooldown blocks the use, the rod stays on the ground as a
                        // dropped item.
                        return;
                    }
                    
                    // 更新使用时间
                    dropper.getPersistentDataContainer().set(this.cooldownKey, PersistentDataType.LONG, currentTime);
                }
                
                // 获取目标玩家名称
                String targetName = meta.getDisplayName();
                // The rod entity is removed whether or not this lookup succeeds; the offline
                // branch gives the stack back.
                Player target = Bukkit.getPlayerExact(targetName);
                
                // 删除物品
                item.remove();
                
                // 如果目标在线，执行雷击
                if (target != null && target.isOnline()) {
                    // 在执行雷击前，把投掷者所在世界设置为雷暴状态
                    dropper.getWorld().setStorm(true);
                    // Storm and thunder are set on the thrower's world, which may differ from the
                    // target's world.
                    dropper.getWorld().setThundering(true);
                    
                    // 延迟执行雷击
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (useParticleEffects) {
                            // 使用魔法阵效果
                            MagicCircleEffectUtil.createMultiMagicCircleAndStrike(plugin, target, 100);
                        } else {
                            // 使用传统雷击效果
                            target.getWorld().strikeLightning(target.getLocation());
                        }
                        
                        // 发送全服广播
                        String lightningMsg = plugin.getConfig().getString("messages.lightning_strike", "&c⚡ &6天罚降临到了 &e{target} &6身上!");
                        // The broadcast uses the rod's display name exactly as written.
                        lightningMsg = lightningMsg.replace("{target}", targetName);
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', lightningMsg));
                    }, 60); // 延迟3秒（60刻）
                } else {
                    // 如果目标不在线，退还物品，并撤销本次记录的冷却
                    dropper.getPersistentDataContainer().remove(this.cooldownKey);
                    // Clearing the key undoes the timestamp written above, so a throw at an
                    // offline target costs no cooldown; for a bypass player nothing new was
                    // written.
                    dropper.getInventory().addItem(itemStack);
                    dropper.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        plugin.getConfig().getString("messages.lightning.target_offline", 
                            "&c玩家 {target} 不在线，无法劈雷!").replace("{target}", targetName)));
                }
            }
        }
    }
    
}
