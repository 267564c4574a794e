// Stand-in for the Paper server API, written for this project.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;

    /** Raw slots count the open inventory first, then the player's own below it. */
    public InventoryClickEvent(InventoryView view, int rawSlot) { super(view); this.rawSlot = rawSlot; }

    public int getRawSlot() { return rawSlot; }
    public Player getWhoClicked() { return getPlayer(); }
}
