// Stand-in for Bukkit's org.bukkit.World: a plain class that holds the world's name.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }
}
