// Part of the stand-in for the Minecraft server (see README): a stack of items (type, amount, meta), YAML-serialisable.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of this stack's meta (a fresh one when it has none; null for air). */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : ItemMeta.forMaterial(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || itemMeta.equals(ItemMeta.forMaterial(type)) ? null : itemMeta.clone();
        // Always true here, even when the meta's kind does not fit the material; Bukkit returns
        // false and leaves the stack unchanged when the item factory finds the meta not applicable
        // to the type.
        return true;
    }

    /** Damageable is an interface here (ItemMeta is a class), so a meta held as Damageable comes in through this. */
    public boolean setItemMeta(Damageable itemMeta) {
        return setItemMeta((ItemMeta) itemMeta);
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && (other == this || (type == other.type && Objects.equals(meta, other.meta)));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && amount == s.amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** How the console shows a stack: {@code MATERIAL xAMOUNT 'display name' [lore | lore]}. */
    @Override
    public String toString() {
        // Bukkit's own form is ItemStack{TYPE x AMOUNT} with the meta appended inside the braces.
        StringBuilder sb = new StringBuilder(type.name()).append(" x").append(amount);
        if (meta != null && meta.hasDisplayName()) {
            sb.append(" '").append(ChatColor.stripColor(meta.getDisplayName())).append("'");
        }
        if (meta != null && meta.hasLore()) {
            List<String> lines = new ArrayList<>();
            for (String line : meta.getLore()) {
                lines.add(ChatColor.stripColor(line));
            }
            sb.append(" [").append(String.join(" | ", lines)).append("]");
        }
        return sb.toString();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Unlike Bukkit, which writes a data version "v", leaves out an amount of 1 and nests the
        // meta under "meta" as its own serialised object, this map always holds the amount and
        // puts meta fields such as name, lore and enchants at the top level, so the YAML shapes
        // differ.
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta == null) {
            return map;
        }
        if (meta.hasDisplayName()) {
            map.put("name", meta.getDisplayName());
        }
        if (meta.hasLore()) {
            map.put("lore", meta.getLore());
        }
        if (meta.hasEnchants()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            meta.getEnchants().forEach((e, level) -> enchants.put(e.getName(), level));
            map.put("enchants", enchants);
        }
        if (!meta.getItemFlags().isEmpty()) {
            map.put("flags", meta.getItemFlags().stream().map(Enum::name).toList());
        }
        if (meta.hasCustomModelData()) {
            map.put("custom-model-data", meta.getCustomModelData());
        }
        if (meta.isUnbreakable()) {
            map.put("unbreakable", true);
        }
        if (meta instanceof Damageable d && d.hasDamage()) {
            map.put("damage", d.getDamage());
        }
        if (meta instanceof SkullMeta s && s.hasOwner()) {
            map.put("skull-owner", s.getOwningPlayer().getUniqueId().toString());
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.matchMaterial(String.valueOf(args.get("type")));
        if (type == null) {
            throw new IllegalArgumentException("unknown item type: " + args.get("type"));
        }
        ItemStack stack = new ItemStack(type, args.get("amount") instanceof Number n ? n.intValue() : 1);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return stack;
        }
        if (args.get("name") != null) {
            meta.setDisplayName(String.valueOf(args.get("name")));
        }
        if (args.get("lore") instanceof List<?> lore) {
            meta.setLore(lore.stream().map(String::valueOf).toList());
        }
        if (args.get("enchants") instanceof Map<?, ?> enchants) {
            enchants.forEach((name, level) -> {
                Enchantment e = Enchantment.getByName(String.valueOf(name));
                if (e != null && level instanceof Number n) {
                    meta.addEnchant(e, n.intValue(), true);
                }
            });
        }
        if (args.get("flags") instanceof List<?> flags) {
            flags.forEach(f -> meta.addItemFlags(ItemFlag.valueOf(String.valueOf(f))));
        }
        if (args.get("custom-model-data") instanceof Number n) {
            meta.setCustomModelData(n.intValue());
        }
        meta.setUnbreakable(Boolean.TRUE.equals(args.get("unbreakable")));
        if (meta instanceof Damageable d && args.get("damage") instanceof Number n) {
            d.setDamage(n.intValue());
        }
        if (meta instanceof SkullMeta s && args.get("skull-owner") != null) {
            s.setOwningPlayer(Bukkit.getOfflinePlayer(UUID.fromString(String.valueOf(args.get("skull-owner")))));
        }
        stack.setItemMeta(meta);
        return stack;
    }
}
