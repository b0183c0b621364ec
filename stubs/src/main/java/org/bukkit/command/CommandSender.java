// Stand-in for Bukkit's org.bukkit.command.CommandSender: a plain class for the console, and the base of Player.
package org.bukkit.command;

import org.bukkit.Server;

/**
 * A class here, where Bukkit's CommandSender is an interface.
 */
public class CommandSender {
    protected final Server server;
    private final String name;
    private final boolean op;

    public CommandSender(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public void sendMessage(String message) {
        server.out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        return server.hasPermission(permission, op);
    }
}
