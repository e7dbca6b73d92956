/*
 * Decides whether a player action or world event may go ahead at a location, based on the wards
 * that cover it. Each handler takes a Bukkit event and gets the covering wards from
 * getProtectingWards, which asks WardManager for the ward ids in the location's world and keeps
 * those that WardManager.contains says cover the point. When a covering ward has the matching
 * protection flag set, the handler cancels the event; for player actions it first lets through
 * players with a bypass permission and skips wards where the player has access. Handlers return
 * false when they cancel and true otherwise, while the two explosion handlers trim the event's
 * block list instead of cancelling. Player-facing messages come from the plugin config, with '&'
 * rewritten to '§' colour codes.
 */
package com.cybetra.wards.service;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.Ward;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Keeps no state of its own: the plugin is used only for config reads and the ward manager for
 * every ward lookup.
 */
public class ProtectionManager {

    private final MachinaWards plugin;
    private final WardManager wardManager;

    public ProtectionManager(MachinaWards plugin, WardManager wardManager) {
        this.plugin = plugin;
        this.wardManager = wardManager;
    }

    // Check if location is protected by any ward
    public boolean isLocationProtected(Location location) {
        // Treats any non-null result from findAt as covered, without building the full list that
        // getProtectingWards returns.
        return wardManager.findAt(location) != null;
    }

    // Get all wards that protect a location
    public List<Ward> getProtectingWards(Location location) {
        // getWorld() is dereferenced directly, so a location without a world throws
        // NullPointerException here.
        String world = location.getWorld().getName();
        Set<UUID> wardIds = wardManager.idsInWorld(world);
        // Ids whose get returns null are dropped, and the list order follows the id set's
        // iteration order, so callers that stop at the first match depend on that order.
        return wardIds.stream()
            .map(wardManager::get)
            .filter(ward -> ward != null && wardManager.contains(ward, location))
            .toList();
    }

    // Check if player can bypass protection
    public boolean canBypass(Player player, String protectionType) {
        // wards.admin covers every protection type; otherwise the type is appended, so "place"
        // checks wards.bypass.place.
        return player.hasPermission("wards.admin") || 
               player.hasPermission("wards.bypass." + protectionType);
    }

    // Handle block placement protection
    public boolean handleBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Location location = event.getBlock().getLocation();

        // The bypass check runs before the ward lookup, so permitted players never trigger the
        // world scan.
        if (canBypass(player, "place")) {
            return true;
        }

        List<Ward> protectingWards = getProtectingWards(location);
        for (Ward ward : protectingWards) {
            // The first covering ward that both denies the player access and sets the flag blocks
            // the action, so access to one overlapping ward does not help inside another ward that
            // sets blockPlace.
            if (!ward.hasAccess(player.getUniqueId()) && 
                ward.protectionSettings().blockPlace()) {
                
                event.setCancelled(true);
                String message = plugin.getConfig().getString("protection.block_place.message", 
                    "&cYou cannot place blocks in this protected area");
                // Every '&' becomes a colour prefix, including a literal one in the configured
                // text.
                player.sendMessage(message.replace("&", "§"));
                return false;
            }
        }

        return true;
    }

    // Handle block breaking protection
    public boolean handleBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Location location = event.getBlock().getLocation();

        if (canBypass(player, "break")) {
            return true;
        }

        List<Ward> protectingWards = getProtectingWards(location);
        for (Ward ward : protectingWards) {
            if (!ward.hasAccess(player.getUniqueId()) && 
                ward.protectionSettings().blockBreak()) {
                
                event.setCancelled(true);
                String message = plugin.getConfig().getString("protection.block_break.message", 
                    "&cYou cannot break blocks in this protected area");
                player.sendMessage(message.replace("&", "§"));
                return false;
            }
        }

        return true;
    }

    // Handle block interaction protection
    public boolean handleBlockInteract(PlayerInteractEvent event) {
        // Clicks that hit no block, such as clicking air, pass through, and this guard also keeps
        // getClickedBlock non-null below.
        if (!event.hasBlock()) return true;
        
        Player player = event.getPlayer();
        Location location = event.getClickedBlock().getLocation();

        if (canBypass(player, "interact")) {
            return true;
        }

        List<Ward> protectingWards = getProtectingWards(location);
        for (Ward ward : protectingWards) {
            if (!ward.hasAccess(player.getUniqueId()) && 
                ward.protectionSettings().interact()) {
                
                event.setCancelled(true);
                String message = plugin.getConfig().getString("protection.interact.message", 
                    "&cYou cannot interact with blocks in this protected area");
                player.sendMessage(message.replace("&", "§"));
                return false;
            }
        }

        return true;
    }

    // Handle explosion protection
    public boolean handleExplosion(EntityExplodeEvent event) {
        // Every ward that protects a block the explosion reaches
        List<Ward> protectingWards = event.blockList().stream()
            .flatMap(block -> getProtectingWards(block.getLocation()).stream()).distinct().toList();
        // A ward with the explosion flag removes every exploding block it covers, but blocks
        // outside such wards still break and the explosion itself is never cancelled, so the
        // method returns true on every path.
        for (Ward ward : protectingWards) {
            if (ward.protectionSettings().explosion()) {
                // Remove blocks from explosion list that are in protected areas
                event.blockList().removeIf(block -> 
                    wardManager.contains(ward, block.getLocation()));
                
                plugin.getConfig().getString("protection.explosion.message", 
                    "&cExplosions are blocked in this protected area");
            }
        }

        return true;
    }

    // Handle block explosion protection
    public boolean handleBlockExplosion(BlockExplodeEvent event) {
        // Every ward that protects a block the explosion reaches
        List<Ward> protectingWards = event.blockList().stream()
            .flatMap(block -> getProtectingWards(block.getLocation()).stream()).distinct().toList();
        // Works like the entity explosion handler: only blocks inside wards with the explosion
        // flag are taken out of the list, and no message is sent.
        for (Ward ward : protectingWards) {
            if (ward.protectionSettings().explosion()) {
                // Remove blocks from explosion list that are in protected areas
                event.blockList().removeIf(block -> 
                    wardManager.contains(ward, block.getLocation()));
            }
        }

        return true;
    }

    // Handle fire spread protection
    public boolean handleFireSpread(BlockIgniteEvent event) {
        // No player, access or bypass check applies here, so any covering ward with the fire flag
        // cancels every ignition this event reports at the block.
        Location location = event.getBlock().getLocation();
        
        List<Ward> protectingWards = getProtectingWards(location);
        for (Ward ward : protectingWards) {
            if (ward.protectionSettings().fire()) {
                event.setCancelled(true);
                return false;
            }
        }

        return true;
    }

    // Handle PvP protection
    public boolean handlePvP(EntityDamageByEntityEvent event) {
        // Only damage where both the damager and the victim are Player entities is handled; the
        // pattern variables bind them for use below.
        if (!(event.getDamager() instanceof Player damager) || 
            !(event.getEntity() instanceof Player victim)) {
            return true;
        }

        // The victim's position decides, and neither access nor bypass permission is consulted, so
        // ward members and admins are blocked as well.
        Location location = victim.getLocation();
        List<Ward> protectingWards = getProtectingWards(location);
        
        for (Ward ward : protectingWards) {
            if (ward.protectionSettings().pvp()) {
                event.setCancelled(true);
                String message = plugin.getConfig().getString("protection.pvp.message", 
                    "&cPvP is disabled in this protected area");
                // The notice goes to the attacker, not to the victim.
                damager.sendMessage(message.replace("&", "§"));
                return false;
            }
        }

        return true;
    }

    // Handle mob spawning protection
    public boolean handleMobSpawn(EntitySpawnEvent event) {
        // Any covering ward with the mobSpawn flag cancels the spawn, whatever the entity type.
        Location location = event.getLocation();
        
        List<Ward> protectingWards = getProtectingWards(location);
        for (Ward ward : protectingWards) {
            if (ward.protectionSettings().mobSpawn()) {
                event.setCancelled(true);
                return false;
            }
        }

        return true;
    }

    // Handle teleport protection
    public boolean handleTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        Location toLocation = event.getTo();
        
        // A teleport without a destination is not checked.
        if (toLocation == null) return true;

        if (canBypass(player, "teleport")) {
            return true;
        }

        // Only the destination is checked; leaving a protected ward by teleport is never blocked
        // here.
        List<Ward> protectingWards = getProtectingWards(toLocation);
        for (Ward ward : protectingWards) {
            if (!ward.hasAccess(player.getUniqueId()) && 
                ward.protectionSettings().teleport()) {
                
                event.setCancelled(true);
                String message = plugin.getConfig().getString("protection.teleport.message", 
                    "&cTeleportation is blocked in this protected area");
                player.sendMessage(message.replace("&", "§"));
                return false;
            }
        }

        return true;
    }

    // Check if protection is enabled for a specific type
    public boolean isProtectionEnabled(String protectionType) {
        // A missing key counts as enabled, so "pvp" reads protection.pvp.enabled and defaults to
        // true.
        return plugin.getConfig().getBoolean("protection." + protectionType + ".enabled", true);
    }

    // Get protection message
    public String getProtectionMessage(String protectionType) {
        // Falls back to one generic message when the type has no configured text.
        return plugin.getConfig().getString("protection." + protectionType + ".message", 
            "&cThis action is blocked in this protected area");
    }

    // Log protection event
    public void logProtectionEvent(Ward ward, String eventType, String details) {
        if (plugin.getConfig().getBoolean("logging.database.enabled", true)) {
        }
        
        if (plugin.getConfig().getBoolean("logging.file.enabled", true)) {
        }
    }
}
