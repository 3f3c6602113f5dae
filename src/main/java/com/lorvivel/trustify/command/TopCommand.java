/*
 * Shows leaderboards. A player with no argument gets the menu, and a player with an argument gets
 * that list's screen at page 1. The console gets a header and at most ten entry lines, or an empty
 * message, taken from LeaderboardService as it stands, without starting a refresh.
 */
package com.lorvivel.trustify.command;

import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.gui.GuiManager;
import com.lorvivel.trustify.model.LeaderboardEntry;
import com.lorvivel.trustify.model.LeaderboardType;
import com.lorvivel.trustify.service.LeaderboardService;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /top [type]: the leaderboard menu or one list for a player, the first ten lines in chat for the
 * console.
 */
public final class TopCommand implements CommandExecutor {
    private final MessageService messages;
    private final GuiManager gui;
    private final LeaderboardService leaderboards;

    public TopCommand(MessageService messages, GuiManager gui, LeaderboardService leaderboards) {
        this.messages = messages;
        this.gui = gui;
        this.leaderboards = leaderboards;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The type is parsed even with no argument, passing null, because the console path needs a
        // type in every case.
        LeaderboardType type = LeaderboardType.parse(args.length > 0 ? args[0] : null);
        if (sender instanceof Player player) {
            if (args.length == 0) {
                gui.openLeaderboardMenu(player);
            } else {
                gui.openLeaderboardList(player, type, 1);
            }
            return true;
        }
        // Entries are read as the service currently holds them, so they reflect the last refresh;
        // a fresh "/trustifyadmin leaderboard" comes before them only if it has already run.
        List<LeaderboardEntry> entries = leaderboards.entries(type);
        if (entries.isEmpty()) {
            messages.send(sender, "top.empty", Map.of("%type%", type.key()));
            return true;
        }
        messages.send(sender, "top.header", Map.of("%type%", type.key()));
        // Shows at most ten lines, each with the position stored in the entry, such as "#1 Bob -
        // 60.0".
        for (LeaderboardEntry entry : entries.stream().limit(10L).toList()) {
            messages.send(sender, "top.entry", Map.of("%position%", String.valueOf(entry.position()), "%player%", entry.name(),
                "%score%", String.format(Locale.US, "%.1f", entry.score()), "%status%", entry.status()));
        }
        return true;
    }
}
