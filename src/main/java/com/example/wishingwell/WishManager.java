/*
 * Builds and keeps the lookup from item Material to WishEffect that decides what a wish does. The
 * constructor first maps each effect's built-in default item, then overlays the items section of
 * the plugin config. If that section is absent, it writes the defaults there and re-reads the file
 * first. Each configured item also replaces the effect's default item on the enum, so the mapping
 * lives both in this map and on the WishEffect constants. reload rebuilds the map the same way and
 * logs which materials were added, changed or dropped.
 */
package com.example.wishingwell;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class WishManager {
    private final WishingWell plugin;
    private final Logger logger;
    /**
     * One effect per material: when two effects name the same item, the later put wins.
     */
    private final Map<Material, WishEffect> itemEffectMap = new HashMap<>();
    
    public WishManager(WishingWell plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        // Defaults go in first so the config entries loaded next can override them.
        loadDefaultMappings();
        loadCustomMappings();
    }
    
    private void loadDefaultMappings() {
        // 遍历所有WishEffect枚举值，加载其默认物品映射
        for (WishEffect effect : WishEffect.values()) {
            Material defaultItem = effect.getDefaultItem();
            if (defaultItem != null) {
                itemEffectMap.put(defaultItem, effect);
            }
        }
    }
    
    private void loadCustomMappings() {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection itemSection = config.getConfigurationSection("items");
        
        // 如果配置文件中没有 items 部分，则创建默认映射并保存到配置文件
        if (itemSection == null) {
            logger.info("未找到自定义物品映射配置，将创建并使用默认映射");
            
            // 创建所有默认映射并保存到配置文件
            saveDefaultMappings();
            
            // 重新加载配置
            plugin.reloadConfig();
            config = plugin.getConfig();
            itemSection = config.getConfigurationSection("items");
            
            if (itemSection == null) {
                // 如果仍然为null，则是严重错误
                logger.severe("创建默认物品映射失败！将使用硬编码的默认映射。");
                return;
            }
        }
        
        // 从配置文件加载自定义映射
        logger.info("开始加载自定义物品映射...");
        int loadedCount = 0;
        
        // getKeys(false) yields only the direct children, one key per effect name.
        for (String effectKey : itemSection.getKeys(false)) {
            try {
                // Effect names must match a constant exactly; an unknown name throws and is caught
                // by the outer handler, while item names are uppercased first and so accept any
                // case.
                WishEffect effect = WishEffect.valueOf(effectKey);
                String itemName = itemSection.getString(effectKey);
                
                // A missing or empty value is skipped without a warning.
                if (itemName != null && !itemName.isEmpty()) {
                    try {
                        Material material = Material.valueOf(itemName.toUpperCase());
                        
                        // 移除该效果之前的物品映射，再添加到映射
                        itemEffectMap.remove(effect.getDefaultItem(), effect);
                        itemEffectMap.put(material, effect);
                        
                        // 更新枚举中的默认物品映射，确保其他地方能获取到正确的值
                        effect.setDefaultItem(material);
                        
                        loadedCount++;
                        logger.info("加载自定义物品映射: " + material + " -> " + effect.getDescription());
                    } catch (IllegalArgumentException e) {
                        logger.warning("无效的物品名称: " + itemName + " 于效果: " + effectKey);
                    }
                }
            } catch (IllegalArgumentException e) {
                logger.warning("无效的效果名称: " + effectKey);
            }
        }
        
        logger.info("自定义物品映射加载完成，共加载 " + loadedCount + " 个映射");
        
        // Lists each enum constant's current item, so effects without any item show the unmapped
        // placeholder.
        if (plugin.isDebugEnabled()) {
            logger.info("=== 当前所有效果的物品映射 ===");
            for (WishEffect effect : WishEffect.values()) {
                Material item = effect.getDefaultItem();
                logger.info("[调试] 效果: " + effect.name() + " -> 物品: " + 
                    (item != null ? item.name() : "未映射"));
            }
            logger.info("==============================");
        }
    }
    
    /**
     * 将默认物品映射保存到配置文件
     */
    private void saveDefaultMappings() {
        // Only adds paths that are missing, leaving existing config entries as they are, and saves
        // the file only when something was added.
        FileConfiguration config = plugin.getConfig();
        boolean configChanged = false;
        
        // 确保items节点存在
        if (!config.contains("items")) {
            config.createSection("items");
            configChanged = true;
        }
        
        // 写入所有默认映射
        for (WishEffect effect : WishEffect.values()) {
            Material defaultItem = effect.getDefaultItem();
            // Only effects that currently have an item are written, so at first load that is the
            // four potion effects.
            if (defaultItem != null) {
                String path = "items." + effect.name();
                if (!config.contains(path)) {
                    config.set(path, defaultItem.name());
                    configChanged = true;
                    logger.info("创建默认物品映射: " + effect.name() + " -> " + defaultItem.name());
                }
            }
        }
        
        // 如果配置有变化，保存到文件
        if (configChanged) {
            plugin.saveConfig();
            logger.info("默认物品映射已保存到配置文件");
        }
    }
    
    /**
     * Returns null both for a null stack and for a material with no mapped effect.
     */
    public WishEffect getEffectForItem(ItemStack item) {
        if (item == null) {
            return null;
        }
        return itemEffectMap.get(item.getType());
    }
    
    public void reload() {
        // 记录旧的映射，用于比较
        logger.info("开始重新加载WishManager...");
        // A snapshot is taken before clearing so the new map can be compared against it.
        Map<Material, WishEffect> oldMapping = new HashMap<>(itemEffectMap);
        
        // 清空当前映射
        itemEffectMap.clear();
        
        // 重新加载映射
        loadDefaultMappings();
        loadCustomMappings();
        
        logger.info("物品-效果映射已重新加载，当前映射数量: " + itemEffectMap.size());
        
        // 检查物品映射是否有变化并输出详细变化
        boolean mappingChanged = false;
        for (Map.Entry<Material, WishEffect> entry : itemEffectMap.entrySet()) {
            Material material = entry.getKey();
            WishEffect effect = entry.getValue();
            
            // 检查该物品在旧映射中是否存在以及效果是否变化
            if (!oldMapping.containsKey(material) || oldMapping.get(material) != effect) {
                mappingChanged = true;
                logger.info("映射变化: " + material.name() + " 现在映射到 " + effect.name() + 
                           (oldMapping.containsKey(material) ? 
                                " (之前是 " + oldMapping.get(material).name() + ")" : 
                                " (新映射)"));
            }
        }
        
        // 检查是否有映射被删除
        for (Map.Entry<Material, WishEffect> entry : oldMapping.entrySet()) {
            // Materials present before but absent now are reported as removed.
            if (!itemEffectMap.containsKey(entry.getKey())) {
                mappingChanged = true;
                logger.info("映射移除: " + entry.getKey().name() + " -> " + entry.getValue().name());
            }
        }
        
        if (!mappingChanged) {
            logger.info("物品映射没有变化");
        }
        
        // 调试日志，显示当前映射
        if (plugin.isDebugEnabled()) {
            logger.info("=== 当前物品映射详情 ===");
            for (Map.Entry<Material, WishEffect> entry : itemEffectMap.entrySet()) {
                logger.info("[调试] 物品映射: " + entry.getKey().name() + " -> " + 
                           entry.getValue().getDescription());
            }
            logger.info("========================");
        }
    }
}
