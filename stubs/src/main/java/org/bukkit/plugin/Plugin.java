// Stand-in for Bukkit's org.bukkit.plugin.Plugin: a loaded plug-in.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();
}
