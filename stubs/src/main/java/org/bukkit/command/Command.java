// Stand-in for Bukkit's org.bukkit.command.Command: the command a player typed; the plug-in reads the label instead.
package org.bukkit.command;

/**
 * Empty here, unlike Bukkit's Command, which carries a name, usage and permission.
 */
public class Command {
}
