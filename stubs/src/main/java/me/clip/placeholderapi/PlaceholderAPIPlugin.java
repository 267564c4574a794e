// Stand-in for PlaceholderAPI, written for this project.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named PlaceholderAPI: it keeps the expansions by identifier. */
public class PlaceholderAPIPlugin extends JavaPlugin {
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public boolean register(PlaceholderExpansion expansion) { return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null; }
    public PlaceholderExpansion getExpansion(String identifier) { return expansions.get(identifier.toLowerCase()); }
}
