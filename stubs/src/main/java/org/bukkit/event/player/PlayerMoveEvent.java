// Stand-in for Bukkit's org.bukkit.event.player.PlayerMoveEvent: the player has moved.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Lacks Bukkit's from, to and cancelling.
 */
public class PlayerMoveEvent extends PlayerEvent {
    public PlayerMoveEvent(Player player) { super(player); }
}
