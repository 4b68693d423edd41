// Part of the stand-in for the Minecraft server (see README): item meta of a head, with the player it shows.
package org.bukkit.inventory.meta;

import java.util.Objects;
import java.util.UUID;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    protected SkullMeta() {
    }

    public boolean hasOwner() {
        return owner != null;
    }

    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    private UUID ownerId() {
        return owner == null ? null : owner.getUniqueId();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(ownerId(), ((SkullMeta) o).ownerId());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(ownerId());
    }
}
