// Stand-in for the Paper server API, written for this project.
package org.bukkit;

public enum Particle {
    DUST;

    public record DustOptions(Color color, float size) {}
}
