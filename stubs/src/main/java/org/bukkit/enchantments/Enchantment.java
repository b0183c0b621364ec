// Stand-in for Bukkit's org.bukkit.enchantments.Enchantment: the enchantments the plug-in uses.
package org.bukkit.enchantments;

public enum Enchantment { KNOCKBACK }
