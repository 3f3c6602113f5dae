/*
 * Turns keys from the active language file into text sent to command senders, or into plain
 * strings for item lore; formatting and placeholder replacement are left to Text. Every path
 * merges a %prefix% placeholder into a copy of the caller's map. messages() and useMiniMessage()
 * are read from ConfigService on each call, so a reload takes effect without rebuilding this
 * service.
 */
package com.lorvivel.trustify.config;

import com.lorvivel.trustify.util.Text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

public final class MessageService {
    private final ConfigService config;

    public MessageService(ConfigService config) {
        this.config = config;
    }

    public void send(CommandSender sender, String path) {
        send(sender, path, Map.of());
    }

    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        // An unknown path is sent as its own text, so a missing key shows up as the key itself.
        Text.send(sender, config.messages().getString(path, path), withPrefix(placeholders), config.useMiniMessage());
    }

    public void sendList(CommandSender sender, String path, Map<String, String> placeholders) {
        // A missing key, or one that is not a list, gives an empty list, and then nothing is sent.
        List<String> lines = config.messages().getStringList(path);
        for (String line : lines) {
            Text.send(sender, line, withPrefix(placeholders), config.useMiniMessage());
        }
    }

    public String renderPlain(String input, Map<String, String> placeholders) {
        return Text.plain(resolve(input), withPrefix(placeholders));
    }

    /**
     * A String is either a list key, whose lines are each rendered, or a single key or literal
     * passed to renderPlain. A List is rendered element by element after String.valueOf. Any other
     * type, including null, gives an empty list.
     */
    public List<String> renderLore(Object configured, Map<String, String> placeholders) {
        if (configured instanceof String key) {
            if (config.messages().isList(key)) {
                return config.messages().getStringList(key).stream()
                    .map(line -> renderPlain(line, placeholders))
                    .toList();
            }
            return List.of(renderPlain(key, placeholders));
        }
        if (configured instanceof List<?> list) {
            return list.stream().map(value -> renderPlain(String.valueOf(value), placeholders)).toList();
        }
        return List.of();
    }

    /**
     * Input counts as a key only when it maps to a plain string, so list keys, section keys and
     * literal text come back unchanged.
     */
    public String resolve(String input) {
        if (input == null) {
            return "";
        }
        if (config.messages().isString(input)) {
            return config.messages().getString(input, input);
        }
        return input;
    }

    private Map<String, String> withPrefix(Map<String, String> placeholders) {
        // The map is copied so that immutable inputs such as Map.of() are never modified.
        // putIfAbsent lets a caller supply its own %prefix%.
        Map<String, String> merged = new HashMap<>(placeholders);
        merged.putIfAbsent("%prefix%", config.messages().getString("prefix", "Trustify > "));
        return merged;
    }
}
