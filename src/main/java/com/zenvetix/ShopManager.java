package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Keeps chest shops in memory keyed by the chest's world and block coordinates, saves them to
 * shops.yml in the plugin data folder, and animates each shop's floating item display once per
 * tick.
 */
public class ShopManager {

    private final ZenveTix plugin;
    private final File dataFile;
    private FileConfiguration config;

    private int tickCounter = 0;

    public static class ChestShop {
        public Location chestLocation;
        public Location signLocation;
        public UUID ownerUUID;
        public ItemStack sellItem;
        public double price;
        public UUID displayUUID;
    }

    private final Map<String, ChestShop> shops = new HashMap<>();

    public ShopManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "shops.yml");
        startAnimationTask();
    }

    private void startAnimationTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                tickCounter++;
                // The task runs every tick, so this spins at 0.05 rad per tick, one full turn in
                // about 126 ticks (2π / 0.05), roughly 6.3 seconds at 20 ticks per second.
                float rotationY = tickCounter * 0.05f;
                // This bobs up and down by up to 0.06 blocks, with one cycle in about 63 ticks (2π
                // / 0.1).
                float yOffset = (float) Math.sin(tickCounter * 0.1f) * 0.06f;

                for (ChestShop shop : shops.values()) {
                    // Shops whose display entity cannot be resolved right now are skipped, because
                    // Bukkit.getEntity gives null for an unknown UUID.
                    if (shop.displayUUID == null || !(Bukkit.getEntity(shop.displayUUID) instanceof ItemDisplay display)) continue;
                    
                    // 30 degree tilt, spinning around the Y axis
                    Quaternionf rot = new Quaternionf()
                        .rotationXYZ((float) Math.toRadians(30), rotationY, 0f);

                    // The 0.1 base offset and 0.5 scale match the starting pose set in createShop,
                    // so the bob centres on where the item first appeared.
                    Transformation tf = new Transformation(
                        new Vector3f(0, 0.1f + yOffset, 0),
                        rot,
                        new Vector3f(0.5f, 0.5f, 0.5f),
                        new Quaternionf()
                    );
                    display.setTransformation(tf);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public void load() {
        // The map is cleared before the file check, so a missing file leaves no shops rather than
        // stale ones.
        shops.clear();
        if (!dataFile.exists()) return;

        config = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = config.getConfigurationSection("shops");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            ConfigurationSection shopSec = section.getConfigurationSection(key);
            if (shopSec == null) continue;

            ChestShop shop = new ChestShop();
            shop.chestLocation = shopSec.getLocation("chest");
            shop.signLocation = shopSec.getLocation("sign");
            String ownerStr = shopSec.getString("owner");
            // UUID.fromString throws on a malformed string, which stops loading every entry after
            // it.
            if (ownerStr != null) shop.ownerUUID = UUID.fromString(ownerStr);
            shop.sellItem = shopSec.getItemStack("item");
            shop.price = shopSec.getDouble("price");
            String displayStr = shopSec.getString("display");
            if (displayStr != null) shop.displayUUID = UUID.fromString(displayStr);

            // An entry with no readable chest location cannot be keyed, so it is dropped.
            if (shop.chestLocation != null) {
                shops.put(getLocationKey(shop.chestLocation), shop);
            }
        }
    }

    public void save() {
        // The whole file is rebuilt from the map on every save, so removed shops vanish from disk.
        // The shop_N names depend on map order and can change; load ignores them and keys by chest
        // location.
        config = new YamlConfiguration();
        ConfigurationSection section = config.createSection("shops");

        int i = 0;
        for (ChestShop shop : shops.values()) {
            ConfigurationSection shopSec = section.createSection("shop_" + i);
            shopSec.set("chest", shop.chestLocation);
            shopSec.set("sign", shop.signLocation);
            shopSec.set("owner", shop.ownerUUID.toString());
            shopSec.set("item", shop.sellItem);
            shopSec.set("price", shop.price);
            if (shop.displayUUID != null) shopSec.set("display", shop.displayUUID.toString());
            i++;
        }

        try { config.save(dataFile); }
        catch (IOException e) { plugin.getLogger().severe("Failed to save market data: " + e.getMessage()); }
    }

    public ChestShop getShop(Location chestLocation) {
        return shops.get(getLocationKey(chestLocation));
    }

    public ChestShop getShopBySign(Location signLocation) {
        for (ChestShop shop : shops.values()) {
            if (shop.signLocation.equals(signLocation)) return shop;
        }
        return null;
    }

    public boolean createShop(Player player, Block chest, BlockFace face, ItemStack item, double price) {
        Location chestLoc = chest.getLocation();
        if (shops.containsKey(getLocationKey(chestLoc))) return false;

        // A wall sign cannot hang on the top or bottom of the chest. Those clicks use the side
        // facing the player, for example the south face when the player looks north.
        if (face == BlockFace.UP || face == BlockFace.DOWN) face = player.getFacing().getOppositeFace();
        Block signBlock = chest.getRelative(face);
        // The sign only goes into an empty block, so nothing already there is overwritten.
        if (!signBlock.getType().isAir()) return false;
        signBlock.setType(Material.OAK_WALL_SIGN);

        if (!(signBlock.getState() instanceof Sign)) return false;

        WallSign signData = (WallSign) signBlock.getBlockData();
        // The sign faces the same way as the face it was placed on, so its text points away from
        // the chest.
        signData.setFacing(face);
        signBlock.setBlockData(signData);

        // The state is read again here because the earlier snapshot was taken before the facing
        // changed.
        Sign sign = (Sign) signBlock.getState();
        String itemName = getFriendlyName(item);
        int stock = getStock(chest, item);

        sign.setLine(0, ChatColor.GOLD + "MARKET");
        sign.setLine(1, ChatColor.BLACK + "" + ChatColor.BOLD + itemName);
        sign.setLine(2, ChatColor.GREEN + "Stock: " + stock);
        sign.setLine(3, ChatColor.BLACK + "" + price + " TL");
        sign.update();

        // This is the centre of the chest's top face: +0.5, +1.0, +0.5.
        Location displayLoc = chestLoc.clone().add(0.5, 1.0, 0.5);
        ItemDisplay display = chestLoc.getWorld().spawn(displayLoc, ItemDisplay.class);
        display.setItemStack(item.clone());
        display.setGravity(false);
        display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);

        // 30 degree tilt, half scale, slight upward offset
        Quaternionf rot = new Quaternionf()
            .rotationXYZ((float) Math.toRadians(30), 0f, 0f);

        Transformation tf = new Transformation(
            new Vector3f(0, 0.1f, 0),
            rot,
            new Vector3f(0.5f, 0.5f, 0.5f),
            new Quaternionf()
        );
        display.setTransformation(tf);

        ChestShop shop = new ChestShop();
        shop.chestLocation = chestLoc;
        shop.signLocation = signBlock.getLocation();
        shop.ownerUUID = player.getUniqueId();
        shop.sellItem = item.clone();
        // The stored sample is set to a stack of one. Stock and removal use isSimilar, which
        // ignores amount.
        shop.sellItem.setAmount(1);
        shop.price = price;
        shop.displayUUID = display.getUniqueId();

        shops.put(getLocationKey(chestLoc), shop);
        save();
        return true;
    }

    public void removeShop(ChestShop shop) {
        Block signBlock = shop.signLocation.getBlock();
        // The block is cleared only if it is still an oak sign, so something built there since is
        // left alone.
        if (signBlock.getType() == Material.OAK_SIGN || signBlock.getType() == Material.OAK_WALL_SIGN) {
            signBlock.setType(Material.AIR);
        }
        if (shop.displayUUID != null) {
            Entity display = Bukkit.getEntity(shop.displayUUID);
            if (display != null) display.remove();
        }
        shops.remove(getLocationKey(shop.chestLocation));
        save();
    }

    public void updateShopSign(ChestShop shop) {
        Block signBlock = shop.signLocation.getBlock();
        if (signBlock.getState() instanceof Sign) {
            Sign sign = (Sign) signBlock.getState();
            int stock = getStock(shop.chestLocation.getBlock(), shop.sellItem);
            sign.setLine(2, ChatColor.GREEN + "Stock: " + stock);
            sign.update();
        }
    }

    /**
     * Adds up every stack similar to the item (same type and meta, any amount). Returns 0 if the
     * block is no longer a chest.
     */
    public int getStock(Block chestBlock, ItemStack item) {
        if (!(chestBlock.getState() instanceof Chest)) return 0;
        Inventory inv = ((Chest) chestBlock.getState()).getInventory();
        int count = 0;
        for (ItemStack i : inv.getContents()) {
            if (i != null && i.isSimilar(item)) count += i.getAmount();
        }
        return count;
    }

    public boolean takeItemsFromChest(Block chestBlock, ItemStack sample, int amount) {
        if (!(chestBlock.getState() instanceof Chest)) return false;
        Inventory inv = ((Chest) chestBlock.getState()).getInventory();
        // Stock is checked before anything changes, so the call removes either exactly the amount
        // or nothing.
        if (getStock(chestBlock, sample) < amount) return false;

        int remainingToRemove = amount;
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item != null && item.isSimilar(sample)) {
                // Example: stacks of 10 and 64 with amount 20. The 10 is cleared, leaving 10 to
                // remove, then the 64 becomes 54. A stack exactly equal to the remainder is set to
                // null rather than to 0.
                if (item.getAmount() > remainingToRemove) {
                    item.setAmount(item.getAmount() - remainingToRemove);
                    remainingToRemove = 0;
                    break;
                } else {
                    remainingToRemove -= item.getAmount();
                    contents[i] = null;
                }
            }
        }
        inv.setContents(contents);
        return true;
    }
    
    /**
     * A custom display name wins, with its colours stripped. Otherwise the material name is
     * title-cased, for example DIAMOND_SWORD becomes "Diamond Sword".
     */
    public String getFriendlyName(ItemStack item) {
        if (item.getItemMeta() != null && item.getItemMeta().hasDisplayName()) {
            return ChatColor.stripColor(item.getItemMeta().getDisplayName());
        }
        String raw = item.getType().name().replace("_", " ").toLowerCase();
        StringBuilder fixedName = new StringBuilder();
        for (String part : raw.split(" ")) {
            if (part.length() > 0) {
                fixedName.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(" ");
            }
        }
        return fixedName.toString().trim();
    }

    public String getLocationKey(Location loc) {
        // Gives "world,x,y,z" from block coordinates, for example "world,10,64,-3", so any point
        // inside one block maps to the same key.
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }
}
