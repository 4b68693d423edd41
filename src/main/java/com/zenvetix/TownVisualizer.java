package com.zenvetix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class TownVisualizer {

    public static void playExplosion(Player player, Chunk chunk) {
        World world = chunk.getWorld();
        // Block coordinates of the chunk centre: chunk x -3 gives -48 + 8 = -40. Chunks carry no
        // height, so y comes from the player.
        double x = chunk.getX() * 16 + 8;
        double z = chunk.getZ() * 16 + 8;
        double y = player.getLocation().getY();
        Location loc = new Location(world, x, y, z);

        world.spawnParticle(Particle.EXPLOSION_LARGE, loc, 5, 1.0, 1.0, 1.0, 0.1);
        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.0f);
    }

    /**
     * Helper to spawn up to 4 individual thin glass walls around a chunk.
     * Walls are only built on sides whose neighbouring chunk is not in the given claims set,
     * so only the outer perimeter of a connected block of claimed land is rendered.
     */
    private static List<BlockDisplay> spawnChunkWalls(World world, String worldName, int cx, int cz, double startY, float wallHeight, Set<String> checkClaims) {
        // Claim keys have the form "world,cx,cz". A null set makes no neighbour count as claimed,
        // so all four walls are built.
        List<BlockDisplay> walls = new ArrayList<>();
        double minX = cx * 16.0;
        double maxX = minX + 16.0;
        double minZ = cz * 16.0;
        double maxZ = minZ + 16.0;

        // Check neighboring chunks to see if they are inside the claims set
        boolean northClaimed = checkClaims != null && checkClaims.contains(worldName + "," + cx + "," + (cz - 1));
        boolean southClaimed = checkClaims != null && checkClaims.contains(worldName + "," + cx + "," + (cz + 1));
        boolean westClaimed  = checkClaims != null && checkClaims.contains(worldName + "," + (cx - 1) + "," + cz);
        boolean eastClaimed  = checkClaims != null && checkClaims.contains(worldName + "," + (cx + 1) + "," + cz);

        // Translation is zero and both rotations are identity, so each wall runs from its spawn
        // location along the scale vector. The thickness therefore extends toward +X or +Z, and
        // the south and east walls sit just outside this chunk.
        float wallThickness = 0.05f;

        // North Wall (Negative Z side)
        if (!northClaimed) {
            Location loc = new Location(world, minX, startY, minZ);
            BlockDisplay bd = world.spawn(loc, BlockDisplay.class);
            // Non-persistent displays are not saved with the chunk, so walls still up at unload or
            // shutdown do not come back.
            bd.setPersistent(false);
            bd.setBlock(Bukkit.createBlockData(Material.GREEN_STAINED_GLASS));
            Transformation trans = new Transformation(
                    new Vector3f(0, 0, 0),
                    new Quaternionf(),
                    new Vector3f(16.0f, wallHeight, wallThickness),
                    new Quaternionf()
            );
            bd.setTransformation(trans);
            walls.add(bd);
        }

        // South Wall (Positive Z side)
        if (!southClaimed) {
            Location loc = new Location(world, minX, startY, maxZ);
            BlockDisplay bd = world.spawn(loc, BlockDisplay.class);
            bd.setPersistent(false);
            bd.setBlock(Bukkit.createBlockData(Material.GREEN_STAINED_GLASS));
            Transformation trans = new Transformation(
                    new Vector3f(0, 0, 0),
                    new Quaternionf(),
                    new Vector3f(16.0f, wallHeight, wallThickness),
                    new Quaternionf()
            );
            bd.setTransformation(trans);
            walls.add(bd);
        }

        // West Wall (Negative X side)
        if (!westClaimed) {
            Location loc = new Location(world, minX, startY, minZ);
            BlockDisplay bd = world.spawn(loc, BlockDisplay.class);
            bd.setPersistent(false);
            bd.setBlock(Bukkit.createBlockData(Material.GREEN_STAINED_GLASS));
            Transformation trans = new Transformation(
                    new Vector3f(0, 0, 0),
                    new Quaternionf(),
                    new Vector3f(wallThickness, wallHeight, 16.0f),
                    new Quaternionf()
            );
            bd.setTransformation(trans);
            walls.add(bd);
        }

        // East Wall (Positive X side)
        if (!eastClaimed) {
            Location loc = new Location(world, maxX, startY, minZ);
            BlockDisplay bd = world.spawn(loc, BlockDisplay.class);
            bd.setPersistent(false);
            bd.setBlock(Bukkit.createBlockData(Material.GREEN_STAINED_GLASS));
            Transformation trans = new Transformation(
                    new Vector3f(0, 0, 0),
                    new Quaternionf(),
                    new Vector3f(wallThickness, wallHeight, 16.0f),
                    new Quaternionf()
            );
            bd.setTransformation(trans);
            walls.add(bd);
        }

        return walls;
    }

    /**
     * Spawns green translucent boundary walls around a single chunk, skipping sides that border
     * other chunks claimed by the given town. The walls are removed after the given number of seconds.
     */
    public static void showBorder(Player player, Chunk chunk, Town town, int durationSeconds) {
        World world = chunk.getWorld();
        String worldName = world.getName();
        int cx = chunk.getX();
        int cz = chunk.getZ();
        // A null town passes a null set, giving all four walls.
        Set<String> claimsSet = town != null ? town.getClaimedChunks() : null;

        // Start 2 blocks below player height and extend 8 units upwards
        double startY = player.getLocation().getY() - 2.0;
        float wallHeight = 8.0f;

        // Removal is scheduled durationSeconds * 20 ticks later, assuming 20 ticks per second: 10
        // seconds is 200 ticks.
        final List<BlockDisplay> spawnedWalls = spawnChunkWalls(world, worldName, cx, cz, startY, wallHeight, claimsSet);

        // Cleanup timers
        new BukkitRunnable() {
            @Override
            public void run() {
                // Displays already unloaded or removed are invalid and skipped.
                for (BlockDisplay bd : spawnedWalls) {
                    if (bd.isValid()) {
                        bd.remove();
                    }
                }
            }
        }.runTaskLater(ZenveTix.getInstance(), durationSeconds * 20L);
    }

    /**
     * Spawns green translucent boundary walls around the chunks claimed by the given town in the player's
     * current world, within 8 chunks of the player. Walls start 2 blocks below the player's feet and extend 8 blocks up.
     */
    public static void showAllBorders(Player player, Town town, int durationSeconds) {
        World world = player.getWorld();
        String worldName = world.getName();
        // town must not be null here, unlike in showBorder.
        Set<String> claims = town.getClaimedChunks();
        double startY = player.getLocation().getY() - 2.0; // Start 2 blocks below player -> extends 8 units up
        float wallHeight = 8.0f;

        final List<BlockDisplay> spawnedWalls = new ArrayList<>();

        // Each chunk is checked against the full claim set, so adjacent claims merge and only the
        // outer outline of each claimed area appears.
        for (String key : claims) {
            String[] parts = key.split(",");
            if (parts.length < 3) continue;
            if (!parts[0].equalsIgnoreCase(worldName)) continue;

            int cx = Integer.parseInt(parts[1]);
            int cz = Integer.parseInt(parts[2]);

            // Only render walls for chunks within 8 chunks of the player's current chunk
            int pcx = player.getLocation().getChunk().getX();
            int pcz = player.getLocation().getChunk().getZ();
            // The range is a square, not a circle: up to 17 x 17 = 289 chunks, each with up to
            // four displays.
            if (Math.abs(cx - pcx) <= 8 && Math.abs(cz - pcz) <= 8) {
                List<BlockDisplay> walls = spawnChunkWalls(world, worldName, cx, cz, startY, wallHeight, claims);
                spawnedWalls.addAll(walls);
            }
        }

        new BukkitRunnable() {
            @Override
            public void run() {
                for (BlockDisplay bd : spawnedWalls) {
                    if (bd.isValid()) {
                        bd.remove();
                    }
                }
            }
        }.runTaskLater(ZenveTix.getInstance(), durationSeconds * 20L);
    }

    /**
     * Visualizes the Chunk Collector boundary: a straight line of chunks (at least one) next to the
     * collector chunk in the given direction. Walls start 5 blocks below the player (not below the world's
     * minimum height), extend 25 blocks up and are removed after the given number of seconds.
     */
    public static void showCollectorBorders(Player player, String direction, Location startLoc, int level, int durationSeconds) {
        World world = startLoc.getWorld();
        if (world == null) return;
        String worldName = world.getName();
        // Shifting by 4 gives the chunk coordinate and floors for negatives: block -1 is chunk -1,
        // not 0.
        int startCx = startLoc.getBlockX() >> 4;
        int startCz = startLoc.getBlockZ() >> 4;

        int minCx = startCx;
        int maxCx = startCx;
        int minCz = startCz;
        int maxCz = startCz;

        // A level below 1 still shows one chunk.
        int count = Math.max(1, level);
        // Null means NORTH. Any other unrecognised direction leaves the range at the collector
        // chunk itself.
        String dir = (direction != null) ? direction.toUpperCase() : "NORTH";
        // Ranges exclude the collector chunk. From chunk (5, 5), NORTH at level 3 covers z 2 to 4
        // at x 5.
        if (dir.equals("NORTH")) {
            minCz = startCz - count;
            maxCz = startCz - 1;
        } else if (dir.equals("SOUTH")) {
            minCz = startCz + 1;
            maxCz = startCz + count;
        } else if (dir.equals("EAST")) {
            minCx = startCx + 1;
            maxCx = startCx + count;
        } else if (dir.equals("WEST")) {
            minCx = startCx - count;
            maxCx = startCx - 1;
        }

        // Height: extends 25 blocks up, starting at player's feet - 5
        double startY = Math.max(world.getMinHeight(), player.getLocation().getY() - 5.0);
        float wallHeight = 25.0f;

        final List<BlockDisplay> spawnedWalls = new ArrayList<>();

        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                // Every chunk in the line gets all four walls, so the divisions between
                // neighbouring chunks show as two overlapping walls.
                List<BlockDisplay> walls = spawnChunkWalls(world, worldName, cx, cz, startY, wallHeight, null); // Force all 4 walls rendered for collector chunks!
                spawnedWalls.addAll(walls);
            }
        }

        // Cleanup task after the given duration
        new BukkitRunnable() {
            @Override
            public void run() {
                for (BlockDisplay bd : spawnedWalls) {
                    if (bd.isValid()) {
                        bd.remove();
                    }
                }
            }
        }.runTaskLater(ZenveTix.getInstance(), durationSeconds * 20L);
    }

    /**
     * Removes every green stained glass BlockDisplay entity in all worlds, clearing any
     * visualizer walls that are still present.
     */
    public static void cleanupAllVisualizerEntities() {
        for (World world : Bukkit.getWorlds()) {
            for (BlockDisplay bd : world.getEntitiesByClass(BlockDisplay.class)) {
                // Material is the only marker checked. Visualizer walls must stay
                // GREEN_STAINED_GLASS to be found, and any other green glass display is removed
                // too.
                if (bd.getBlock() != null && bd.getBlock().getMaterial() == Material.GREEN_STAINED_GLASS) {
                    bd.remove();
                }
            }
        }
    }
}
