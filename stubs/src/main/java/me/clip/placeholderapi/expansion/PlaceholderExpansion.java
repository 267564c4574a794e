// Stand-in for PlaceholderAPI, written for this project.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /** null leaves the placeholder as it is. */
    public String onPlaceholderRequest(Player player, String params) { return null; }

    /** Files this expansion under its identifier; false without PlaceholderAPI or when the identifier is taken. */
    public boolean register() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin papi && papi.register(this);
    }
}
