/*
 * Keeps the catalogue of building schematics and the blueprints that towns currently have in
 * progress. The constructor fills registeredSchematics once with thirty hard-coded layouts. Each
 * layout is a TownSchematic built from addBlock calls with x, y, z offsets from an origin and
 * stored under getId(). Callers then look schematics up by id or filter them by category. A second
 * map holds at most one ActiveBlueprint per lowercased town name; startBlueprint fills it and
 * removeActiveBlueprint empties it, calling cancelBlueprint on the removed entry. Every town-name
 * method lowercases its argument, so lookups ignore case and a null name throws
 * NullPointerException.
 */
package com.zenvetix.schematic;

import com.zenvetix.ZenveTix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class BlueprintManager {

    private final ZenveTix plugin;
    /**
     * Catalogue keyed by getId() and written only during construction. Because put overwrites, a
     * repeated id would silently replace the earlier schematic.
     */
    private final Map<String, TownSchematic> registeredSchematics = new HashMap<>();
    /**
     * The methods below always lowercase the key, so "Rivertown" and "rivertown" share one slot.
     * The stored ActiveBlueprint keeps the town name exactly as the caller passed it.
     */
    private final Map<String, ActiveBlueprint> activeBlueprints = new HashMap<>(); // Town Name -> Active Blueprint

    public BlueprintManager(ZenveTix plugin) {
        this.plugin = plugin;
        // Registering here means getSchematic and getSchematicsByCategory see the full catalogue
        // as soon as the manager exists.
        registerDefaultSchematics();
    }

    /**
     * Offsets are passed as (x, y, z), and the loops step y to stack layers, so y 0 is the ground
     * layer. Most layouts start at (0,0,0) and grow in the positive directions. The orchard and
     * butcher shop use negative offsets, so their origin is a centre point rather than a corner.
     */
    private void registerDefaultSchematics() {
        // 1. BAKERY (FOOD)
        TownSchematic bakery = new TownSchematic("bakery", "Bakery", SchematicCategory.FOOD, "Starts baking and wheat processing in the town.", Material.FURNACE);
        // x and z each run 0..2, giving a 3 by 3 floor of 9 blocks at layer 0.
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                bakery.addBlock(x, 0, z, Material.SMOOTH_STONE);
            }
        }
        // Layer 1 fills the eight edge cells of the 3 by 3 square: bricks at the corners, furnace
        // and smoker at mid-front and mid-back, and hay on the two sides. The centre (1,1,1) is
        // left open.
        bakery.addBlock(0, 1, 0, Material.BRICKS);
        bakery.addBlock(2, 1, 0, Material.BRICKS);
        bakery.addBlock(0, 1, 2, Material.BRICKS);
        bakery.addBlock(2, 1, 2, Material.BRICKS);
        bakery.addBlock(1, 1, 0, Material.FURNACE);
        bakery.addBlock(1, 1, 2, Material.SMOKER);
        bakery.addBlock(0, 1, 1, Material.HAY_BLOCK);
        bakery.addBlock(2, 1, 1, Material.HAY_BLOCK);
        // A single slab sits at (1,2,0), directly above the furnace.
        bakery.addBlock(1, 2, 0, Material.BRICK_SLAB);
        registeredSchematics.put(bakery.getId(), bakery);

        // 2. WINDMILL (FOOD)
        TownSchematic windmill = new TownSchematic("windmill", "Windmill", SchematicCategory.FOOD, "Doubles flour and wheat production.", Material.HAY_BLOCK);
        // Builds a 2 by 2 shaft four layers tall (y 0 to 3), so 16 stone bricks. The cap at y 4
        // then rests directly on top.
        for (int y = 0; y < 4; y++) {
            windmill.addBlock(0, y, 0, Material.STONE_BRICKS);
            windmill.addBlock(1, y, 0, Material.STONE_BRICKS);
            windmill.addBlock(0, y, 1, Material.STONE_BRICKS);
            windmill.addBlock(1, y, 1, Material.STONE_BRICKS);
        }
        windmill.addBlock(0, 4, 0, Material.WHITE_WOOL);
        windmill.addBlock(1, 4, 0, Material.WHITE_WOOL);
        windmill.addBlock(0, 4, 1, Material.WHITE_WOOL);
        windmill.addBlock(1, 4, 1, Material.HAY_BLOCK);
        registeredSchematics.put(windmill.getId(), windmill);

        // 3. GREENHOUSE (FOOD)
        TownSchematic greenhouse = new TownSchematic("greenhouse", "Greenhouse", SchematicCategory.FOOD, "Grows crops quickly regardless of seasons.", Material.GLASS);
        // Each pass adds one farmland cell and the glass directly above it. The 3 by 2 footprint
        // therefore gives 6 farmland and 6 glass.
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 2; z++) {
                greenhouse.addBlock(x, 0, z, Material.FARMLAND);
                greenhouse.addBlock(x, 1, z, Material.GLASS);
            }
        }
        registeredSchematics.put(greenhouse.getId(), greenhouse);

        // 4. GRANARY (FOOD)
        TownSchematic granary = new TownSchematic("granary", "Granary", SchematicCategory.FOOD, "Increases the town's food storage capacity.", Material.BARREL);
        // Builds two stacked 2 by 2 layers, barrels at y 0 and hay at y 1.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                granary.addBlock(x, 0, z, Material.BARREL);
                granary.addBlock(x, 1, z, Material.HAY_BLOCK);
            }
        }
        // The planks at y 2 cover only the z 0 row, half of the footprint below.
        granary.addBlock(0, 2, 0, Material.OAK_PLANKS);
        granary.addBlock(1, 2, 0, Material.OAK_PLANKS);
        registeredSchematics.put(granary.getId(), granary);

        // 5. ORCHARD (FOOD)
        TownSchematic orchard = new TownSchematic("orchard", "Orchard", SchematicCategory.FOOD, "Produces apples and sweet fruits.", Material.OAK_LEAVES);
        // The trunk column is at x 0, z 0: dirt at y 0, logs at y 1 and 2, and leaves from y 3.
        orchard.addBlock(0, 0, 0, Material.DIRT);
        orchard.addBlock(0, 1, 0, Material.OAK_LOG);
        orchard.addBlock(0, 2, 0, Material.OAK_LOG);
        // The five leaves form a plus shape around (0,3,0), reaching one step either way on x and
        // z. This layout therefore spans x and z from -1 to 1.
        orchard.addBlock(0, 3, 0, Material.OAK_LEAVES);
        orchard.addBlock(1, 3, 0, Material.OAK_LEAVES);
        orchard.addBlock(-1, 3, 0, Material.OAK_LEAVES);
        orchard.addBlock(0, 3, 1, Material.OAK_LEAVES);
        orchard.addBlock(0, 3, -1, Material.OAK_LEAVES);
        registeredSchematics.put(orchard.getId(), orchard);

        // 6. BUTCHER SHOP (FOOD)
        TownSchematic butcher = new TownSchematic("butcher", "Butcher Shop", SchematicCategory.FOOD, "A glorious medieval shop that accelerates meat and leather production.", Material.SMOKER);
        // Zemin Temeli (5x5 Cobblestone)
        for (int x = -2; x <= 2; x++) {
            // x and z both run -2..2, giving a 5 by 5 slab of 25 cobblestone centred on the
            // origin.
            for (int z = -2; z <= 2; z++) {
                butcher.addBlock(x, 0, z, Material.COBBLESTONE);
            }
        }
        // Köşe direkleri
        for (int y = 1; y <= 3; y++) {
            // Posts stand at the four corners where x and z are both plus or minus 2, three logs
            // tall from y 1 to 3.
            butcher.addBlock(-2, y, -2, Material.OAK_LOG);
            butcher.addBlock( 2, y, -2, Material.OAK_LOG);
            butcher.addBlock(-2, y,  2, Material.OAK_LOG);
            butcher.addBlock( 2, y,  2, Material.OAK_LOG);
        }
        // Ön ve arka duvarlar
        for (int x = -1; x <= 1; x++) {
            // Walls fill only x -1..1 on the front row (z -2) and the back row (z 2), at y 1 and
            // 2. The corner columns at x plus or minus 2 are left to the posts.
            butcher.addBlock(x, 1, -2, Material.WHITE_TERRACOTTA);
            butcher.addBlock(x, 2, -2, Material.WHITE_TERRACOTTA);
            butcher.addBlock(x, 1,  2, Material.WHITE_TERRACOTTA);
            butcher.addBlock(x, 2,  2, Material.WHITE_TERRACOTTA);
        }
        // The wall loop above already placed white terracotta at (0,1,-2). This is a second
        // addBlock at the same offset, and which entry is kept depends on TownSchematic.addBlock.
        butcher.addBlock(0, 1, -2, Material.OAK_DOOR); // Ana giriş
        // Yan çevre duvarları
        butcher.addBlock(-2, 1, 0, Material.WHITE_TERRACOTTA);
        // The side walls cover only the middle column z 0, with terracotta at y 1 and a glass pane
        // above it.
        butcher.addBlock( 2, 1, 0, Material.WHITE_TERRACOTTA);
        butcher.addBlock(-2, 2, 0, Material.GLASS_PANE);
        butcher.addBlock( 2, 2, 0, Material.GLASS_PANE);
        // İş Makineleri ve Dekorasyonlar (İç Mekan)
        butcher.addBlock(-1, 1, 0, Material.SMOKER);
        butcher.addBlock( 1, 1, 0, Material.CRAFTING_TABLE);
        butcher.addBlock(-1, 1, 1, Material.BARREL);
        butcher.addBlock( 1, 1, 1, Material.ANVIL);
        butcher.addBlock(0, 1, 1, Material.HAY_BLOCK);
        // Şık Tuğla Baca
        for (int y = 1; y <= 5; y++) {
            // The chimney rises from y 1 to 5 at (2, y, 1). Its y 4 cell is also written by the
            // roof loop below, which adds (2,4,1).
            butcher.addBlock(2, y, 1, Material.BRICKS);
        }
        // Stairs at y 6 top the chimney one layer above its last brick.
        butcher.addBlock(2, 6, 1, Material.BRICK_STAIRS);
        // Eğimli çatı (Deepslate Bricks)
        for (int x = -2; x <= 2; x++) {
            // Each pass adds one x column of the roof: y 3 over z plus or minus 2, y 4 over z plus
            // or minus 1, and the ridge at y 5 over z 0. The roof climbs one layer per row toward
            // the centre. The y 3 rows also repeat the post tops at x plus or minus 2.
            butcher.addBlock(x, 3, -2, Material.DEEPSLATE_BRICKS); // Giriş ön cephe çatısı
            butcher.addBlock(x, 3,  2, Material.DEEPSLATE_BRICKS); // Arka cephe çatısı
            butcher.addBlock(x, 4, -1, Material.DEEPSLATE_BRICKS); // İkinci katman sıra
            butcher.addBlock(x, 4,  1, Material.DEEPSLATE_BRICKS); // İkinci katman sıra
            butcher.addBlock(x, 5,  0, Material.DEEPSLATE_BRICKS); // Zirve ridge çatı hattı
        }
        // Ön cepheye asma lambalar
        butcher.addBlock(-1, 2, -3, Material.LANTERN);
        butcher.addBlock( 1, 2, -3, Material.LANTERN);
        registeredSchematics.put(butcher.getId(), butcher);

        // 7. FISHERY (FOOD)
        TownSchematic fishery = new TownSchematic("fishery", "Fishery", SchematicCategory.FOOD, "Increases town seafood stocks.", Material.FISHING_ROD);
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                // The 2 by 2 plank deck at layer 0 carries storage on its z 0 row and fences on
                // its z 1 row.
                fishery.addBlock(x, 0, z, Material.OAK_PLANKS);
            }
        }
        fishery.addBlock(0, 1, 0, Material.BARREL);
        fishery.addBlock(1, 1, 0, Material.CHEST);
        fishery.addBlock(0, 1, 1, Material.OAK_FENCE);
        fishery.addBlock(1, 1, 1, Material.OAK_FENCE);
        // The slabs at y 2 roof only the z 0 row, over the barrel and chest.
        fishery.addBlock(0, 2, 0, Material.SPRUCE_SLAB);
        fishery.addBlock(1, 2, 0, Material.SPRUCE_SLAB);
        registeredSchematics.put(fishery.getId(), fishery);

        // 8. APIARY (FOOD)
        TownSchematic apiary = new TownSchematic("apiary", "Apiary", SchematicCategory.FOOD, "Provides honey and honeycomb production.", Material.BEEHIVE);
        apiary.addBlock(0, 0, 0, Material.GRASS_BLOCK);
        apiary.addBlock(1, 0, 0, Material.GRASS_BLOCK);
        apiary.addBlock(0, 1, 0, Material.BEEHIVE);
        apiary.addBlock(1, 1, 0, Material.BEE_NEST);
        // The flowers share layer 0 with the grass, placed beside it at z 1 rather than on top.
        apiary.addBlock(0, 0, 1, Material.POPPY);
        apiary.addBlock(1, 0, 1, Material.DANDELION);
        apiary.addBlock(0, 2, 0, Material.OAK_SLAB);
        apiary.addBlock(1, 2, 0, Material.OAK_SLAB);
        registeredSchematics.put(apiary.getId(), apiary);

        // 9. MUSHROOM FARM (FOOD)
        TownSchematic mushroomFarm = new TownSchematic("mushroom_farm", "Mushroom Farm", SchematicCategory.FOOD, "Produces mushrooms in dark cellars.", Material.RED_MUSHROOM_BLOCK);
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                mushroomFarm.addBlock(x, 0, z, Material.MYCELIUM);
                // Checkerboard pattern: an even (x+z) gives brown and an odd one gives red. So
                // (0,0) and (1,1) are brown, and (1,0) and (0,1) are red.
                mushroomFarm.addBlock(x, 1, z, (x + z) % 2 == 0 ? Material.BROWN_MUSHROOM_BLOCK : Material.RED_MUSHROOM_BLOCK);
            }
        }
        registeredSchematics.put(mushroomFarm.getId(), mushroomFarm);

        // 10. WINERY (FOOD)
        TownSchematic winery = new TownSchematic("winery", "Winery", SchematicCategory.FOOD, "Produces special town drinks.", Material.BREWING_STAND);
        winery.addBlock(0, 0, 0, Material.DARK_OAK_PLANKS);
        winery.addBlock(1, 0, 0, Material.DARK_OAK_PLANKS);
        // Barrels form the z 1 row of layer 0, and another barrel sits above one of them at
        // (1,1,1).
        winery.addBlock(0, 0, 1, Material.BARREL);
        winery.addBlock(1, 0, 1, Material.BARREL);
        winery.addBlock(0, 1, 0, Material.BREWING_STAND);
        winery.addBlock(1, 1, 0, Material.CAULDRON);
        winery.addBlock(0, 1, 1, Material.GLASS);
        winery.addBlock(1, 1, 1, Material.BARREL);
        winery.addBlock(0, 2, 0, Material.DARK_OAK_SLAB);
        winery.addBlock(1, 2, 0, Material.DARK_OAK_SLAB);
        registeredSchematics.put(winery.getId(), winery);

        // --- MILITARY & DEFENSE (10) ---

        // 11. WATCHTOWER (MILITARY)
        TownSchematic watchtower = new TownSchematic("watchtower", "Watchtower", SchematicCategory.MILITARY, "Detects enemies during sieges.", Material.CROSSBOW);
        // A two-wide column five layers tall (y 0..4) gives 10 stone bricks. The walls at y 5
        // crown it.
        for (int y = 0; y < 5; y++) {
            watchtower.addBlock(0, y, 0, Material.STONE_BRICKS);
            watchtower.addBlock(1, y, 0, Material.STONE_BRICKS);
        }
        watchtower.addBlock(0, 5, 0, Material.COBBLESTONE_WALL);
        watchtower.addBlock(1, 5, 0, Material.COBBLESTONE_WALL);
        registeredSchematics.put(watchtower.getId(), watchtower);

        // 12. ARMORY & BARRACKS (MILITARY)
        TownSchematic armory = new TownSchematic("armory", "Armory & Barracks", SchematicCategory.MILITARY, "Strengthens military equipment armor.", Material.ANVIL);
        armory.addBlock(0, 0, 0, Material.SMOOTH_STONE);
        armory.addBlock(1, 0, 0, Material.SMOOTH_STONE);
        armory.addBlock(0, 0, 1, Material.SMOOTH_STONE);
        armory.addBlock(1, 0, 1, Material.SMOOTH_STONE);
        // Work blocks fill all four cells of layer 1 on the 2 by 2 stone base. The iron bars at y
        // 2 cover only the z 0 row.
        armory.addBlock(0, 1, 0, Material.ANVIL);
        armory.addBlock(1, 1, 0, Material.BLAST_FURNACE);
        armory.addBlock(0, 1, 1, Material.SMITHING_TABLE);
        armory.addBlock(1, 1, 1, Material.IRON_BLOCK);
        armory.addBlock(0, 2, 0, Material.IRON_BARS);
        armory.addBlock(1, 2, 0, Material.IRON_BARS);
        registeredSchematics.put(armory.getId(), armory);

        // 13. ARCHERY RANGE (MILITARY)
        TownSchematic archeryRange = new TownSchematic("archery_range", "Archery Range", SchematicCategory.MILITARY, "Increases archers' critical hit chance.", Material.TARGET);
        archeryRange.addBlock(0, 0, 0, Material.HAY_BLOCK);
        archeryRange.addBlock(1, 0, 0, Material.HAY_BLOCK);
        archeryRange.addBlock(0, 1, 0, Material.TARGET);
        archeryRange.addBlock(1, 1, 0, Material.TARGET);
        // Fences and lanterns are stacked on the z 1 row, behind the hay-and-target row at z 0.
        archeryRange.addBlock(0, 0, 1, Material.OAK_FENCE);
        archeryRange.addBlock(1, 0, 1, Material.OAK_FENCE);
        archeryRange.addBlock(0, 1, 1, Material.LANTERN);
        archeryRange.addBlock(1, 1, 1, Material.LANTERN);
        registeredSchematics.put(archeryRange.getId(), archeryRange);

        // 14. WAR HORSE STABLES (MILITARY)
        TownSchematic stables = new TownSchematic("stables", "War Horse Stables", SchematicCategory.MILITARY, "Breeds fast armored horses.", Material.HAY_BLOCK);
        stables.addBlock(0, 0, 0, Material.COBBLESTONE);
        stables.addBlock(1, 0, 0, Material.COBBLESTONE);
        stables.addBlock(0, 1, 0, Material.HAY_BLOCK);
        stables.addBlock(1, 1, 0, Material.HAY_BLOCK);
        // The gates stand at ground level on the z 1 row, in front of the hay and cobblestone row.
        stables.addBlock(0, 0, 1, Material.OAK_FENCE_GATE);
        stables.addBlock(1, 0, 1, Material.OAK_FENCE_GATE);
        stables.addBlock(0, 2, 0, Material.OAK_SLAB);
        stables.addBlock(1, 2, 0, Material.OAK_SLAB);
        registeredSchematics.put(stables.getId(), stables);

        // 15. WALL BASTION (MILITARY)
        TownSchematic wallBastion = new TownSchematic("wall_bastion", "Wall Bastion", SchematicCategory.MILITARY, "Increases wall resistance and blast protection.", Material.POLISHED_BLACKSTONE);
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                // Each pass stacks three cells at one x, z: blackstone, then bricks, then the
                // brick wall on top. That gives 12 blocks over the 2 by 2 footprint.
                wallBastion.addBlock(x, 0, z, Material.POLISHED_BLACKSTONE);
                wallBastion.addBlock(x, 1, z, Material.POLISHED_BLACKSTONE_BRICKS);
                wallBastion.addBlock(x, 2, z, Material.POLISHED_BLACKSTONE_BRICK_WALL);
            }
        }
        registeredSchematics.put(wallBastion.getId(), wallBastion);

        // 16. SIEGE WORKSHOP (MILITARY)
        TownSchematic siegeWorkshop = new TownSchematic("siege_workshop", "Siege Workshop", SchematicCategory.MILITARY, "Provides catapult production speed in wars.", Material.SMITHING_TABLE);
        siegeWorkshop.addBlock(0, 0, 0, Material.OAK_LOG);
        siegeWorkshop.addBlock(1, 0, 0, Material.OAK_LOG);
        siegeWorkshop.addBlock(0, 1, 0, Material.SMITHING_TABLE);
        siegeWorkshop.addBlock(1, 1, 0, Material.CRAFTING_TABLE);
        siegeWorkshop.addBlock(0, 0, 1, Material.IRON_BLOCK);
        siegeWorkshop.addBlock(1, 0, 1, Material.IRON_BLOCK);
        siegeWorkshop.addBlock(0, 1, 1, Material.GRINDSTONE);
        siegeWorkshop.addBlock(1, 1, 1, Material.GRINDSTONE);
        registeredSchematics.put(siegeWorkshop.getId(), siegeWorkshop);

        // 17. GUARD POST (MILITARY)
        TownSchematic guardPost = new TownSchematic("guard_post", "Guard Post", SchematicCategory.MILITARY, "Summons town patrol guards.", Material.SHIELD);
        // Two columns at x 0 and 1, z 0, four layers tall, with the same block on both sides of
        // every layer.
        guardPost.addBlock(0, 0, 0, Material.STONE_BRICKS);
        guardPost.addBlock(1, 0, 0, Material.STONE_BRICKS);
        guardPost.addBlock(0, 1, 0, Material.IRON_BLOCK);
        guardPost.addBlock(1, 1, 0, Material.IRON_BLOCK);
        guardPost.addBlock(0, 2, 0, Material.RED_BANNER);
        guardPost.addBlock(1, 2, 0, Material.RED_BANNER);
        guardPost.addBlock(0, 3, 0, Material.LANTERN);
        guardPost.addBlock(1, 3, 0, Material.LANTERN);
        registeredSchematics.put(guardPost.getId(), guardPost);

        // 18. BEACON TOWER (MILITARY)
        TownSchematic beaconTower = new TownSchematic("beacon_tower", "Beacon Tower", SchematicCategory.MILITARY, "Gives strength and speed to members during war.", Material.BEACON);
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                // A 2 by 2 iron base lies under the beacon, which goes at (0,1,0). Glass fills the
                // other three cells of layer 1.
                beaconTower.addBlock(x, 0, z, Material.IRON_BLOCK);
            }
        }
        beaconTower.addBlock(0, 1, 0, Material.BEACON);
        beaconTower.addBlock(1, 1, 0, Material.GLASS);
        beaconTower.addBlock(0, 1, 1, Material.GLASS);
        beaconTower.addBlock(1, 1, 1, Material.GLASS);
        registeredSchematics.put(beaconTower.getId(), beaconTower);

        // 19. ALCHEMY LAB (MILITARY)
        TownSchematic alchemyLab = new TownSchematic("alchemy_lab", "Alchemy Lab", SchematicCategory.MILITARY, "Produces war potions.", Material.BREWING_STAND);
        alchemyLab.addBlock(0, 0, 0, Material.COBBLESTONE);
        alchemyLab.addBlock(1, 0, 0, Material.COBBLESTONE);
        // Brewing gear occupies the z 0 row and bookshelves the z 1 row on the ground layer, with
        // glowstone stacked above the shelves.
        alchemyLab.addBlock(0, 1, 0, Material.BREWING_STAND);
        alchemyLab.addBlock(1, 1, 0, Material.CAULDRON);
        alchemyLab.addBlock(0, 0, 1, Material.BOOKSHELF);
        alchemyLab.addBlock(1, 0, 1, Material.BOOKSHELF);
        alchemyLab.addBlock(0, 1, 1, Material.GLOWSTONE);
        alchemyLab.addBlock(1, 1, 1, Material.GLOWSTONE);
        registeredSchematics.put(alchemyLab.getId(), alchemyLab);

        // 20. WAR ROOM (MILITARY)
        TownSchematic warRoom = new TownSchematic("war_room", "War Room", SchematicCategory.MILITARY, "Gives a tactical advantage to town commanders.", Material.LECTERN);
        warRoom.addBlock(0, 0, 0, Material.DARK_OAK_PLANKS);
        warRoom.addBlock(1, 0, 0, Material.DARK_OAK_PLANKS);
        // The lectern sits on the planks at (0,1,0), alongside the other fittings of layer 1.
        warRoom.addBlock(0, 1, 0, Material.LECTERN);
        warRoom.addBlock(1, 1, 0, Material.CRAFTING_TABLE);
        warRoom.addBlock(0, 0, 1, Material.DARK_OAK_PLANKS);
        warRoom.addBlock(1, 0, 1, Material.DARK_OAK_PLANKS);
        warRoom.addBlock(0, 1, 1, Material.BOOKSHELF);
        warRoom.addBlock(1, 1, 1, Material.RED_BANNER);
        registeredSchematics.put(warRoom.getId(), warRoom);

        // --- ECONOMY & TRADE (10) ---

        // 21. TRADE HALL (ECONOMY)
        TownSchematic tradeHall = new TownSchematic("trade_hall", "Trade Hall", SchematicCategory.ECONOMY, "Starts tax-free trade between towns.", Material.EMERALD_BLOCK);
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                // The quartz floor is 2 by 2. The slabs at y 2 later cover only its z 0 row.
                tradeHall.addBlock(x, 0, z, Material.SMOOTH_QUARTZ);
            }
        }
        tradeHall.addBlock(0, 1, 0, Material.EMERALD_BLOCK);
        tradeHall.addBlock(1, 1, 0, Material.GOLD_BLOCK);
        tradeHall.addBlock(0, 1, 1, Material.CHEST);
        tradeHall.addBlock(1, 1, 1, Material.CHEST);
        tradeHall.addBlock(0, 2, 0, Material.QUARTZ_SLAB);
        tradeHall.addBlock(1, 2, 0, Material.QUARTZ_SLAB);
        registeredSchematics.put(tradeHall.getId(), tradeHall);

        // 22. BANK VAULT (ECONOMY)
        TownSchematic bankVault = new TownSchematic("bank_vault", "Bank Vault", SchematicCategory.ECONOMY, "Earns interest on money in the town bank.", Material.CHEST);
        bankVault.addBlock(0, 0, 0, Material.OBSIDIAN);
        bankVault.addBlock(1, 0, 0, Material.OBSIDIAN);
        bankVault.addBlock(0, 0, 1, Material.OBSIDIAN);
        bankVault.addBlock(1, 0, 1, Material.OBSIDIAN);
        // The obsidian base is a full 2 by 2, with four different blocks on the layer above.
        bankVault.addBlock(0, 1, 0, Material.ENDER_CHEST);
        bankVault.addBlock(1, 1, 0, Material.GOLD_BLOCK);
        bankVault.addBlock(0, 1, 1, Material.IRON_DOOR);
        bankVault.addBlock(1, 1, 1, Material.IRON_BLOCK);
        registeredSchematics.put(bankVault.getId(), bankVault);

        // 23. MARKET STALL (ECONOMY)
        TownSchematic marketStall = new TownSchematic("market_stall", "Market Stall", SchematicCategory.ECONOMY, "Offers sales opportunities to visiting players.", Material.TRAPPED_CHEST);
        marketStall.addBlock(0, 0, 0, Material.SPRUCE_PLANKS);
        marketStall.addBlock(1, 0, 0, Material.SPRUCE_PLANKS);
        marketStall.addBlock(0, 1, 0, Material.TRAPPED_CHEST);
        marketStall.addBlock(1, 1, 0, Material.BARREL);
        // The wool roof at y 2 spans both rows, but on the z 1 row nothing is placed beneath it at
        // y 0 or 1.
        marketStall.addBlock(0, 2, 0, Material.YELLOW_WOOL);
        marketStall.addBlock(1, 2, 0, Material.RED_WOOL);
        marketStall.addBlock(0, 2, 1, Material.WHITE_WOOL);
        marketStall.addBlock(1, 2, 1, Material.WHITE_WOOL);
        registeredSchematics.put(marketStall.getId(), marketStall);

        // 24. QUARRY (ECONOMY)
        TownSchematic quarry = new TownSchematic("quarry", "Quarry", SchematicCategory.ECONOMY, "Automatically mines stone and ores.", Material.IRON_PICKAXE);
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                // A 2 by 2 deepslate floor, with the ore blocks and a lantern on the layer above.
                quarry.addBlock(x, 0, z, Material.DEEPSLATE);
            }
        }
        quarry.addBlock(0, 1, 0, Material.RAW_IRON_BLOCK);
        quarry.addBlock(1, 1, 0, Material.RAW_GOLD_BLOCK);
        quarry.addBlock(0, 1, 1, Material.COAL_BLOCK);
        quarry.addBlock(1, 1, 1, Material.LANTERN);
        registeredSchematics.put(quarry.getId(), quarry);

        // 25. LUMBER MILL (ECONOMY)
        TownSchematic lumberMill = new TownSchematic("lumber_mill", "Lumber Mill", SchematicCategory.ECONOMY, "Increases wood processing efficiency.", Material.STONECUTTER);
        // Each of the eight cells of the 2 by 2 by 2 block gets a different material.
        lumberMill.addBlock(0, 0, 0, Material.OAK_LOG);
        lumberMill.addBlock(1, 0, 0, Material.STRIPPED_OAK_LOG);
        lumberMill.addBlock(0, 1, 0, Material.STONECUTTER);
        lumberMill.addBlock(1, 1, 0, Material.OAK_PLANKS);
        lumberMill.addBlock(0, 0, 1, Material.SPRUCE_LOG);
        lumberMill.addBlock(1, 0, 1, Material.STRIPPED_SPRUCE_LOG);
        lumberMill.addBlock(0, 1, 1, Material.BARREL);
        lumberMill.addBlock(1, 1, 1, Material.CRAFTING_TABLE);
        registeredSchematics.put(lumberMill.getId(), lumberMill);

        // 26. MINT (ECONOMY)
        TownSchematic mint = new TownSchematic("mint", "Mint", SchematicCategory.ECONOMY, "Increases daily town tax revenues.", Material.GOLD_BLOCK);
        mint.addBlock(0, 0, 0, Material.SMOOTH_STONE);
        mint.addBlock(1, 0, 0, Material.SMOOTH_STONE);
        // The gold ore and raw gold block share the ground row at z 1 with nothing between them
        // and the anvil and chest above.
        mint.addBlock(0, 1, 0, Material.GOLD_BLOCK);
        mint.addBlock(1, 1, 0, Material.BLAST_FURNACE);
        mint.addBlock(0, 0, 1, Material.GOLD_ORE);
        mint.addBlock(1, 0, 1, Material.RAW_GOLD_BLOCK);
        mint.addBlock(0, 1, 1, Material.ANVIL);
        mint.addBlock(1, 1, 1, Material.CHEST);
        registeredSchematics.put(mint.getId(), mint);

        // 27. CUSTOMS OFFICE (ECONOMY)
        TownSchematic customsOffice = new TownSchematic("customs_office", "Customs Office", SchematicCategory.ECONOMY, "Collects customs tax from merchants entering the town.", Material.BOOKSHELF);
        customsOffice.addBlock(0, 0, 0, Material.DARK_OAK_PLANKS);
        customsOffice.addBlock(1, 0, 0, Material.DARK_OAK_PLANKS);
        customsOffice.addBlock(0, 1, 0, Material.BOOKSHELF);
        customsOffice.addBlock(1, 1, 0, Material.CHEST);
        // The fence and gate form the ground row at z 1, with lanterns directly above them.
        customsOffice.addBlock(0, 0, 1, Material.DARK_OAK_FENCE);
        customsOffice.addBlock(1, 0, 1, Material.DARK_OAK_FENCE_GATE);
        customsOffice.addBlock(0, 1, 1, Material.LANTERN);
        customsOffice.addBlock(1, 1, 1, Material.LANTERN);
        registeredSchematics.put(customsOffice.getId(), customsOffice);

        // 28. PORT (ECONOMY)
        TownSchematic port = new TownSchematic("port", "Port", SchematicCategory.ECONOMY, "Automatically trades with sea merchants.", Material.OAK_BOAT);
        port.addBlock(0, 0, 0, Material.DARK_OAK_PLANKS);
        port.addBlock(1, 0, 0, Material.DARK_OAK_PLANKS);
        port.addBlock(0, 1, 0, Material.BARREL);
        port.addBlock(1, 1, 0, Material.CHEST);
        port.addBlock(0, 0, 1, Material.OAK_LOG);
        port.addBlock(1, 0, 1, Material.OAK_LOG);
        // The bell and lantern sit on the logs at z 1, one layer above ground.
        port.addBlock(0, 1, 1, Material.BELL);
        port.addBlock(1, 1, 1, Material.LANTERN);
        registeredSchematics.put(port.getId(), port);

        // 29. JEWELCRAFT (ECONOMY)
        TownSchematic jewelcraft = new TownSchematic("jewelcraft", "Jewelcraft", SchematicCategory.ECONOMY, "Offers diamond and emerald conversion.", Material.DIAMOND);
        jewelcraft.addBlock(0, 0, 0, Material.QUARTZ_BLOCK);
        jewelcraft.addBlock(1, 0, 0, Material.QUARTZ_BLOCK);
        // The gem blocks sit on quartz at z 0, and the gold and smithing table sit on glass at z
        // 1.
        jewelcraft.addBlock(0, 1, 0, Material.DIAMOND_BLOCK);
        jewelcraft.addBlock(1, 1, 0, Material.EMERALD_BLOCK);
        jewelcraft.addBlock(0, 0, 1, Material.GLASS);
        jewelcraft.addBlock(1, 0, 1, Material.GLASS);
        jewelcraft.addBlock(0, 1, 1, Material.GOLD_BLOCK);
        jewelcraft.addBlock(1, 1, 1, Material.SMITHING_TABLE);
        registeredSchematics.put(jewelcraft.getId(), jewelcraft);

        // 30. TAVERN (ECONOMY)
        TownSchematic tavern = new TownSchematic("tavern", "Tavern", SchematicCategory.ECONOMY, "Provides accommodation income from visitors.", Material.JUKEBOX);
        tavern.addBlock(0, 0, 0, Material.OAK_PLANKS);
        tavern.addBlock(1, 0, 0, Material.OAK_PLANKS);
        tavern.addBlock(0, 1, 0, Material.JUKEBOX);
        tavern.addBlock(1, 1, 0, Material.BARREL);
        // The bed shares the ground layer with the crafting table, and the lanterns stand above
        // both.
        tavern.addBlock(0, 0, 1, Material.RED_BED);
        tavern.addBlock(1, 0, 1, Material.CRAFTING_TABLE);
        tavern.addBlock(0, 1, 1, Material.LANTERN);
        tavern.addBlock(1, 1, 1, Material.LANTERN);
        registeredSchematics.put(tavern.getId(), tavern);
    }

    /**
     * Scans every registered schematic and returns a new list of those whose category is the same
     * enum constant. Order follows HashMap iteration, not registration order. A category no
     * schematic uses gives an empty list. Callers may change the returned list without touching
     * the catalogue, but the schematic objects are shared.
     */
    public List<TownSchematic> getSchematicsByCategory(SchematicCategory category) {
        List<TownSchematic> list = new ArrayList<>();
        for (TownSchematic s : registeredSchematics.values()) {
            if (s.getCategory() == category) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Exact, case-sensitive lookup by id. Returns null when nothing is registered under that id.
     */
    public TownSchematic getSchematic(String id) {
        return registeredSchematics.get(id);
    }

    public boolean hasActiveBlueprint(String townName) {
        // Lowercases the name before the lookup, matching the key form startBlueprint stores, so
        // "Rivertown" and "rivertown" find the same entry.
        return activeBlueprints.containsKey(townName.toLowerCase());
    }

    public ActiveBlueprint getActiveBlueprint(String townName) {
        // Returns null when the lowercased name has no blueprint in progress.
        return activeBlueprints.get(townName.toLowerCase());
    }

    public void startBlueprint(String townName, Player player, TownSchematic schematic, Location loc) {
        // The blueprint receives the town name as given and the player's UUID. A null player
        // throws here, before anything is stored.
        ActiveBlueprint blueprint = new ActiveBlueprint(townName, player.getUniqueId(), schematic, loc);
        // Stored under the lowercased name. put replaces any entry already held for that town.
        activeBlueprints.put(townName.toLowerCase(), blueprint);
    }

    public void removeActiveBlueprint(String townName) {
        // remove returns the old entry or null, so cancelBlueprint runs only when a blueprint was
        // actually stored. Removing a town with no entry does nothing.
        ActiveBlueprint blueprint = activeBlueprints.remove(townName.toLowerCase());
        if (blueprint != null) {
            blueprint.cancelBlueprint();
        }
    }
}
