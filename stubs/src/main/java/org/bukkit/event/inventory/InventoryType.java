// Stand-in for the Paper server API, written for this project.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), BEACON(1, "Beacon"), PLAYER(41, "Inventory"), CRAFTING(5, "Crafting");

    private final int size;
    private final String title;

    InventoryType(int size, String title) { this.size = size; this.title = title; }

    public int getDefaultSize() { return size; }
    public String getDefaultTitle() { return title; }
}
