// Stand-in for the Paper server API, written for this project.
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-35 are storage (0-8 the hotbar), 36-39 armour, 40 the off hand. */
public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory() { super(InventoryType.PLAYER); }

    public int getHeldItemSlot() { return held; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot " + slot);
        held = slot;
    }

    public ItemStack getItemInMainHand() { return orAir(contents[held]); }
    public ItemStack getItemInOffHand() { return orAir(contents[40]); }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(contents, 36, 40); }
    /**
     * Entries past the fourth are ignored, while Paper throws on an array longer than four.
     */
    public void setArmorContents(ItemStack[] armor) { for (int i = 0; i < 4; i++) setItem(36 + i, armor == null || i >= armor.length ? null : armor[i]); }

    @Override protected int storageSize() { return 36; }

    private static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR) : item; }
}
