// Stand-in server for Trustify's tests: loads plug-ins like a Bukkit server and runs console lines against them.
package com.lorvivel.standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Level;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;

public final class StandinServer {
    private interface Job { void run() throws Exception; }

    private final File root;
    private final PrintStream echo;
    private final List<String> lines = new ArrayList<>();
    private Core core;
    private volatile boolean stopped;
    private Parts.ItemEntity lastDrop;

    public StandinServer(File root, PrintStream echo) {
        this.root = root;
        this.echo = echo;
    }

    void print(String line) {
        line = Core.strip(line);
        synchronized (lines) {
            lines.add(line);
            if (echo != null) echo.println(line);
        }
        if (core != null && core.ticker != null) core.ticker.activity();
    }

    /** Starts the server thread, then loads and enables each plug-in (jar file or class directory). */
    public void start(File... plugins) {
        if (core != null || Bukkit.getServer() != null) throw new IllegalStateException("A server is already running");
        root.mkdirs();
        core = new Core(this, root);
        Bukkit.setServer(core);
        sync(() -> {
            core.loadPlaceholderApi();
            for (File f : plugins) {
                try {
                    core.load(f);
                } catch (Exception | LinkageError e) {
                    core.serverLog.log(Level.SEVERE, "Could not load '" + f + "'", e);
                }
            }
            core.plugins.forEach(core::enable);
        });
        core.ticker.awaitIdle();
    }

    /** Runs one console line, waits until the server is idle and returns the lines printed meanwhile. */
    public List<String> run(String line) {
        int from = output().size();
        try {
            exec(line);
        } catch (IllegalArgumentException | IllegalStateException e) {
            print("[error] " + e.getMessage());
        } catch (Exception e) {
            print("[error] " + e);
        }
        if (!stopped && core != null) core.ticker.awaitIdle();
        List<String> all = output();
        return new ArrayList<>(all.subList(from, all.size()));
    }

    public List<String> output() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public Plugin plugin(String name) { return core == null ? null : core.getPlugin(name); }

    /** Disables the plug-ins, stops the threads and clears Bukkit's server; never exits the JVM. */
    public void stop() {
        if (stopped || core == null) return;
        stopped = true;
        try {
            sync(core::disableAll);
        } catch (RuntimeException e) {
            print("[error] " + e);
        } finally {
            core.ticker.shutdown();
            core.closeLoaders();
            if (Bukkit.getServer() == core) Bukkit.setServer(null);
        }
    }

    private void sync(Job job) {
        try {
            core.ticker.call(() -> { job.run(); return null; });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    private void need(String[] w, int min, int max, Job job) {
        if (w.length < min || w.length > max) throw new IllegalArgumentException("cannot parse: " + String.join(" ", w));
        sync(job);
    }

    private CommandSender sender(String name) { return name.equals("console") ? core.getConsoleSender() : core.online(name); }

    private void exec(String raw) throws Exception {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        if (core == null || stopped) throw new IllegalStateException("The server is not running");
        String[] w = line.split("\\s+");
        String name = w[0], verb = w.length > 1 ? w[1] : "";
        switch (name) {
            case "join" -> need(w, 2, 3, () -> core.join(w[1], w.length == 3 && w[2].equalsIgnoreCase("newbie")));
            case "quit" -> need(w, 2, 2, () -> core.quit(w[1]));
            case "op" -> need(w, 2, 2, () -> core.op(w[1]));
            case "perm" -> need(w, 3, 3, () -> core.grant(w[1], w[2]));
            case "stop" -> stop();
            case "wait" -> {
                Thread.sleep((long) (Double.parseDouble(w[w.length - 1]) * 1000));
                core.ticker.activity(); // the quiet window starts after the wait, so work handed to a plug-in's own thread is seen
            }
            case "papi" -> need(w, 3, 3, () -> {
                PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
                PlaceholderExpansion e = papi == null ? null : papi.getExpansion("trustify");
                print(e == null ? "[papi] no expansion trustify" : "[papi] " + w[2] + " = " + e.onRequest(core.getOfflinePlayer(w[1]), w[2]));
            });
            case "tab" -> {
                String cmd = raw.replaceAll("[\\r\\n]", "").stripLeading().substring(3).stripLeading();
                cmd = cmd.substring(cmd.indexOf(' ') + 1).stripLeading();
                if (w.length < 3 || !cmd.startsWith("/")) throw new IllegalArgumentException("usage: tab NAME /COMMAND ARGS");
                String args = cmd.substring(1);
                need(w, 3, 999, () -> print("[tab] " + String.join(", ", core.complete(sender(verb), args))));
            }
            default -> {
                if (verb.startsWith("/")) need(w, 2, 999, () -> {
                    String cmd = line.substring(line.indexOf('/') + 1);
                    if (!core.execute(sender(name), cmd)) sender(name).sendMessage("Unknown command: " + cmd.split(" ")[0]);
                });
                else if (verb.equals("says") && w.length > 2) chat(core.online(name), line.split("\\s+", 3)[2]);
                else player(name, verb, w);
            }
        }
    }

    /** Fires the chat event on a worker thread, as a real server does, and waits for it. */
    private void chat(Parts.PlayerImpl p, String text) throws Exception {
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, text, new HashSet<>(core.getOnlinePlayers()));
        core.ticker.pool.submit(() -> {
            core.callEvent(e);
            if (!e.isCancelled()) print("<" + p.getName() + "> " + e.getMessage());
            return null;
        }).get();
    }

    private void player(String name, String verb, String[] w) {
        switch (verb) {
            case "clicks" -> need(w, 3, 4, () -> {
                InventoryView view = core.online(name).getOpenInventory();
                if (view == null) throw new IllegalArgumentException(name + " has no open inventory");
                String mode = w.length == 4 ? w[3] : "left";
                ClickType type = mode.equals("left") ? ClickType.LEFT : mode.equals("right") ? ClickType.RIGHT : mode.equals("shift") ? ClickType.SHIFT_LEFT : null;
                if (type == null) throw new IllegalArgumentException("a click is left, right or shift");
                core.callEvent(new InventoryClickEvent(view, Integer.parseInt(w[2]), type));
            });
            case "kills" -> need(w, 3, 3, () -> {
                Parts.PlayerImpl killer = core.online(name), victim = core.online(w[2]);
                victim.killer = killer;
                core.callEvent(new PlayerDeathEvent(victim, new ArrayList<>(), 0, victim.getName() + " was slain by " + killer.getName()));
            });
            case "drops" -> need(w, 3, 3, () -> {
                Parts.PlayerImpl p = core.online(name);
                Material m = Material.matchMaterial(w[2]);
                if (m == null) throw new IllegalArgumentException("unknown material " + w[2]);
                Parts.ItemEntity item = new Parts.ItemEntity(UUID.randomUUID(), new ItemStack(m), p.getLocation());
                PlayerDropItemEvent e = new PlayerDropItemEvent(p, item);
                core.callEvent(e);
                if (!e.isCancelled()) lastDrop = item;
            });
            case "picks" -> need(w, 2, 2, () -> {
                Parts.PlayerImpl p = core.online(name);
                if (lastDrop == null) {
                    print("[" + name + " picks] nothing to pick up");
                    return;
                }
                EntityPickupItemEvent e = new EntityPickupItemEvent(p, lastDrop, 0);
                core.callEvent(e);
                if (!e.isCancelled()) lastDrop = null;
            });
            case "at" -> need(w, 5, 6, () -> {
                Parts.PlayerImpl p = core.online(name);
                p.location = new Location(w.length == 6 ? core.world(w[5]) : p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            });
            default -> throw new IllegalArgumentException("cannot parse: " + String.join(" ", w));
        }
    }

    /** Args: plug-in jars. Root is ./run; reads console lines from standard input until EOF or "stop". */
    public static void main(String[] args) throws IOException {
        StandinServer server = new StandinServer(new File("run"), System.out);
        server.start(Arrays.stream(args).map(File::new).toArray(File[]::new));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) server.run(line);
        server.stop();
        System.exit(0);
    }
}
