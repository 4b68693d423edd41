// Part of the stand-in for the Minecraft server (see README): a mutable 3D vector (velocities, directions).
package org.bukkit.util;

/**
 * Equals is not overridden here, so equal components don't make vectors equal, unlike Bukkit,
 * whose Vector compares components within a small epsilon.
 */
public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vector normalize() {
        double length = length();
        x /= length;
        y /= length;
        z /= length;
        return this;
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
