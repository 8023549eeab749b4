package com.example.wishingwell;

import java.util.HashSet;
import java.util.Set;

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
 * 绘制魔法阵并触发雷击的工具类
 */
public class MagicCircleEffectUtil {
    
    // 存储当前魔法阵任务，新的魔法阵会取消旧的
    private static BukkitTask currentMagicCircleTask = null;
    // 存储所有闪电任务，集合被清空时各闪电任务会自行停止
    private static final Set<BukkitTask> allLightningTasks = new HashSet<>();
    
    /**
     * 在玩家前方绘制魔法阵并在阵法完成后降下雷电，闪电数量读取自配置
     * 
     * @param plugin 插件实例
     * @param player 目标玩家
     * @param delayTicks 延迟（ticks）（未使用）
     */
    public static void createMagicCircleAndStrike(JavaPlugin plugin, Player player, long delayTicks) {
        // The configured count is clamped to 1..99, with 5 when the key is absent: a configured 0
        // becomes 1 and 150 becomes 99.
        int strikeCount = Math.min(99, Math.max(1, plugin.getConfig().getInt("lightning.strike_count", 5)));
        createMagicCircleAndStrike(plugin, player, delayTicks, strikeCount);
    }

    /**
     * Cancels any still-running single circle, so only one animation owns currentMagicCircleTask,
     * then schedules a runnable that redraws the circle every tick and starts lightning when it
     * ends.
     */
    public static void createMagicCircleAndStrike(JavaPlugin plugin, Player player, long delayTicks, int strikeCount) {
        // 检查是否已经有魔法阵在执行
        if (currentMagicCircleTask != null && !currentMagicCircleTask.isCancelled()) {
            // 如果已经有魔法阵在执行，则取消旧的并开始新的
            currentMagicCircleTask.cancel();
        }
        
        // 创建新的魔法阵任务
        BukkitRunnable magicCircleRunnable = new BukkitRunnable() {
            // Tick counter; at one run per tick, totalSteps of 200 makes the animation last 10
            // seconds.
            private int step = 0;
            private final int totalSteps = 200; // 动画总步数
            private final double radius = 10.0; // 魔法阵半径
            private final double rotationAngle = 0;
            // Overwritten with a copy of the center on every tick that finds a ground position.
            private Location lastCenter = null; // 记录上一个中心位置
            private boolean lightningCreated = false;
            // Keeps the beacon sound to one play, on the first tick past the halfway point.
            private boolean soundPlayed = false;
            
            @Override
            public void run() {
                // The circle ends after 200 ticks or as soon as the player is offline. Lightning
                // is started in both cases, but in the offline case the strike loop cancels itself
                // on its first run because it checks isOnline.
                if (step >= totalSteps || !player.isOnline()) {
                    cancel();
                    // Clearing the reference tells stopAllMagicCirclesAndStrikes and
                    // createPlayerCirclingParticles that no circle is active any more.
                    currentMagicCircleTask = null; // 清除引用
                    
                    // 确保闪电只创建一次
                    if (!lightningCreated) {
                        // The flag below guards this call so the strike loop is started at most
                        // once for this circle.
                        executeMultipleStrikes(plugin, player, strikeCount);
                        lightningCreated = true;
                    }
                    return;
                }
                
                // 计算当前阵法的进度
                double progress = (double) step / totalSteps;
                
                // 缩放动画 - 前半段展开到完整半径
                double currentRadius = radius * Math.min(1.0, progress * 2);
                
                // 旋转动画 - 整个过程旋转三圈
                double currentRotation = 2 * Math.PI * progress * 3;
                
                // 获取玩家当前位置 - 使用实时位置而不是固定位置
                Location playerLoc = player.getLocation();
                // 在玩家前方3格
                Vector direction = playerLoc.getDirection().normalize();
                // getDirection includes pitch, so looking down or up moves this point down or up
                // as well as forward; multiply changes the freshly returned direction vector in
                // place, which is then added to a clone of the player location.
                Location center = playerLoc.clone().add(direction.multiply(3));
                // Snaps the center to just above the first non-empty block at or below it, so the
                // circle follows the ground as the player moves.
                center = getGroundLocation(center);
                // 确保位置有效
                if (center != null) {
                    // 绘制带有动画效果的魔法阵
                    drawMagicCircle(center, currentRadius, currentRotation, false);
                    
                    // 记录当前中心位置
                    lastCenter = center.clone();
                    
                    // 当阵法展开过半时播放音效
                    if (!soundPlayed && progress > 0.5) {
                        // progress first exceeds 0.5 at step 101, so the sound plays about 5
                        // seconds in, once the radius has reached its full 10 blocks (radius stops
                        // growing at step 100).
                        World world = center.getWorld();
                        world.playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.0f);
                        soundPlayed = true;
                    }
                }
                
                // Incremented only on drawing ticks; the terminating branch returns before this,
                // so the counter never passes totalSteps.
                step++;
            }
        };
        
        // 开始执行
        currentMagicCircleTask = magicCircleRunnable.runTaskTimer(plugin, 0L, 1L);
    }
    

    
    /**
     * 在玩家周围持续降下闪电，直到玩家离线、死亡或闪电任务集合被清空
     * 
     * @param plugin 插件实例
     * @param player 目标玩家
     * @param ignoredStrikeCount 闪电数量（未使用）
     */
    private static void executeMultipleStrikes(JavaPlugin plugin, Player player, int ignoredStrikeCount) {
        // 固定配置参数
        int interval = 10; 
        
        // 创建打雷任务
        BukkitTask task = new BukkitRunnable() {
            // 不计数，持续执行直到被 cancel
            
            @Override
            public void run() {
                // Stops when the player is offline or dead, or when the shared set is empty, which
                // happens after stopAllMagicCirclesAndStrikes clears it. There is no strike limit,
                // so while the player stays online and alive this loop strikes every 10 ticks,
                // twice a second.
                if (!player.isOnline() || player.isDead() || allLightningTasks.isEmpty()) {
                    cancel();
                    int taskId = getTaskId();
                    // Removes this task from the shared set by id so the set only tracks tasks
                    // still running.
                    allLightningTasks.removeIf(t -> t.getTaskId() == taskId);
                    return;
                }
                
                // 在玩家周围随机位置打雷
                double offsetMultiplier = 1.0 + (Math.random() * 10);
                
                // offsetMultiplier lies in 1..11, and each axis offset in plus or minus half of
                // it. A multiplier of 8 puts the strike up to 4 blocks away on X and on Z, at the
                // player's own Y.
                double xOffset = (Math.random() - 0.5) * offsetMultiplier;
                double zOffset = (Math.random() - 0.5) * offsetMultiplier;
                
                // A clone keeps the player's current location unchanged when the offset is added.
                Location strikeLoc = player.getLocation().clone().add(xOffset, 0, zOffset);

                // 执行打雷
                player.getWorld().strikeLightning(strikeLoc);
                
                // 随机音调的雷声
                float pitch = 1.0f - 0.1f * (int)(Math.random() * 3);
                // The pitch computed above is one of 1.0, 0.9 or 0.8, because the random factor is
                // truncated to 0, 1 or 2. The thunder is sent to this player only, at their
                // position.
                player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, pitch);
            }
        }.runTaskTimer(plugin, 0L, interval);
        
        // 将任务添加到集合中
        allLightningTasks.add(task);
    }
    
    /**
     * 绘制魔法阵（只显示几何形状）
     * 
     * @param center 中心位置
     * @param radius 半径
     * @param rotationAngle 旋转角度
     * @param isSubCircle 是否为子阵
     */
    private static void drawMagicCircle(Location center, double radius, double rotationAngle, boolean isSubCircle) {
        // 绘制多层魔法阵
        if (isSubCircle) {
            // 子阵只有简单的几何图形
            drawCircle(center, radius + 1, Particle.DUST_COLOR_TRANSITION, 40, Color.fromRGB(255, 255, 255), Color.fromRGB(180, 220, 255)); // 淡白蓝
            // A sub-circle is three rings plus a star. With the sub radius of 6 used by the
            // multi-circle ritual, the rings are at 7, 6 and 4.2 blocks and the star vertices at
            // 5.1.
            drawCircle(center, radius, Particle.DUST_COLOR_TRANSITION, 30, Color.fromRGB(255, 105, 180), Color.fromRGB(221, 160, 221)); // 粉紫渐变
            drawPentagramPink(center, radius * 0.85, rotationAngle); // 内部五芒星 - 粉色
            drawCircle(center, radius * 0.7, Particle.DUST_COLOR_TRANSITION, 20, Color.fromRGB(255, 182, 193), Color.fromRGB(221, 160, 221)); // 浅粉紫
        } else {
            // 主阵
            // 内部五芒星
            drawNoTrailPentagram(center, radius * 0.85, rotationAngle);
            
            // 下方的粉色魔法阵
            // 特殊处理：这个阵在中心下方，所以y坐标需要减去2格
            Location pinkMagicCircleCenter = center.clone();
            // Only the Y of the clone changes; center itself is left where the white star is
            // drawn.
            pinkMagicCircleCenter.setY(pinkMagicCircleCenter.getY() - 2); // 减去2格
            drawPinkMagicCircle(pinkMagicCircleCenter, radius * 0.7, rotationAngle);
        }
    }
    
    /**
     * 绘制不产生尾迹的五芒星 - 只使用白色REDSTONE粒子
     */
    private static void drawNoTrailPentagram(Location center, double radius, double rotationAngle) {
        // Vertices are placed 72 degrees apart, starting at rotationAngle, so changing the angle
        // each tick spins the star.
        World world = center.getWorld();
        
        int points = 5; // 五角星的点数
        Location[] starPoints = new Location[points];
        
        // 计算五角星的顶点位置
        for (int i = 0; i < points; i++) {
            // At angle 0 the first vertex sits on +X at distance radius; the rest follow
            // counterclockwise in the X/Z plane at the center's Y.
            double angle = rotationAngle + (2 * Math.PI * i / points);
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            starPoints[i] = center.clone().add(x, 0, z);
            
            // 在顶点位置添加白色微光
            world.spawnParticle(Particle.REDSTONE, starPoints[i], 3, 0, 0, 0, 0, 
                    new Particle.DustOptions(Color.WHITE, 1.0f));
        }
        
        // 连接五角星的顶点，使用不产生尾迹的线
        for (int i = 0; i < points; i++) {
            // Joining each vertex to the one two steps ahead draws the star 0-2-4-1-3-0 rather
            // than a pentagon.
            int nextIndex = (i + 2) % points; // 五角星的特殊连接方式，连接间隔的点
            drawNoTrailLine(starPoints[i], starPoints[nextIndex]);
        }
    }
    
    /**
     * 绘制不产生尾迹的线 - 只使用白色REDSTONE粒子
     */
    private static void drawNoTrailLine(Location start, Location end) {
        World world = start.getWorld();
        double distance = start.distance(end);
        // When start and end coincide, distance is 0 and the loop below places nothing.
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        
        // 每单位长度的粒子数
        int density = 40;
        // 限制线条绘制的总粒子数
        int maxParticles = 80; // 限制每条线最多只画80个粒子
        // Caps a long line at about 80 particles. For a 16-block line, 16*40=640 exceeds 80, so
        // density becomes 80/16=5 and particles are spaced 0.2 apart, about 80 in all. The main
        // star at radius 8.5 has chords of about 16.2 blocks, which gives this case.
        int totalParticles = (int) (distance * density);
        if (totalParticles > maxParticles) {
            // The integer division uses the truncated distance; the clamp to 1 keeps the step
            // 1.0/density finite.
            density = maxParticles / (int)distance;
            if (density < 1) density = 1;
        }
        
        // 每隔一段距离放置一个粒子
        for (double i = 0; i < distance; i += 1.0 / density) {
            // Each point is a fresh clone offset by a fresh copy of direction, so neither start
            // nor direction drifts between iterations.
            Location point = start.clone().add(direction.clone().multiply(i));
            
            // 只在粒子位置产生微弱的白色光芒
            world.spawnParticle(Particle.REDSTONE, point, 1, 0, 0, 0, 0, 
                    new Particle.DustOptions(Color.WHITE, 0.7f));
        }
    }
    
    /**
     * 绘制密集的金色魔法阵圆环
     */
    private static void drawDenseGoldenCircle(Location center, double radius, int points) {
        // Places a fixed number of points evenly around a ring, each jittered by random noise, and
        // mixes two particle types.
        World world = center.getWorld();
        
        // 绘制密集的粒子点
        for (int i = 0; i < points; i++) {
            // i/points of a full turn; with 60 points the angles are 6 degrees apart.
            double angle = 2 * Math.PI * i / points;
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            
            // 添加一些随机偏移使效果更丰富
            double offsetX = (Math.random() - 0.5) * (radius * 0.1);
            // The jitter is up to plus or minus 5% of the radius on each horizontal axis: 0.5 of a
            // block at radius 10.
            double offsetZ = (Math.random() - 0.5) * (radius * 0.1);
            
            // The jitter is added on X and Z only, so all points stay at the center's height.
            Location point = center.clone().add(x + offsetX, 0, z + offsetZ);
            
            // 交替使用END_ROD和金色REDSTONE粒子增加层次感
            if (i % 5 == 0) {
                // Every fifth point is an END_ROD with a speed of 0.01; the others are gold dust.
                world.spawnParticle(Particle.END_ROD, point, 1, 0, 0, 0, 0.01);
            } else {
                // 使用金色
                world.spawnParticle(Particle.REDSTONE, point, 1, 0, 0, 0, 0, 
                        new Particle.DustOptions(Color.fromRGB(255, 223, 0), 0.8f));
            }
        }
    }
    
    /**
     * 绘制圆形
     */
    private static void drawCircle(Location center, double radius, Particle particle, int points, Color color1, Color color2) {
        // Places points evenly on a horizontal ring at the center's Y, with no rotation, so the
        // first point is always on +X.
        World world = center.getWorld();
        
        for (int i = 0; i < points; i++) {
            // With 30 points the angle step is 12 degrees.
            double angle = 2 * Math.PI * i / points;
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);

            Location point = center.clone().add(x, 0, z);

            // Color-transition dust needs its DustTransition data object; each point gets a new
            // one with size 0.8.
            if (particle == Particle.DUST_COLOR_TRANSITION) {
                Particle.DustTransition dustTransition = new Particle.DustTransition(color1, color2, 0.8f);
                world.spawnParticle(particle, point, 1, 0, 0, 0, dustTransition);
            } else {
                // Any other particle is spawned with no data and an extra (speed) value of 0.
                world.spawnParticle(particle, point, 1, 0, 0, 0, 0);
            }
        }
    }
    
    /**
     * 绘制线段
     */
    private static void drawLine(Location start, Location end, Particle particle, int density) {
        // Lines drawn here are capped at 20 particles by thinning the density.
        World world = start.getWorld();
        double distance = start.distance(end);
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        
        // 限制每单位长度的粒子数
        int totalParticles = (int) (distance * density);
        // Branches from createLightningFollowParticles are about 3 to 3.7 blocks long at density
        // 5, giving 15 to 18 particles, so the cap does not apply to them.
        int maxParticles = 20; // 限制每条线最多只画20个粒子
        if (totalParticles > maxParticles) {
            // For a 10-block line at density 5: 50 exceeds 20, so density becomes 20/10=2, one
            // particle every half block, 20 in all.
            density = maxParticles / (int)distance;
            if (density < 1) density = 1;
        }
        
        // The loop walks from start toward end in steps of 1/density blocks and stops before
        // reaching end.
        for (double i = 0; i < distance; i += 1.0 / density) {
            Location point = start.clone().add(direction.clone().multiply(i));
            world.spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }
    
    /**
     * 绘制五芒星
     */
    private static void drawPentagram(Location center, double radius, double rotationAngle, Particle particle, Color color1, Color color2) {
        // Draws a thick glowing star: three sparkle particle types at each vertex and three
        // parallel strokes per edge.
        World world = center.getWorld();
        
        int points = 5; // 五角星的点数
        Location[] starPoints = new Location[points];
        
        // 计算五角星的顶点位置 - 水平绘制，使用黄色和白色
        for (int i = 0; i < points; i++) {
            // Same vertex layout as the other star helpers: 72 degrees apart, offset by
            // rotationAngle, in the center's horizontal plane.
            double angle = rotationAngle + (2 * Math.PI * i / points);
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            starPoints[i] = center.clone().add(x, 0, z);
            
            // 在顶点位置添加闪光粒子
            world.spawnParticle(Particle.END_ROD, starPoints[i], 2, 0.01, 0.01, 0.01, 0.001);
            // Each vertex gets END_ROD, GLOW and yellow dust, each with a spread of 0.01.
            world.spawnParticle(Particle.GLOW, starPoints[i], 3, 0.01, 0.01, 0.01, 0);
            // 添加黄色粒子
            world.spawnParticle(Particle.REDSTONE, starPoints[i], 2, 0.01, 0.01, 0.01, 0, 
                    new Particle.DustOptions(Color.YELLOW, 1.0f));
        }
        
        // 连接五角星的顶点 - 水平连线
        for (int i = 0; i < points; i++) {
            // Same 0-2-4-1-3-0 skip pattern that turns five vertices into a star.
            int nextIndex = (i + 2) % points; // 五角星的特殊连接方式，连接间隔的点
            drawStarLineGlowing(starPoints[i], starPoints[nextIndex]);
            
            // 为每条线添加额外的平行线，增加厚度
            Vector direction = starPoints[nextIndex].clone().subtract(starPoints[i]).toVector();
            // Rotating the edge vector 90 degrees in the X/Z plane, (x, z) to (-z, x), and scaling
            // it to 0.1 gives a sideways offset. The two extra strokes sit 0.1 blocks on each side
            // of the central one, three strokes per edge.
            Vector perpendicular = new Vector(-direction.getZ(), 0, direction.getX()).normalize().multiply(0.1);
            
            // Adding the perpendicular to both ends gives one parallel stroke.
            Location start1 = starPoints[i].clone().add(perpendicular);
            Location end1 = starPoints[nextIndex].clone().add(perpendicular);
            drawStarLineGlowing(start1, end1);
            
            // Subtracting the perpendicular from both ends gives the stroke on the opposite side.
            Location start2 = starPoints[i].clone().subtract(perpendicular);
            Location end2 = starPoints[nextIndex].clone().subtract(perpendicular);
            drawStarLineGlowing(start2, end2);
        }
    }
    
    /**
     * 绘制发光的五芒星线段 - 使用END_ROD、GLOW和黄色粒子
     */
    private static void drawStarLineGlowing(Location start, Location end) {
        // Uses a density of 35 capped at 60 particles, and picks a particle type from each point's
        // index along the line.
        World world = start.getWorld();
        double distance = start.distance(end);
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        
        // 每单位长度的粒子数
        int density = 35;
        // 限制单条线的最大粒子数
        int maxParticles = 60;
        // A chord of about 16 blocks gives 560 particles over the cap, so density becomes 60/16=3.
        int totalParticles = (int) (distance * density);
        if (totalParticles > maxParticles) {
            // A floor of 1 keeps the step from becoming infinite when the truncated distance
            // exceeds 60.
            density = maxParticles / (int)distance;
            if (density < 1) density = 1;
        }
        
        // 沿线放置粒子
        for (double i = 0; i < distance; i += 1.0 / density) {
            // (int)(i * density) below recovers the running index of the point: indices 0, 3, 6
            // use END_ROD and the rest GLOW.
            Location point = start.clone().add(direction.clone().multiply(i));
            
            // 交替使用END_ROD和GLOW粒子，创造闪光效果
            if ((int)(i * density) % 3 == 0) {
                // 使用END_ROD粒子，产生细长的闪光效果
                world.spawnParticle(Particle.END_ROD, point, 1, 0.005, 0.005, 0.005, 0.001);
            } else {
                // 使用GLOW粒子，产生微弱的发光效果
                world.spawnParticle(Particle.GLOW, point, 1, 0.005, 0.005, 0.005, 0);
                
                // 偶尔添加黄色粒子
                if ((int)(i * density) % 5 == 0) {
                    // Yellow dust is added only on GLOW points whose index is a multiple of 5 but
                    // not of 3, such as 5, 10 and 20.
                    world.spawnParticle(Particle.REDSTONE, point, 1, 0.005, 0.005, 0.005, 0, 
                            new Particle.DustOptions(Color.YELLOW, 1.0f));
                }
            }
        }
    }
    
    /**
     * 绘制五芒星线段
     */
    private static void drawStarLine(Location start, Location end, Particle particle, int density, Color color1, Color color2) {
        // Draws an edge of the pink star in color-transition dust of size 1.5, capped at 40
        // particles.
        World world = start.getWorld();
        double distance = start.distance(end);
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        
        // 限制单条线的最大粒子数
        int maxParticles = 40;
        // The pink stars pass density 30. A sub star of radius 5.1 has 9.7-block edges: 291
        // exceeds 40, so density becomes 40/9=4 and gives about 39 points.
        int totalParticles = (int) (distance * density);
        if (totalParticles > maxParticles) {
            // The main pink star at radius 5.95 has edges of about 11.3 blocks, so density becomes
            // 40/11=3 and gives 34 points.
            density = maxParticles / (int)distance;
            if (density < 1) density = 1;
        }
        
        // 每隔一段距离放置一个粒子
        for (double i = 0; i < distance; i += 1.0 / density) {
            // Walks from start in 1/density steps, stopping before end.
            Location point = start.clone().add(direction.clone().multiply(i));
            
            // 使用颜色渐变
            Particle.DustTransition dustTransition = new Particle.DustTransition(color1, color2, 1.5f);
            // Passes the DustTransition as the particle data, with no extra speed argument.
            world.spawnParticle(Particle.DUST_COLOR_TRANSITION, point, 1, 0, 0, 0, dustTransition);
        }
    }
    
    /**
     * 创建从上到下的闪电模型特效
     */
    private static void createLightningFollowParticles(JavaPlugin plugin, Location strikeLocation) {
        // 从高空开始
        Location skyLocation = strikeLocation.clone().add(0, 50, 0);
        
        // Moves a burst of sparks from 50 blocks above the strike point down toward it over 20
        // ticks, with side branches on some ticks.
        new BukkitRunnable() {
            private int step = 0;
            private final int totalSteps = 20;
            
            @Override
            public void run() {
                // After 20 runs (one second at one run per tick) the animation stops.
                if (step >= totalSteps) {
                    cancel();
                    return;
                }
                
                // 计算当前位置 - 模拟闪电下落
                double progress = (double) step / totalSteps;
                // Descends 2.5 blocks per tick; on the last drawn tick (step 19) the sparks are
                // 2.5 blocks above the strike location.
                Location currentPos = skyLocation.clone().add(0, -50 * progress, 0);
                
                // 绘制闪电主干
                for (int i = 0; i < 5; i++) {
                    // 在当前位置生成闪光效果
                    strikeLocation.getWorld().spawnParticle(Particle.FLASH, currentPos, 1, 0, 0, 0, 0);
                    
                    // 在周围添加电火花效果
                    strikeLocation.getWorld().spawnParticle(Particle.FIREWORKS_SPARK, 
                            currentPos, 5, 0.2, 0, 0.2, 0.05);
                }
                
                // 添加一些分支闪电
                if (step % 3 == 0) {
                    // On steps 0, 3, 6 and so on, three branches are drawn from the current point.
                    for (int i = 0; i < 3; i++) {
                        Location branchStart = currentPos.clone();
                        double offsetX = (Math.random() - 0.5) * 3;
                        double offsetZ = (Math.random() - 0.5) * 3;
                        // Each branch drops 3 blocks while drifting up to 1.5 blocks on X and Z.
                        Location branchEnd = branchStart.clone().add(offsetX, -3, offsetZ);
                        // drawLine thins its particles only past 20 per line, which these short
                        // branches do not reach.
                        drawLine(branchStart, branchEnd, Particle.FIREWORKS_SPARK, 5);
                    }
                }
                
                step++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    

    
    /**
     * 创建风球爆发特效 - 扩散的云粒子圈和音效
     */
    private static void createWindBurst(JavaPlugin plugin, Location location) {
        // 只播放一次极短爆发
        new BukkitRunnable() {
            // Expands a ring of cloud particles from the location outward over one second, 20 runs
            // at one per tick.
            private int step = 0;
            private final int totalSteps = 20; // 极短，持续1秒
            private final double maxRadius = 8.0;
            
            @Override
            public void run() {
                if (step >= totalSteps) {
                    cancel();
                    return;
                }
                
                // 计算当前风球半径 - 爆发式扩散
                double progress = (double) step / totalSteps;
                // The radius grows linearly: 0 at step 0, 4 blocks at step 10, 7.6 at the final
                // step 19.
                double currentRadius = maxRadius * progress; // 从小到大扩散
                
                World world = location.getWorld();
                // The ring is drawn one block above the given location.
                Location center = location.clone().add(0, 1, 0);
                
                // 绘制风球轮廓
                int points = 20;
                for (int i = 0; i < points; i++) {
                    double angle = 2 * Math.PI * i / points;
                    double offsetX = currentRadius * Math.cos(angle);
                    double offsetZ = currentRadius * Math.sin(angle);
                    
                    // 风球表面粒子
                    Location particleLocation = center.clone().add(offsetX, 0, offsetZ);
                    
                    // 使用CLOUD粒子模拟风
                    world.spawnParticle(Particle.CLOUD, particleLocation, 1, 0.1, 0.1, 0.1, 0.05);
                    
                    // On even steps each ring point also gets a second cloud raised by
                    // sin(progress*pi)*0.5, which peaks at 0.5 at step 10.
                    if (step % 2 == 0) {
                        // 每隔一帧添加向上的风
                        double upwardOffset = Math.sin(progress * Math.PI) * 0.5;
                        // A clone keeps particleLocation unchanged for the next use.
                        Location upwardLoc = particleLocation.clone().add(0, upwardOffset, 0);
                        world.spawnParticle(Particle.CLOUD, upwardLoc, 1, 0.05, 0.05, 0.05, 0.02);
                    }
                }
                
                // 只在最开始播放一次风球音效
                if (step == 0) {
                    // step 0 is the first run, so the sound plays exactly once per burst.
                    world.playSound(center, Sound.ENTITY_WITHER_SHOOT, 0.8f, 1.5f);
                }
                
                step++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * 绘制玩家周围跟随的粒子旋转圈
     */
    private static void createPlayerCirclingParticles(JavaPlugin plugin, Player player) {
        // Spins two rings of particles around the player for up to 200 ticks, ending early once
        // the single-circle task is gone.
        new BukkitRunnable() {
            private int step = 0;
            private final int totalSteps = 200; // 总时长
            private final double radius = 1.5; // 跟随圈半径
            
            @Override
            public void run() {
                // 检查玩家是否在线、魔法阵任务是否还在执行，以及是否达到总时长
                if (step >= totalSteps || !player.isOnline() || 
                        currentMagicCircleTask == null || currentMagicCircleTask.isCancelled()) {
                    // The circle check ties this effect to currentMagicCircleTask: when that task
                    // ends or is cancelled, this ring stops on its next run.
                    cancel();
                    return;
                }
                
                // 获取玩家当前位置 - 实时更新，而不是固定位置
                Location playerLoc = player.getLocation();
                World world = playerLoc.getWorld();
                
                // 计算旋转角度 - 两圈，一圈顺时针一圈逆时针
                double angleClockwise = (step * Math.PI * 2 / 30) % (Math.PI * 2);
                // Both rings make a full turn every 30 ticks; the minus sign runs the second one
                // the other way. The modulo only keeps the angle within one turn.
                double angleCounterClockwise = -(step * Math.PI * 2 / 30) % (Math.PI * 2); // 负值表示逆时针
                
                // 创建两圈粒子，分别使用不同颜色和旋转方向
                for (int i = 0; i < 2; i++) {
                    // 顺时针圈
                    double xClockwise = radius * Math.cos(angleClockwise + (Math.PI * i)); // 增加偏移，让两个粒子分开
                    // Adding pi*i puts the two particles of each ring opposite each other, i = 0
                    // and i = 1.
                    double zClockwise = radius * Math.sin(angleClockwise + (Math.PI * i));
                    
                    // 添加上下波动
                    double yOffset = Math.sin(step * 0.2) * 0.5;
                    
                    // yOffset bobs the rings up and down by up to 0.5 blocks, with a period of
                    // about 31 ticks (2*pi/0.2).
                    Location spiralLoc = playerLoc.clone().add(xClockwise, yOffset, zClockwise);
                    
                    // 蓝色系渐变粒子 - 顺时针
                    Particle.DustTransition dustBlue = new Particle.DustTransition(
                        Color.fromRGB(30, 144, 255),  // 道奇蓝
                        Color.fromRGB(0, 191, 255),   // 深天蓝
                        1.0f
                    );
                    
                    world.spawnParticle(Particle.DUST_COLOR_TRANSITION, spiralLoc, 1, 0, 0, 0, dustBlue);
                    
                    // 逆时针圈
                    double xCounterClockwise = radius * Math.cos(angleCounterClockwise + (Math.PI * i));
                    double zCounterClockwise = radius * Math.sin(angleCounterClockwise + (Math.PI * i));
                    
                    // 稍微错开Y坐标，增加层次感
                    Location spiralLoc2 = playerLoc.clone().add(xCounterClockwise, yOffset + 0.5, zCounterClockwise);
                    
                    // 金色系渐变粒子 - 逆时针
                    Particle.DustTransition dustGold = new Particle.DustTransition(
                        Color.fromRGB(255, 215, 0),   // 金色
                        Color.fromRGB(255, 165, 0),   // 橙色
                        1.0f
                    );
                    
                    // The counterclockwise gold ring sits 0.5 blocks above the blue ring.
                    world.spawnParticle(Particle.DUST_COLOR_TRANSITION, spiralLoc2, 1, 0, 0, 0, dustGold);
                }
                
                step++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * 创建失明魔法阵并在阵法完成后对玩家施加失明效果
     */
    public static void createBlindnessMagicCircle(JavaPlugin plugin, Player player, int duration) {
        // 在释放新魔法阵前，先移除旧的失明效果
        player.removePotionEffect(PotionEffectType.BLINDNESS);
        
        // 直接创建并显示红色五芒星魔法阵
        ParticleEffectUtil.createRedPentagramMagicCircle(plugin, player, 0);
        
        // 魔法阵的总持续时间 - 4秒
        int magicCircleDuration = 80; // 4秒 = 80 ticks
        
        // 在魔法阵完成后添加失明效果
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Runs 80 ticks after the call, when the circle has finished. Removing the old
            // blindness first makes the new one last its full duration from this point, with
            // amplifier 0. The message shows whole seconds by integer division: a duration of 110
            // ticks shows 5.
            if (player.isOnline()) {
                // 添加失明效果，并从这个点正式开始计时
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, duration, 0));
                
                // 播放一个效果音效，提示玩家失明Debuff已就绪
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.5f);
                
                // 发送消息提示玩家
                player.sendMessage("§c你被施加了失明效果，持续时间: §e" + (duration / 20) + " §c秒！");
            }
        }, magicCircleDuration);
    }
    
    /**
     * 在玩家头顶绘制主魔法阵，并依次激活环绕的子魔法阵，结束时降下大量雷电
     */
    public static void createMultiMagicCircleAndStrike(JavaPlugin plugin, Player player, int ignoredStrikeCount) {
        // At one run per tick, 200 steps last 10 seconds.
        long totalTicks = 200L;
        // Sub-circle centers sit 18 blocks from the main center and have radius 6, so neighbouring
        // rings, about 11 blocks apart, do not touch.
        double subRadius = 18.0; // 子阵中心与主阵中心的距离
        // Ten sub-circles, one activated every 20 ticks, takes the full 200 ticks to activate all
        // of them.
        int subCount = 10;
        // Strikes around the player; each sub-circle gets half this number, 50.
        int strikeCount = 100;
        // A custom namespaced sound key, played through the String overload of playSound rather
        // than a Sound constant.
        String soundKey = "wishingwell:ritual.magic";
        
        // 开启雷暴天气并播放仪式音效
        World world = player.getWorld();
        // The storm is started on the player's world as it is at call time, and this same world is
        // used for the sound, particles and strikes below.
        world.setStorm(true);
        world.setThundering(true);
        player.playSound(player.getLocation(), soundKey, 1.0f, 1.0f);
        
        // The runnable is scheduled with no delay and a one-tick period; its state is held in the
        // fields below.
        new BukkitRunnable() {
            int step = 0;
            final int totalSteps = (int) totalTicks;
            final double mainRadius = 10.0;
            final double subMagicRadius = 6.0;
            // The centers last drawn for each active sub-circle, read at the end to place the
            // ground strikes.
            Location[] lastSubCenters = new Location[subCount];
            Location lastMainCenter = null;
            // Set once per index when its turn comes and never cleared, so each sub-circle
            // activates once.
            boolean[] subCircleActive = new boolean[subCount];
            
            @Override
            public void run() {
                // If the player leaves, the ritual stops at once and no strikes happen.
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                
                // 主阵位于玩家头顶15格
                Location playerLoc = player.getLocation();
                // The main circle follows the player, 15 blocks above their feet.
                Location center = playerLoc.clone().add(0, 15, 0);
                
                // 计算子阵中心，从正北方向开始均匀分布
                Location[] subCenters = new Location[subCount];
                for (int i = 0; i < subCount; i++) {
                    // Starting at 1.5*pi gives an offset of (0, -18), the negative Z side, with
                    // the others 36 degrees apart.
                    double angle = Math.PI * 1.5 + (2 * Math.PI * i / subCount);
                    double x = Math.cos(angle) * subRadius;
                    double z = Math.sin(angle) * subRadius;
                    subCenters[i] = center.clone().add(x, 0, z);
                }
                
                // 旋转逐渐加速
                double baseSpeed = 2 * Math.PI / totalSteps;
                double accel = 0.0005;
                // The angle grows faster over time. At step 199: 199*(2*pi/200) is about 6.25,
                // plus 0.0005*199^1.5 of about 1.40, roughly 7.65 radians in all.
                double rotationAngle = step * baseSpeed + accel * Math.pow(step, 1.5);
                drawMagicCircle(center, mainRadius, rotationAngle, false);
                
                // 每20 ticks 激活一个子阵
                int circleToActivate = step / 20;
                // step/20 selects sub-circle 0 at steps 0 to 19 and sub-circle 9 at steps 180 to
                // 199; the flag makes the sound and burst happen only on the first of those ticks.
                if (circleToActivate < subCount && !subCircleActive[circleToActivate]) {
                    subCircleActive[circleToActivate] = true;
                    // The chime rises with each activation, from pitch 0.8 for the first
                    // sub-circle to 1.16 for the tenth.
                    float pitch = 0.8f + 0.4f * ((float) circleToActivate / subCount);
                    world.playSound(subCenters[circleToActivate], Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, pitch);
                    for (int i = 0; i < 30; i++) {
                        double offsetX = (Math.random() - 0.5) * 3;
                        double offsetY = (Math.random() - 0.5) * 1;
                        double offsetZ = (Math.random() - 0.5) * 3;
                        world.spawnParticle(Particle.SPELL_WITCH,
                                subCenters[circleToActivate].clone().add(offsetX, offsetY, offsetZ), 3, 0, 0, 0, 0.05);
                    }
                }
                
                // 绘制已激活的子阵，反向旋转
                for (int i = 0; i < subCount; i++) {
                    if (subCircleActive[i]) {
                        // Sub-circles spin opposite to the main one, each slightly faster:
                        // sub-circle 9 turns at 1.45 times the main angle.
                        double subAngle = -rotationAngle * (1.0 + i * 0.05);
                        drawMagicCircle(subCenters[i], subMagicRadius, subAngle, true);
                        // A clone keeps the recorded center separate from the array rebuilt on the
                        // next tick.
                        lastSubCenters[i] = subCenters[i].clone();
                    }
                }
                
                // 周期性添加女巫粒子
                if (step % 15 == 0) {
                    for (int i = 0; i < subCount; i++) {
                        if (subCircleActive[i]) {
                            world.spawnParticle(Particle.SPELL_WITCH, subCenters[i], 8, 1.0, 0.2, 1.0, 0.1);
                        }
                    }
                    // Every 15 ticks, witch particles also burst at each active sub-center and at
                    // the main center.
                    world.spawnParticle(Particle.SPELL_WITCH, center, 12, 2.0, 0.3, 2.0, 0.1);
                }
                
                lastMainCenter = center.clone();
                
                // 最后一步：在玩家和各子阵下方降下雷电，10秒后恢复天气
                if (step >= totalSteps - 1) {
                    // The final step is 199. Player strikes come every 10 ticks, so 100 of them
                    // take about 50 seconds, well after the storm is switched off 200 ticks from
                    // now.
                    executeMultiLightningStrikes(plugin, player, strikeCount);
                    for (int i = 0; i < subCount; i++) {
                        if (lastSubCenters[i] != null) {
                            Location ground = getGroundLocation(lastSubCenters[i]);
                            // Each sub-circle's strikes land on the ground below its last center,
                            // 50 strikes spaced one tick apart.
                            executeMultipleStrikesAtLocation(plugin, world, ground, strikeCount / 2);
                        }
                    }
                    // Turns the weather off 10 seconds after the final step;
                    // stopAllMagicCirclesAndStrikes can cancel this pending task.
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        world.setStorm(false);
                        world.setThundering(false);
                    }, 200L);
                    // Cancelled on the same tick the strikes start, so the final step runs once.
                    cancel();
                }
                
                // After cancel the increment has no further effect because run is not called
                // again.
                step++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * 在玩家周围降下指定数量的闪电
     */
    private static void executeMultiLightningStrikes(JavaPlugin plugin, Player player, int strikeCount) {
        // Ten ticks between strikes, two per second.
        int interval = 10;
        
        // The bounded version of the strike loop: it counts strikes and ends after strikeCount of
        // them.
        BukkitTask task = new BukkitRunnable() {
            private int count = 0;
            
            @Override
            public void run() {
                // Besides the count, it stops like the open-ended loop: player offline or dead, or
                // the shared set emptied by a global stop.
                if (!player.isOnline() || player.isDead() || count >= strikeCount
                        || allLightningTasks.isEmpty()) {
                    cancel();
                    int taskId = getTaskId();
                    // Removal by id lets the set shrink as batches finish, so it tracks only live
                    // tasks.
                    allLightningTasks.removeIf(t -> t.getTaskId() == taskId);
                    return;
                }
                
                // 在玩家周围随机位置打雷
                double offsetMultiplier = 1.0 + (Math.random() * 10);
                Location strikeLoc = player.getLocation().clone().add(
                        (Math.random() - 0.5) * offsetMultiplier, 0, (Math.random() - 0.5) * offsetMultiplier);
                player.getWorld().strikeLightning(strikeLoc);
                
                // 随机音调的雷声
                float pitch = 1.0f - 0.1f * (int)(Math.random() * 3);
                player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, pitch);
                // Counted only after a strike, so with strikeCount 100 the task strikes 100 times
                // and cancels on its 101st run.
                count++;
            }
        }.runTaskTimer(plugin, 0L, interval);
        
        // Registering the task lets stopAllMagicCirclesAndStrikes cancel it and keeps the set
        // non-empty while it runs.
        allLightningTasks.add(task);
    }
    
    /**
     * 从指定位置向下寻找第一个非空方块，返回其上方的位置
     */
    private static Location getGroundLocation(Location loc) {
        // The returned location keeps the input's X and Z and has a default yaw and pitch.
        World world = loc.getWorld();
        int y = loc.getBlockY();
        // Scans down from the input's block Y while the block is empty. Starting at Y 70 over
        // solid ground at Y 63, it stops at 63 and returns Y 64. It never goes below 1, so over
        // empty columns the result is Y 2.
        while (y > 1 && world.getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).isEmpty()) {
            y--;
        }
        // One above the found block puts the result on top of the surface rather than inside it.
        return new Location(world, loc.getX(), y + 1, loc.getZ());
    }
    
    /**
     * 在指定位置附近于3秒内依次降下指定数量的闪电
     */
    private static void executeMultipleStrikesAtLocation(JavaPlugin plugin, World world, Location loc, int strikeCount) {
        // Spreads the strikes over about 60 ticks.
        int totalDuration = 60; // 3秒
        // The interval is 60/strikeCount ticks with a floor of 1. With 50 strikes, 60/50 is 1, so
        // they land on consecutive ticks, 0 to 49. A strikeCount of 0 would throw
        // ArithmeticException here, so callers must pass a positive count.
        int interval = Math.max(1, totalDuration / strikeCount);
        // Holds this batch's own tasks so the last strike can remove exactly these from the shared
        // set.
        Set<BukkitTask> strikeTasks = new HashSet<>();
        
        for (int i = 0; i < strikeCount; i++) {
            int strikeIndex = i;
            int delay = i * interval;
            // Each strike is a separate delayed one-shot task; the i-th runs after i*interval
            // ticks.
            BukkitTask task = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // 闪电任务集合被清空时不再打雷
                if (!allLightningTasks.isEmpty()) {
                    // Each strike lands within 1 block of the given location on X and Z, at its Y.
                    Location strikeLoc = loc.clone().add((Math.random() - 0.5) * 2, 0, (Math.random() - 0.5) * 2);
                    world.strikeLightning(strikeLoc);
                }
                // 最后一道闪电之后，把这组已完成的任务移出集合
                if (strikeIndex == strikeCount - 1) {
                    // The last strike is scheduled furthest out, so by the time it runs the loop
                    // below has put every task of the batch into strikeTasks.
                    allLightningTasks.removeAll(strikeTasks);
                }
            }, delay);
            // Added to the local set after scheduling; the lambda above reads this set only on its
            // final strike.
            strikeTasks.add(task);
            // Registering every pending strike lets a global stop cancel them and keeps the shared
            // set non-empty.
            allLightningTasks.add(task);
        }
    }
    
    /**
     * 绘制红色X形
     */
    private static void drawRedX(Location center, double len) {
        // The two diagonals of a len-by-len square centred on center, each len*sqrt(2) long: len 4
        // gives lines of about 5.66 blocks.
        drawLineColored(center.clone().add(-len / 2, 0, -len / 2), center.clone().add(len / 2, 0, len / 2),
                Particle.DUST_COLOR_TRANSITION, 20, Color.RED, Color.fromRGB(128, 0, 0));
        drawLineColored(center.clone().add(-len / 2, 0, len / 2), center.clone().add(len / 2, 0, -len / 2),
                Particle.DUST_COLOR_TRANSITION, 20, Color.RED, Color.fromRGB(128, 0, 0));
    }
    
    /**
     * 绘制颜色渐变的线段
     */
    private static void drawLineColored(Location start, Location end, Particle particle, int density, Color color1, Color color2) {
        // Unlike the other line helpers, this one has no particle cap.
        World world = start.getWorld();
        double distance = start.distance(end);
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        
        // With density 20, a 5.66-block line gets about 114 particles.
        for (double i = 0; i < distance; i += 1.0 / density) {
            Location point = start.clone().add(direction.clone().multiply(i));
            // A new DustTransition of size 1.2 is built for each point.
            Particle.DustTransition dust = new Particle.DustTransition(color1, color2, 1.2f);
            world.spawnParticle(particle, point, 1, 0, 0, 0, dust);
        }
    }
    
    /**
     * 绘制粉色魔法阵圆环
     */
    private static void drawPinkMagicCircle(Location center, double radius, double rotationAngle) {
        // 使用DUST_COLOR_TRANSITION绘制多层粉色圆环
        drawCircle(center, radius + 0.5, Particle.DUST_COLOR_TRANSITION, 30, 
                Color.fromRGB(255, 255, 255), Color.fromRGB(255, 192, 203)); // 外层：白色到浅粉色
        
        // On the main circle, radius is 7 (0.7 of 10), so the rings are at 7.5, 7 and 4.2 blocks
        // and the star vertices at 5.95.
        drawCircle(center, radius, Particle.DUST_COLOR_TRANSITION, 25, 
                Color.fromRGB(255, 105, 180), Color.fromRGB(255, 20, 147)); // 中层：热粉色到深粉色
        
        // Shares the star shape and rotation of the sub-circles, drawn in pink with
        // color-transition dust.
        drawPentagramPink(center, radius * 0.85, rotationAngle); // 内部五芒星 - 粉色
        
        // The innermost ring is 0.6 of the radius, the outer one half a block beyond it.
        drawCircle(center, radius * 0.6, Particle.DUST_COLOR_TRANSITION, 20, 
                Color.fromRGB(255, 182, 193), Color.fromRGB(255, 105, 180)); // 内层：浅粉到热粉
    }

    /**
     * 停止并清除所有现有的魔法阵和打雷任务及相关粒子特效
     */
    public static void stopAllMagicCirclesAndStrikes() {
        // 1. 停止主魔法阵任务
        if (currentMagicCircleTask != null && !currentMagicCircleTask.isCancelled()) {
            // Clearing the reference also stops any createPlayerCirclingParticles ring on its next
            // run.
            currentMagicCircleTask.cancel();
            currentMagicCircleTask = null;
        }
        
        // 2. 停止所有闪电任务
        for (BukkitTask task : new HashSet<>(allLightningTasks)) {
            // Iterates over a copy of the set; cancelling a task does not run its own removal
            // code.
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
        // Emptying the set is itself a stop signal: any strike loop or strike task that still runs
        // finds it empty and stops without striking.
        allLightningTasks.clear();
        
        // 3. 清理通用粒子特效
        ParticleEffectUtil.stopAllParticleEffects();
        
        // 4. 取消调度器中本插件所有待执行的任务，其他插件的任务不受影响
        for (BukkitTask task : Bukkit.getScheduler().getPendingTasks()) {
            // Cancels this plugin's pending tasks, including those not kept in either field, such
            // as a blindness timer, the weather reset, or a ritual runnable. The owner check
            // leaves other plugins' tasks alone.
            if (task != null && !task.isCancelled() && task.getOwner() instanceof WishingWell) {
                task.cancel();
            }
        }
        
        // 为所有在线玩家播放火焰熄灭声
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Every online player hears this, not just those who saw a circle.
            player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 1.0f);
        }
    }

    /**
     * 绘制粉色五芒星 - 使用DUST_COLOR_TRANSITION增加尾迹和淡粉色泽
     */
    private static void drawPentagramPink(Location center, double radius, double rotationAngle) {
        // Draws a pink star with size 2.0 transition dust at each vertex and drawStarLine for the
        // edges.
        World world = center.getWorld();
        
        int points = 5; // 五角星的点数
        Location[] starPoints = new Location[points];
        Color mainColor = Color.fromRGB(255, 105, 180); // 热粉色主色
        Color fadeColor = Color.fromRGB(255, 182, 193); // 浅粉色淡出色
        
        // 计算五角星的顶点位置
        for (int i = 0; i < points; i++) {
            // Same vertex layout as the other stars: 72 degrees apart from rotationAngle, in the
            // center's horizontal plane.
            double angle = rotationAngle + (2 * Math.PI * i / points);
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            starPoints[i] = center.clone().add(x, 0, z);
            
            // 在顶点位置添加渐变尾迹粒子
            Particle.DustTransition dustTransition = new Particle.DustTransition(mainColor, fadeColor, 2.0f);
            // Three vertex particles with a spread of 0.05 on each axis.
            world.spawnParticle(Particle.DUST_COLOR_TRANSITION, starPoints[i], 3, 0.05, 0.05, 0.05, 0, dustTransition);
        }
        
        // 连接五角星的顶点，创建带尾迹效果的线段
        for (int i = 0; i < points; i++) {
            // Skip-two pattern 0-2-4-1-3-0 draws the star.
            int nextIndex = (i + 2) % points; // 五角星的特殊连接方式
            // Density 30 is passed in but drawStarLine caps each edge at 40 particles.
            drawStarLine(starPoints[i], starPoints[nextIndex], Particle.DUST_COLOR_TRANSITION, 30, mainColor, fadeColor);
        }
    }
    
    /**
     * 绘制干净鲜艳的五芒星 - 无尾迹，更清晰耐看
     */
    private static void drawPentagramClear(Location center, double radius, double rotationAngle) {
        // Draws a bright yellow star with dense vertex bursts and three parallel strokes per edge,
        // like drawPentagram but with different particles.
        World world = center.getWorld();
        
        int points = 5; // 五角星的点数
        Location[] starPoints = new Location[points];
        
        // 计算五角星的顶点位置
        for (int i = 0; i < points; i++) {
            // Vertices are spaced 72 degrees apart from rotationAngle.
            double angle = rotationAngle + (2 * Math.PI * i / points);
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            starPoints[i] = center.clone().add(x, 0, z);
            
            // 在顶点位置添加鲜艳的黄色闪光效果
            world.spawnParticle(Particle.REDSTONE, starPoints[i], 8, 0.05, 0.05, 0.05, 0, 
                    new Particle.DustOptions(Color.fromRGB(255, 255, 0), 1.5f));
            // Each vertex gets 8 yellow dust, 5 GLOW and 6 transition particles, all with a spread
            // of 0.05.
            world.spawnParticle(Particle.GLOW, starPoints[i], 5, 0.05, 0.05, 0.05, 0);
            
            // 添加更鲜艳的黄色效果
            Particle.DustTransition yellowGlow = new Particle.DustTransition(
                Color.fromRGB(255, 255, 0), Color.fromRGB(255, 215, 0), 1.8f);
            // A new DustTransition is built for each vertex.
            world.spawnParticle(Particle.DUST_COLOR_TRANSITION, starPoints[i], 6, 0.05, 0.05, 0.05, 0, yellowGlow);
        }
        
        // 连接五角星的顶点，使用干净的REDSTONE粒子无尾迹
        for (int i = 0; i < points; i++) {
            // Skip-two pattern 0-2-4-1-3-0 draws the star.
            int nextIndex = (i + 2) % points;
            drawStarLineClear(starPoints[i], starPoints[nextIndex]);
            
            // 为每条线添加额外的平行线，增加厚度但保持清晰
            Vector direction = starPoints[nextIndex].clone().subtract(starPoints[i]).toVector();
            // The perpendicular is 0.1 blocks long, so the two side strokes flank the central one.
            Vector perpendicular = new Vector(-direction.getZ(), 0, direction.getX()).normalize().multiply(0.1);
            
            Location start1 = starPoints[i].clone().add(perpendicular);
            Location end1 = starPoints[nextIndex].clone().add(perpendicular);
            drawStarLineClear(start1, end1);
            
            Location start2 = starPoints[i].clone().subtract(perpendicular);
            Location end2 = starPoints[nextIndex].clone().subtract(perpendicular);
            drawStarLineClear(start2, end2);
        }
    }
    
    /**
     * 绘制干净的五芒星线段 - 纯色无尾迹
     */
    private static void drawStarLineClear(Location start, Location end) {
        // Draws a yellow dust line of density 40 capped at 80, with GLOW and transition particles
        // added at some points.
        World world = start.getWorld();
        double distance = start.distance(end);
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        
        // 密集放置粒子，形成清晰的线条
        int density = 40;
        int maxParticles = 80;
        // A 16-block edge gives 640 particles, over the cap, so density becomes 80/16=5.
        int totalParticles = (int) (distance * density);
        if (totalParticles > maxParticles) {
            // The clamp to 1 keeps the step finite.
            density = maxParticles / (int)distance;
            if (density < 1) density = 1;
        }
        
        // 每隔一段距离放置一个粒子，使用鲜艳的黄色
        for (double i = 0; i < distance; i += 1.0 / density) {
            Location point = start.clone().add(direction.clone().multiply(i));
            
            // 使用鲜艳的黄色REDSTONE粒子，不产生尾迹
            world.spawnParticle(Particle.REDSTONE, point, 1, 0.01, 0.01, 0.01, 0, 
                    new Particle.DustOptions(Color.fromRGB(255, 255, 0), 1.2f));
            
            // 偶尔添加闪光效果
            if ((int)(i * density) % 3 == 0) {
                // GLOW is added at indices divisible by 3, such as 0, 3 and 6.
                world.spawnParticle(Particle.GLOW, point, 1, 0.01, 0.01, 0.01, 0);
            }
            
            // 添加更多黄色层次，增强鲜艳度
            if ((int)(i * density) % 5 == 0) {
                // Indices divisible by 5 also get transition dust; index 15 gets all three
                // particle types.
                Particle.DustTransition yellowGlow = new Particle.DustTransition(
                    Color.fromRGB(255, 255, 0), Color.fromRGB(255, 215, 0), 1.5f);
                // A new DustTransition is built each time, with size 1.5.
                world.spawnParticle(Particle.DUST_COLOR_TRANSITION, point, 1, 0.01, 0.01, 0.01, 0, yellowGlow);
            }
        }
    }

}
