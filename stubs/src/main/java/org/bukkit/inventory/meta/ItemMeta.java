// Stand-in for the Paper server API, written for this project.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a display name and lore are kept, while Paper's meta also holds enchantments, flags and
 * more.
 */
public class ItemMeta {
    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    public boolean isEmpty() { return displayName == null && lore == null; }

    @Override public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.setDisplayName(displayName); copy.setLore(lore);
        return copy;
    }
}
