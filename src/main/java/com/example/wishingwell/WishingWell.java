/*
 * Runs a wishing-well game: a player drops an item near a configured point, and one second later
 * the item is matched to a weather, time or player-targeted effect, consumed, and a cooldown for
 * that material starts. Well positions, effect cooldowns, durations, radius, backfire chance and
 * flags come from the plugin config in loadConfig, and the admin subcommands of /well change both
 * the in-memory state and the config file, saving each change at once. A drop flows
 * onPlayerDropItem → checkItemInWell → handleWish, which splits into a named blaze rod that calls
 * lightning through ThunderListener, four named status items aimed at an online player, and any
 * other item resolved by WishManager as a world effect. Negative wishes may backfire onto the
 * wisher with probability backfireChance, and the per-player cooldown map is shared by the check,
 * the setter and the remaining-time readout and is emptied on reload.
 */
package com.example.wishingwell;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * One object serves as plugin entry point, /well executor, tab completer and drop listener, so all
 * state sits in the fields below; the drop check is scheduled with runTaskLater, which runs on the
 * main server thread like the command and event handlers.
 */
public class WishingWell extends JavaPlugin implements Listener, TabCompleter {
    /**
     * Maps a well ID to its centre point; filled from the wells config section and by the set and
     * create subcommands, and scanned in HashMap order by getWellIdAtLocation.
     */
    private Map<String, Location> wells = new HashMap<>(); // 多井结构，键为井的ID
    /**
     * For each player UUID, maps an item material to the epoch milliseconds of that player's last
     * successful wish with it; the material counts as cooling down while fewer whole seconds than
     * its effect's cooldown have passed.
     */
    private final Map<UUID, Map<Material, Long>> playerItemCooldowns = new HashMap<>(); // 物品特定的冷却时间，每种物品有单独的冷却
    /**
     * Cooldown in seconds per effect; after loadConfig every WishEffect has an entry, 300 when the
     * config does not list it.
     */
    private Map<WishEffect, Integer> effectCooldowns = new HashMap<>(); // 效果特定的冷却时间
    /**
     * Largest straight-line distance in blocks from a well centre at which a dropped item counts
     * as inside; the distance is 3D, so height offset counts the same as horizontal offset.
     */
    private double wellRadius = 1.5;
    /**
     * Kept within 0 to 1: loadConfig clamps it and the backfire subcommand refuses other values;
     * it is compared with Math.random(), so 0 never backfires and 1 always does.
     */
    private double backfireChance = 0.5; // 默认负面效果反噬自己的概率（50%）
    private WishManager wishManager;
    /**
     * Created in onEnable after the first loadConfig call, so it is still null during that call.
     */
    private ThunderListener thunderListener;
    /**
     * Toggled by the debug subcommand and re-read from config on each load; debug() consults it
     * before logging.
     */
    private boolean debug = false; // 调试模式开关

    @Override
    public void onEnable() {
        // Both lookups need the well command in the plugin descriptor; requireNonNull stops
        // enabling with a NullPointerException if it is missing.
        Objects.requireNonNull(getCommand("well")).setExecutor(this); // 主命令
        Objects.requireNonNull(getCommand("well")).setTabCompleter(this); // 自动补全
        // Writes the bundled config.yml only when no file exists, so the server's edited copy is
        // what loadConfig reads.
        saveDefaultConfig(); // 保存默认配置
        // Runs before wishManager and thunderListener exist; loadConfig skips the listener while
        // it is null and writes durations straight into the WishEffect constants.
        loadConfig(); // 加载配置
        WishEffect.setPlugin(this); // 设置插件引用
        // Built after loadConfig, so it sees the effect durations loaded just above.
        wishManager = new WishManager(this);
        thunderListener = new ThunderListener(this); // 初始化雷击监听器
        // The listener must be registered for its own events; the same instance is also called
        // directly by the strike command and blaze-rod wishes.
        getServer().getPluginManager().registerEvents(thunderListener, this); // 注册雷击监听器
        // Registers this class so onPlayerDropItem receives drop events.
        getServer().getPluginManager().registerEvents(this, this);
        
        // 注册测试音效命令
        getCommand("testsound").setExecutor((sender, command, label, args) -> {
            // Only a player has a location to play the sound at, so console and command blocks get
            // an error instead.
            if (!(sender instanceof Player player)) {
                sender.sendMessage("§c只有玩家才能使用此命令！");
                return true;
            }
            
            if (args.length < 1) {
                player.sendMessage("§c用法: /testsound <音效ID>");
                return true;
            }
            
            String soundName = args[0];
            // Any exception from playSound is shown to the player and logged instead of reaching
            // the command system.
            try {
                player.sendMessage("§a尝试播放音效: " + soundName);
                player.playSound(player.getLocation(), soundName, 1.0f, 1.0f);
                player.sendMessage("§a音效播放请求已发送！");
            } catch (Exception e) {
                player.sendMessage("§c音效播放失败: " + e.getMessage());
                getLogger().warning("播放音效失败: " + e.getMessage());
            }
            // Returns true on every path, so the server never prints the command's usage line.
            return true;
        });
        
        getLogger().info("许愿井插件已启用!");
        getLogger().info("资源包音效将在客户端使用命名空间: wishingwell:ritual.magic");
    }

    @Override
    public void onDisable() {
        // Wells and cooldowns are cleared; cooldowns exist only in memory, so they do not survive
        // a restart.
        wells.clear();
        playerItemCooldowns.clear();
        wishManager = null;
        getLogger().info("许愿井插件已禁用！");
    }

    /**
     * Rebuilds wells and effect cooldowns from the current config and copies the scalar settings
     * into fields; called from onEnable and from reloadWellConfig, which re-reads the file first.
     */
    private void loadConfig() {
        FileConfiguration config = getConfig();
        
        // 清除现有许愿井列表
        wells.clear();
        
        // 加载多井信息
        ConfigurationSection wellsSection = config.getConfigurationSection("wells");
        if (wellsSection != null) {
            // Each child key of wells is one ID; a well whose world is not loaded is skipped
            // without a log line and its config entry is left as it is, so a later load can still
            // pick it up.
            for (String wellId : wellsSection.getKeys(false)) {
                String worldName = wellsSection.getString(wellId + ".world");
                double x = wellsSection.getDouble(wellId + ".x");
                double y = wellsSection.getDouble(wellId + ".y");
                double z = wellsSection.getDouble(wellId + ".z");
                
                if (Bukkit.getWorld(worldName) != null) {
                    Location wellLoc = new Location(Bukkit.getWorld(worldName), x, y, z);
                    wells.put(wellId, wellLoc);
                    getLogger().info("已加载许愿井 " + wellId + ": " + worldName + ", " + x + ", " + y + ", " + z);
                }
            }
        }
        
        // 保持兼容旧版配置
        if (config.contains("wellLocation") && wells.isEmpty()) {
            String worldName = config.getString("wellLocation.world");
            double x = config.getDouble("wellLocation.x");
            double y = config.getDouble("wellLocation.y");
            double z = config.getDouble("wellLocation.z");
            
            // If the legacy world is not loaded, nothing migrates and the old key stays for the
            // next load.
            if (Bukkit.getWorld(worldName) != null) {
                Location wellLoc = new Location(Bukkit.getWorld(worldName), x, y, z);
                wells.put("main", wellLoc);
                // 升级配置到新格式
                config.set("wells.main.world", worldName);
                config.set("wells.main.x", x);
                config.set("wells.main.y", y);
                config.set("wells.main.z", z);
                config.set("wellLocation", null); // 移除旧配置
                saveConfig();
                getLogger().info("已将旧版许愿井配置迁移到新格式");
            }
        }
        
        // 加载效果特定的冷却时间
        effectCooldowns.clear();
        ConfigurationSection cooldownSection = config.getConfigurationSection("effect_cooldowns");
        if (cooldownSection != null) {
            // Keys must match a WishEffect constant exactly because valueOf is case-sensitive; an
            // unknown name throws IllegalArgumentException, which is only logged.
            for (String effectName : cooldownSection.getKeys(false)) {
                try {
                    WishEffect effect = WishEffect.valueOf(effectName);
                    int cooldown = cooldownSection.getInt(effectName, 300); // 默认5分钟
                    effectCooldowns.put(effect, cooldown);
                    
                    // debug still holds its value from before this load here, because the flag is
                    // read from config further down.
                    if (debug) {
                        debug("加载效果冷却时间: " + effectName + " -> " + cooldown + "秒");
                    }
                    
                } catch (IllegalArgumentException e) {
                    getLogger().warning("无效的效果名称: " + effectName);
                }
            }
        }
        
        // 为未配置的效果设置默认冷却时间
        for (WishEffect effect : WishEffect.values()) {
            if (!effectCooldowns.containsKey(effect)) {
                effectCooldowns.put(effect, 300); // 默认5分钟
            }
        }
        
        // 加载其他配置
        wellRadius = config.getDouble("wellRadius", 1.5);
        backfireChance = config.getDouble("backfire_chance", 0.5);
        // 确保反噬概率在0到1之间
        if (backfireChance < 0) backfireChance = 0;
        if (backfireChance > 1) backfireChance = 1;
        
        // 加载全局控制开关
        boolean useParticleEffects = config.getBoolean("use_particle_effects", true);
        // Null on the first call from onEnable, where the listener is created afterwards; on later
        // reloads the saved flag is pushed to it here.
        if (thunderListener != null) {
            thunderListener.setUseParticleEffects(useParticleEffects);
        }
        
        // 加载调试模式设置
        debug = config.getBoolean("debug", false);
        
        // 加载效果持续时间
        ConfigurationSection durationSection = config.getConfigurationSection("effect_durations");
        // Durations are in ticks and handed to each enum constant through setDefaultDuration;
        // effects absent from this section get no call, and a bad name is only logged.
        if (durationSection != null) {
            for (String effectName : durationSection.getKeys(false)) {
                try {
                    WishEffect effect = WishEffect.valueOf(effectName);
                    int duration = durationSection.getInt(effectName, 1200); // 默认60秒
                    effect.setDefaultDuration(duration);
                    
                    if (debug) {
                        debug("加载效果持续时间: " + effectName + " -> " + duration + "刻");
                    }
                    
                } catch (IllegalArgumentException e) {
                    getLogger().warning("无效的效果名称: " + effectName);
                }
            }
        }
    }
    
    // 调试日志方法
    public boolean isDebugEnabled() {
        // Lets other classes read the flag; debug() below checks it itself.
        return debug;
    }
    
    /**
     * Logs only while debug is on, so callers may call it freely; the extra checks before some
     * calls just skip building the message.
     */
    public void debug(String message) {
        if (debug) {
            getLogger().info("[调试] " + message);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("well")) {
            if (args.length == 1) {
                // 创建一个基本命令列表
                List<String> completions = new ArrayList<>();
                
                completions.add("help");
                // Admin subcommands are offered only with wishingwell.admin, the node their
                // branches in onCommand check.
                if (sender.hasPermission("wishingwell.admin")) {
                    completions.add("set");
                    completions.add("create");
                    completions.add("remove");
                    completions.add("list");
                    completions.add("reload");
                    completions.add("debug");
                    completions.add("strike");
                    completions.add("backfire");
                    completions.add("particles");
                    completions.add("stopstrike");
                }
                
                // 过滤出匹配玩家输入的命令
                return completions.stream()
                        .filter(s -> s.startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList());
            } else if (args.length == 2) {
                String subCommand = args[0].toLowerCase();
                
                // 为有些命令提供参数补全
                if (subCommand.equals("debug") && sender.hasPermission("wishingwell.admin")) {
                    return Arrays.asList("on", "off").stream()
                            .filter(s -> s.startsWith(args[1].toLowerCase()))
                            .collect(Collectors.toList());
                } else if (subCommand.equals("backfire") && sender.hasPermission("wishingwell.admin")) {
                    // Matched against the raw input, e.g. typing 0. suggests 0.25, 0.5 and 0.75.
                    return List.of("0", "0.25", "0.5", "0.75", "1").stream()
                            .filter(s -> s.startsWith(args[1]))
                            .collect(Collectors.toList());
                } else if (subCommand.equals("particles") && sender.hasPermission("wishingwell.command.particles")) {
                    return Arrays.asList("on", "off").stream()
                            .filter(s -> s.startsWith(args[1].toLowerCase()))
                            .collect(Collectors.toList());
                } else if (subCommand.equals("remove") && sender.hasPermission("wishingwell.admin")) {
                    // Well IDs are matched case-sensitively because remove looks them up exactly
                    // as typed.
                    return wells.keySet().stream()
                            .filter(s -> s.startsWith(args[1]))
                            .collect(Collectors.toList());
                } else if (subCommand.equals("strike") && sender.hasPermission("wishingwell.command.strike")) {
                    // Suggests names of players online right now, the only ones strike accepts.
                    return Bukkit.getOnlinePlayers().stream()
                            .map(Player::getName)
                            .filter(s -> s.startsWith(args[1]))
                            .collect(Collectors.toList());
                }
            }
        }
        
        return null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatches on the lowercased first argument; each admin branch checks its permission
        // first, and every well path returns true, with false only for a command other than well.
        if (command.getName().equalsIgnoreCase("well")) {
            // 如果没有参数或者是help子命令，显示帮助信息
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
                sendHelpMessage(sender);
                return true;
            }
            
            String subCommand = args[0].toLowerCase();
            
            if (subCommand.equals("particles")) {
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限使用此命令!");
                    return true;
                }
                
                if (args.length < 2) {
                    // 显示当前状态
                    boolean currentState = thunderListener.isUseParticleEffects();
                    sender.sendMessage(ChatColor.YELLOW + "粒子特效当前状态: " + 
                            (currentState ? ChatColor.GREEN + "开启" : ChatColor.RED + "关闭"));
                    sender.sendMessage(ChatColor.YELLOW + "用法: " + ChatColor.WHITE + "/well particles <on|off>");
                    return true;
                }
                
                // Any value other than on, ignoring case, turns effects off, e.g. yes disables
                // them.
                boolean newState = args[1].equalsIgnoreCase("on");
                // Applied to the listener at once and saved, so the next loadConfig restores the
                // same state.
                thunderListener.setUseParticleEffects(newState);
                
                // 保存到配置
                getConfig().set("use_particle_effects", newState);
                saveConfig();
                
                sender.sendMessage(ChatColor.GREEN + "粒子特效已" + (newState ? "开启" : "关闭") + "!");
                return true;
            } else if (subCommand.equals("backfire")) {
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限使用此命令!");
                    return true;
                }
                
                if (args.length < 2) {
                    // Shows the chance both as a percentage and raw, e.g. 0.5 prints 50.00% (0.5).
                    sender.sendMessage(ChatColor.YELLOW + "当前负面效果反噬几率: " + 
                            ChatColor.GREEN + String.format("%.2f", backfireChance * 100) + "%" + 
                            ChatColor.YELLOW + " (" + backfireChance + ")");
                    sender.sendMessage(ChatColor.YELLOW + "用法: " + ChatColor.WHITE + "/well backfire <几率> - 设置反噬几率 (0-1)");
                    return true;
                }
                
                try {
                    // Accepts any text Double.parseDouble reads, such as 0.3 or 1e-1; a number
                    // outside 0 to 1 is refused and the stored chance stays unchanged.
                    double newChance = Double.parseDouble(args[1]);
                    
                    if (newChance < 0 || newChance > 1) {
                        sender.sendMessage(ChatColor.RED + "反噬几率必须在 0.0 到 1.0 之间!");
                        return true;
                    }
                    
                    // Applied in memory at once and saved, so the next drop and the next load both
                    // use it.
                    backfireChance = newChance;
                    
                    // 保存到配置
                    getConfig().set("backfire_chance", backfireChance);
                    saveConfig();
                    
                    sender.sendMessage(ChatColor.GREEN + "负面效果反噬几率已设置为: " + 
                            String.format("%.2f", backfireChance * 100) + "% (" + backfireChance + ")");
                    
                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "无效的几率! 请输入 0.0 到 1.0 之间的数字。");
                }
                
                return true;
            } else if (subCommand.equals("strike")) {
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限使用此命令!");
                    return true;
                }
                
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "用法: /well strike <玩家名> [次数]");
                    return true;
                }
                
                String targetPlayerName = args[1];
                // getPlayerExact needs the full name; null means no online player has it.
                Player targetPlayer = Bukkit.getPlayerExact(targetPlayerName);
                
                if (targetPlayer == null || !targetPlayer.isOnline()) {
                    sender.sendMessage(ChatColor.RED + "玩家 '" + targetPlayerName + "' 不在线!");
                    return true;
                }
                
                // 获取雷击次数（默认5次）
                int strikes = getConfig().getInt("lightning.strike_count", 5);
                if (strikes < 1) strikes = 1;
                if (strikes > 99) strikes = 99;
                
                if (args.length >= 3) {
                    try {
                        // An explicit count is clamped the same way, e.g. 150 becomes 99 and 0
                        // becomes 1; text that is not an integer aborts without striking.
                        strikes = Integer.parseInt(args[2]);
                        if (strikes < 1) strikes = 1;
                        if (strikes > 99) strikes = 99;
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + "雷击次数必须是1到99之间的数字!");
                        return true;
                    }
                }
                
                // 对玩家施加天罚
                thunderListener.strikePlayer(targetPlayerName, strikes, true);
                
                // 创建并广播消息
                String lightningMsg = getConfig().getString("messages.lightning_strike", "&c⚡ &6天罚降临到了 &e{target} &6身上!");
                // Only {target} is replaced, with the name as typed, before & codes are turned
                // into colours.
                lightningMsg = lightningMsg.replace("{target}", targetPlayerName);
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', lightningMsg));
                
                return true;
            } else if (subCommand.equals("debug")) {
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限使用调试功能!");
                    return true;
                }
                
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.YELLOW + "当前调试模式: " + 
                            (debug ? ChatColor.GREEN + "开启" : ChatColor.RED + "关闭"));
                    sender.sendMessage(ChatColor.YELLOW + "用法: " + ChatColor.WHITE + "/well debug <on|off>");
                    return true;
                }
                
                // Only on and off change the flag, each saved at once; anything else leaves it
                // unchanged.
                String option = args[1].toLowerCase();
                if (option.equals("on")) {
                    debug = true;
                    getConfig().set("debug", true);
                    saveConfig();
                    sender.sendMessage(ChatColor.GREEN + "调试模式已开启!");
                } else if (option.equals("off")) {
                    debug = false;
                    getConfig().set("debug", false);
                    saveConfig();
                    sender.sendMessage(ChatColor.RED + "调试模式已关闭!");
                } else {
                    sender.sendMessage(ChatColor.RED + "无效的选项! 使用 'on' 或 'off'");
                }
                
                return true;
            } else if (subCommand.equals("set")) {
                // 检查是否是玩家
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "只有玩家可以使用此命令!");
                    return true;
                }
                
                // 检查权限
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限设置许愿井!");
                    return true;
                }
                
                Player player = (Player) sender;
                
                // 确定井的ID，自动生成的ID跳过已存在的井
                int wellNumber = wells.size() + 1;
                while (wells.containsKey("well_" + wellNumber)) wellNumber++;
                // A given ID replaces any existing well of that name, in config and in memory
                // alike.
                String wellId = args.length > 1 ? args[1] : "well_" + wellNumber;
                
                // 获取玩家当前位置并保存
                FileConfiguration config = getConfig();
                // The in-memory Location also keeps the player's yaw and pitch, while the config
                // gets only world and x, y, z; distance checks ignore direction.
                Location loc = player.getLocation();
                config.set("wells." + wellId + ".world", loc.getWorld().getName());
                config.set("wells." + wellId + ".x", loc.getX());
                config.set("wells." + wellId + ".y", loc.getY());
                config.set("wells." + wellId + ".z", loc.getZ());
                saveConfig();
                
                // 存储到内存
                wells.put(wellId, loc);
                
                player.sendMessage(ChatColor.GREEN + "许愿井 '" + wellId + "' 位置已设置!");
                return true;
            } else if (subCommand.equals("create")) {
                // 检查权限
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限创建许愿井!");
                    return true;
                }
                
                // 创建使用参数定义的许愿井
                if (args.length < 6) {
                    sender.sendMessage(ChatColor.RED + "用法: /well create <井ID> <世界名> <X> <Y> <Z>");
                    return true;
                }
                
                String wellId = args[1];
                String worldName = args[2];
                // The world must be loaded now; unlike loadConfig, this branch does not store a
                // well for an unknown world.
                World world = Bukkit.getWorld(worldName);
                
                if (world == null) {
                    sender.sendMessage(ChatColor.RED + "世界 '" + worldName + "' 不存在!");
                    return true;
                }
                
                // All three coordinates must parse before anything is written, so a bad value
                // leaves config and map untouched.
                double x, y, z;
                try {
                    x = Double.parseDouble(args[3]);
                    y = Double.parseDouble(args[4]);
                    z = Double.parseDouble(args[5]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "坐标必须是有效的数字!");
                    return true;
                }
                
                Location loc = new Location(world, x, y, z);
                
                FileConfiguration config = getConfig();
                // Stores the world name exactly as typed, which Bukkit.getWorld resolved above.
                config.set("wells." + wellId + ".world", worldName);
                config.set("wells." + wellId + ".x", x);
                config.set("wells." + wellId + ".y", y);
                config.set("wells." + wellId + ".z", z);
                saveConfig();
                
                // 存储到内存
                wells.put(wellId, loc);
                
                sender.sendMessage(ChatColor.GREEN + "许愿井 '" + wellId + "' 已在 " + worldName + " 的坐标 " + 
                        String.format("%.2f", x) + ", " + String.format("%.2f", y) + ", " + String.format("%.2f", z) + " 创建!");
                return true;
            } else if (subCommand.equals("remove")) {
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限移除许愿井!");
                    return true;
                }
                
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "用法: /well remove <井ID>");
                    return true;
                }
                
                String wellId = args[1];
                // The ID is looked up in the in-memory map, exactly as typed.
                if (!wells.containsKey(wellId)) {
                    sender.sendMessage(ChatColor.RED + "找不到ID为 '" + wellId + "' 的许愿井!");
                    return true;
                }
                
                FileConfiguration config = getConfig();
                // Setting the wells.<id> path to null deletes the whole section with its four
                // values.
                config.set("wells." + wellId, null);
                saveConfig();
                
                wells.remove(wellId);
                sender.sendMessage(ChatColor.GREEN + "许愿井 '" + wellId + "' 已被移除!");
                return true;
            } else if (subCommand.equals("list")) {
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限查看许愿井列表!");
                    return true;
                }
                
                // Lists only wells loaded into memory.
                if (wells.isEmpty()) {
                    sender.sendMessage(ChatColor.YELLOW + "当前没有设置任何许愿井!");
                    return true;
                }
                
                sender.sendMessage(ChatColor.GREEN + "== 许愿井列表 ==");
                // Entries come out in HashMap order, not in creation order, with coordinates
                // rounded to two decimals.
                for (Map.Entry<String, Location> entry : wells.entrySet()) {
                    Location loc = entry.getValue();
                    sender.sendMessage(ChatColor.AQUA + entry.getKey() + ChatColor.WHITE + ": " + ChatColor.YELLOW +
                            loc.getWorld().getName() + ", " + 
                            String.format("%.2f", loc.getX()) + ", " +
                            String.format("%.2f", loc.getY()) + ", " +
                            String.format("%.2f", loc.getZ()));
                }
                return true;
            } else if (subCommand.equals("reload")) {
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限重载插件配置!");
                    return true;
                }
                
                // 重载配置
                reloadWellConfig();
                sender.sendMessage(ChatColor.GREEN + "许愿井插件配置已重载!");
                
                // 如果debug模式开启，打印额外信息
                if (debug) {
                    sender.sendMessage(ChatColor.YELLOW + "[调试] 物品映射已重载。请检查控制台获取详细信息。");
                    // Prints each effect's default item, or 无 when it has none, to the console
                    // rather than to the sender.
                    for (WishEffect effect : WishEffect.values()) {
                        getLogger().info("[调试] 效果 " + effect.name() + " 映射到物品: " + 
                            (effect.getDefaultItem() != null ? effect.getDefaultItem().name() : "无"));
                    }
                }
                
                return true;
            } else if (subCommand.equals("stopstrike")) {
                if (!sender.hasPermission("wishingwell.admin")) {
                    sender.sendMessage(ChatColor.RED + "你没有权限使用此命令!");
                    return true;
                }
                
                // 停止所有仪式效果
                MagicCircleEffectUtil.stopAllMagicCirclesAndStrikes();
                ParticleEffectUtil.stopAllParticleEffects();
                
                // 停止所有世界中的雷电效果
                for (World world : Bukkit.getWorlds()) {
                    world.setStorm(false);
                    world.setThundering(false);
                }
                
                sender.sendMessage(ChatColor.GREEN + "所有魔法阵和雷击已被强制停止。");
                // The broadcast names the admin so every player sees who ended the rituals.
                Bukkit.broadcastMessage(ChatColor.YELLOW + "管理员 " + ChatColor.GREEN + sender.getName() + 
                        ChatColor.YELLOW + " 强制终止了所有天罚仪式！");
                return true;
            } else {
                // Unknown subcommands echo the original text, not the lowercased form.
                sender.sendMessage(ChatColor.RED + "未知的子命令: " + args[0]);
                sender.sendMessage(ChatColor.RED + "使用 " + ChatColor.YELLOW + "/well help" + ChatColor.RED + " 查看可用命令");
                return true;
            }
        }
        return false;
    }
    
    /**
     * Lists only the subcommands the sender may use, then gameplay hints; the backfire percentage
     * is rounded to a whole number, e.g. 0.25 prints 25% and 0.125 prints 13%.
     */
    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "========== " + ChatColor.YELLOW + "许愿井插件帮助" + ChatColor.GOLD + " ==========");
        sender.sendMessage(ChatColor.AQUA + "/well help" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "显示这个帮助信息");
        
        if (sender.hasPermission("wishingwell.admin")) {
            sender.sendMessage(ChatColor.AQUA + "/well set [井ID]" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "将当前位置设置为许愿井");
            sender.sendMessage(ChatColor.AQUA + "/well create <井ID> <世界名> <X> <Y> <Z>" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "使用自定义坐标创建许愿井");
            sender.sendMessage(ChatColor.AQUA + "/well remove <井ID>" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "移除指定的许愿井");
            sender.sendMessage(ChatColor.AQUA + "/well list" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "列出所有许愿井及其坐标");
            sender.sendMessage(ChatColor.AQUA + "/well reload" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "重载插件配置");
            sender.sendMessage(ChatColor.AQUA + "/well debug <on|off>" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "开启/关闭调试模式");
            sender.sendMessage(ChatColor.AQUA + "/well strike <玩家名> [次数]" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "直接召唤雷电劈向玩家");
            sender.sendMessage(ChatColor.AQUA + "/well backfire <几率>" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "设置负面效果的反噬几率(0-1)");
            sender.sendMessage(ChatColor.AQUA + "/well particles <on|off>" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "开启/关闭雷击粒子特效");
            sender.sendMessage(ChatColor.AQUA + "/well stopstrike" + ChatColor.WHITE + " - " + ChatColor.YELLOW + "强制停止所有魔法阵和雷击");
        }
        
        sender.sendMessage(ChatColor.YELLOW + "用法: " + ChatColor.WHITE + "向许愿井中丢入特定物品来改变天气或时间");
        sender.sendMessage(ChatColor.YELLOW + "特殊用法: " + ChatColor.WHITE + "向许愿井中丢入命名为玩家名称的烈焰棒可召唤雷电劈向该玩家（所有玩家均可使用）");
        sender.sendMessage(ChatColor.YELLOW + "状态效果: " + ChatColor.WHITE + "丢入命名的蜘蛛眼(致盲)、蜘蛛网(缓慢)、潜影壳(漂浮)或河豚(中毒)");
        sender.sendMessage(ChatColor.RED + "警告: " + ChatColor.WHITE + "负面效果有 " + String.format("%.0f", backfireChance * 100) + "% 的几率反噬到自己身上!");
        
        // Holders of the bypass node are told they skip cooldowns, matching the check in
        // isItemOnCooldown.
        if (sender.hasPermission("wishingwell.bypass.cooldown")) {
            sender.sendMessage(ChatColor.GREEN + "你拥有无视冷却时间的权限!");
        } else {
            sender.sendMessage(ChatColor.YELLOW + "每个效果的冷却时间已在配置文件中单独设置");
        }
        
        if (sender.hasPermission("wishingwell.bypass.backfire")) {
            sender.sendMessage(ChatColor.GREEN + "你拥有免疫负面效果反噬的权限!");
        }
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // Drops are ignored while no well exists, so no task is scheduled for them.
        if (wells.isEmpty()) return;
        
        Player player = event.getPlayer();
        Item item = event.getItemDrop();

        // 动态检查是否进入任何一个许愿井
        Bukkit.getScheduler().runTaskLater(this, () -> {
            checkItemInWell(item, player);
        }, 20L); // 延迟1秒
    }
    
    /**
     * Runs once per drop; an item still outside every well at that moment is left alone and never
     * checked again.
     */
    private void checkItemInWell(Item item, Player player) {
        // 检查物品是否仍然存在
        if (item.isDead() || !item.isValid()) return;
        
        String wellId = getWellIdAtLocation(item.getLocation());
        if (wellId != null) {
            // 获取物品类型
            Material material = item.getItemStack().getType();
            
            // 检查该物品类型是否在冷却时间中（拥有特殊权限的玩家跳过冷却检查）
            if (isItemOnCooldown(player, material) && !player.hasPermission("wishingwell.bypass.cooldown")) {
                // Seconds left, shown to the player before the item is handed back.
                int remainingCooldown = getRemainingCooldown(player, material);
                player.sendMessage(ChatColor.RED + "你需要等待 " + remainingCooldown + " 秒后才能再次使用这种物品许愿!");
                returnItem(player, item);
                return;
            }
            
            // Passes the well ID on; handleWish does not read it.
            handleWish(item, player, wellId);
        }
    }

    /**
     * 获取指定位置的许愿井ID
     * @param location 位置
     * @return 井ID，如果不在任何井中则返回null
     */
    public String getWellIdAtLocation(Location location) {
        for (Map.Entry<String, Location> entry : wells.entrySet()) {
            Location wellLoc = entry.getValue();
            if (location.getWorld().equals(wellLoc.getWorld()) && 
                location.distance(wellLoc) <= wellRadius) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    /**
     * Compares whole elapsed seconds since the last use with the cooldown of the effect
     * WishManager maps to a plain stack of that material, using 300 seconds when no effect maps.
     */
    private boolean isItemOnCooldown(Player player, Material material) {
        // 拥有特殊权限的玩家绕过冷却时间
        if (player.hasPermission("wishingwell.bypass.cooldown")) {
            return false;
        }
        
        UUID uuid = player.getUniqueId();
        // getOrDefault with a fresh map reads without adding an entry for players who never
        // wished.
        Map<Material, Long> cooldowns = playerItemCooldowns.getOrDefault(uuid, new HashMap<>());
        
        if (cooldowns.containsKey(material)) {
            long lastUseTime = cooldowns.get(material);
            long currentTime = System.currentTimeMillis();
            
            // 找到该材料对应的效果
            WishEffect effect = wishManager.getEffectForItem(new ItemStack(material));
            int itemCooldown = 300; // 默认5分钟
            
            if (effect != null) {
                itemCooldown = effectCooldowns.getOrDefault(effect, 300);
            }
            
            // Integer division truncates, e.g. 299,900 ms elapsed counts as 299 seconds, still
            // under a 300-second cooldown.
            if ((currentTime - lastUseTime) / 1000 < itemCooldown) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reports whether at least one stored material is still cooling down, with the same effect
     * lookup and truncation as isItemOnCooldown; the loop stops at the first active one.
     */
    private boolean isAnyItemOnCooldown(Player player) {
        // 拥有特殊权限的玩家绕过冷却时间
        if (player.hasPermission("wishingwell.bypass.cooldown")) {
            return false;
        }
        
        UUID uuid = player.getUniqueId();
        Map<Material, Long> cooldowns = playerItemCooldowns.getOrDefault(uuid, new HashMap<>());
        
        boolean allCooldownsExpired = true;
        
        // 检查所有物品的冷却状态
        for (Map.Entry<Material, Long> entry : cooldowns.entrySet()) {
            long lastUseTime = entry.getValue();
            long currentTime = System.currentTimeMillis();
            
            // 找到该材料对应的效果
            Material material = entry.getKey();
            WishEffect effect = wishManager.getEffectForItem(new ItemStack(material));
            int itemCooldown = 300; // 默认5分钟
            
            if (effect != null) {
                itemCooldown = effectCooldowns.getOrDefault(effect, 300);
            }
            
            if ((currentTime - lastUseTime) / 1000 < itemCooldown) {
                allCooldownsExpired = false;
                break;
            }
        }
        
        return !allCooldownsExpired;
    }
    
    /**
     * Removes the dropped entity first, then puts its stack back into the inventory.
     */
    private void returnItem(Player player, Item item) {
        item.remove();
        player.getInventory().addItem(item.getItemStack());
        player.sendMessage(ChatColor.YELLOW + "你的物品已被退还。");
    }
    
    /**
     * Tries three cases in order and returns after the first that applies: a named blaze rod, a
     * named status-effect item, then any item WishManager maps to a world effect; successful
     * wishes start the material's cooldown, returned items do not.
     */
    private void handleWish(Item item, Player player, String wellId) {
        ItemStack itemStack = item.getItemStack();
        Material material = itemStack.getType();
        
        // 处理天罚：命名为玩家名字的烈焰棒
        if (itemStack.getType() == Material.BLAZE_ROD && itemStack.hasItemMeta()) {
            ItemMeta meta = itemStack.getItemMeta();
            if (meta.hasDisplayName()) {
                // stripColor removes colour codes, so a coloured name still resolves to the
                // player.
                String targetPlayerName = ChatColor.stripColor(meta.getDisplayName());
                debug("玩家 " + player.getName() + " 丢入命名为 '" + targetPlayerName + "' 的烈焰棒");

                Player targetPlayer = Bukkit.getPlayerExact(targetPlayerName);
                if (targetPlayer != null && targetPlayer.isOnline()) {
                    item.remove(); // 消耗烈焰棒
                    
                    // 检查是否触发反噬
                    boolean backfire = Math.random() < backfireChance;
                    
                    // Holders of wishingwell.bypass.backfire ignore the roll and always hit the
                    // target.
                    if (backfire && !player.hasPermission("wishingwell.bypass.backfire")) {
                        // 反噬：雷霆劈向许愿人自己
                        thunderListener.strikePlayer(player.getName(), 100, true);
                        player.sendMessage(ChatColor.RED + "你的雷电许愿失败了，雷电将劈向你自己！");
                        
                        // 创建并广播消息
                        String backfireMsg = getConfig().getString("messages.backfire", "&c⚡ &6天罚反噬到了 &e{player} &6身上!");
                        backfireMsg = backfireMsg.replace("{player}", player.getName())
                                               .replace("{effect}", "雷电");
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', backfireMsg));
                        
                        // 开启原版天气系统的雷暴
                        player.getWorld().setStorm(true);
                        player.getWorld().setThundering(true);
                    } else {
                        thunderListener.strikePlayer(targetPlayerName, 100, true);

                        // 创建并广播消息
                        String lightningMsg = getConfig().getString("messages.player_lightning_strike", "&c⚡ &a{player} &6对 &e{target} &6施放了天罚!");
                        lightningMsg = lightningMsg.replace("{player}", player.getName())
                                               .replace("{target}", targetPlayerName);
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', lightningMsg));
                        
                        // 开启原版天气系统的雷暴
                        player.getWorld().setStorm(true);
                        player.getWorld().setThundering(true);
                    }
                    
                    // 设置冷却
                    setItemCooldown(player, material);
                    return; // 处理完毕
                } else {
                    // With the target offline, the rod goes back and no cooldown starts.
                    player.sendMessage(ChatColor.RED + "玩家 '" + targetPlayerName + "' 不在线，无法召雷。");
                    returnItem(player, item);
                    return;
                }
            }
        }

        // 处理对玩家施放状态效果
        // 检查物品是否是状态效果物品之一
        if (hasPlayerEffectItem(material)) {
            // 要求物品必须被命名为玩家名字
            if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasDisplayName()) {
                ItemMeta meta = itemStack.getItemMeta();
                String targetPlayerName = ChatColor.stripColor(meta.getDisplayName());
                debug("玩家 " + player.getName() + " 丢入命名为 '" + targetPlayerName + "' 的 " + material.name());

                Player targetPlayer = Bukkit.getPlayerExact(targetPlayerName);
                if (targetPlayer != null && targetPlayer.isOnline()) {
                    // Consumed as soon as the target is online, before the effect is looked up.
                    item.remove(); // 消耗物品

                    // 获取对应的效果
                    WishEffect effect = getEffectForNamedItem(material);
                    if (effect != null && effect.isPlayerEffect()) {
                        // 检查是否触发反噬
                        boolean backfire = Math.random() < backfireChance;
                        
                        if (backfire && !player.hasPermission("wishingwell.bypass.backfire")) {
                            // 反噬：效果施加给许愿人自己
                            effect.applyPlayerEffect(player, effect.getDefaultDuration());
                            player.sendMessage(ChatColor.RED + "你的负面许愿失败了，效果反噬到了自己身上！");
                            
                            // 创建并广播消息
                            String backfireMsg = getConfig().getString("messages.backfire", "&c⚡ &6天罚反噬到了 &e{player} &6身上!");
                            backfireMsg = backfireMsg.replace("{player}", player.getName())
                                                   .replace("{effect}", effect.getDescription());
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', backfireMsg));
                        } else {
                            // 为目标玩家创建对应的视觉特效
                            if (effect == WishEffect.BLINDNESS) {
                                MagicCircleEffectUtil.createBlindnessMagicCircle(this, targetPlayer, effect.getDefaultDuration());
                            } else if (effect == WishEffect.SLOWNESS) {
                                ParticleEffectUtil.createSlownessEffect(this, targetPlayer, effect.getDefaultDuration());
                            } else if (effect == WishEffect.LEVITATION) {
                                ParticleEffectUtil.createLevitationEffect(this, targetPlayer, effect.getDefaultDuration());
                            } else if (effect == WishEffect.POISON) {
                                ParticleEffectUtil.createPoisonEffect(this, targetPlayer, effect.getDefaultDuration());
                            }
                            
                            // 创建并广播消息
                            String statusEffectMsg = getConfig().getString("messages.status_effect", "&d✨ &a{player} &e对 &b{target} &e施加了 &d{effect} &e效果!");
                            statusEffectMsg = statusEffectMsg.replace("{player}", player.getName())
                                                           .replace("{target}", targetPlayer.getName())
                                                           .replace("{effect}", effect.getDescription());
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', statusEffectMsg));
                            
                            // 施加实际的状态效果
                            effect.applyPlayerEffect(targetPlayer, effect.getDefaultDuration());
                        }
                        
                        // 设置冷却
                        setItemCooldown(player, material);
                    } else {
                        debug("找不到与物品 " + material.name() + " 对应的玩家效果");
                    }
                    return; // 处理完毕
                } else {
                    player.sendMessage(ChatColor.RED + "玩家 '" + targetPlayerName + "' 不在线，无法施加效果。");
                    returnItem(player, item);
                    return;
                }
            } else {
                player.sendMessage(ChatColor.RED + "状态效果物品必须命名为目标玩家的名字才能生效！");
                returnItem(player, item);
                return;
            }
        }

        // 使用WishManager获取效果（用于世界效果）
        WishEffect effect = wishManager.getEffectForItem(item.getItemStack());
        if (effect != null) {
            item.remove(); // 移除物品
            // The world effect applies to the wisher's current world.
            effect.applyEffect(player.getWorld());
            setItemCooldown(player, material); // 设置冷却
        } else {
            player.sendMessage(ChatColor.RED + "你的愿望没有被听到...");
            returnItem(player, item);
        }
    }

    /**
     * True for the default item of any of the four player-targeted effects.
     */
    private boolean hasPlayerEffectItem(Material material) {
        return material == WishEffect.BLINDNESS.getDefaultItem() ||
               material == WishEffect.SLOWNESS.getDefaultItem() ||
               material == WishEffect.LEVITATION.getDefaultItem() ||
               material == WishEffect.POISON.getDefaultItem();
    }

    /**
     * Checked in the same order as hasPlayerEffectItem, so if two effects share a default item the
     * earlier one wins.
     */
    private WishEffect getEffectForNamedItem(Material material) {
        if (material == WishEffect.BLINDNESS.getDefaultItem()) return WishEffect.BLINDNESS;
        if (material == WishEffect.SLOWNESS.getDefaultItem()) return WishEffect.SLOWNESS;
        if (material == WishEffect.LEVITATION.getDefaultItem()) return WishEffect.LEVITATION;
        if (material == WishEffect.POISON.getDefaultItem()) return WishEffect.POISON;
        return null;
    }

    /**
     * Pairs the blindness circle with a blindness potion at amplifier 0, level I, for duration
     * ticks.
     */
    private void createBlindnessEffect(Player targetPlayer, int duration) {
        // 为目标玩家创建持续的魔法阵效果
        MagicCircleEffectUtil.createBlindnessMagicCircle(this, targetPlayer, duration);
        targetPlayer.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, duration, 0)); // 实际致盲效果
    }

    /**
     * Records now in milliseconds, creating the player's inner map on first use; a later wish with
     * the same material overwrites the time.
     */
    private void setItemCooldown(Player player, Material material) {
        UUID uuid = player.getUniqueId();
        if (!playerItemCooldowns.containsKey(uuid)) {
            playerItemCooldowns.put(uuid, new HashMap<>());
        }
        
        playerItemCooldowns.get(uuid).put(material, System.currentTimeMillis());
    }
    
    /**
     * Seconds left, derived like isItemOnCooldown, e.g. a 300-second cooldown with 120,500 ms
     * elapsed gives 300 - 120 = 180; never negative, and 0 for a material never used.
     */
    private int getRemainingCooldown(Player player, Material material) {
        UUID uuid = player.getUniqueId();
        Map<Material, Long> cooldowns = playerItemCooldowns.getOrDefault(uuid, new HashMap<>());
        
        if (!cooldowns.containsKey(material)) {
            return 0;
        }
        
        WishEffect effect = wishManager.getEffectForItem(new ItemStack(material));
        int itemCooldown = 300; // 默认5分钟
        
        if (effect != null) {
            itemCooldown = effectCooldowns.getOrDefault(effect, 300);
        }
        
        long lastUseTime = cooldowns.get(material);
        long currentTime = System.currentTimeMillis();
        int elapsed = (int) ((currentTime - lastUseTime) / 1000);
        
        return Math.max(0, itemCooldown - elapsed);
    }

    /**
     * Recreates config.yml if it was deleted, re-reads it from disk, applies it with loadConfig,
     * then reloads WishManager so item mappings follow the new file.
     */
    private void reloadWellConfig() {
        // 确保配置文件存在
        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            getLogger().info("配置文件不存在，正在创建默认配置...");
            saveDefaultConfig();
        }
        
        // 重新加载配置文件
        reloadConfig();
        
        // 加载配置
        loadConfig();
        
        // 重新加载WishManager配置以更新物品到效果的映射
        if (wishManager != null) {
            wishManager.reload();
            getLogger().info("WishManager已重载，物品映射已更新");
        } else {
            wishManager = new WishManager(this);
            getLogger().info("WishManager已重新初始化");
        }
        
        // 重新初始化物品冷却映射以反映新的配置
        playerItemCooldowns.clear();
        
        // 如果调试模式开启，打印重载后的映射信息
        if (debug) {
            getLogger().info("=== 重载后的物品映射 ===");
            for (WishEffect effect : WishEffect.values()) {
                getLogger().info("效果: " + effect.name() + " -> 物品: " + 
                    (effect.getDefaultItem() != null ? effect.getDefaultItem().name() : "未映射"));
            }
            getLogger().info("========================");
        }
    }
}
