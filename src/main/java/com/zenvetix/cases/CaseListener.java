/*
 * Handles the player-facing events for placeable mystery cases. Clicking a placed case block
 * previews its rewards, opens it with a key, or removes it, and placing or breaking blocks keeps
 * CaseManager's placed-case records in step with the world. Clicks inside CaseGuiHolder menus
 * drive an admin editor for cases, rewards, particles, animations and block appearance. Two kinds
 * of pending input are kept per player UUID: a temporary sign at the player's feet collects a
 * block search query, and the next chat line after pressing the create button becomes a new case
 * ID. Work that starts in the async chat event or in sign edits is handed to the main thread with
 * the scheduler, and pending rewards of players who left mid-opening are given out when they join.
 */
package com.zenvetix.cases;

import com.zenvetix.ZenveTix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * The maps below hold only in-progress per-player input. Case definitions, placed cases, pending
 * deletes and pending rewards are all read from and written through CaseManager.
 */
public class CaseListener implements Listener {

    private final ZenveTix plugin;

    // In-progress sanal sign edit state
    private final Map<UUID, Location> pendingSignSearches = new HashMap<>();
    /**
     * These three maps share the same player UUID key. openSignBlockSearch fills them together,
     * and onSignChange and onPlayerQuit empty them together. The map above holds the scratch sign
     * location, this one holds the case being edited, and the next one holds the block type to
     * restore.
     */
    private final Map<UUID, String> searchCaseIds = new HashMap<>();
    private final Map<UUID, Material> searchOriginalBlocks = new HashMap<>();
    /**
     * Maps a player to the action their next chat line answers. Only CREATE_CASE is ever stored,
     * when the list menu's create button is clicked, and the entry is removed as soon as one
     * message arrives.
     */
    private final Map<UUID, String> pendingChatCaptures = new ConcurrentHashMap<>(); // read by the async chat event

    public CaseListener(ZenveTix plugin) {
        this.plugin = plugin;
    }

    // ─── Interaksiyon Yakalama (Tıklama tabanlı açma/bozma) ─────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteractCase(PlayerInteractEvent event) {
        // Acts only on interactions with a block registered as a placed case. Interactions with
        // air, with unregistered blocks, or with a case whose definition was deleted fall through
        // untouched.
        if (event.getClickedBlock() == null) return;
        Block block = event.getClickedBlock();

        CaseManager manager = plugin.getCaseManager();
        if (manager == null) return;

        PlacedCase placed = manager.getPlacedCaseAt(block.getLocation());
        if (placed == null) return; // Değilse çık

        Player player = event.getPlayer();
        CaseDefinition def = manager.getCase(placed.getCaseId());
        if (def == null) return;

        // Event default etkileşimleri iptal et
        event.setCancelled(true);

        // Sol tık (Left-click): Bekleyen silme varsa kasayı kaldır, yoksa ödülleri önizle
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // The cancel above applies to every action type, so the block's own vanilla use never
            // runs. A pending delete flag from CaseManager is used up by the first left-click on
            // any case: its record is removed and the block is set to air without physics updates.
            if (manager.getPendingDeletePlayers().contains(player.getUniqueId())) {
                manager.getPendingDeletePlayers().remove(player.getUniqueId());
                manager.removePlacedCase(block.getLocation());
                block.setType(Material.AIR, false);
                player.sendMessage(ChatColor.GREEN + "✔ Successfully broke and removed " + ChatColor.translateAlternateColorCodes('&', def.getDisplayName()) + " from the world!");
                player.playSound(block.getLocation(), Sound.BLOCK_ANVIL_BREAK, 0.8f, 1.2f);
                return;
            }
            
            // Any left-click without a pending delete, from any player, opens the reward preview.
            CaseGuiManager.openCasePreview(player, plugin, def);
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.6f, 1.2f);
            return;
        }

        // Sağ tık (Right-click): Kasayı Aç
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            ItemStack item = player.getInventory().getItemInMainHand();
            // The reward is rolled before the key is taken. A case with no rewards therefore
            // returns early and the player keeps the key.
            if (manager.isMatchingKey(item, def)) {
                // Rastgele gerçek ödülü hesapla!
                CaseRewardItem winner = manager.rollReward(def);
                if (winner == null) {
                    player.sendMessage(ChatColor.RED + "This case has no rewards configured!");
                    return;
                }

                // Anahtarı al
                if (item.getAmount() > 1) {
                    // Removes exactly one key: a stack of 3 becomes 2, and a single key clears the
                    // main hand.
                    item.setAmount(item.getAmount() - 1);
                } else {
                    player.getInventory().setItemInMainHand(null);
                }

                // Animasyonu tetikle!
                CaseAnimationEngine.startOpeningAnimation(player, plugin, def, winner);

            } else {
                // Kasa kilidi! Oyuncuyu kasadan geri püskürt (Knockback)
                Vector dir = player.getLocation().toVector().subtract(block.getLocation().toVector()).normalize();
                // The push points from the block toward the player, then gets a fixed upward part
                // and is scaled. For a player due east, (1,0,0) becomes (1,0.35,0) and then a
                // velocity of (0.85,0.2975,0).
                dir.setY(0.35);     // Yukarı doğru kaldır
                dir.multiply(0.85); // Fırlatma katsayısı
                player.setVelocity(dir);

                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 0.8f);
                player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.4f, 0.5f);
                // Title timings are in ticks: 5 to fade in, 30 shown, 10 to fade out.
                player.sendTitle(ChatColor.RED + "🔒 LOCKED CASE!", ChatColor.YELLOW + "Required Key: " + ChatColor.translateAlternateColorCodes('&', def.getKeyName()), 5, 30, 10);
                player.sendMessage(ChatColor.RED + "⚠️ You cannot open this case without a " + ChatColor.YELLOW + ChatColor.translateAlternateColorCodes('&', def.getKeyName()) + ChatColor.RED + "!");
                player.sendMessage(ChatColor.GRAY + "Tip: Left-click the case to preview all possible rewards.");
            }
        }
    }

    /**
     * Identifies items by their colour-stripped lore. A line with 'Target Case:' or 'Right-click
     * the matching Case' marks a key, which can never be placed, and a 'Case ID: ' line marks a
     * case block. Only the first such line found decides the outcome.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlaceCase(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (!item.hasItemMeta()) return;
        
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        if (!meta.hasLore()) return;

        List<String> lore = meta.getLore();
        if (lore == null) return;

        for (String lineRaw : lore) {
            String line = ChatColor.stripColor(lineRaw);
            if (line.contains("Target Case:") || line.contains("Right-click the matching Case")) {
                event.setCancelled(true);
                return;
            } else if (line.contains("Case ID: ")) {
                // A line 'Case ID: Winter ' yields 'winter'. The placement is recorded only if
                // that case exists and the placed block matches its current material; otherwise
                // the block is placed as an ordinary block with no record.
                String caseId = line.replace("Case ID: ", "").trim().toLowerCase();
                CaseManager manager = plugin.getCaseManager();
                CaseDefinition def = manager.getCase(caseId);
                if (def != null && def.getBlockMaterial() == event.getBlockPlaced().getType()) {
                    manager.addPlacedCase(caseId, event.getBlockPlaced().getLocation());
                    event.getPlayer().sendMessage(ChatColor.GREEN + "✔ " + ChatColor.translateAlternateColorCodes('&', def.getDisplayName()) + " installed at (" + event.getBlockPlaced().getX() + ", " + event.getBlockPlaced().getY() + ", " + event.getBlockPlaced().getZ() + ") with " + def.getParticleEffect() + " particles!");
                    event.getPlayer().playSound(event.getBlockPlaced().getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 1.2f);
                }
                break;
            }
        }
    }

    /**
     * ignoreCancelled skips breaks that an earlier listener already cancelled, so the placed-case
     * record is removed only when the break actually goes ahead.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreakCase(BlockBreakEvent event) {
        CaseManager manager = plugin.getCaseManager();
        if (manager == null) return;
        
        PlacedCase placed = manager.getPlacedCaseAt(event.getBlock().getLocation());
        if (placed != null) {
            // Without zenvetix.admin the break is cancelled, so the block and its record both
            // stay.
            if (!event.getPlayer().hasPermission("zenvetix.admin")) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(ChatColor.RED + "Only administrators can break mystery cases!");
                return;
            }
            // Kırılmasına izin ver ve yerleştirilmiş kasa kaydını sil
            manager.removePlacedCase(event.getBlock().getLocation());
            event.getPlayer().sendMessage(ChatColor.YELLOW + "Removed placed case '" + placed.getCaseId() + "'.");
        }
    }

    // ─── Özel Çok-Katmanlı Envanter Etkileşimleri ─────────────────────────────────

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks in the top menu have raw slots equal to their inventory index, and the menu parts
        // below dispatch on the holder's GUI type plus that slot.
        if (!(event.getWhoClicked() instanceof Player)) return;
        Inventory inv = event.getClickedInventory();
        // Kendi envanterinde menüye taşıyan (shift) veya menüden toplayan (çift) tıklamaları da iptal et
        if (inv != null && inv != event.getInventory() && event.getInventory().getHolder() instanceof CaseGuiHolder
                && (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK)) {
            // Clicks in the player's own inventory stay allowed while a case menu is open. The
            // exceptions are shift-clicks, which would move items into the menu, and
            // double-clicks, which would gather matching items out of it.
            event.setCancelled(true);
            return;
        }
        // From here on the clicked inventory itself is a case menu, bound to holder. Every click
        // in it is cancelled, so no item can be taken out or put in.
        if (inv == null || !(inv.getHolder() instanceof CaseGuiHolder holder)) return;

        // Tüm özel menülerde tıklamayı iptal et
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();
        String guiType = holder.getGuiType();
        CaseManager manager = plugin.getCaseManager();
        if (manager == null) return;

        // 1. Kasa Listesi Menüsü (LIST)
        if (guiType.equals("LIST")) {
            // Slot 53 closes the menu and slot 45 starts case creation. The chat capture is
            // registered before the menu closes, so the player's next message goes to
            // onPlayerChat.
            if (slot == 53) {
                player.closeInventory();
                return;
            }
            if (slot == 45) {
                // Chat üzerinden yeni kasa ID'si iste
                pendingChatCaptures.put(player.getUniqueId(), "CREATE_CASE");
                player.closeInventory();
                player.sendMessage(ChatColor.GOLD + "✦ Enter the ID for the new case in chat (e.g. 'diamond', 'winter', 'mythic'). Cancel: 'cancel'");
                return;
            }

            // Tıklanan kasayı bul ve özelliklerine doğru yönlen
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
            // Position k of the slots array stands for the k-th case in the map's current
            // iteration order; for example raw slot 19 is index 7 and selects the eighth case.
            // Cases past the 21st have no slot, and clicks on positions beyond the case count fail
            // the bounds check and return.
            List<CaseDefinition> activeCases = new ArrayList<>(manager.getCases().values());
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == slot && i < activeCases.size()) {
                    CaseDefinition def = activeCases.get(i);
                    // Shift is tested first because a shift-right-click also counts as a
                    // right-click. Shift-click gives a block and one key, a plain right-click
                    // opens the preview, and anything else opens the editor.
                    if (event.isShiftClick()) {
                        // Bloğu ve aynı tier'a ait anahtarı oyuncuya bas
                        player.getInventory().addItem(manager.createCaseBlockItem(def));
                        player.getInventory().addItem(manager.createCaseKeyItem(def, 1));
                        player.sendMessage(ChatColor.GREEN + "✔ Added 1x " + def.getDisplayName() + " Block and Key to your inventory.");
                        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.8f, 1.2f);
                    } else if (event.isRightClick()) {
                        CaseGuiManager.openCasePreview(player, plugin, def);
                    } else {
                        CaseGuiManager.openEditCaseMenu(player, plugin, def.getId());
                    }
                    return;
                }
            }
            return;
        }

        // 2. Kasa Düzenleme Menüsü (EDIT)
        if (guiType.equals("EDIT")) {
            // Every editor submenu re-reads its case by the ID stored in the holder and does
            // nothing if that case was deleted in the meantime.
            String id = holder.getCaseId();
            CaseDefinition def = manager.getCase(id);
            if (def == null) return;

            if (slot == 40) { // Geri dön
                CaseGuiManager.openCasesListMenu(player, plugin);
                return;
            }
            if (slot == 11) { // Blok Materyali Seçimi
                CaseGuiManager.openBlockSelectResults(player, plugin, id, "", 0);
                return;
            }
            if (slot == 13) { // Parçacık Seçimi
                CaseGuiManager.openParticleSelectMenu(player, plugin, id);
                return;
            }
            if (slot == 15) { // Açılış Animasyonu Seçimi
                CaseGuiManager.openAnimationSelectMenu(player, plugin, id);
                return;
            }
            if (slot == 29) { // Ödül Listesi
                CaseGuiManager.openRewardsMenu(player, plugin, id);
                return;
            }
            if (slot == 31) { // Blok ve Anahtarı al
                player.getInventory().addItem(manager.createCaseBlockItem(def));
                player.getInventory().addItem(manager.createCaseKeyItem(def, 1));
                player.sendMessage(ChatColor.GREEN + "✔ Given 1x " + def.getDisplayName() + " Block and Key.");
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.8f, 1.2f);
                return;
            }
            if (slot == 33) { // Kasayı Kökten Sil
                // Deletes at once, with no confirmation step, and returns to the list.
                manager.deleteCase(id);
                player.sendMessage(ChatColor.RED + "Case '" + id + "' was deleted.");
                CaseGuiManager.openCasesListMenu(player, plugin);
                return;
            }
            return;
        }

        // 3. Ödül Eşya Yönetici (REWARDS)
        if (guiType.equals("REWARDS")) {
            String id = holder.getCaseId();
            CaseDefinition def = manager.getCase(id);
            if (def == null) return;

            if (slot == 53) { // Geri dön
                CaseGuiManager.openEditCaseMenu(player, plugin, id);
                return;
            }

            if (slot == 45) { // Eşya Ekle (El deki eşyayı listeye)
                ItemStack handItem = player.getInventory().getItemInMainHand();
                if (handItem.getType().isAir()) {
                    player.sendMessage(ChatColor.RED + "Hold the item you want to add in your hand!");
                    return;
                }
                // The reward ID is 'r_' plus the current time in milliseconds. The stored item is
                // a clone, so later changes to the held stack do not alter the reward, and the
                // held item is not taken from the player. The name falls back to the material enum
                // name, such as DIAMOND_SWORD.
                String rewardId = "r_" + System.currentTimeMillis();
                String displayName = handItem.hasItemMeta() && handItem.getItemMeta().hasDisplayName() ? handItem.getItemMeta().getDisplayName() : handItem.getType().name();
                def.getRewards().add(new CaseRewardItem(rewardId, handItem.clone(), 10.0, displayName)); // Varsayılan şans %10
                manager.save();
                player.sendMessage(ChatColor.GREEN + "✔ Added " + displayName + " to case rewards (Default chance: 10%).");
                CaseGuiManager.openRewardsMenu(player, plugin, id);
                return;
            }

            // Eşya tıklamaları (Slotu ödül sırasına çevir)
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
            // Maps the clicked slot to a reward index the same way the list menu maps slots to
            // cases. The definition's reward list is edited in place and saved after each change.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == slot && i < def.getRewards().size()) {
                    CaseRewardItem reward = def.getRewards().get(i);
                    ClickType click = event.getClick();

                    // Drop (Q) or Ctrl+Q removes the reward. Later rewards shift down one index,
                    // which is why the menu is rebuilt from the list afterwards.
                    if (click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
                        // Eşyayı listeden sil
                        def.getRewards().remove(i);
                        manager.save();
                        player.sendMessage(ChatColor.RED + "Removed item from rewards.");
                    } else if (click == ClickType.SHIFT_LEFT) {
                        // Şans yüzdesini %1 arttır
                        double newChance = Math.min(100.0, reward.getChancePercent() + 1.0);
                        // Rewards are replaced with new objects that keep the same ID, item and
                        // name rather than being changed in place. Shift-left adds 1, capped at
                        // 100, so 99.5 becomes 100.
                        def.getRewards().set(i, new CaseRewardItem(reward.getId(), reward.getItem(), newChance, reward.getCustomDisplayName()));
                        manager.save();
                    } else if (click == ClickType.SHIFT_RIGHT) {
                        // Şans yüzdesini %1 azalt
                        double newChance = Math.max(0.1, reward.getChancePercent() - 1.0);
                        // Shift-right subtracts 1 but never goes below 0.1, so 0.5 becomes 0.1.
                        def.getRewards().set(i, new CaseRewardItem(reward.getId(), reward.getItem(), newChance, reward.getCustomDisplayName()));
                        manager.save();
                    } else if (click == ClickType.LEFT) {
                        // Şans yüzdesini %5 arttır
                        double newChance = Math.min(100.0, reward.getChancePercent() + 5.0);
                        // A plain left click adds 5 with the same cap, so 97 becomes 100.
                        def.getRewards().set(i, new CaseRewardItem(reward.getId(), reward.getItem(), newChance, reward.getCustomDisplayName()));
                        manager.save();
                    } else if (click == ClickType.RIGHT) {
                        // Şans yüzdesini %5 azalt
                        double newChance = Math.max(0.1, reward.getChancePercent() - 5.0);
                        // A plain right click subtracts 5 with the same 0.1 floor, so 12 becomes 7
                        // and 3 becomes 0.1.
                        def.getRewards().set(i, new CaseRewardItem(reward.getId(), reward.getItem(), newChance, reward.getCustomDisplayName()));
                        manager.save();
                    }
                    // Any other click type on a reward changes nothing but still rebuilds the
                    // menu.
                    CaseGuiManager.openRewardsMenu(player, plugin, id);
                    return;
                }
            }
            return;
        }

        // 4. Parçacık Efekti Seçim Menüsü (PARTICLES)
        if (guiType.equals("PARTICLES")) {
            String id = holder.getCaseId();
            CaseDefinition def = manager.getCase(id);
            if (def == null) return;

            if (slot == 49) {
                CaseGuiManager.openEditCaseMenu(player, plugin, id);
                return;
            }

            // Parçacık slotları
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33};
            // Only the first 20 effects have slots. The i < slots.length check keeps a longer
            // effect list from indexing past the array, so extra effects cannot be picked from
            // this menu.
            for (int i = 0; i < CaseManager.PARTICLE_EFFECTS.size(); i++) {
                if (i < slots.length && slots[i] == slot) {
                    String effect = CaseManager.PARTICLE_EFFECTS.get(i);
                    def.setParticleEffect(effect);
                    manager.save();
                    player.sendMessage(ChatColor.GREEN + "✔ Particle effect set to " + effect + "!");
                    CaseGuiManager.openParticleSelectMenu(player, plugin, id);
                    return;
                }
            }
            return;
        }

        // 5. Açılış Animasyonu Seçim Menüsü (ANIMATIONS)
        if (guiType.equals("ANIMATIONS")) {
            String id = holder.getCaseId();
            CaseDefinition def = manager.getCase(id);
            if (def == null) return;

            if (slot == 40) {
                CaseGuiManager.openEditCaseMenu(player, plugin, id);
                return;
            }

            // Fifteen slots, the last one alone at 31. As with particles, any animation past the
            // fifteenth cannot be selected here.
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 31};
            for (int i = 0; i < CaseManager.OPEN_ANIMATIONS.size(); i++) {
                if (i < slots.length && slots[i] == slot) {
                    String anim = CaseManager.OPEN_ANIMATIONS.get(i);
                    def.setOpenAnimation(anim);
                    manager.save();
                    player.sendMessage(ChatColor.GREEN + "✔ Unbox animation set to " + anim + "!");
                    CaseGuiManager.openAnimationSelectMenu(player, plugin, id);
                    return;
                }
            }
            return;
        }

        // 6. Blok Materyali Seçim Menüsü ve Arama (BLOCK_SELECT)
        if (guiType.equals("BLOCK_SELECT")) {
            String id = holder.getCaseId();
            CaseDefinition def = manager.getCase(id);
            if (def == null) return;

            if (slot == 48) { // Geri dön
                CaseGuiManager.openEditCaseMenu(player, plugin, id);
                return;
            }
            // The previous-page button acts only past page 0. The next-page button asks for page +
            // 1 with no page count checked in this method.
            if (slot == 45 && holder.getPage() > 0) {
                CaseGuiManager.openBlockSelectResults(player, plugin, id, holder.getQuery(), holder.getPage() - 1);
                return;
            }
            if (slot == 53) {
                CaseGuiManager.openBlockSelectResults(player, plugin, id, holder.getQuery(), holder.getPage() + 1);
                return;
            }
            if (slot == 49) {
                // Sanal Tabela (Sign) Aç!
                openSignBlockSearch(player, id);
                return;
            }

            // Eşya seçimi
            ItemStack clickedItem = event.getCurrentItem();
            // Any other slot holding a block-type item is taken as the chosen appearance. This
            // changes only the definition: blocks already placed in the world keep their material,
            // and onBlockPlaceCase compares new placements against the new value.
            if (clickedItem != null && clickedItem.getType().isBlock()) {
                def.setBlockMaterial(clickedItem.getType());
                manager.save();
                player.sendMessage(ChatColor.GREEN + "✔ Case block appearance set to " + clickedItem.getType().name() + "!");
                CaseGuiManager.openEditCaseMenu(player, plugin, id);
            }
            return;
        }

        // 7. Kasa Ödül Önizleme (PREVIEW) -> Tıklanamaz
        if (guiType.equals("PREVIEW")) {
            // The preview reacts only to its close button in slot 53.
            if (slot == 53) player.closeInventory();
            return;
        }

        // 8. Gizemli Kutu Seçimi (PICK_MYSTERY)
        if (guiType.equals("PICK_MYSTERY")) {
            // Only the slots the holder lists as pick slots count, and only while they still show
            // a chest. The engine gets the live inventory and holder to carry out the pick.
            int[] pickSlots = holder.getPickSlots();
            if (pickSlots == null) return;
            
            for (int s : pickSlots) {
                if (s == slot) {
                    ItemStack clicked = event.getCurrentItem();
                    if (clicked != null && clicked.getType() == Material.CHEST) {
                        CaseAnimationEngine.handlePlayerPickMysteryBox(player, plugin, inv, holder, slot);
                    }
                    return;
                }
            }
            return;
        }
    }

    // ─── Sanal Tabela Editin (Sign Search) Engine ──────────────────────────────────

    private void openSignBlockSearch(Player player, String caseId) {
        player.closeInventory();

        // Oyuncunun bulunduğu blokta geçici bir scratch lokasyonu seç
        Location scratch = player.getLocation().clone();
        // The scratch spot is the block the player's feet are in. Its current type is saved first
        // so it can be put back when the search ends.
        scratch.setY(Math.floor(scratch.getY())); // Tam sayıya yuvarla

        // Rollback için orijinal blok materyalini kaydet
        Block actualBlock = scratch.getBlock();
        Material originalMat = actualBlock.getType();

        // Scratch yerine bir Oak Sign yerleştir ve editi aç!
        actualBlock.setType(Material.OAK_SIGN, false);
        // The sign is set without physics. If the block does not end up as a sign, the original
        // type is restored and no state is stored.
        if (!(actualBlock.getState() instanceof Sign)) {
            actualBlock.setType(originalMat, false); // Geri al
            player.sendMessage(ChatColor.RED + "Sign search form could not be opened.");
            return;
        }

        // The four lines are blanked and the state is forced onto the block without physics, so
        // the editor opens empty.
        Sign sign = (Sign) actualBlock.getState();
        sign.setLine(0, "");
        sign.setLine(1, "");
        sign.setLine(2, "");
        sign.setLine(3, "");
        sign.update(true, false);

        // Hafızaya kaydet
        pendingSignSearches.put(player.getUniqueId(), scratch);
        // The maps are filled before the editor opens, so the sign-change event finds the entry
        // for this player.
        searchCaseIds.put(player.getUniqueId(), caseId);
        searchOriginalBlocks.put(player.getUniqueId(), originalMat);

        // Tabela editini birebir aç!
        player.openSign(sign);
        player.sendMessage(ChatColor.LIGHT_PURPLE + "[Cases] " + ChatColor.YELLOW + "Type the block name you wish to search on the sign, then confirm.");
    }

    /**
     * LOWEST priority runs this before other listeners, and signs edited by players without a
     * pending search pass through untouched. Cancelling keeps the typed text from being written to
     * the scratch sign.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onSignChange(SignChangeEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (!pendingSignSearches.containsKey(uuid)) return;

        // Olayı iptal et
        event.setCancelled(true);

        // The entries are removed first, so a later sign edit by the same player is not treated as
        // a search.
        Location scratch = pendingSignSearches.remove(uuid);
        String caseId = searchCaseIds.remove(uuid);
        Material originalMat = searchOriginalBlocks.remove(uuid);

        // Scratch tabelayı kaldır, orijinal bloğu geri koy
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Restoring the block is scheduled for the next tick instead of being done inside the
            // event that is still handling this sign.
            scratch.getBlock().setType(originalMat, false);
        });

        // Yazılanları topla
        StringBuilder sb = new StringBuilder();
        // Non-empty lines are stripped of colour, trimmed and joined with single spaces. For
        // example, 'oak', '', ' log', '' becomes 'oak log', and four empty lines give an empty
        // query.
        for (int i = 0; i < 4; i++) {
            String line = event.getLine(i);
            if (line != null) {
                String clean = ChatColor.stripColor(line).trim();
                if (!clean.isEmpty()) {
                    sb.append(clean).append(" ");
                }
            }
        }
        String query = sb.toString().trim();

        Player player = event.getPlayer();
        // The results menu opens on page 0 on the next tick, after the sign editor has closed.
        Bukkit.getScheduler().runTask(plugin, () -> {
            CaseGuiManager.openBlockSelectResults(player, plugin, caseId, query, 0);
        });
    }

    // Tabela onaylanmadan oyundan çıkılırsa geçici tabelayı kaldır
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Only a player who quits with the sign editor still open has an entry here, and their
        // scratch block is restored at once. For everyone else all three removals find nothing.
        Location scratch = pendingSignSearches.remove(uuid);
        searchCaseIds.remove(uuid);
        Material originalMat = searchOriginalBlocks.remove(uuid);
        if (scratch != null) scratch.getBlock().setType(originalMat, false);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Runs on the async chat thread, which is why the capture map is concurrent. LOWEST
        // priority cancels the message before other listeners handle it.
        if (!pendingChatCaptures.containsKey(uuid)) return;

        // Sohbet mesajını ana kanala yayınlamayı engelle
        event.setCancelled(true);

        // Removing the entry makes each capture answer exactly one message, even an invalid one.
        String action = pendingChatCaptures.remove(uuid);
        String msg = event.getMessage().trim();

        // 'cancel' or 'iptal', in any letter case, aborts the action. Menus are always reopened
        // through the scheduler because inventories are opened from the main thread.
        if (msg.equalsIgnoreCase("cancel") || msg.equalsIgnoreCase("iptal")) {
            player.sendMessage(ChatColor.RED + "Action cancelled.");
            Bukkit.getScheduler().runTask(plugin, () -> CaseGuiManager.openCasesListMenu(player, plugin));
            return;
        }

        if ("CREATE_CASE".equals(action)) {
            // IDs are lowercased and stripped to a-z, 0-9 and underscore. 'Winter Box!' becomes
            // 'winterbox', while '!!' becomes empty and fails the length check.
            String id = msg.toLowerCase().replaceAll("[^a-z0-9_]", "");
            if (id.length() < 2) {
                player.sendMessage(ChatColor.RED + "Invalid case ID. Must be at least 2 characters.");
                Bukkit.getScheduler().runTask(plugin, () -> CaseGuiManager.openCasesListMenu(player, plugin));
                return;
            }

            // Kasa verisi ana thread'de okunur ve değişir (sohbet olayı asenkron gelir)
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The duplicate check runs on the main thread right before creation, so
                // main-thread changes cannot come between the check and the create.
                CaseManager manager = plugin.getCaseManager();
                if (manager.getCase(id) != null) {
                    player.sendMessage(ChatColor.RED + "A case with ID '" + id + "' already exists!");
                    CaseGuiManager.openCasesListMenu(player, plugin);
                    return;
                }

                // Kasayı Yarat
                manager.createCase(id, "&6&l" + id.substring(0, 1).toUpperCase() + id.substring(1) + " Case", Material.CHEST, "FLAME_RING", "CSGO_ROULETTE");
                // The new case gets a display name built by capitalising the ID ('winter' gives
                // '&6&lWinter Case'), a chest block, FLAME_RING particles and the CSGO_ROULETTE
                // animation.
                player.sendMessage(ChatColor.GREEN + "✔ Case '" + id + "' created successfully!");
                CaseGuiManager.openEditCaseMenu(player, plugin, id);
            });
        }
    }

    // Envanter kapandığında oyuncuyu geri açan koruma (Animasyonun sonunu izle)
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClose(InventoryCloseEvent event) {
        // HIGHEST priority. Only the ANIMATING and PICK_MYSTERY menus are guarded. The same
        // Inventory object is reopened one tick later rather than during the close event itself.
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        Inventory inv = event.getInventory();
        if (inv.getHolder() instanceof CaseGuiHolder && ("ANIMATING".equalsIgnoreCase(((CaseGuiHolder) inv.getHolder()).getGuiType())
                || "PICK_MYSTERY".equalsIgnoreCase(((CaseGuiHolder) inv.getHolder()).getGuiType()))) {
            // Animasyon bitmeden kapandıysa geri aç!
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Reopening means pressing Escape cannot leave the animation or the box pick. A
                // player who went offline during ANIMATING gets no action here.
                if (player.isOnline()) player.openInventory(inv);
                // Left before picking a box: take the first, so that the reward waits for the next join
                else if (inv.getHolder() instanceof CaseGuiHolder holder && "PICK_MYSTERY".equalsIgnoreCase(holder.getGuiType())) {
                    CaseAnimationEngine.handlePlayerPickMysteryBox(player, plugin, inv, holder, holder.getPickSlots()[0]);
                }
            }, 1L);
        }
    }

    // Açılış bitmeden oyundan çıkan oyuncunun kazandığı ödülleri girişte ver
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        CaseManager manager = plugin.getCaseManager();
        // Removing the entry means each set of rewards is given only once. save is called only
        // when something was pending, so the removal is stored.
        List<ItemStack> rewards = manager.getPendingRewards().remove(player.getUniqueId());
        if (rewards == null) return;
        manager.save();
        for (ItemStack reward : rewards) {
            // addItem returns the stacks that did not fit. These are dropped at the player's feet,
            // so a full inventory still gets every reward.
            for (ItemStack leftover : player.getInventory().addItem(reward).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
            // One message is sent per reward stack and names the material enum, for example '2x
            // DIAMOND'.
            player.sendMessage(ChatColor.GREEN + "✔ You received " + reward.getAmount() + "x " + reward.getType().name() + " from the case you were opening when you left.");
        }
    }
}
