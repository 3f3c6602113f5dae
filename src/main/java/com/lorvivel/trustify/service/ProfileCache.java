/*
 * Keeps loaded player profiles in memory by UUID, using concurrent maps so the storage thread and
 * scheduler tasks can read and write them at the same time. A lookup that finds a profile and
 * every put record an access time, and the dirty views scan every value on each call.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.model.PlayerProfile;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ProfileCache {
    private final Map<UUID, PlayerProfile> profiles = new ConcurrentHashMap<>();
    private final Map<UUID, Long> access = new ConcurrentHashMap<>();

    public PlayerProfile get(UUID uuid){ var p = profiles.get(uuid); if(p != null) access.put(uuid, System.currentTimeMillis()); return p; }

    public void put(PlayerProfile p){ profiles.put(p.uuid(), p); access.put(p.uuid(), System.currentTimeMillis()); }

    /**
     * Returns the map's live values view, so profiles put later show up in it.
     */
    public Collection<PlayerProfile> all(){ return profiles.values(); }

    /**
     * Returns a new list, so callers can keep it while the cache changes.
     */
    public Collection<PlayerProfile> dirty(){ return profiles.values().stream().filter(PlayerProfile::dirty).toList(); }

    public int size(){ return profiles.size(); }

    public int dirtySize(){ return (int) profiles.values().stream().filter(PlayerProfile::dirty).count(); }
}
