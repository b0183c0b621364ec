// Stand-in for Bukkit's org.bukkit.event.player.PlayerItemConsumeEvent: the player eats the item in hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Cannot be cancelled here and carries no item, unlike Bukkit's.
 */
public class PlayerItemConsumeEvent extends PlayerEvent {
    public PlayerItemConsumeEvent(Player player) { super(player); }
}
