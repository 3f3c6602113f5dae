/*
 * Handles /trustifyadmin by switching on the lower-cased first argument. With no argument a player
 * gets the dashboard GUI. The other subcommands reload config and statuses, change a score, open a
 * screen, print a performance snapshot, or start a save or a leaderboard refresh. For set and add,
 * the score type and a finite number are checked before the player is looked up through
 * Players.find. set waits for the profile future and applies the change in a scheduler task, while
 * add goes straight to TrustifyService. Tab completion picks its options from the argument
 * position and filters them by the lower-cased last word.
 */
package com.lorvivel.trustify.command;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.gui.GuiManager;
import com.lorvivel.trustify.model.PerformanceSnapshot;
import com.lorvivel.trustify.model.ScoreType;
import com.lorvivel.trustify.service.CooldownService;
import com.lorvivel.trustify.service.LeaderboardService;
import com.lorvivel.trustify.service.PerformanceService;
import com.lorvivel.trustify.service.StatusRegistry;
import com.lorvivel.trustify.service.StorageService;
import com.lorvivel.trustify.service.TrustifyService;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /trustifyadmin: the admin dashboard for a player, and the text subcommands. Every use needs
 * trustify.admin.
 */
public final class AdminCommand implements CommandExecutor, TabCompleter {
    /**
     * Used only for tab completion, and its order is the order of the suggestions: the prefix "s"
     * yields "set, stats, save".
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "set", "add", "inspect", "logs", "stats", "save", "leaderboard");
    private final JavaPlugin plugin;
    private final ConfigService config;
    private final MessageService messages;
    private final StorageService storage;
    private final TrustifyService scores;
    private final StatusRegistry statuses;
    private final LeaderboardService leaderboards;
    private final PerformanceService performance;
    private final GuiManager gui;

    public AdminCommand(JavaPlugin plugin, ConfigService config, MessageService messages, StorageService storage, TrustifyService scores, StatusRegistry statuses,
                        LeaderboardService leaderboards, PerformanceService performance, CooldownService cooldowns, GuiManager gui) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        this.storage = storage;
        this.scores = scores;
        this.statuses = statuses;
        this.leaderboards = leaderboards;
        this.performance = performance;
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("trustify.admin")) {
            messages.send(sender, "general.no-permission");
            return true;
        }
        // No arguments become the empty string, which the switch handles like a subcommand;
        // Locale.ROOT keeps "RELOAD" matching whatever the server locale.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "" -> {
                // The console has no inventory to open, so it gets the usage list instead of the
                // dashboard.
                if (sender instanceof Player player) {
                    gui.openAdminMain(player);
                } else {
                    messages.sendList(sender, "admin.usage", Map.of());
                }
            }
            case "reload" -> {
                config.reload();
                statuses.reload();
                messages.send(sender, "general.reload");
            }
            case "set", "add" -> change(sender, sub, args);
            case "inspect", "logs" -> open(sender, sub, args);
            case "stats" -> {
                PerformanceSnapshot snapshot = performance.snapshot();
                // All values come from one snapshot, so they describe the same moment; the two
                // timings go through format, giving one decimal.
                messages.sendList(sender, "admin.stats", Map.of("%mode%", snapshot.mode(), "%cached_profiles%", String.valueOf(snapshot.cachedProfiles()),
                    "%dirty_profiles%", String.valueOf(snapshot.dirtyProfiles()), "%pending_actions%", String.valueOf(snapshot.pendingActions()),
                    "%leaderboard_age%", String.valueOf(snapshot.leaderboardAgeSeconds()), "%proximity_ms%", format(snapshot.lastProximityMs()),
                    "%chat_ms%", format(snapshot.averageChatScanMs()), "%queue_health%", snapshot.queueHealth()));
            }
            case "save" -> {
                // The confirmation is sent as soon as the flush is started, without waiting for
                // the write to finish.
                storage.flushAsync();
                messages.send(sender, "admin.saved");
            }
            case "leaderboard" -> {
                // As with save, the message goes out before the refresh has run.
                leaderboards.updateAsync();
                messages.send(sender, "admin.leaderboard-updated");
            }
            default -> messages.sendList(sender, "admin.usage", Map.of());
        }
        // Returning true in every branch keeps Bukkit from also printing the command's usage from
        // the plugin description.
        return true;
    }

    /**
     * set and add: the profile loads first, then the change is applied on the main thread.
     */
    private void change(CommandSender sender, String sub, String[] args) {
        // Only the last placeholder differs: "set" ends in "<value>", "add" in "<amount>".
        String usage = "/trustifyadmin " + sub + " <player> <trustify|trust|karma> <" + (sub.equals("set") ? "value" : "amount") + ">";
        // Anything other than exactly four arguments leaves type and value null, so a missing or
        // extra argument shows the usage line.
        ScoreType type = args.length == 4 ? scoreType(args[2]) : null;
        // number turns "x", "NaN" and infinities into null, so each of them also ends at the usage
        // message.
        Double value = args.length == 4 ? number(args[3]) : null;
        if (type == null || value == null) {
            messages.send(sender, "general.usage", Map.of("%usage%", usage));
            return;
        }
        // The player is looked up only after the arguments pass, so a bad type or number is
        // reported as usage even for an unknown name.
        OfflinePlayer target = Players.find(args[1]);
        if (target == null) {
            messages.send(sender, "general.player-not-found");
            return;
        }
        if (sub.equals("add")) {
            // The confirmation echoes the requested amount, not the resulting score; for example
            // "add Bob karma -5" reports "-5.0".
            scores.add(target.getUniqueId(), target.getName(), type, value, "admin", "Admin change by " + sender.getName(), null);
            messages.send(sender, "admin.add", Map.of("%player%", target.getName(), "%type%", type.key(), "%amount%", format(value)));
            return;
        }
        // The profile may finish loading off the main thread, so set and the reply run in a
        // scheduler task; the reply reads the score back after set, so "set Alice trust 90"
        // reports "90.0".
        scores.profile(target.getUniqueId(), target.getName()).thenAccept(profile -> Bukkit.getScheduler().runTask(plugin, () -> {
            scores.set(profile, type, value, "Admin set by " + sender.getName());
            messages.send(sender, "admin.set", Map.of("%player%", profile.name(), "%type%", type.key(), "%value%", format(scores.score(profile, type))));
        }));
    }

    /**
     * inspect needs a player; logs without one shows the cached profiles.
     */
    private void open(CommandSender sender, String sub, String[] args) {
        // The sender check comes first because both screens are inventories that only a player can
        // open.
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return;
        }
        if (sub.equals("inspect") && args.length < 2) {
            messages.send(sender, "general.usage", Map.of("%usage%", "/trustifyadmin inspect <player>"));
            return;
        }
        // Without a name the target stays null, which the logs branch passes on as the "all cached
        // profiles" case.
        OfflinePlayer target = args.length < 2 ? null : Players.find(args[1]);
        // A name that cannot be resolved is reported for logs too, instead of falling back to all
        // profiles.
        if (args.length >= 2 && target == null) {
            messages.send(sender, "general.player-not-found");
        } else if (sub.equals("inspect")) {
            // target cannot be null here: inspect without a name returned above, and an unresolved
            // name took the first branch.
            gui.openAdminInspect(player, target.getUniqueId());
        } else {
            gui.openAdminLogs(player, target == null ? null : target.getUniqueId(), 1);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // No permission gives an empty list, so nothing of the subcommands is revealed.
        if (!sender.hasPermission("trustify.admin")) {
            return List.of();
        }
        Stream<String> options = Stream.empty();
        // args[0] is read before the length checks, so this relies on args holding at least the
        // word being typed.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 1) {
            options = SUBCOMMANDS.stream();
        } else if (args.length == 2 && List.of("set", "add", "inspect", "logs").contains(sub)) {
            options = Bukkit.getOnlinePlayers().stream().map(Player::getName);
        } else if (args.length == 3 && List.of("set", "add").contains(sub)) {
            options = Stream.of(ScoreType.values()).map(ScoreType::key);
        }
        // The prefix is the word being completed, compared case-insensitively: with "set Bob k"
        // only "karma" remains, and an empty last word keeps every option.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.filter(option -> option.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
    }

    /**
     * Matches a score key case-insensitively; an unknown key such as "luck" gives null.
     */
    private ScoreType scoreType(String input) {
        for (ScoreType type : ScoreType.values()) {
            if (type.key().equalsIgnoreCase(input)) {
                return type;
            }
        }
        return null;
    }

    private Double number(String input) {
        try {
            double value = Double.parseDouble(input);
            // NaN and infinities parse without an exception, so they are filtered out here.
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    private String format(double value) {
        // Locale.US fixes the decimal point, so -5 becomes "-5.0" on any server locale.
        return String.format(Locale.US, "%.1f", value);
    }
}
