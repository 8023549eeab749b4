/*
 * Defines the wish outcomes. Entries with their own bodies override applyEffect to change a
 * world's weather or clock. The four potion entries carry a PotionEffectType and a default trigger
 * Material and act through applyPlayerEffect instead. Applying a potion removes any existing
 * effect of that type, adds a fresh one, then starts a repeating scheduler task that re-adds the
 * effect whenever the player loses it before a wall-clock end time. Those tasks share one static
 * map keyed by player UUID and potion type, so applying the same type again cancels the earlier
 * task. setPlugin must run before any potion is applied, because the task is scheduled against
 * that plugin instance.
 */
package com.example.wishingwell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public enum WishEffect {
    START_RAIN("开始下雨") {
        @Override
        public void applyEffect(World world) {
            world.setStorm(true);
        }
    },
    START_THUNDER("开始雷暴") {
        @Override
        public void applyEffect(World world) {
            world.setStorm(true);
            world.setThundering(true);
        }
    },
    STOP_RAIN("停止下雨") {
        @Override
        public void applyEffect(World world) {
            world.setStorm(false);
            world.setThundering(false);
        }
    },
    SET_MORNING("设置时间为早晨") {
        @Override
        public void applyEffect(World world) {
            // World time is counted in ticks within a 24000-tick day: 0 starts the morning, and
            // the entries below use 18000 for midnight, 12000 for sunset and 6000 for midday.
            world.setTime(0);
        }
    },
    SET_MIDNIGHT("设置时间为午夜") {
        @Override
        public void applyEffect(World world) {
            world.setTime(18000);
        }
    },
    SET_SUNSET("设置时间为日落") {
        @Override
        public void applyEffect(World world) {
            world.setTime(12000);
        }
    },
    SET_MIDDAY("设置时间为中午") {
        @Override
        public void applyEffect(World world) {
            world.setTime(6000);
        }
    },
    LIGHTNING_STRIKE_PLAYER("召唤雷电劈向玩家") {
        @Override
        public void applyEffect(World world) {
            // Sets the same storm and thunder state as START_THUNDER.
            world.setStorm(true);
            world.setThundering(true);
        }
    },
    /**
     * These use the four-argument constructor, so each is a player effect with a potion type and a
     * default item; WishManager reads that item to build its material-to-effect map.
     */
    BLINDNESS("致盲效果", true, PotionEffectType.BLINDNESS, Material.SPIDER_EYE),
    SLOWNESS("缓慢效果", true, PotionEffectType.SLOW, Material.COBWEB),
    LEVITATION("漂浮效果", true, PotionEffectType.LEVITATION, Material.SHULKER_SHELL),
    POISON("中毒效果", true, PotionEffectType.POISON, Material.PUFFERFISH);

    private final String description;
    private final boolean isPlayerEffect;
    private final PotionEffectType potionType;
    /**
     * Not final: WishManager replaces it with the configured material at load time, and every
     * later reader of this constant sees the change, including the next reload.
     */
    private Material defaultItem;
    /**
     * Changed per constant through setDefaultDuration; applyPlayerEffect takes its duration as an
     * argument rather than reading this field.
     */
    private int defaultDuration = 1200; // 默认持续时间，以tick为单位 (60秒)
    
    // 用于管理效果重应用任务的映射
    private static final Map<UUID, Map<PotionEffectType, BukkitTask>> activeEffectTasks = new HashMap<>();
    
    // 插件实例，用于调度效果重应用任务
    private static WishingWell plugin;

    /**
     * Constructors without a defaultItem leave it null, so those constants get no item mapping
     * unless configuration supplies one.
     */
    WishEffect(String description) {
        this.description = description;
        this.isPlayerEffect = false;
        this.potionType = null;
    }
    
    WishEffect(String description, boolean isPlayerEffect) {
        this.description = description;
        this.isPlayerEffect = isPlayerEffect;
        this.potionType = null;
    }
    
    WishEffect(String description, boolean isPlayerEffect, PotionEffectType potionType) {
        this.description = description;
        this.isPlayerEffect = isPlayerEffect;
        this.potionType = potionType;
    }
    
    WishEffect(String description, boolean isPlayerEffect, PotionEffectType potionType, Material defaultItem) {
        this.description = description;
        this.isPlayerEffect = isPlayerEffect;
        this.potionType = potionType;
        this.defaultItem = defaultItem;
    }

    public String getDescription() {
        return description;
    }

    // 应用环境效果
    public void applyEffect(World world) {
        // 默认不做任何事，子类可以覆盖
    }
    
    // 应用玩家效果
    public void applyPlayerEffect(Player player, int duration) {
        // Environment constants return here, so calling this on them does nothing.
        if (!isPlayerEffect) {
            return;
        }
        
        if (potionType == null) {
            return;
        }
        
        // 在添加新效果之前，先移除同类型的现有效果
        player.removePotionEffect(potionType);
        
        // 设置效果级别
        int amplifier = 0;
        
        // 为不同效果类型设置合适的强度
        if (potionType.equals(PotionEffectType.SLOW)) {
            amplifier = 3; // 缓慢效果强度较高，提供更明显的减速效果
        } else if (potionType.equals(PotionEffectType.POISON)) {
            amplifier = 1; // 中毒效果为二级
        } else if (potionType.equals(PotionEffectType.LEVITATION)) {
            amplifier = 1; // 漂浮效果为二级
        } else if (potionType.equals(PotionEffectType.BLINDNESS)) {
            amplifier = 0; // 失明效果只需要一级
        }
        
        // 首次应用效果
        PotionEffect effect = new PotionEffect(potionType, duration, amplifier);
        player.addPotionEffect(effect);
        
        // 启动定期重新应用效果的任务
        startEffectReapplicationTask(player, potionType, amplifier, duration);
    }
    
    /**
     * 启动定期重新应用效果的任务，确保长时间效果能稳定显示
     * 
     * @param player 目标玩家
     * @param type 药水效果类型
     * @param amplifier 效果级别
     * @param duration 持续时间（tick）
     */
    private void startEffectReapplicationTask(Player player, PotionEffectType type, int amplifier, int duration) {
        final UUID playerId = player.getUniqueId();
        final long startTime = System.currentTimeMillis();
        // Ticks become milliseconds at 50 ms per tick, so 1200 ticks ends 60000 ms after now; the
        // end is measured by wall clock, not by server ticks.
        final long endTime = startTime + (duration * 50); // 转换为毫秒
        
        // 取消并清除之前可能存在的同类型效果的任务
        cancelPreviousTask(playerId, type);
        
        // 创建新任务，每5个游戏刻（0.25秒）检查并重新应用效果
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // 检查是否应该继续运行
                if (System.currentTimeMillis() >= endTime) {
                    // 时间到了，取消任务
                    this.cancel();
                    // The player's inner map already exists here, because storeTaskReference runs
                    // right after scheduling and the first run waits 5 ticks.
                    activeEffectTasks.get(playerId).remove(type);
                    return;
                }
                
                // 获取玩家，检查在线状态
                Player targetPlayer = Bukkit.getPlayer(playerId);
                // Logging out ends the task, so the effect is not restored when the player
                // returns.
                if (targetPlayer == null || !targetPlayer.isOnline()) {
                    this.cancel();
                    if (activeEffectTasks.containsKey(playerId)) {
                        activeEffectTasks.get(playerId).remove(type);
                    }
                    return;
                }
                
                // 计算剩余时间并重新应用效果
                long remainingTime = endTime - System.currentTimeMillis();
                // Checking first avoids resetting the effect's timer every 5 ticks while it is
                // still present.
                if (!targetPlayer.hasPotionEffect(type)) {
                    // 只有当玩家没有这个效果时才重新应用
                    int remainingTicks = Math.max(20, (int)(remainingTime / 50L));
                    targetPlayer.addPotionEffect(new PotionEffect(type, remainingTicks, amplifier));
                }
            }
        }.runTaskTimer(plugin, 5L, 5L); // 初始延迟5刻，之后每5刻执行一次
        
        // 存储任务引用
        storeTaskReference(playerId, type, task);
    }
    
    /**
     * 取消之前可能存在的同类型效果的任务
     */
    private void cancelPreviousTask(UUID playerId, PotionEffectType type) {
        // Does nothing when no task is recorded; the player's inner map is kept even if this
        // leaves it empty.
        if (activeEffectTasks.containsKey(playerId) && 
            activeEffectTasks.get(playerId).containsKey(type)) {
            
            BukkitTask oldTask = activeEffectTasks.get(playerId).get(type);
            if (oldTask != null) {
                oldTask.cancel();
            }
            
            activeEffectTasks.get(playerId).remove(type);
        }
    }
    
    /**
     * 存储任务引用
     */
    private void storeTaskReference(UUID playerId, PotionEffectType type, BukkitTask task) {
        // Creates the player's inner map on first use; put replaces any reference already held
        // under this type.
        activeEffectTasks.computeIfAbsent(playerId, k -> new HashMap<>()).put(type, task);
    }
    
    // 获取该效果的默认物品类型
    public Material getDefaultItem() {
        return defaultItem;
    }
    
    // 设置该效果的默认物品类型
    public void setDefaultItem(Material defaultItem) {
        // Changes the constant server-wide; WishManager calls this when the config assigns an
        // item.
        this.defaultItem = defaultItem;
    }
    
    // 静态方法，为WishEffect枚举设置插件实例
    public static void setPlugin(WishingWell plugin) {
        WishEffect.plugin = plugin;
    }
    
    // 判断是否是玩家效果
    public boolean isPlayerEffect() {
        return isPlayerEffect;
    }
    
    // 获取药水效果类型
    public PotionEffectType getPotionType() {
        return potionType;
    }
    
    // 设置效果的默认持续时间
    public void setDefaultDuration(int duration) {
        // No range check; the value is stored as given.
        this.defaultDuration = duration;
    }
    
    // 获取效果的默认持续时间
    public int getDefaultDuration() {
        return defaultDuration;
    }
}
