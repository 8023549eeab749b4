// 替身（stubs/）：Bukkit 1.20.4 API 的最小替代，只含 WishingWell 及替身服务器调用的成员。
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final String displayName;

    public ItemStack(Material type) {
        this(type, null);
    }

    // 替身：带显示名称（铁砧命名）的物品
    public ItemStack(Material type, String displayName) {
        this.type = type;
        this.displayName = displayName;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return displayName != null;
    }

    public ItemMeta getItemMeta() {
        return new ItemMeta() {
            @Override
            public boolean hasDisplayName() {
                return displayName != null;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
    }

    @Override
    public String toString() {
        // Gives TYPE or TYPE "name", which the tests match; Bukkit prints ItemStack{TYPE x
        // amount}.
        return displayName == null ? type.name() : type.name() + " \"" + displayName + "\"";
    }
}
