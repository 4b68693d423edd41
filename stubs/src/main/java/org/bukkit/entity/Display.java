// Part of the stand-in for the Minecraft server (see README): a display entity (shows a block or item, transformed).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public class Display extends Entity {
    private Transformation transformation;

    public Display(EntityType type, Location location) {
        super(type, location);
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }
}
