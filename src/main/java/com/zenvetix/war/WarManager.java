package com.zenvetix.war;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.util.HashMap;
import java.util.Map;

/**
 * Wars are keyed by lower-cased attacker name, so each attacker has at most one entry.
 */
public class WarManager {
    private final ZenveTix plugin;
    private final Map<String, TownWar> activeWars;

    public WarManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.activeWars = new HashMap<>();

        // Rebuild the wars declared before a restart from the loaded towns
        for (Town town : plugin.getTownManager().getTowns().values()) {
            String target = town.getDeclaredWarTarget();
            Town defender = target == null ? null : plugin.getTownManager().getTown(target);
            if (defender != null) activeWars.put(town.getName().toLowerCase(), new TownWar(town, defender));
        }
    }

    /**
     * Initiates a war between two towns.
     */
    public boolean declareWar(Town attacker, Town defender) {
        if (attacker == null || defender == null) return false;
        if (attacker.getName().equalsIgnoreCase(defender.getName())) return false;
        
        // Prevent declaring war if defender is under war shield
        if (defender.hasWarShield()) return false;

        // One declared war at a time: a second declaration would overwrite the first war's record
        String declared = attacker.getDeclaredWarTarget();
        // A stored target that no longer resolves to a town does not block a new declaration.
        if (declared != null && plugin.getTownManager().getTown(declared) != null) return false;

        // Mark in declared war targets
        attacker.setDeclaredWarTarget(defender.getName());

        // Also register both towns as enemies of each other
        attacker.getEnemies().add(defender.getName().toLowerCase());
        defender.getEnemies().add(attacker.getName().toLowerCase());

        TownWar war = new TownWar(attacker, defender);
        activeWars.put(attacker.getName().toLowerCase(), war);

        // Save data immediately
        plugin.getTownManager().save();
        return true;
    }

    public boolean isAtWar(Town t) {
        if (t == null) return false;
        // Any entry in the enemy set counts, even without a declared target.
        return t.getDeclaredWarTarget() != null || !t.getEnemies().isEmpty();
    }

    public TownWar getWarForTown(Town t) {
        if (t == null) return null;
        // Looks the town up as an attacker first, then scans for it as a defender and returns the
        // first match.
        TownWar war = activeWars.get(t.getName().toLowerCase());
        if (war != null) return war;

        for (TownWar w : activeWars.values()) {
            if (w.getDefenderTown().getName().equalsIgnoreCase(t.getName())) return w;
        }
        return null;
    }

    public Map<String, TownWar> getActiveWars() {
        return activeWars;
    }
}
