/*
 * Opens the player menus. With no arguments it opens the main screen; otherwise the lower-cased
 * first word names a help, rewards, status or profile screen, and any other word gets the usage
 * line. Only players are served, since every branch opens an inventory.
 */
package com.lorvivel.trustify.command;

import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.gui.GuiManager;

import java.util.Locale;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /trustify and /rep: the main menu, or one of its screens by name.
 */
public final class TrustifyCommand implements CommandExecutor {
    private final MessageService messages;
    private final GuiManager gui;

    public TrustifyCommand(MessageService messages, GuiManager gui) {
        this.messages = messages;
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return true;
        }
        if (args.length == 0) {
            gui.openMain(player);
            return true;
        }
        // Locale.ROOT keeps subcommand matching the same on every server locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "help" -> gui.openHelp(player);
            case "rewards" -> gui.openRewards(player);
            case "status" -> gui.openStatusInfo(player);
            case "profile" -> {
                // Without a name the sender views his own profile; a name goes through
                // Players.find, so offline players who have joined before are accepted.
                OfflinePlayer target = args.length > 1 ? Players.find(args[1]) : player;
                if (target == null) {
                    messages.send(player, "general.player-not-found");
                } else {
                    gui.openProfile(player, target);
                }
            }
            // The usage line uses the typed label, so /rep users see /rep.
            default -> messages.send(player, "general.usage", Map.of("%usage%", "/" + label + " [help|rewards|status|profile [player]]"));
        }
        return true;
    }
}
