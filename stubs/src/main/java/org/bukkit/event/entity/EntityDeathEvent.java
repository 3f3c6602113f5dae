// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public EntityDeathEvent(LivingEntity what, List<ItemStack> drops, int droppedExp) { super(what); }

    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
