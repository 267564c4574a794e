// Stand-in for the Paper server API, written for this project.
package org.bukkit;

/** The stand-in world lives wholly in memory, so every chunk is loaded. */
public class Chunk {
    public boolean load() { return true; }
}
