// Stand-in for Bukkit's org.bukkit.event.player.PlayerItemHeldEvent: the player changes hotbar slot, unless cancelled.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Lacks Bukkit's previous and new slot numbers.
 */
public class PlayerItemHeldEvent extends PlayerEvent {
    private boolean cancelled;

    public PlayerItemHeldEvent(Player player) { super(player); }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
