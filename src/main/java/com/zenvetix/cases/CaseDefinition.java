/*
 * Holds one mystery case's settings: the block it appears as, particle and opening style names,
 * the key item's material and name, and its weighted reward list. The constructor fills defaults
 * for missing values, and the setters change them later in place.
 */
package com.zenvetix.cases;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class CaseDefinition {
    private final String id;
    private String displayName;
    private Material blockMaterial;
    private String particleEffect;
    private String openAnimation;
    private Material keyMaterial;
    private String keyName;
    private final List<CaseRewardItem> rewards = new ArrayList<>();

    public CaseDefinition(String id, String displayName, Material blockMaterial, String particleEffect, String openAnimation) {
        // The id is lower-cased once and is final, so "Gold" and "gold" end up as the same id.
        this.id = id.toLowerCase();
        this.displayName = displayName;
        // A null block, particle or animation falls back to a default, so the getters for these
        // never return null unless a setter later stores null.
        this.blockMaterial = blockMaterial != null ? blockMaterial : Material.CHEST;
        this.particleEffect = particleEffect != null ? particleEffect : "FLAME_RING";
        this.openAnimation = openAnimation != null ? openAnimation : "CSGO_ROULETTE";
        this.keyMaterial = Material.TRIPWIRE_HOOK;
        // The key name is derived only here; a later setDisplayName call does not rename the key,
        // so "Gold Case" keeps "Gold Case Key" until setKeyName is called.
        this.keyName = displayName + " Key";
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public Material getBlockMaterial() { return blockMaterial; }
    public void setBlockMaterial(Material blockMaterial) { this.blockMaterial = blockMaterial; }
    public String getParticleEffect() { return particleEffect; }
    public void setParticleEffect(String particleEffect) { this.particleEffect = particleEffect; }
    public String getOpenAnimation() { return openAnimation; }
    public void setOpenAnimation(String openAnimation) { this.openAnimation = openAnimation; }
    public Material getKeyMaterial() { return keyMaterial; }
    public void setKeyMaterial(Material keyMaterial) { this.keyMaterial = keyMaterial; }
    public String getKeyName() { return keyName; }
    public void setKeyName(String keyName) { this.keyName = keyName; }
    /**
     * Returns the backing list itself, so adding or removing through it edits the case's rewards
     * directly.
     */
    public List<CaseRewardItem> getRewards() { return rewards; }
    public void setRewards(List<CaseRewardItem> newRewards) {
        // Clears and refills the existing final list rather than replacing it; a null argument
        // just leaves the case with no rewards.
        this.rewards.clear();
        if (newRewards != null) {
            this.rewards.addAll(newRewards);
        }
    }
}
