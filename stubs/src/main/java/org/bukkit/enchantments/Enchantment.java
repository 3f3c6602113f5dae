// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking") {};

    private final String key;

    protected Enchantment(String key) { this.key = key; }

    @Override public String toString() { return "Enchantment[minecraft:" + key + "]"; }
}
