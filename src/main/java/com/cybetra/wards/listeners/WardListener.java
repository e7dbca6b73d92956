/*
 * Routes Bukkit block, interaction, movement, explosion, fire, combat, spawn and teleport events
 * either to ward handling or to the plugin's protection manager. Placing an item that the ward
 * manager maps to a tier creates a ward, but only after the protection manager, world, height,
 * per-player limit and tier checks all pass. Breaking a ward block deletes the ward and drops a
 * rebuilt ward item, and right-clicking one opens its management menu. Each move into a new block
 * is checked against the wards in that world, so that outsiders are logged and handed to the alert
 * manager. The remaining events pass straight to the protection manager.
 */
package com.cybetra.wards.listeners;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.RecipeLoader;
import com.cybetra.wards.Ward;
import com.cybetra.wards.gui.WardMenu;
import com.cybetra.wards.util.ColorUtils;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Keeps only the plugin reference, and reads all ward data through the plugin's managers.
 */
public class WardListener implements Listener {
    
    private final MachinaWards plugin;
    
    public WardListener(MachinaWards plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Because of ignoreCancelled, a placement that an earlier listener already cancelled never
     * reaches the ward logic.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        ItemStack item = event.getItemInHand();
        
        // Check for ward placement, inside-area protection first
        String tier = plugin.manager().tierOf(item);
        // A non-null tier marks the item as a ward. The ward is created only when handleBlockPlace
        // returns true, and the return stops the protection check from running a second time for
        // the same event.
        if (tier != null) {
            if (plugin.protectionManager().handleBlockPlace(event)) {
                handleWardPlacement(event, player, block, tier);
            }
            return;
        }
        
        // Check protection
        plugin.protectionManager().handleBlockPlace(event);
    }
    
    /**
     * Each failed check cancels the placement, so the block never stays in the world without a
     * registered ward behind it.
     */
    private void handleWardPlacement(BlockPlaceEvent event, Player player, Block block, String tier) {
        // Check world restrictions
        if (!plugin.manager().allowedWorld(block.getWorld().getName())) {
            event.setCancelled(true);
            player.sendMessage(ColorUtils.colorize("&cWards cannot be placed in this world."));
            return;
        }
        
        // Check height restrictions
        if (!plugin.manager().withinHeight(block.getY())) {
            event.setCancelled(true);
            player.sendMessage(ColorUtils.colorize("&cWards cannot be placed at this height."));
            return;
        }
        
        // Check player limits
        int limit = plugin.manager().getLimit(player);
        int current = plugin.manager().countOwned(player);
        // The test uses >=, so with a limit of 3 and 3 wards already owned, the fourth placement
        // is refused.
        if (current >= limit) {
            event.setCancelled(true);
            player.sendMessage(ColorUtils.colorize("&cYou have reached your ward limit (" + limit + ")."));
            return;
        }
        
        // Get tier configuration
        RecipeLoader.WardTier tierConfig = plugin.manager().getTier(tier);
        // A tier name the manager recognised on the item can still lack a configuration entry. In
        // that case the placement is refused rather than given a default radius.
        if (tierConfig == null) {
            event.setCancelled(true);
            player.sendMessage(ColorUtils.colorize("&cInvalid ward tier configuration."));
            return;
        }
        
        // Create ward
        Ward ward = Ward.create(
            player.getUniqueId(),
            block.getWorld().getName(),
            block.getX(),
            block.getY(),
            block.getZ(),
            tierConfig.radius(),
            tier,
            tierConfig.notifyEnabled()
        );
        
        // Add ward to manager
        plugin.manager().add(ward);
        
        // The display name and radius shown here are read from the same tier configuration that
        // supplied the new ward's radius.
        player.sendMessage(ColorUtils.colorize("&a" + tierConfig.displayName() + " placed successfully!"));
        player.sendMessage(ColorUtils.colorize("&7Radius: " + tierConfig.radius() + " blocks"));
        player.sendMessage(ColorUtils.colorize("&7Right-click to manage your ward."));
        
        // Show visual bounds with detailed information
        int radius = tierConfig.radius();
        player.sendMessage("\u00a76=== Protected Area ===");
        player.sendMessage("\u00a77Center: \u00a7e" + block.getX() + ", " + block.getY() + ", " + block.getZ());
        player.sendMessage("\u00a77Bounds:");
        // The bounds are inclusive. A ward at x=100 with radius 5 reports 95 to 105, which is 11
        // columns.
        player.sendMessage("\u00a77  X: \u00a7e" + (block.getX() - radius) + " to " + (block.getX() + radius));
        player.sendMessage("\u00a77  Y: \u00a7e" + (block.getY() - radius) + " to " + (block.getY() + radius));
        player.sendMessage("\u00a77  Z: \u00a7e" + (block.getZ() - radius) + " to " + (block.getZ() + radius));
        // The volume is the cube of side 2r+1 centred on the block, so radius 5 gives 11 × 11 × 11
        // = 1331 blocks.
        player.sendMessage("\u00a77Total Volume: \u00a7e" + ((radius * 2 + 1) * (radius * 2 + 1) * (radius * 2 + 1)) + " blocks");
        
        // Show particle effects for visual feedback
        showWardAreaParticles(block.getLocation(), radius);
    }
    
    /**
     * A ward block is handled before the protection manager runs, so the protection manager only
     * ever sees breaks of ordinary blocks.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Location loc = block.getLocation();
        
        // Check if breaking the ward block itself
        Ward ward = plugin.manager().findWardBlockAt(loc);
        if (ward != null) {
            // Check if player has access to the ward
            if (!ward.hasAccess(player.getUniqueId()) && !player.hasPermission("wards.admin")) {
                event.setCancelled(true);
                player.sendMessage(ColorUtils.colorize("&cYou cannot break this ward."));
                return;
            }
            
            // Remove ward and drop the item
            event.setCancelled(true); // Cancel normal drops
            // The event is cancelled and the block is then cleared by hand, which replaces the
            // vanilla drop with a rebuilt ward item. The ward is deleted even when its tier is no
            // longer configured; in that case no item drops.
            plugin.manager().delete(ward.id());
            
            // Give back the ward item
            RecipeLoader.WardTier tierConfig = plugin.manager().getTier(ward.tier());
            if (tierConfig != null) {
                ItemStack wardItem = RecipeLoader.createWardItem(ward.tier(), tierConfig.resultMaterial(), tierConfig.displayName());
                ItemMeta meta = wardItem.getItemMeta();
                if (meta != null) {
                    // The tier id is written into the item's persistent data under the plugin's
                    // tier key, so the dropped item carries its tier.
                    meta.getPersistentDataContainer().set(plugin.tierKey(), PersistentDataType.STRING, ward.tier());
                    wardItem.setItemMeta(meta);
                }
                block.getWorld().dropItemNaturally(block.getLocation(), wardItem);
            }
            
            // Remove the block
            block.setType(Material.AIR);
            
            player.sendMessage(ColorUtils.colorize("&aWard removed successfully. You can pick up the ward item and place it elsewhere."));
            return;
        }
        
        // Check inside-area protection
        plugin.protectionManager().handleBlockBreak(event);
    }
    
    /**
     * This handler is not marked ignoreCancelled, so a right-click that another listener already
     * cancelled can still open the ward menu.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Clicks in the air carry no block. Returning here keeps getClickedBlock non-null below.
        if (!event.hasBlock()) return;
        
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        Location loc = block.getLocation();
        
        // Check if clicking on a ward block
        Ward ward = plugin.manager().findWardBlockAt(loc);
        if (ward != null) {
            // A left-click on a ward block is neither cancelled nor passed to the protection
            // manager; it only reaches the return.
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                if (!ward.hasAccess(player.getUniqueId()) && !player.hasPermission("wards.admin")) {
                    event.setCancelled(true);
                    player.sendMessage(ColorUtils.colorize("&cYou don't have access to this ward."));
                } else {
                    // Open ward management GUI
                    event.setCancelled(true);
                    WardMenu wardMenu = new WardMenu(plugin, ward);
                    wardMenu.open(player);
                    // The open inventory is registered with the GUI listener together with the
                    // ward and the "ward" tag, so later clicks in it can be tied back to this
                    // ward.
                    plugin.guiListener().registerInventory(wardMenu.getInventory(), ward, "ward");
                }
            }
            return;
        }
        
        // Check inside-area protection for interaction
        plugin.protectionManager().handleBlockInteract(event);
    }
    
    /**
     * MONITOR runs after the other listeners; this handler only reads the move and never changes
     * it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();
        
        // Only check if player actually moved a block
        if (from.getBlockX() == to.getBlockX() && 
            from.getBlockY() == to.getBlockY() && 
            from.getBlockZ() == to.getBlockZ()) {
            // Turning the head or small steps inside one block end here, so the scan over the
            // world's wards runs only when the block position changes.
            return;
        }
        
        // Check for ward entry
        checkWardEntry(player, to);
    }
    
    /**
     * This handler and the five below only delegate; any cancelling or filtering is decided inside
     * the protection manager.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityExplode(EntityExplodeEvent event) {
        plugin.protectionManager().handleExplosion(event);
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockExplode(BlockExplodeEvent event) {
        plugin.protectionManager().handleBlockExplosion(event);
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockIgnite(BlockIgniteEvent event) {
        plugin.protectionManager().handleFireSpread(event);
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        plugin.protectionManager().handlePvP(event);
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntitySpawn(EntitySpawnEvent event) {
        plugin.protectionManager().handleMobSpawn(event);
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        plugin.protectionManager().handleTeleport(event);
    }
    
    /**
     * The method loops over every ward id in the location's world. It skips ids whose ward lookup
     * returns null and wards the player has access to. For an outsider inside a ward's area, the
     * manager's per-ward, per-player cooldown gates both the entry log and the alert. The
     * timestamp is stored right after logging, so further moves inside the area are ignored until
     * that cooldown expires.
     */
    private void checkWardEntry(Player player, Location location) {
        String world = location.getWorld().getName();
        Set<UUID> wardIds = plugin.manager().idsInWorld(world);
        
        for (UUID wardId : wardIds) {
            Ward ward = plugin.manager().get(wardId);
            if (ward == null || ward.hasAccess(player.getUniqueId())) continue;
            
            if (plugin.manager().contains(ward, location)) {
                // Check alert cooldown
                if (plugin.manager().isAlertCooldownExpired(wardId, player.getUniqueId())) {
                    // Log entry
                    plugin.manager().logEntry(wardId, player.getUniqueId(), player.getName());
                    plugin.manager().setLastAlert(wardId, player.getUniqueId(), System.currentTimeMillis());
                    
                    // Send notifications if enabled
                    if (ward.notifyEnabled()) {
                        // The alert manager applies its own cooldowns on top of this one, so a
                        // logged entry does not always produce an alert.
                        plugin.alertManager().sendIntruderAlerts(ward, player);
                    }
                }
            }
        }
    }
    
    private void sendWardAlerts(Ward ward, Player intruder) {
        // Send to ward owner
        Player owner = Bukkit.getPlayer(ward.owner());
        if (owner != null && owner.isOnline()) {
            String titleFormat = plugin.getConfig().getString("alerts.title_format", "&cIntruder!");
            String actionbarFormat = plugin.getConfig().getString("alerts.actionbar_format", "&7%name% entered your ward");
            
            owner.sendTitle(titleFormat.replace("&", "\u00a7"), "", 10, 40, 10);
            String actionbar = actionbarFormat.replace("&", "\u00a7").replace("%name%", intruder.getName());
            owner.sendMessage(actionbar);
            owner.sendMessage("\u00a7c" + intruder.getName() + " entered your ward at " + 
                             ward.world() + " (" + ward.bx() + ", " + ward.by() + ", " + ward.bz() + ")");
        }
        
        // Send to ward members
        for (UUID memberId : ward.members()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage("\u00a7c" + intruder.getName() + " entered " + 
                                 Bukkit.getOfflinePlayer(ward.owner()).getName() + "'s ward at " + 
                                 ward.world() + " (" + ward.bx() + ", " + ward.by() + ", " + ward.bz() + ")");
            }
        }
    }
    
    private boolean isProtectedPlacement(Location location, Player player) {
        if (player.hasPermission("wards.admin")) return false;
        
        Ward ward = plugin.manager().findAt(location);
        if (ward == null) return false;
        
        // Check if placement protection is enabled
        if (!plugin.getConfig().getBoolean("protection.block_place", true)) return false;
        
        // Allow if player is owner or member
        return !ward.hasAccess(player.getUniqueId());
    }
    
    private boolean isProtectedBreak(Location location, Player player) {
        if (player.hasPermission("wards.admin")) return false;
        
        Ward ward = plugin.manager().findAt(location);
        if (ward == null) return false;
        
        // Check if break protection is enabled
        if (!plugin.getConfig().getBoolean("protection.block_break", true)) return false;
        
        // Allow if player is owner or member
        return !ward.hasAccess(player.getUniqueId());
    }
    
    private boolean isProtectedInteract(Location location, Player player) {
        if (player.hasPermission("wards.admin")) return false;
        
        Ward ward = plugin.manager().findAt(location);
        if (ward == null) return false;
        
        // Check if interact protection is enabled
        if (!plugin.getConfig().getBoolean("protection.interact", true)) return false;
        
        // Allow if player is owner or member
        return !ward.hasAccess(player.getUniqueId());
    }
    
    /**
     * The method walks the full cube of (2r+1)³ offsets and draws only the shell, where some
     * coordinate sits at ±r. Radius 2 visits 125 points and skips the inner 27, giving 98
     * particles. Radius 0 gives one particle at the centre.
     */
    private void showWardAreaParticles(Location center, int radius) {
        // Create a simple particle border to show the ward area
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only show particles on the edges of the area
                    if (Math.abs(x) == radius || Math.abs(y) == radius || Math.abs(z) == radius) {
                        Location particleLoc = center.clone().add(x, y, z);
                        // A count of 1 with zero offsets and zero speed places one still particle
                        // exactly on each shell point.
                        center.getWorld().spawnParticle(Particle.END_ROD, particleLoc, 1, 0, 0, 0, 0);
                    }
                }
            }
        }
        
        // Also show a central marker
        center.getWorld().spawnParticle(Particle.FIREWORK, center, 5, 0.5, 0.5, 0.5, 0.1);
    }
}
