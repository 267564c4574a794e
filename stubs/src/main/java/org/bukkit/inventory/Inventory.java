// Stand-in for the Paper server API, written for this project.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** Slots hold copies of what is laid in them, as a server's do. */
public class Inventory {
    private final InventoryType type;
    private final String title;
    protected final ItemStack[] contents;

    public Inventory(InventoryType type) { this(type, type.getDefaultSize(), type.getDefaultTitle()); }
    public Inventory(InventoryType type, int size, String title) { this.type = type; this.title = title; contents = new ItemStack[size]; }

    public InventoryType getType() { return type; }
    public String getTitle() { return title; }
    public int getSize() { return contents.length; }
    public ItemStack getItem(int slot) { return contents[slot]; }
    public void setItem(int slot, ItemStack item) { contents[slot] = item == null || item.getType() == Material.AIR ? null : item.clone(); }
    public ItemStack[] getContents() { return contents.clone(); }
    public void setContents(ItemStack[] items) { for (int i = 0; i < contents.length; i++) setItem(i, i < items.length ? items[i] : null); }
    public void clear() { Arrays.fill(contents, null); }

    /** Each item goes into the first empty storage slot; what finds none is handed back, by its place among the items. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int i = 0;
            while (i < storageSize() && contents[i] != null) i++;
            if (i < storageSize()) setItem(i, items[n]); else left.put(n, items[n]);
        }
        return left;
    }

    protected int storageSize() { return contents.length; }
}
