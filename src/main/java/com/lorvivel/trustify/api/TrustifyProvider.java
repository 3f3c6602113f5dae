/*
 * Static holder for the single active API. get throws IllegalStateException until register runs,
 * and again after unregister.
 */
package com.lorvivel.trustify.api;

public final class TrustifyProvider {
   private static TrustifyAPI api; private TrustifyProvider() {}
   public static TrustifyAPI get() { if (api==null) throw new IllegalStateException("Trustify API is not loaded yet"); return api; }
   public static void register(TrustifyAPI api) { TrustifyProvider.api = api; }
   public static void unregister() { api = null; }
}
