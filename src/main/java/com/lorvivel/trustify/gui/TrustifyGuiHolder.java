/*
 * Marks an inventory as a Trustify menu and carries its context. It holds the menu type, the
 * target player, a data string, the page and the menu that "[back]" returns to. It also maps each
 * slot and click type to the action strings that GuiActionHandler runs when that slot is clicked.
 */
package com.lorvivel.trustify.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class TrustifyGuiHolder implements InventoryHolder {
    private final String type;
    private final UUID targetUuid;
    private final String data;
    private final int page;
    private final String back;
    /**
     * Keyed by slot, then by click-type name such as "left-click".
     */
    private final Map<Integer, Map<String, List<String>>> actions = new HashMap<>();

    public TrustifyGuiHolder(String type, UUID targetUuid) {
        this(type, targetUuid, "", 1, "main-gui");
    }

    public TrustifyGuiHolder(String type, UUID targetUuid, String data, int page, String back) {
        this.type = type;
        this.targetUuid = targetUuid;
        // Null data becomes empty, pages below 1 become 1, and a null or blank back target becomes
        // "main-gui".
        this.data = data == null ? "" : data;
        this.page = Math.max(1, page);
        this.back = back == null || back.isBlank() ? "main-gui" : back;
    }

    public String type() {
        return type;
    }

    public UUID targetUuid() {
        return targetUuid;
    }

    public String data() {
        return data;
    }

    public int page() {
        return page;
    }

    public String back() {
        return back;
    }

    public void setActions(int slot, String clickType, List<String> values) {
        // Null or empty lists are not stored. A second list for the same slot and click type
        // replaces the first.
        if (values == null || values.isEmpty()) {
            return;
        }
        actions.computeIfAbsent(slot, ignored -> new HashMap<>()).put(clickType, values);
    }

    public List<String> actions(int slot, String clickType) {
        Map<String, List<String>> byClick = actions.get(slot);
        if (byClick == null) {
            // A slot with no stored actions gives an empty list, so clicks on it do nothing.
            return List.of();
        }
        // Falls back to the left-click actions when the click type has none of its own
        List<String> direct = byClick.get(clickType);
        return direct == null ? byClick.getOrDefault("left-click", List.of()) : direct;
    }

    /**
     * Returns null; the holder keeps no reference to its inventory.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
