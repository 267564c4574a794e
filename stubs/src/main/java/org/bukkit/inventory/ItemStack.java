// Stand-in for the Paper server API, written for this project.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /** A copy: changes count only once set back. */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }
    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }
    /**
     * This always returns true, while Paper returns false when the meta does not suit the item's
     * type.
     */
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override public String toString() {
        return type + " x" + amount + (hasItemMeta() && meta.hasDisplayName() ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "");
    }

    /**
     * The name and lore sit as flat keys and the amount is always written. Paper nests the meta
     * under "meta", adds a data version and leaves out an amount of 1.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("==", "ItemStack"); m.put("type", type.name()); m.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) m.put("name", meta.getDisplayName());
        if (meta != null && meta.getLore() != null) m.put("lore", meta.getLore());
        return m;
    }

    public static ItemStack deserialize(Map<?, ?> m) {
        ItemStack item = new ItemStack(Material.valueOf((String) m.get("type")), ((Number) m.get("amount")).intValue());
        ItemMeta meta = new ItemMeta();
        meta.setDisplayName((String) m.get("name"));
        @SuppressWarnings("unchecked") List<String> lore = (List<String>) m.get("lore");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
