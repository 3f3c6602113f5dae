/*
 * Routes /rate by argument count. No argument opens the player list at page 1, one argument opens
 * the rate screen for that name, and two arguments parse a rating type and either rate at once or
 * open the confirm screen. More than two arguments give the usage line. Targets are looked up only
 * among online players through Bukkit.getPlayer, unlike the other commands, which use
 * Players.find.
 */
package com.lorvivel.trustify.command;

import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.gui.GuiManager;
import com.lorvivel.trustify.model.RatingType;
import com.lorvivel.trustify.service.RatingService;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /rate: the player list, the rate screen of one player, or a rating given straight away. A
 * negative rating always passes through the confirm screen.
 */
public final class RateCommand implements CommandExecutor {
    private final MessageService messages;
    private final GuiManager gui;
    private final RatingService ratings;

    public RateCommand(MessageService messages, GuiManager gui, RatingService ratings) {
        this.messages = messages;
        this.gui = gui;
        this.ratings = ratings;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return true;
        }
        if (args.length == 0) {
            gui.openRatingPlayerList(player, 1);
            return true;
        }
        // GuiManager.openRate answers an offline target and the player himself.
        if (args.length == 1) {
            gui.openRate(player, Bukkit.getPlayer(args[0]));
            return true;
        }
        if (args.length > 2) {
            // The usage is built from the label, so it shows whichever alias the player typed.
            messages.send(player, "general.usage", Map.of("%usage%", "/" + label + " [player] [type]"));
            return true;
        }
        // The type is checked before the target, so an unknown type is reported even when the name
        // is also wrong.
        RatingType type = RatingType.parse(args[1]);
        if (type == null) {
            // The reply lists every rating key joined by ", ", so new RatingType constants show up
            // without a message change.
            messages.send(player, "rating.unknown-type", Map.of("%types%", Arrays.stream(RatingType.values()).map(RatingType::key).collect(Collectors.joining(", "))));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            messages.send(player, "general.player-not-found");
        } else if (target.getUniqueId().equals(player.getUniqueId())) {
            messages.send(player, "general.target-self");
        } else if (type.positive()) {
            ratings.rate(player, target, type);
        } else {
            gui.openRateConfirm(player, target.getUniqueId(), type);
        }
        return true;
    }
}
