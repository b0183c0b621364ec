// Stand-in for Bukkit's org.bukkit.plugin.java.JavaPlugin: the class a plug-in's main class extends.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Lacks getDataFolder and getConfig, which Bukkit's JavaPlugin gives.
 */
public class JavaPlugin implements Plugin {
    private Server server;

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(Server server) { this.server = server; }

    public Server getServer() { return server; }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
