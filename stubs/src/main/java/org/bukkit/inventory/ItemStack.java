// Stand-in for Bukkit's org.bukkit.inventory.ItemStack: an item type and its enchantments.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemStack {
    private final Material type;
    private final Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    @Override
    public String toString() {
        // Shorter than the text Bukkit's ItemStack prints; the tests match this form.
        return type + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
