// Stand-in for the Paper server API, written for this project.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** The name last seen, or the name asked for. */
    String getName();
}
