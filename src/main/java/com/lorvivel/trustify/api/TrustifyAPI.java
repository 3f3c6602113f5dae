/*
 * Contract that other plugins use to read each player's trustify, trust and karma scores directly
 * or as futures, to add to any of them with a reason, and to register per-action default amounts
 * for the three scores.
 */
package com.lorvivel.trustify.api;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface TrustifyAPI {
   double getTrustify(UUID playerUuid); double getTrust(UUID playerUuid); double getKarma(UUID playerUuid);
   CompletableFuture<Double> getTrustifyAsync(UUID playerUuid); CompletableFuture<Double> getTrustAsync(UUID playerUuid); CompletableFuture<Double> getKarmaAsync(UUID playerUuid);
   void addTrustify(UUID playerUuid, double amount, String reason); void addTrust(UUID playerUuid, double amount, String reason); void addKarma(UUID playerUuid, double amount, String reason);
   void registerCustomAction(String actionType, double defaultTrustify, double defaultTrust, double defaultKarma);
}
