// Stand-in for the Paper server API, written for this project.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.block.Block;

public class Location {
    private final World world;
    private final double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public Block getBlock() { return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public Chunk getChunk() { return new Chunk(); }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }

    @Override public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    /**
     * Gives only the world name and coordinates, which the tests compare against; Bukkit's
     * Location names each field, yaw and pitch included.
     */
    @Override public String toString() { return world.getName() + " " + x + " " + y + " " + z; }

    /** The map a config file keeps; "==" tells the loader what to make of it. */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("==", "Location"); m.put("world", world.getName());
        m.put("x", x); m.put("y", y); m.put("z", z); m.put("yaw", (double) yaw); m.put("pitch", (double) pitch);
        return m;
    }

    public static Location deserialize(Map<?, ?> m) {
        // An unknown world name gives a null world here, where Bukkit's deserialize throws.
        return new Location(Bukkit.getWorld((String) m.get("world")), num(m, "x"), num(m, "y"), num(m, "z"), (float) num(m, "yaw"), (float) num(m, "pitch"));
    }

    private static double num(Map<?, ?> m, String key) { return ((Number) m.get(key)).doubleValue(); }
}
