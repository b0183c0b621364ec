// Stand-in for Bukkit's org.bukkit.entity.Player: a plain class; what the server does to a player is printed.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * A class here, where Bukkit's Player is an interface, so the server and the tests can build
 * players directly.
 */
public class Player extends CommandSender {
    private Location location;
    private int level;
    private ItemStack hand = new ItemStack(Material.AIR);

    public Player(Server server, String name, boolean op, Location location) {
        super(server, name, op);
        this.location = location;
    }

    public Location getLocation() { return location; }

    /** The player walks there by itself: no teleport. */
    public void move(Location to) { location = to; }

    /** As on a real server, only the main thread may move a player. */
    public boolean teleport(Location to) {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous teleport of " + getName());
        }
        location = to;
        server.out.println(getName() + " teleported to " + to);
        return true;
    }

    public int getLevel() { return level; }

    public void setLevel(int level) {
        this.level = level;
        server.out.println(getName() + " is at level " + level);
    }

    public void giveExpLevels(int levels) { setLevel(level + levels); }

    public ItemStack getItemInHand() { return hand; }

    public void setItemInHand(ItemStack item) {
        hand = item == null ? new ItemStack(Material.AIR) : item;
        server.out.println(getName() + " holds " + hand);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        server.out.println(getName() + " gets " + effect);
        return true;
    }
}
