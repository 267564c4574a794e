// Stand-in for the Paper server API, written for this project.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
