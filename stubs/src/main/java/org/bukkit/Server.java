// Stand-in for Bukkit's org.bukkit.Server: a plain class holding the worlds, the players and the permissions
// that the stand-in server (standin.StandInServer) fills; what happens is printed to out.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * A class here, where Bukkit's Server is an interface.
 */
public class Server {
    public final PrintStream out;
    public final Map<String, Player> players = Collections.synchronizedMap(new HashMap<String, Player>());
    /** Each permission the plug-ins declare, with its default: true, op, false or not op. */
    public final Map<String, String> permissions = new HashMap<>();
    private final Map<String, World> worlds = Collections.synchronizedMap(new HashMap<String, World>());
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender(this, "CONSOLE", true);
    private Thread primaryThread;
    /** The server's main thread: typed lines and the plug-ins' timed tasks run on it one at a time, a tick being 50 ms. */
    public final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(task -> primaryThread = new Thread(task, "Server thread"));

    public Server(PrintStream out) { this.out = out; }

    public boolean isPrimaryThread() { return Thread.currentThread() == primaryThread; }

    public PluginManager getPluginManager() { return pluginManager; }

    public World getWorld(String name) { return worlds.get(name); }

    /** The world of that name, made when first named. */
    public World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    public Player getPlayer(String name) { return players.get(name); }

    /**
     * Only prints and returns nothing, where Bukkit's sends the message to every player and the
     * console and returns how many received it.
     */
    public void broadcastMessage(String message) { out.println("[broadcast] " + message); }

    public CommandSender getConsoleSender() { return console; }

    /** The server's own commands: only "title PLAYER title TEXT", shown as that player's title. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", 4);
        Player player = words.length == 4 && words[0].equals("title") && words[2].equals("title") ? getPlayer(words[1]) : null;
        if (player == null) {
            sender.sendMessage("Unknown command");
            return false;
        }
        out.println("[" + player.getName() + " title] " + words[3]);
        return true;
    }

    /** Operators have every permission that no plug-in declares; a declared one follows its default. */
    public boolean hasPermission(String permission, boolean op) {
        String def = permissions.getOrDefault(permission, "op");
        return def.equals("true") || (def.equals("not op") ? !op : op && def.equals("op"));
    }
}
