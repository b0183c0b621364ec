// Stand-in for Bukkit's org.bukkit.potion.PotionEffect: an effect, its duration in ticks and its amplifier.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    @Override
    public String toString() {
        // Bukkit's PotionEffect prints another form.
        return type + " for " + duration + " ticks, amplifier " + amplifier;
    }
}
