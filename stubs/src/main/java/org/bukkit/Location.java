// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit;

public class Location {
    private World world;
    /**
     * Bukkit's Location also keeps a yaw and a pitch, but this stub has neither, so clone copies
     * only the world and the coordinates.
     */
    private double x, y, z;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public double distanceSquared(Location o) {
        if (o == null) throw new IllegalArgumentException("Cannot measure distance to a null location");
        if (o.world == null || world == null || o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Location clone() { return new Location(world, x, y, z); }
}
