/*
 * Keeps the wards in two concurrent maps: one from ward id to ward, and one from world name to the
 * set of ward ids in that world. Each add, change or delete is written through to the store in
 * wards.db. loadAll has to run first, since it opens the store and fills both maps, and flush
 * closes the store. A member change does not edit the ward in place: the Ward that addMember or
 * removeMember returns goes back through add, which re-indexes and saves it under the same id.
 * Location lookups scan only the ids of the location's world, and config.yml is read again on
 * every placement or cooldown call.
 */
package com.cybetra.wards.service;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.RecipeLoader;
import com.cybetra.wards.SqliteStore;
import com.cybetra.wards.Ward;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds the wards in memory, by id and by world, and stores each change in the ward database.
 * Also holds the ward tiers, the placement rules from config.yml and the alert cooldowns.
 */
public class WardManager {

    private final MachinaWards plugin;
    private final SqliteStore store;
    /**
     * The ward for each id, and the only map the lookups take ward data from.
     */
    private final Map<UUID, Ward> wards = new ConcurrentHashMap<>();
    /**
     * Only narrows lookups to one world. delete removes the ward from the map first and from this
     * set afterwards, so lookups must still check that the ward exists.
     */
    private final Map<String, Set<UUID>> wardsByWorld = new ConcurrentHashMap<>();
    private final Map<String, RecipeLoader.WardTier> tiers = new ConcurrentHashMap<>();
    /**
     * Keyed by "wardId:playerId", holding the millisecond time of the last alert.
     */
    private final Map<String, Long> lastAlerts = new ConcurrentHashMap<>();

    public WardManager(MachinaWards plugin) {
        this.plugin = plugin;
        this.store = new SqliteStore(new File(plugin.getDataFolder(), "wards.db").getPath(), plugin.getLogger());
    }

    // Open the database and load every ward
    public void loadAll() {
        // If connecting or loading throws, nothing is indexed and both maps stay empty; the error
        // is only logged.
        try {
            store.connect();
            for (Ward ward : store.loadAllWards()) {
                index(ward);
            }
            plugin.getLogger().info("Loaded " + wards.size() + " wards");
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to load wards: " + e.getMessage());
        }
    }

    // Close the database
    public void flush() {
        store.close();
    }

    // ===== Wards =====

    public Collection<Ward> all() {
        // A live view of the map, so wards added or deleted later show through, and iterating it
        // does not throw on concurrent changes.
        return wards.values();
    }

    public Collection<Ward> getAllWards() {
        return all();
    }

    public Ward get(UUID wardId) {
        return wards.get(wardId);
    }

    public Set<UUID> idsInWorld(String world) {
        // A world without wards gets an immutable empty set. delete only calls remove for a ward
        // that was indexed, so its world already has a real set.
        return wardsByWorld.getOrDefault(world, Set.of());
    }

    public void add(Ward ward) {
        // Memory is updated before the save, so the ward stays in use even when saving fails and
        // is only logged.
        index(ward);
        save(ward);
    }

    public void delete(UUID wardId) {
        Ward ward = wards.remove(wardId);
        if (ward != null) {
            idsInWorld(ward.world()).remove(wardId);
        }
        // The store delete is attempted even when the id was not in memory.
        try {
            store.deleteWard(wardId);
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to delete ward " + wardId + ": " + e.getMessage());
        }
    }

    public void addMember(UUID wardId, UUID player) {
        Ward ward = wards.get(wardId);
        if (ward != null) {
            // An unknown ward id does nothing.
            add(ward.addMember(player));
        }
    }

    public void removeMember(UUID wardId, UUID player) {
        Ward ward = wards.get(wardId);
        if (ward != null) {
            add(ward.removeMember(player));
        }
    }

    private void index(Ward ward) {
        wards.put(ward.id(), ward);
        // newKeySet gives a concurrent set, matching the concurrent maps.
        wardsByWorld.computeIfAbsent(ward.world(), world -> ConcurrentHashMap.newKeySet()).add(ward.id());
    }

    private void save(Ward ward) {
        try {
            store.saveWard(ward);
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to save ward " + ward.id() + ": " + e.getMessage());
        }
    }

    // ===== Locations =====

    // The protected cube: radius blocks each way from the ward block
    public boolean contains(Ward ward, Location location) {
        // The cube is 2·radius+1 blocks wide. With radius 5 and the ward block at 100 64 100,
        // block 105 64 95 is inside and 106 64 100 is outside.
        return ward.world().equals(location.getWorld().getName())
            && Math.abs(location.getBlockX() - ward.bx()) <= ward.radius()
            && Math.abs(location.getBlockY() - ward.by()) <= ward.radius()
            && Math.abs(location.getBlockZ() - ward.bz()) <= ward.radius();
    }

    // A ward that protects the location
    public Ward findAt(Location location) {
        // When wards overlap, the first match in the set's iteration order is returned, and that
        // order is unspecified.
        for (UUID wardId : idsInWorld(location.getWorld().getName())) {
            Ward ward = wards.get(wardId);
            if (ward != null && contains(ward, location)) {
                return ward;
            }
        }
        return null;
    }

    // The ward whose own block is at the location
    public Ward findWardBlockAt(Location location) {
        for (UUID wardId : idsInWorld(location.getWorld().getName())) {
            Ward ward = wards.get(wardId);
            // Only an exact block match counts; the radius plays no part here.
            if (ward != null && ward.bx() == location.getBlockX() && ward.by() == location.getBlockY()
                && ward.bz() == location.getBlockZ()) {
                return ward;
            }
        }
        return null;
    }

    // ===== Tiers =====

    public void loadTiers(Map<String, RecipeLoader.WardTier> tierConfig) {
        // A tier that is missing from the new config is dropped, not kept.
        tiers.clear();
        tiers.putAll(tierConfig);
    }

    public RecipeLoader.WardTier getTier(String tier) {
        return tiers.get(tier);
    }

    public Map<String, RecipeLoader.WardTier> getAllTiers() {
        // The live map itself, not a copy.
        return tiers;
    }

    // The tier a ward item is marked with, or null for any other item
    public String tierOf(ItemStack item) {
        return RecipeLoader.getTierFromItem(item, plugin.tierKey());
    }

    // ===== Placement rules =====

    public boolean allowedWorld(String world) {
        // The list is read on every call; a world not named there, or a missing list, is refused.
        return plugin.getConfig().getStringList("placement.allowed_worlds").contains(world);
    }

    public boolean withinHeight(int y) {
        // Both bounds are inclusive, and they default to -64 and 320 when unset.
        return y >= plugin.getConfig().getInt("placement.min_y", -64)
            && y <= plugin.getConfig().getInt("placement.max_y", 320);
    }

    public int getLimit(Player player) {
        // Every player gets limits.default, or 3 when it is unset.
        return plugin.getConfig().getInt("limits.default", 3);
    }

    public int countOwned(Player player) {
        // Scans every ward on each call.
        int count = 0;
        for (Ward ward : wards.values()) {
            if (ward.isOwner(player.getUniqueId())) count++;
        }
        return count;
    }

    // ===== Intruder log and alert cooldowns =====

    public void logEntry(UUID wardId, UUID intruder, String name) {
        try {
            store.logEntry(wardId, intruder, name);
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to log ward entry: " + e.getMessage());
        }
    }

    // Newest first
    public List<SqliteStore.LogEntry> recentLogs(UUID wardId, int limit) {
        try {
            return store.getRecentLogs(wardId, limit);
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to read ward history: " + e.getMessage());
            // On failure the caller gets an empty list, so the history simply looks empty.
            return List.of();
        }
    }

    public boolean isAlertCooldownExpired(UUID wardId, UUID player) {
        Long last = lastAlerts.get(wardId + ":" + player);
        // The config value is in seconds: the default 300 becomes 300000 ms.
        long cooldown = plugin.getConfig().getLong("alerts.cooldown.per_intruder", 300) * 1000;
        // A player never alerted for this ward counts as expired. Otherwise, an alert at t expires
        // once now − t ≥ 300000 ms.
        return last == null || System.currentTimeMillis() - last >= cooldown;
    }

    public void setLastAlert(UUID wardId, UUID player, long time) {
        // Checking the cooldown records nothing, so callers must call this after alerting. Entries
        // are never removed.
        lastAlerts.put(wardId + ":" + player, time);
    }
}
