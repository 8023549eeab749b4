/*
 * Draws timed, tick-driven particle animations around players with the Bukkit scheduler: a
 * rotating red pentagram that follows its player, plus snow, rising-spiral and poison-style auras.
 * Each public method builds an anonymous BukkitRunnable whose fields hold its frame counter,
 * schedules it to repeat, and records the returned task in a shared static set; each runnable
 * removes itself from that set when it ends. The pentagram run also starts two helper animations,
 * a circling spiral on its first frame and an expanding burst near its end. It keeps one task per
 * player, so a new call replaces that player's old pentagram. stopAllParticleEffects cancels every
 * task still recorded.
 */
package com.example.wishingwell;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Holds only static members, so both task collections are shared by every caller on the server.
 * The per-player map is keyed by UUID and holds only pentagram tasks, while the set holds every
 * task started here, pentagram tasks included.
 */
public class ParticleEffectUtil {
    
    // 用于跟踪每名玩家当前活跃的魔法阵粒子效果任务
    private static final Map<UUID, BukkitTask> currentParticleTasks = new HashMap<>();
    
    // 用于跟踪所有活跃的粒子效果任务
    private static final Set<BukkitTask> allParticleTasks = new HashSet<>();
    
    /**
     * 创建一个红色五芒星魔法阵效果
     * @param plugin 插件实例
     * @param player 目标玩家
     * @param duration 发光效果持续时间(tick)
     */
    public static void createRedPentagramMagicCircle(final JavaPlugin plugin, final Player player, final int duration) {
        // 如果该玩家存在之前的粒子效果，先取消它，其他玩家的不受影响
        BukkitTask currentParticleTask = currentParticleTasks.get(player.getUniqueId());
        // Only this player's earlier pentagram is cancelled, so a second call restarts the effect
        // instead of drawing two circles. The old task's helper spiral and burst keep running,
        // because they are not stored in this map.
        if (currentParticleTask != null && !currentParticleTask.isCancelled()) {
            currentParticleTask.cancel();
        }
        
        // 创建魔法阵效果
        BukkitRunnable magicCircleRunnable = new BukkitRunnable() {
            // Frame counter, advanced once per run; the task repeats every tick, so step counts
            // ticks since the start.
            private int step = 0;
            // 100 frames at one tick each. The rotation angle is step·2π/40, one full turn per 40
            // steps: step 50 gives 2.5 turns, which the modulo reduces to π.
            private final int totalSteps = 100; // 5秒 (20 ticks/秒)
            private final double radius = 3.0; // 魔法阵半径
            // Smoothed centre that trails the player; null until the first frame, and reset
            // whenever the player changes world, since coordinates from two worlds can't be
            // blended.
            private Location lastCenter = null; // 上一帧的中心位置，用于平滑追踪
            // Guards the one-time finale (sound, burst and glowing), which would otherwise fire on
            // every step above 80.
            private boolean effectApplied = false; // 标记是否已应用效果
            // Together with the step == 0 test, keeps the opening sound and spiral to a single
            // call.
            private boolean soundPlayed = false; // 标记是否已播放声音
            
            @Override
            public void run() {
                // Stops after 100 frames or as soon as the player goes offline. removeIf matches
                // by task id because this runnable is not the BukkitTask object stored in the set.
                if (step >= totalSteps || !player.isOnline()) {
                    cancel();
                    allParticleTasks.removeIf(t -> t.getTaskId() == getTaskId());
                    return;
                }
                
                // 首帧播放声音并创建环绕粒子
                if (step == 0 && !soundPlayed) {
                    soundPlayed = true;
                    player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 0.7f);
                    // Started once, on the first frame; it runs as its own 80-tick task alongside
                    // this one.
                    createRedCirclingParticles(plugin, player);
                }
                
                // 旋转角度 (每2秒完成一圈)
                double rotationAngle = (step * Math.PI * 2 / 40) % (Math.PI * 2);
                
                // 获取玩家当前位置作为魔法阵中心
                Location center = player.getLocation().clone().add(0, 0.2, 0);
                
                // 平滑追踪玩家位置
                if (lastCenter == null || lastCenter.getWorld() != center.getWorld()) {
                    // On the first frame or after a world change, jump straight to the player
                    // instead of gliding.
                    lastCenter = center.clone();
                } else {
                    // 平滑过渡到新位置 (0.6是追踪速度因子，越大追踪越快)
                    double lerpFactor = 0.6;
                    
                    // 计算差值并按因子移动
                    double deltaX = center.getX() - lastCenter.getX();
                    double deltaY = center.getY() - lastCenter.getY();
                    double deltaZ = center.getZ() - lastCenter.getZ();
                    
                    // 只有当距离足够大时才平滑移动
                    if (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ > 0.01) {
                        // Moves 60% of the remaining gap each tick, but only while the squared gap
                        // exceeds 0.01, that is, the gap is over 0.1 blocks. A 1-block step is
                        // closed by 0.6, then 0.24, then 0.096, and the last 0.064 is left until
                        // the player moves again.
                        lastCenter.add(deltaX * lerpFactor, deltaY * lerpFactor, deltaZ * lerpFactor);
                    }
                }
                
                // 使用平滑过渡后的中心位置
                center = lastCenter.clone();
                
                // 绘制魔法阵
                drawRedPentagram(center, radius, rotationAngle);
                
                // 随机添加一些红色粒子效果，增强视觉效果
                if (step % 5 == 0) { // 每5个tick添加一次
                    // Every fifth frame (steps 0, 5, 10, …) adds three loose dust particles just
                    // above the circle's plane. Their x and z offsets fall between −1.5 and 1.5,
                    // because each is (random − 0.5) × radius.
                    World world = center.getWorld();
                    for (int i = 0; i < 3; i++) {
                        double x = (Math.random() - 0.5) * radius;
                        double y = 0.05;
                        double z = (Math.random() - 0.5) * radius;
                        
                        world.spawnParticle(
                            Particle.DUST_COLOR_TRANSITION,
                            center.clone().add(x, y, z),
                            1,
                            0, 0, 0,
                            new Particle.DustTransition(
                                Color.RED,
                                Color.fromRGB(180, 0, 0), // 深红色
                                0.8f
                            )
                        );
                    }
                }
                
                // 在即将结束时添加爆炸效果
                if (step > totalSteps * 0.8 && !effectApplied) {
                    // step > 80.0 first holds at step 81, so the finale lands about 19 ticks
                    // before the task ends. The burst is centred on the player's real location,
                    // not on the smoothed centre.
                    effectApplied = true;
                    
                    // 播放声音
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                    
                    // 创建爆发效果
                    createRedBurst(plugin, player.getLocation());
                    
                    // 添加发光效果
                    if (duration > 0) {
                        // duration is the glowing time in ticks at amplifier 0; zero or a negative
                        // value skips the potion, but the sound and burst still play.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, duration, 0));
                    }
                }
                
                // 保存当前中心位置
                if (lastCenter == null) {
                    lastCenter = center.clone();
                }
                
                // Incremented last, so step 0 is the frame that starts the sound and spiral.
                step++;
            }
        };
        
        // 开始魔法阵效果
        currentParticleTask = magicCircleRunnable.runTaskTimer(plugin, 0L, 1L);
        // Replaces any previous entry for this UUID; the same task also goes into the shared set
        // so stopAllParticleEffects can cancel it.
        currentParticleTasks.put(player.getUniqueId(), currentParticleTask);
        allParticleTasks.add(currentParticleTask);
    }
    
    /**
     * 绘制红色五芒星
     * @param center 中心位置
     * @param radius 半径
     * @param rotationAngle 旋转角度
     */
    private static void drawRedPentagram(Location center, double radius, double rotationAngle) {
        // Draws one frame at the given centre: five vertex dots, five chords and two rings.
        // Nothing here keeps state, so only the caller's changing rotationAngle makes the figure
        // spin.
        World world = center.getWorld();
        
        // 五芒星的五个点
        int points = 5;
        Location[] vertices = new Location[points];
        
        // 计算五芒星的顶点
        for (int i = 0; i < points; i++) {
            // Vertices sit 72° (2π/5) apart on a circle of the given radius, all turned by
            // rotationAngle.
            double angle = rotationAngle + (2 * Math.PI * i / points);
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            vertices[i] = center.clone().add(x, 0, z);
            
            // 在每个顶点创建更大的粒子效果
            Particle.DustTransition dustTransition = new Particle.DustTransition(
                Color.RED,
                Color.fromRGB(255, 20, 20),
                2.0f
            );
            
            // Size 2.0 dust makes the vertices stand out against the 1.0–1.2 dust used for the
            // lines and rings.
            world.spawnParticle(
                Particle.DUST_COLOR_TRANSITION,
                vertices[i],
                1,
                0.01, 0.01, 0.01,
                0,
                dustTransition
            );
        }
        
        // 连接五芒星的顶点 (0-2-4-1-3-0)
        for (int i = 0; i < points; i++) {
            // Joining each vertex to the one two places on gives 0→2, 1→3, 2→4, 3→0, 4→1, which
            // traces a star; joining i to i+1 would give a pentagon.
            int nextIndex = (i + 2) % points;
            drawRedLine(vertices[i], vertices[nextIndex], 15);
        }
        
        // 绘制外圆和内圆
        drawRedCircleEnhanced(center, radius * 1.2, 20);
        // With the radius of 3 passed by the pentagram task, the rings have radii 3.6 and 2.1,
        // drawn with 20 and 15 evenly spaced points.
        drawRedCircleEnhanced(center, radius * 0.7, 15);
    }
    
    /**
     * 绘制增强版红色圆圈
     * @param center 中心位置
     * @param radius 半径
     * @param points 点数
     */
    private static void drawRedCircleEnhanced(Location center, double radius, int points) {
        // Places the given number of dust particles evenly around a horizontal ring at the
        // centre's height. Each angle is i·2π/points, so 20 points sit 18° apart.
        World world = center.getWorld();
        
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            Location point = center.clone().add(x, 0, z);
            
            // 使用渐变色彩
            Particle.DustTransition dustTransition = new Particle.DustTransition(
                Color.fromRGB(255, 50, 20),
                Color.fromRGB(220, 0, 0),
                1.0f
            );
            
            world.spawnParticle(
                Particle.DUST_COLOR_TRANSITION,
                point,
                1,
                0, 0, 0,
                dustTransition
            );
        }
    }
    
    /**
     * 绘制红色线段（增强版）
     * @param start 起点
     * @param end 终点
     * @param density 粒子密度
     */
    private static void drawRedLine(Location start, Location end, int density) {
        World world = start.getWorld();
        double distance = start.distance(end);
        // Unit vector from start to end; multiplying it by i walks i blocks along the line.
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        
        // 限制中间点数量，避免粒子过多
        int maxParticles = 25;
        // distance cancels out here, so for any non-zero length the count is density capped at 25.
        // The pentagram passes 15, so dots are spaced distance/15 apart, from start up to just
        // short of end.
        int particleCount = Math.min(maxParticles, (int)(distance * density / distance));
        double step = distance / particleCount;
        
        for (double i = 0; i < distance; i += step) {
            Location point = start.clone().add(direction.clone().multiply(i));
            
            // 使用渐变色彩
            Particle.DustTransition dustTransition = new Particle.DustTransition(
                Color.fromRGB(255, 50, 20),
                Color.fromRGB(200, 0, 0),
                1.2f
            );
            
            world.spawnParticle(
                Particle.DUST_COLOR_TRANSITION,
                point,
                1,
                0, 0, 0,
                0,
                dustTransition
            );
        }
    }
    
    /**
     * 绘制红色圆圈
     * @param center 中心位置
     * @param radius 半径
     * @param points 点数
     */
    private static void drawRedCircle(Location center, double radius, int points) {
        // Same ring layout as drawRedCircleEnhanced, but with smaller plain-red dust of size 0.8.
        World world = center.getWorld();
        
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            Location point = center.clone().add(x, 0, z);
            
            Particle.DustTransition dustTransition = new Particle.DustTransition(
                Color.RED,
                Color.fromRGB(200, 0, 0),
                0.8f
            );
            
            world.spawnParticle(
                Particle.DUST_COLOR_TRANSITION,
                point,
                1,
                0, 0, 0,
                dustTransition
            );
        }
    }
    
    /**
     * 创建环绕玩家的红色粒子效果
     * @param plugin 插件实例
     * @param player 目标玩家
     */
    private static void createRedCirclingParticles(JavaPlugin plugin, Player player) {
        // Spiral helper: each tick, one dust particle orbits the player at radius 1, with a flame
        // added every fifth tick.
        BukkitRunnable runnable = new BukkitRunnable() {
            private int step = 0;
            // 80 ticks; at 20 steps per orbit this is four full turns.
            private final int totalSteps = 80; // 4秒
            private final double radius = 1.0;
            
            @Override
            public void run() {
                if (step >= totalSteps || !player.isOnline()) {
                    cancel();
                    allParticleTasks.removeIf(t -> t.getTaskId() == getTaskId());
                    return;
                }
                
                // 计算位置
                double angle = step * 2 * Math.PI / 20;
                // Height follows half a sine wave over the run. It is 0 at step 0, peaks at 1.8
                // blocks at step 40 and is back near 0 by step 79, so the spiral rises and falls
                // once.
                double height = Math.sin(Math.PI * step / totalSteps) * 1.8;
                
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                
                // Reads the player's live location each tick, so the spiral follows the player's
                // movement.
                Location particleLoc = player.getLocation().clone().add(x, height, z);
                
                // 创建粒子效果
                Particle.DustTransition dustTransition = new Particle.DustTransition(
                    Color.RED,
                    Color.fromRGB(255, 50, 0),
                    1.0f
                );
                
                player.getWorld().spawnParticle(
                    Particle.DUST_COLOR_TRANSITION,
                    particleLoc,
                    1,
                    0, 0, 0,
                    dustTransition
                );
                
                // 偶尔添加火焰粒子
                if (step % 5 == 0) {
                    player.getWorld().spawnParticle(
                        Particle.FLAME,
                        particleLoc,
                        1,
                        0.05, 0.05, 0.05,
                        0.01
                    );
                }
                
                step++;
            }
        };
        
        // Added only to the shared set, not to the per-player map, so a new pentagram for the same
        // player doesn't stop it.
        BukkitTask task = runnable.runTaskTimer(plugin, 0L, 1L);
        allParticleTasks.add(task);
    }
    
    /**
     * 创建红色爆发效果
     * @param plugin 插件实例
     * @param location 爆发位置
     */
    private static void createRedBurst(JavaPlugin plugin, Location location) {
        // Burst helper: draws an expanding ring of 16 dust points 0.3 blocks above a fixed
        // location, one ring per tick for 20 ticks.
        BukkitRunnable runnable = new BukkitRunnable() {
            private int step = 0;
            private final int totalSteps = 20;
            private final double maxRadius = 3.0;
            
            @Override
            public void run() {
                // No online check here: the burst is tied to a location, not a player, so it plays
                // all 20 frames unless it is cancelled.
                if (step >= totalSteps) {
                    cancel();
                    allParticleTasks.removeIf(t -> t.getTaskId() == getTaskId());
                    return;
                }
                
                double progress = (double) step / totalSteps;
                // The radius grows linearly as step/20 × 3. It is 0 at step 0, 1.5 at step 10 and
                // 2.85 on the last frame, so a full radius of 3 is never drawn.
                double currentRadius = maxRadius * progress;
                
                World world = location.getWorld();
                int points = 16;
                
                for (int i = 0; i < points; i++) {
                    double angle = 2 * Math.PI * i / points;
                    double x = currentRadius * Math.cos(angle);
                    double z = currentRadius * Math.sin(angle);
                    
                    Location particleLoc = location.clone().add(x, 0.3, z);
                    
                    Particle.DustTransition dustTransition = new Particle.DustTransition(
                        Color.RED,
                        Color.fromRGB(255, 50, 50),
                        1.2f
                    );
                    
                    world.spawnParticle(
                        Particle.DUST_COLOR_TRANSITION,
                        particleLoc,
                        1,
                        0, 0, 0,
                        dustTransition
                    );
                    
                    // 每5个步骤添加火焰效果
                    if (step % 5 == 0) {
                        // Flames appear only on steps 0, 5, 10 and 15, one at each ring point, so
                        // 16 at a time.
                        world.spawnParticle(
                            Particle.FLAME,
                            particleLoc,
                            1,
                            0.02, 0.02, 0.02,
                            0.01
                        );
                    }
                }
                
                step++;
            }
        };
        
        BukkitTask task = runnable.runTaskTimer(plugin, 0L, 1L);
        allParticleTasks.add(task);
    }
    
    /**
     * 创建缓慢效果的粒子
     * @param plugin 插件实例
     * @param player 目标玩家
     * @param duration 持续时间(tick)
     */
    public static void createSlownessEffect(final JavaPlugin plugin, final Player player, final int duration) {
        // Caps the effect at 1200 ticks, one minute at 20 ticks per second, however long duration
        // is.
        final int ticks = Math.min(duration, 20 * 60); // 最多显示1分钟
        
        // Runs every 2 ticks while count grows by 2, so count tracks elapsed ticks. The exit test
        // is count > ticks, so a duration of 100 gives runs at count 0, 2, …, 100, 51 in all. A
        // duration of zero still draws one frame; a negative one draws none.
        BukkitTask task = new BukkitRunnable() {
            int count = 0;
            
            @Override
            public void run() {
                if (count > ticks || !player.isOnline()) {
                    this.cancel();
                    allParticleTasks.removeIf(t -> t.getTaskId() == getTaskId());
                    return;
                }
                
                // 获取玩家位置
                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();
                
                // 创建粒子效果
                for (int i = 0; i < 5; i++) {
                    // Five points 72° apart at radius 0.8, one block above the feet. The ring
                    // turns by 0.5 × count radians, which is 1 radian per run.
                    double angle = (count * 0.5) + (i * Math.PI * 2 / 5);
                    double x = Math.cos(angle) * 0.8;
                    double z = Math.sin(angle) * 0.8;
                    
                    world.spawnParticle(
                        Particle.SNOWFLAKE,
                        loc.clone().add(x, 0, z),
                        1,
                        0, 0, 0,
                        0
                    );
                    
                    // The snow-shovel puff reuses the same point, with two particles and a 0.1
                    // spread.
                    world.spawnParticle(
                        Particle.SNOW_SHOVEL,
                        loc.clone().add(x, 0, z),
                        2,
                        0.1, 0.1, 0.1,
                        0
                    );
                }
                
                count += 2;
            }
        }.runTaskTimer(plugin, 0, 2);
        
        allParticleTasks.add(task);
    }
    
    /**
     * 创建漂浮效果的粒子
     * @param plugin 插件实例
     * @param player 目标玩家
     * @param duration 持续时间(tick)
     */
    public static void createLevitationEffect(final JavaPlugin plugin, final Player player, final int duration) {
        final int ticks = Math.min(duration, 20 * 60); // 最多显示1分钟
        
        // Uses the same timing as createSlownessEffect: a run every 2 ticks, with count rising by
        // 2 until it passes the capped ticks.
        BukkitTask task = new BukkitRunnable() {
            int count = 0;
            
            @Override
            public void run() {
                if (count > ticks || !player.isOnline()) {
                    this.cancel();
                    allParticleTasks.removeIf(t -> t.getTaskId() == getTaskId());
                    return;
                }
                
                // 获取玩家位置
                Location loc = player.getLocation();
                World world = player.getWorld();
                
                // 创建粒子效果 - 上升的螺旋
                for (int i = 0; i < 3; i++) {
                    // Three strands 120° apart at radius 0.6 turn 0.4 radians per run. Each strand
                    // is a vertical column of end-rod particles spaced 0.2 apart, from the feet up
                    // to just under 2 blocks.
                    double angle = (count * 0.2) + (i * Math.PI * 2 / 3);
                    double radius = 0.6;
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    
                    // 从玩家脚下到头顶创建螺旋
                    for (double y = 0; y < 2; y += 0.2) {
                        world.spawnParticle(
                            Particle.END_ROD,
                            loc.clone().add(x, y, z),
                            1,
                            0, 0, 0,
                            0
                        );
                    }
                }
                
                count += 2;
            }
        }.runTaskTimer(plugin, 0, 2);
        
        allParticleTasks.add(task);
    }
    
    /**
     * 创建中毒效果的粒子
     * @param plugin 插件实例
     * @param player 目标玩家
     * @param duration 持续时间(tick)
     */
    public static void createPoisonEffect(final JavaPlugin plugin, final Player player, final int duration) {
        final int ticks = Math.min(duration, 20 * 60); // 最多显示1分钟
        
        // Uses the same timing and one-minute cap as the other two auras.
        BukkitTask task = new BukkitRunnable() {
            int count = 0;
            
            @Override
            public void run() {
                if (count > ticks || !player.isOnline()) {
                    this.cancel();
                    allParticleTasks.removeIf(t -> t.getTaskId() == getTaskId());
                    return;
                }
                
                // 获取玩家位置
                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();
                
                // 创建粒子效果 - 愤怒粒子与史莱姆粒子
                for (int i = 0; i < 5; i++) {
                    // Five random points per run, in a box 1.5 blocks wide around the player and
                    // from 1 to 2.5 blocks above the feet, because loc is already raised by 1.
                    // Each point gets one angry-villager and one slime particle.
                    double x = (Math.random() - 0.5) * 1.5;
                    double y = Math.random() * 1.5;
                    double z = (Math.random() - 0.5) * 1.5;
                    
                    world.spawnParticle(
                        Particle.VILLAGER_ANGRY,
                        loc.clone().add(x, y, z),
                        1,
                        0, 0, 0,
                        0
                    );
                    
                    world.spawnParticle(
                        Particle.SLIME,
                        loc.clone().add(x, y, z),
                        1,
                        0, 0, 0,
                        0
                    );
                }
                
                count += 2;
            }
        }.runTaskTimer(plugin, 0, 2);
        
        allParticleTasks.add(task);
    }
    
    /**
     * 停止所有粒子效果
     */
    public static void stopAllParticleEffects() {
        // 停止当前的魔法阵粒子效果（其任务也在下面的集合中，一并取消）
        currentParticleTasks.clear();
        
        // 停止所有粒子效果任务
        for (BukkitTask task : new HashSet<>(allParticleTasks)) {
            // Walks a snapshot of the set and skips entries that are already cancelled.
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
        
        // Cleared after the loop, so the record starts empty for later calls; runnables cancelled
        // here never reach their own removeIf.
        allParticleTasks.clear();
        
        Bukkit.getLogger().info("所有粒子效果已被强制停止");
    }
}
