/*
 * Implements the public API over StorageService and TrustifyService. The synchronous getters read
 * only the in-memory profile cache, while the asynchronous getters load through storage. Every add
 * is forwarded to TrustifyService as an api-sourced change. Custom actions are kept in a
 * concurrent map inside this object.
 */
package com.lorvivel.trustify.api;

import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.ScoreType;
import com.lorvivel.trustify.service.StorageService;
import com.lorvivel.trustify.service.TrustifyService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class TrustifyApiImpl implements TrustifyAPI {
   /**
    * customActions maps a lowercased action type to its default amounts, stored in the order
    * trustify, trust, karma.
    */
   private final StorageService storage; private final TrustifyService scores; private final Map<String, double[]> customActions = new ConcurrentHashMap<>();
   public TrustifyApiImpl(StorageService storage, TrustifyService scores) { this.storage = storage; this.scores = scores; }
   /**
    * The synchronous getters never load a profile. A player who is not cached reads as 0 trustify,
    * 50 trust and 0 karma.
    */
   @Override public double getTrustify(UUID playerUuid) { PlayerProfile profile = storage.cached(playerUuid); return profile==null?0:profile.trustify(); }
   @Override public double getTrust(UUID playerUuid) { PlayerProfile profile = storage.cached(playerUuid); return profile==null?50:profile.trust(); }
   @Override public double getKarma(UUID playerUuid) { PlayerProfile profile = storage.cached(playerUuid); return profile==null?0:profile.karma(); }
   /**
    * The asynchronous getters go through storage and pass no player name, so a cached profile keeps
    * its name and a new one is named "Unknown".
    */
   @Override public CompletableFuture<Double> getTrustifyAsync(UUID playerUuid) { return storage.profile(playerUuid,null).thenApply(profile->profile.trustify()); }
   @Override public CompletableFuture<Double> getTrustAsync(UUID playerUuid) { return storage.profile(playerUuid,null).thenApply(profile->profile.trust()); }
   @Override public CompletableFuture<Double> getKarmaAsync(UUID playerUuid) { return storage.profile(playerUuid,null).thenApply(profile->profile.karma()); }
   /**
    * API changes are recorded with source "api" and no player name, and pass null as the final
    * argument.
    */
   @Override public void addTrustify(UUID playerUuid, double amount, String reason) { scores.add(playerUuid,null,ScoreType.TRUSTIFY,amount,"api",reason,null); }
   @Override public void addTrust(UUID playerUuid, double amount, String reason) { scores.add(playerUuid,null,ScoreType.TRUST,amount,"api",reason,null); }
   @Override public void addKarma(UUID playerUuid, double amount, String reason) { scores.add(playerUuid,null,ScoreType.KARMA,amount,"api",reason,null); }
   /**
    * Lowercasing makes "Heal" and "heal" one entry, and a second registration replaces the first.
    * The amounts are stored as given, and a null action type throws NullPointerException.
    */
   @Override public void registerCustomAction(String actionType, double trustify, double trust, double karma) { customActions.put(actionType.toLowerCase(), new double[]{trustify,trust,karma}); }
}
