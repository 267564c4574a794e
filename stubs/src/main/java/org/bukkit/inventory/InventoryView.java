// Stand-in for the Paper server API, written for this project.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** What a player has open: an inventory above its own. */
public record InventoryView(Player getPlayer, Inventory getTopInventory) {
    public String getTitle() { return getTopInventory.getTitle(); }
}
