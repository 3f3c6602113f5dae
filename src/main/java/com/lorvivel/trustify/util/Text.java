/*
 * Placeholders are filled by plain substring replacement before any formatting is parsed. The
 * filled text then goes through either MiniMessage or the '&' legacy deserializer, depending on a
 * flag. The result is serialized back to section-sign codes, with hex colours.
 */
package com.lorvivel.trustify.util;

import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Fills placeholders into message text and renders it to a String with section-sign colour codes,
 * through MiniMessage tags or '&' colour codes.
 */
public final class Text {
    /**
     * Hex colours come out in the repeated form "§x§R§R§G§G§B§B", which clients read where a
     * single hex code is not supported.
     */
    private static final LegacyComponentSerializer SECTION = LegacyComponentSerializer.builder().hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private Text() {}

    /**
     * A null text sends nothing.
     */
    public static void send(CommandSender sender, String text, Map<String, String> placeholders, boolean miniMessage) {
        if (text == null) {
            return;
        }
        // Values are inserted before parsing, so tags or '&' codes inside a value are rendered as
        // formatting too.
        String filled = replace(text, placeholders);
        sender.sendMessage(miniMessage ? render(filled) : SECTION.serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(filled)));
    }

    public static String plain(String text, Map<String, String> placeholders) {
        // Unlike send, a null text becomes empty instead of skipping, and MiniMessage is always
        // used.
        return render(replace(text == null ? "" : text, placeholders));
    }

    private static String render(String text) {
        return SECTION.serialize(MiniMessage.miniMessage().deserialize(text));
    }

    private static String replace(String text, Map<String, String> placeholders) {
        String output = text;
        // Each key is replaced everywhere it occurs, in the map's iteration order, so a value that
        // contains another key may or may not be replaced again depending on that order.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return output;
    }
}
