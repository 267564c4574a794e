// Stand-in for the Paper server API, written for this project.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event {
    private final Player player;
    private final List<ItemStack> drops;
    private int droppedExp;
    private boolean keepInventory, keepLevel;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) { this.player = player; this.drops = drops; }

    public Player getEntity() { return player; }
    public List<ItemStack> getDrops() { return drops; }
    /**
     * Paper reads these values back with getDroppedExp and getKeepLevel, but this stub has no such
     * getters.
     */
    public void setDroppedExp(int exp) { droppedExp = exp; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keep) { keepInventory = keep; }
    public void setKeepLevel(boolean keep) { keepLevel = keep; }
}
