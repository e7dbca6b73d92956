/*
 * Treats each ward as a sphere around its centre (bx, by, bz) with its radius, finds which wards
 * overlap each other or an area, and merges two eligible wards into one larger ward. Ward lists
 * come from plugin.manager(). A merge records the new ward's id against the two replaced ids in
 * combinedWards, and canCombineWards reads that map through isWardCombined, so no ward involved in
 * a merge can be merged again. addMemberToIntersectingWards scores the wards near a location and
 * adds the player to the best one. Messages to players are sent directly with '§' colour codes.
 */
package com.cybetra.wards.service;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.Ward;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class WardIntersectionManager {

    private final MachinaWards plugin;
    private final Map<UUID, Set<UUID>> wardIntersections = new ConcurrentHashMap<>();
    /**
     * Key is the id of a combined ward; value is the set of the two ward ids it replaced.
     */
    private final Map<UUID, Set<UUID>> combinedWards = new ConcurrentHashMap<>();

    public WardIntersectionManager(MachinaWards plugin) {
        this.plugin = plugin;
    }

    // Check if two wards intersect (overlap in protected area)
    public boolean doWardsIntersect(Ward ward1, Ward ward2) {
        // Different worlds never intersect, and returning early here means the distance call below
        // never compares Locations in different worlds, which Bukkit rejects.
        if (!ward1.world().equals(ward2.world())) {
            return false;
        }

        // Example: radii 10 and 5 with centres 14 blocks apart gives 14 <= 15, so the wards
        // intersect; touching spheres at exactly 15 also count.
        Location center1 = new Location(
            Bukkit.getWorld(ward1.world()),
            ward1.bx(), ward1.by(), ward1.bz()
        );
        
        Location center2 = new Location(
            Bukkit.getWorld(ward2.world()),
            ward2.bx(), ward2.by(), ward2.bz()
        );

        // Calculate distance between centers
        double distance = center1.distance(center2);
        
        // Check if wards intersect (distance <= sum of radii)
        return distance <= (ward1.radius() + ward2.radius());
    }

    // Find all wards that intersect with the given ward
    public Set<Ward> findIntersectingWards(Ward ward) {
        Set<Ward> intersecting = new HashSet<>();
        
        // Every ward is scanned, and the ward itself is skipped by id rather than by object
        // identity.
        for (Ward otherWard : plugin.manager().getAllWards()) {
            if (otherWard.id().equals(ward.id())) continue;
            
            if (doWardsIntersect(ward, otherWard)) {
                intersecting.add(otherWard);
            }
        }
        
        return intersecting;
    }

    // Find wards that intersect with an area around a location
    public Set<Ward> findIntersectingWardsInArea(Location center, int radius) {
        Set<Ward> intersecting = new HashSet<>();
        
        for (Ward ward : plugin.manager().getAllWards()) {
            // center.getWorld() is dereferenced directly, and worlds are matched by name.
            if (!ward.world().equals(center.getWorld().getName())) continue;
            
            Location wardCenter = new Location(
                Bukkit.getWorld(ward.world()),
                ward.bx(), ward.by(), ward.bz()
            );
            
            double distance = center.distance(wardCenter);
            // A ward matches when its sphere reaches within the given radius; with radius 1 and a
            // ward radius of 8, centres up to 9 blocks away match.
            if (distance <= radius + ward.radius()) {
                intersecting.add(ward);
            }
        }
        
        return intersecting;
    }

    // Check if wards can be combined (same tier, same owner or allied, intersecting, not yet combined)
    public boolean canCombineWards(Ward ward1, Ward ward2) {
        // All four conditions must hold, and the cheap field comparisons run before the distance
        // and map scans.
        if (!ward1.tier().equals(ward2.tier())) {
            return false;
        }
        
        // Different owners are accepted only when the wards share at least one member.
        if (!ward1.owner().equals(ward2.owner()) && !areWardsAllied(ward1, ward2)) {
            return false;
        }
        
        if (!doWardsIntersect(ward1, ward2)) {
            return false;
        }
        
        // Check if either ward is already combined
        if (isWardCombined(ward1.id()) || isWardCombined(ward2.id())) {
            return false;
        }
        
        return true;
    }

    // Combine two wards into one larger ward
    public boolean combineWards(Ward ward1, Ward ward2, Player player) {
        // The reply lists every requirement, not the one that failed.
        if (!canCombineWards(ward1, ward2)) {
            player.sendMessage("§cCannot combine these wards. Requirements:");
            player.sendMessage("§7• Same tier");
            player.sendMessage("§7• Same owner or allied");
            player.sendMessage("§7• Must intersect");
            player.sendMessage("§7• Not already combined");
            return false;
        }

        // Calculate bounding box that encompasses both wards
        int minX = Math.min(ward1.bx() - ward1.radius(), ward2.bx() - ward2.radius());
        // Example on x: ward1 at 0 with radius 10 and ward2 at 15 with radius 5 give minX -10 and
        // maxX 20, so the new centre x is (-10 + 20) / 2 = 5.
        int maxX = Math.max(ward1.bx() + ward1.radius(), ward2.bx() + ward2.radius());
        int minY = Math.min(ward1.by() - ward1.radius(), ward2.by() - ward2.radius());
        int maxY = Math.max(ward1.by() + ward1.radius(), ward2.by() + ward2.radius());
        int minZ = Math.min(ward1.bz() - ward1.radius(), ward2.bz() - ward2.radius());
        int maxZ = Math.max(ward1.bz() + ward1.radius(), ward2.bz() + ward2.radius());

        // New center and radius from the bounding box
        int newCenterX = (minX + maxX) / 2;
        int newCenterY = (minY + maxY) / 2;
        int newCenterZ = (minZ + maxZ) / 2;
        // Half the largest box side becomes the radius; in the example the x side is 30, so the
        // radius is 15. Integer division truncates, so odd sides lose half a block. The owner,
        // world, tier and notify flag are taken from ward1.
        int newRadius = Math.max(Math.max(maxX - minX, maxY - minY), maxZ - minZ) / 2;

        // Create new combined ward
        Ward combinedWard = new Ward(
            UUID.randomUUID(),
            ward1.owner(),
            ward1.world(),
            newCenterX, newCenterY, newCenterZ,
            newRadius,
            ward1.tier(),
            ward1.notifyEnabled(),
            System.currentTimeMillis(),
            Math.max(ward1.protectionLevel(), ward2.protectionLevel()),
            combineMembers(ward1, ward2),
            new HashSet<>(),
            combineProtectionSettings(ward1, ward2),
            combineAlertSettings(ward1, ward2)
        );

        // Mark wards as combined
        Set<UUID> combinedSet = new HashSet<>();
        combinedSet.add(ward1.id());
        combinedSet.add(ward2.id());
        // The new id maps to both source ids, so isWardCombined reports the new ward and the
        // deleted ones alike.
        combinedWards.put(combinedWard.id(), combinedSet);

        // Remove old wards
        plugin.manager().delete(ward1.id());
        plugin.manager().delete(ward2.id());
        
        // Add new combined ward
        plugin.manager().add(combinedWard);

        player.sendMessage("§aSuccessfully combined wards!");
        player.sendMessage("§7New protected area: " + newRadius + " blocks radius");
        player.sendMessage("§7Combined protection level: " + combinedWard.protectionLevel());
        
        return true;
    }

    // Split a combined ward back into separate wards (not supported)
    public boolean splitCombinedWard(Ward combinedWard, Player player) {
        // Only ids stored as keys or members of combinedWards get past this check, and the method
        // then returns false in every case.
        if (!isWardCombined(combinedWard.id())) {
            player.sendMessage("§cThis ward is not a combined ward.");
            return false;
        }

        player.sendMessage("§cSplitting combined wards is not yet supported.");
        return false;
    }

    // Add a player as member to the best ward near a location
    public boolean addMemberToIntersectingWards(UUID playerId, Location location) {
        // The search radius is 1, so only wards whose sphere reaches within one block of the
        // location are candidates.
        Set<Ward> intersectingWards = findIntersectingWardsInArea(location, 1);
        
        if (intersectingWards.isEmpty()) {
            return false;
        }
        
        // Pick the highest-scoring ward
        Ward bestWard = findBestWardForMember(playerId, intersectingWards);
        
        // Any candidate's finite score beats the negative-infinity start, so bestWard is null only
        // for an empty set, which was already excluded above.
        if (bestWard != null) {
            // The member is added through the manager with no ownership or permission check here.
            plugin.manager().addMember(bestWard.id(), playerId);
            return true;
        }
        
        return false;
    }

    private Ward findBestWardForMember(UUID playerId, Set<Ward> candidates) {
        Ward bestWard = null;
        // Ties keep the ward met first in the set's iteration order.
        double bestScore = Double.NEGATIVE_INFINITY;
        
        for (Ward ward : candidates) {
            double score = calculateWardScore(ward, playerId);
            if (score > bestScore) {
                bestScore = score;
                bestWard = ward;
            }
        }
        
        return bestWard;
    }

    private double calculateWardScore(Ward ward, UUID playerId) {
        // Example: a ward owned by the player with 3 members, radius 16 and protection level 2
        // scores (10 - 3) * 2 = 14, plus 50, plus (32 - 16) * 0.5 = 8, plus 10, for 82. The member
        // and radius terms turn negative above 10 members or radius 32.
        double score = 0;
        
        // Prefer wards with fewer members
        score += (10 - ward.members().size()) * 2;
        
        // Prefer wards owned by the player
        if (ward.owner().equals(playerId)) {
            score += 50;
        }
        
        // Prefer wards with smaller radius
        score += (32 - ward.radius()) * 0.5;
        
        // Prefer wards with higher protection level
        score += ward.protectionLevel() * 5;
        
        return score;
    }

    // Check if a ward is a combined ward or part of one
    public boolean isWardCombined(UUID wardId) {
        // Both combined-ward keys and the source ids in the value sets count as combined.
        if (combinedWards.containsKey(wardId)) return true;
        for (Set<UUID> combinedSet : combinedWards.values()) {
            if (combinedSet.contains(wardId)) {
                return true;
            }
        }
        return false;
    }

    // Get combined ward IDs
    public Set<UUID> getCombinedWardIds(UUID wardId) {
        // Returns the set stored in the map itself, or a fresh empty set when the id is unknown.
        if (combinedWards.containsKey(wardId)) return combinedWards.get(wardId);
        for (Map.Entry<UUID, Set<UUID>> entry : combinedWards.entrySet()) {
            if (entry.getValue().contains(wardId)) {
                return entry.getValue();
            }
        }
        return new HashSet<>();
    }

    // Wards count as allied when they share at least one member
    private boolean areWardsAllied(Ward ward1, Ward ward2) {
        // The copy keeps retainAll from changing ward1's member set; owners are not compared here.
        Set<UUID> sharedMembers = new HashSet<>(ward1.members());
        sharedMembers.retainAll(ward2.members());
        return !sharedMembers.isEmpty();
    }

    // Combine protection settings
    private Ward.ProtectionSettings combineProtectionSettings(Ward ward1, Ward ward2) {
        // Each flag is ORed, so the merged ward protects against anything either source ward
        // protected against.
        return new Ward.ProtectionSettings(
            ward1.protectionSettings().blockPlace() || ward2.protectionSettings().blockPlace(),
            ward1.protectionSettings().blockBreak() || ward2.protectionSettings().blockBreak(),
            ward1.protectionSettings().interact() || ward2.protectionSettings().interact(),
            ward1.protectionSettings().explosion() || ward2.protectionSettings().explosion(),
            ward1.protectionSettings().fire() || ward2.protectionSettings().fire(),
            ward1.protectionSettings().pvp() || ward2.protectionSettings().pvp(),
            ward1.protectionSettings().mobSpawn() || ward2.protectionSettings().mobSpawn(),
            ward1.protectionSettings().redstone() || ward2.protectionSettings().redstone(),
            ward1.protectionSettings().teleport() || ward2.protectionSettings().teleport()
        );
    }

    // Combine alert settings
    private Ward.AlertSettings combineAlertSettings(Ward ward1, Ward ward2) {
        // Ward1's custom message wins unless it is null.
        return new Ward.AlertSettings(
            ward1.alertSettings().titleEnabled() || ward2.alertSettings().titleEnabled(),
            ward1.alertSettings().actionbarEnabled() || ward2.alertSettings().actionbarEnabled(),
            ward1.alertSettings().chatEnabled() || ward2.alertSettings().chatEnabled(),
            ward1.alertSettings().soundEnabled() || ward2.alertSettings().soundEnabled(),
            ward1.alertSettings().customMessage() != null ? ward1.alertSettings().customMessage() : ward2.alertSettings().customMessage()
        );
    }

    // Combine members from both wards; the second ward's owner, if another, becomes a member
    private Set<UUID> combineMembers(Ward ward1, Ward ward2) {
        // Copying first leaves ward1's set unchanged; ward1's owner becomes the new owner, so only
        // a different ward2 owner is added as a member.
        Set<UUID> combined = new HashSet<>(ward1.members());
        combined.addAll(ward2.members());
        if (!ward2.owner().equals(ward1.owner())) combined.add(ward2.owner());
        return combined;
    }

    // Get ward intersection information for display
    public String getIntersectionInfo(Ward ward) {
        Set<Ward> intersecting = findIntersectingWards(ward);
        
        if (intersecting.isEmpty()) {
            return "§aNo intersecting wards";
        }
        
        StringBuilder info = new StringBuilder("§eIntersecting with " + intersecting.size() + " ward(s):\n");
        for (Ward other : intersecting) {
            // Players the server has never seen can have a null name, shown as "Unknown".
            String ownerName = Bukkit.getOfflinePlayer(other.owner()).getName();
            if (ownerName == null) ownerName = "Unknown";
            // Each entry ends with a newline, so the returned text ends with one too.
            info.append("§7• ").append(other.tier())
                .append(" Ward by ").append(ownerName)
                .append(" (Radius: ").append(other.radius()).append(")\n");
        }
        
        return info.toString();
    }
}
