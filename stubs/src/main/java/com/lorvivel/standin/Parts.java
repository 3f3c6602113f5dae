// Stand-in server for Trustify's tests: players, console, worlds, items and inventories, working in memory.
package com.lorvivel.standin;

import java.util.*;
import org.bukkit.*;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;

final class Parts {
    private Parts() {}

    static final class Console implements ConsoleCommandSender {
        private final Core core;

        Console(Core core) { this.core = core; }

        @Override public void sendMessage(String message) { core.message("CONSOLE", message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public boolean isOp() { return true; }
    }

    static class Offline implements org.bukkit.OfflinePlayer {
        final Core core;
        final String name;
        final UUID id;

        Offline(Core core, String name, UUID id) { this.core = core; this.name = name; this.id = id; }

        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public boolean hasPlayedBefore() { return core.known.containsKey(id); }
        @Override public long getFirstPlayed() { return core.firstPlayed(id); }
        @Override public boolean isOp() { return core.isOp(id); }
        @Override public boolean equals(Object o) { return o instanceof Offline p && p.id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
    }

    static final class PlayerImpl extends Offline implements Player {
        private final boolean newbie;
        volatile Location location;
        volatile Player killer;
        private volatile InventoryView view;

        PlayerImpl(Core core, String name, UUID id, boolean newbie, Location location) { super(core, name, id); this.newbie = newbie; this.location = location; }

        @Override public void sendMessage(String message) { core.message(name, message); }
        @Override public boolean hasPermission(String node) { return core.hasPermission(id, isOp(), node); }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return location.getWorld(); }
        @Override public Player getKiller() { return killer; }
        @Override public int getStatistic(Statistic statistic) { return newbie ? 0 : 100 * 3600 * 20; }
        @Override public boolean performCommand(String command) { return core.dispatchCommand(this, command); }
        @Override public boolean canSee(Player player) { return true; }
        @Override public InventoryView getOpenInventory() { return view; }

        @Override public InventoryView openInventory(Inventory inventory) {
            InventoryImpl inv = (InventoryImpl) inventory;
            view = new View(inv, this);
            core.print("[" + name + " opens] " + Core.strip(inv.title) + " (" + inv.getSize() + ")");
            for (int slot = 0; slot < inv.getSize(); slot++) {
                ItemStack item = inv.getItem(slot);
                ItemMeta meta = item == null ? null : item.getItemMeta();
                String shown = meta == null ? "" : Core.strip(meta.getDisplayName());
                if (item == null || shown.isBlank()) continue;
                StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " " + shown);
                if (meta.getLore() != null) for (String l : meta.getLore()) line.append(" | ").append(Core.strip(l));
                core.print(line.toString());
            }
            return view;
        }

        @Override public void closeInventory() {
            if (view == null) return;
            view = null;
            core.print("[" + name + " closes inventory]");
        }
    }

    record View(InventoryImpl inventory, Player player) implements InventoryView {
        @Override public Inventory getTopInventory() { return inventory; }
        @Override public HumanEntity getPlayer() { return player; }
    }

    static final class InventoryImpl implements Inventory {
        private final InventoryHolder holder;
        private final ItemStack[] items;
        final String title;

        InventoryImpl(InventoryHolder holder, int size, String title) { this.holder = holder; items = new ItemStack[size]; this.title = title == null ? "Chest" : title; }

        @Override public int getSize() { return items.length; }
        @Override public ItemStack getItem(int slot) { return items[slot]; }
        @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
        @Override public InventoryHolder getHolder() { return holder; }
    }

    record WorldImpl(Core core, String name) implements World {
        @Override public String getName() { return name; }

        @Override public List<Player> getPlayers() {
            List<Player> list = new ArrayList<>();
            for (Player p : core.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
            return list;
        }
    }

    record ItemEntity(UUID id, ItemStack stack, Location location) implements Item {
        @Override public ItemStack getItemStack() { return stack; }
        @Override public UUID getUniqueId() { return id; }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return location.getWorld(); }
        @Override public void sendMessage(String message) {}
        @Override public String getName() { return "Item"; }
        @Override public boolean hasPermission(String node) { return false; }
        @Override public boolean isOp() { return false; }
    }
}
