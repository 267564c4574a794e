// Stand-in for the Paper server API, written for this project.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/** One world in memory: every block is AIR until set. Sounds and particles are a renderer's work, so they do nothing. */
public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    /** Items lying on the ground, kept for the tests. */
    public final List<ItemStack> dropped = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Material getType(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(List.of(x, y, z)); else blocks.put(List.of(x, y, z), type);
    }

    public void dropItemNaturally(Location at, ItemStack item) {
        dropped.add(item.clone());
        Bukkit.getServer().log(item + " dropped at " + at);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {}
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {}
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, T data) {}
}
