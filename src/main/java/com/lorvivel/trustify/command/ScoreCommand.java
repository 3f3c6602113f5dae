/*
 * Shows one score of a player together with its status, and the score type is fixed when the
 * command is constructed. The target is the named player resolved through Players.find, otherwise
 * the sender, and a console with no name gets the usage line. StorageService returns the profile
 * as a future. The reply is built in a scheduler task with the score at one decimal and the status
 * that StatusRegistry gives for that same score.
 */
package com.lorvivel.trustify.command;

import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.model.ScoreType;
import com.lorvivel.trustify.service.StatusRegistry;
import com.lorvivel.trustify.service.StorageService;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /trust and /karma [player]: one score and its status, of the sender or of the named player.
 */
public final class ScoreCommand implements CommandExecutor {
    private final JavaPlugin plugin;
    private final MessageService messages;
    private final StorageService storage;
    private final StatusRegistry statuses;
    /**
     * The only thing that differs between the registered instances; it chooses both the profile
     * field and the status scale.
     */
    private final ScoreType type;

    public ScoreCommand(JavaPlugin plugin, MessageService messages, StorageService storage, StatusRegistry statuses, ScoreType type) {
        this.plugin = plugin;
        this.messages = messages;
        this.storage = storage;
        this.statuses = statuses;
        this.type = type;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        OfflinePlayer target;
        // Only the first argument is used; any further ones are ignored.
        if (args.length > 0) {
            target = Players.find(args[0]);
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            messages.send(sender, "general.usage", Map.of("%usage%", "/" + label + " <player>"));
            return true;
        }
        if (target == null) {
            messages.send(sender, "general.player-not-found");
            return true;
        }
        // The profile may load off the main thread; the answer is sent back on it.
        storage.profile(target).thenAccept(profile -> Bukkit.getScheduler().runTask(plugin, () -> {
            // The switch covers every ScoreType constant and has no default, so a new constant
            // stops compilation until it is handled here.
            double score = switch (type) {
                case TRUSTIFY -> profile.trustify();
                case TRUST -> profile.trust();
                case KARMA -> profile.karma();
            };
            // The score is printed with Locale.US at one decimal, so 20 becomes "20.0", and the
            // status text is looked up for that same value.
            messages.send(sender, "score.info", Map.of("%player%", profile.name(), "%type%", type.key(),
                "%score%", String.format(Locale.US, "%.1f", score), "%status%", statuses.status(type, score).display()));
        }));
        return true;
    }
}
