// Stand-in for the Minecraft server program that hosts Bukkit plug-ins: it loads each plugins/*.jar by its
// plugin.yml and turns typed lines (one a line on standard input) into what a server does; no game is run.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    public final Server server;
    private final Map<String, JavaPlugin> commands = new HashMap<>();

    public StandInServer(PrintStream out) {
        new File("plugins").mkdir();
        server = new Server(out);
    }

    /** Loads the plug-in whose plugin.yml the loader holds, as a server does, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        // Only the command names are read. Aliases, usage and a command's permission in plugin.yml
        // are ignored, so commands run without the permission check a server would make before
        // calling onCommand.
        for (String command : ((Map<String, Object>) yml.getOrDefault("commands", new HashMap<>())).keySet()) {
            commands.put(command, plugin);
        }
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", new HashMap<>())).forEach((name, permission) ->
                server.permissions.put(name, String.valueOf(permission.getOrDefault("default", "op"))));
        plugin.init(server);
        plugin.onEnable();
        server.out.println("Enabled " + yml.get("name"));
        return plugin;
    }

    /** Does what one typed line says, on the server's main thread; false for stop. */
    public boolean line(String line) {
        try {
            return server.main.submit(() -> lineOnMainThread(line)).get();
        } catch (InterruptedException | ExecutionException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private boolean lineOnMainThread(String line) {
        String[] words = line.trim().split("\\s+");
        Player player = server.getPlayer(words[words[0].equals("quit") && words.length > 1 ? 1 : 0]);
        CommandSender sender = words[0].equals("console") ? server.getConsoleSender() : player;
        try {
            if (words[0].equals("stop")) {
                return false;
            } else if (words[0].equals("login") && words.length > 1) {
                server.players.put(words[1], new Player(server, words[1], words.length > 2 && words[2].equals("op"),
                        new Location(server.world("world"), 0, 64, 0)));
                server.out.println(words[1] + " joined the server");
            } else if (sender == null || words.length < 2 || sender != player && !words[1].startsWith("/")) {
                server.out.println("Unknown line: " + line);
            } else if (words[0].equals("quit")) {
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                server.players.remove(player.getName());
                server.out.println(player.getName() + " left the server");
            } else if (words[1].startsWith("/")) {
                String label = words[1].substring(1);
                JavaPlugin plugin = commands.get(label);
                if (plugin == null) {
                    sender.sendMessage("Unknown command");
                } else {
                    // The result is ignored, where a server shows the command's usage from
                    // plugin.yml when onCommand gives false.
                    plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 2, words.length));
                }
            } else if (words[1].equals("move") && words.length > 4) {
                String world = words.length > 5 ? words[5] : player.getLocation().getWorld().getName();
                player.move(new Location(server.world(world), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                server.getPluginManager().callEvent(new PlayerMoveEvent(player));
            } else if (words[1].equals("rightclick") || words[1].equals("leftclick")) {
                Action action = words[1].equals("rightclick") ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR;
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, action, player.getItemInHand()));
            } else if (words[1].equals("eat")) {
                ItemStack eaten = player.getItemInHand();
                server.getPluginManager().callEvent(new PlayerItemConsumeEvent(player));
                // The hand is emptied unless a handler put another item there. On a server the
                // event can also be cancelled to stop the eating, which this event cannot.
                if (player.getItemInHand() == eaten) {
                    player.setItemInHand(null);
                }
            } else if (words[1].equals("slot") && words.length > 2) {
                PlayerItemHeldEvent event = new PlayerItemHeldEvent(player);
                server.getPluginManager().callEvent(event);
                server.out.println(player.getName() + (event.isCancelled() ? " slot change cancelled" : " now on slot " + words[2]));
            } else {
                server.out.println("Unknown line: " + line);
            }
        } catch (Exception ex) {
            (ex instanceof InvocationTargetException ? ex.getCause() : ex).printStackTrace(server.out);
        }
        return true;
    }

    /** Run from the server folder: loads plugins/*.jar, then reads typed lines until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(System.out);
        for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
            standIn.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && standIn.line(line)) {
            // each line is done as it comes
        }
        System.exit(0);
    }
}
