/*
 * Immutable value type for a placed ward: its owner, block position, radius, tier, creation time,
 * member and linked-ward sets, plus nested records of protection and alert flags. Changes go
 * through the set, add, remove, link and with methods, each of which returns a new instance and
 * leaves the receiver as it was. Access checks combine the owner with the member set, and age is
 * measured from createdAt in milliseconds.
 */
package com.cybetra.wards;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * The record keeps the set references it is given. Only addMember, removeMember, linkWard and
 * unlinkWard build new sets, and the other setters pass the same sets on to the copy.
 */
public record Ward(
  UUID id,
  UUID owner,
  String world,
  int x, int y, int z,
  int radius,
  String tier,
  boolean notifyEnabled,
  long createdAt,
  int protectionLevel,
  Set<UUID> members,
  Set<UUID> linkedWards,
  Ward.ProtectionSettings protectionSettings,
  Ward.AlertSettings alertSettings
) {
  // 新しい ID とデフォルト設定でワードを生成
  public static Ward create(UUID owner, String world, int x, int y, int z,
                           int radius, String tier, boolean notifyEnabled) {
    // A new ward gets a random id, the current time in milliseconds, protection level 1 (the same
    // as the database column default), empty member and link sets, and default settings.
    return new Ward(
      UUID.randomUUID(), owner, world, x, y, z, radius, tier, notifyEnabled,
      System.currentTimeMillis(), 1, new HashSet<>(), new HashSet<>(),
      ProtectionSettings.defaults(), AlertSettings.defaults()
    );
  }
  
  /** Bukkit 位置（かならず int 座標 + world 名から生成） */
  public Location loc() { return new Location(Bukkit.getWorld(world), x, y, z); }
  
  /** 座標の getter 別名 */
  public int bx() { return x; }
  public int by() { return y; }
  public int bz() { return z; }
  
  // 便利メソッド
  public Ward setNotify(boolean notify) {
    // Rebuilds the record with only notifyEnabled changed. Callers must keep the returned Ward,
    // because the receiver is not modified.
    return new Ward(id, owner, world, x, y, z, radius, tier, notify, createdAt, protectionLevel, members, linkedWards, protectionSettings, alertSettings);
  }
  
  public Ward setProtectionLevel(int level) {
    return new Ward(id, owner, world, x, y, z, radius, tier, notifyEnabled, createdAt, level, members, linkedWards, protectionSettings, alertSettings);
  }
  
  public Ward setRadius(int newRadius) {
    return new Ward(id, owner, world, x, y, z, newRadius, tier, notifyEnabled, createdAt, protectionLevel, members, linkedWards, protectionSettings, alertSettings);
  }
  
  public Ward addMember(UUID memberId) {
    // Copies the set before adding, so the previous Ward and any set shared with it stay
    // unchanged. Adding an existing member yields an equal set.
    Set<UUID> newMembers = new HashSet<>(members);
    newMembers.add(memberId);
    return new Ward(id, owner, world, x, y, z, radius, tier, notifyEnabled, createdAt, protectionLevel, newMembers, linkedWards, protectionSettings, alertSettings);
  }
  
  public Ward removeMember(UUID memberId) {
    Set<UUID> newMembers = new HashSet<>(members);
    // Removing an id that is absent leaves the copy unchanged, but a new Ward is still returned.
    newMembers.remove(memberId);
    return new Ward(id, owner, world, x, y, z, radius, tier, notifyEnabled, createdAt, protectionLevel, newMembers, linkedWards, protectionSettings, alertSettings);
  }
  
  public Ward linkWard(UUID wardId) {
    // The link is stored by id on this ward only, and nothing here updates the other ward's set.
    Set<UUID> newLinked = new HashSet<>(linkedWards);
    newLinked.add(wardId);
    return new Ward(id, owner, world, x, y, z, radius, tier, notifyEnabled, createdAt, protectionLevel, members, newLinked, protectionSettings, alertSettings);
  }
  
  public Ward unlinkWard(UUID wardId) {
    Set<UUID> newLinked = new HashSet<>(linkedWards);
    newLinked.remove(wardId);
    return new Ward(id, owner, world, x, y, z, radius, tier, notifyEnabled, createdAt, protectionLevel, members, newLinked, protectionSettings, alertSettings);
  }
  
  // アクセス判定メソッド
  public boolean hasAccess(UUID playerId) {
    // The owner has access without being listed in members.
    return isOwner(playerId) || hasMember(playerId);
  }
  
  public boolean isOwner(UUID playerId) {
    return owner.equals(playerId);
  }
  
  public boolean hasMember(UUID playerId) {
    return members.contains(playerId);
  }
  
  public boolean isLinkedTo(UUID wardId) {
    return linkedWards.contains(wardId);
  }
  
  // 年齢を取得（秒単位）
  public long getAgeSeconds() {
    // Integer division truncates, so a ward created 2,500 ms ago is 2 seconds old. A createdAt
    // later than the clock gives a negative age.
    return (System.currentTimeMillis() - createdAt) / 1000;
  }
  
  // 一定秒数以上経過しているかチェック（撤去払い戻し用）
  public boolean isOldEnoughForRefund(long minAgeSeconds) {
    // With minAgeSeconds 60, a ward 59.9 s old has an age of 59 and fails; at 60.0 s it passes.
    return getAgeSeconds() >= minAgeSeconds;
  }
  
  // 保護設定クラス
  public record ProtectionSettings(
    boolean blockPlace,
    boolean blockBreak,
    boolean interact,
    boolean explosion,
    boolean fire,
    boolean pvp,
    boolean mobSpawn,
    boolean redstone,
    boolean teleport
  ) {
    public static ProtectionSettings defaults() {
      // The defaults enable the first six protections (place, break, interact, explosion, fire,
      // pvp) and leave mobSpawn, redstone and teleport off.
      return new ProtectionSettings(true, true, true, true, true, true, false, false, false);
    }
    
    public ProtectionSettings withBlockPlace(boolean enabled) {
      // Each with method copies all nine flags and swaps one, so the argument order must match the
      // record components.
      return new ProtectionSettings(enabled, blockBreak, interact, explosion, fire, pvp, mobSpawn, redstone, teleport);
    }
    
    public ProtectionSettings withBlockBreak(boolean enabled) {
      return new ProtectionSettings(blockPlace, enabled, interact, explosion, fire, pvp, mobSpawn, redstone, teleport);
    }
    
    public ProtectionSettings withInteract(boolean enabled) {
      return new ProtectionSettings(blockPlace, blockBreak, enabled, explosion, fire, pvp, mobSpawn, redstone, teleport);
    }
    
    public ProtectionSettings withExplosion(boolean enabled) {
      return new ProtectionSettings(blockPlace, blockBreak, interact, enabled, fire, pvp, mobSpawn, redstone, teleport);
    }
    
    public ProtectionSettings withFire(boolean enabled) {
      return new ProtectionSettings(blockPlace, blockBreak, interact, explosion, enabled, pvp, mobSpawn, redstone, teleport);
    }
    
    public ProtectionSettings withPvp(boolean enabled) {
      return new ProtectionSettings(blockPlace, blockBreak, interact, explosion, fire, enabled, mobSpawn, redstone, teleport);
    }
    
    public ProtectionSettings withMobSpawn(boolean enabled) {
      return new ProtectionSettings(blockPlace, blockBreak, interact, explosion, fire, pvp, enabled, redstone, teleport);
    }
    
    public ProtectionSettings withRedstone(boolean enabled) {
      return new ProtectionSettings(blockPlace, blockBreak, interact, explosion, fire, pvp, mobSpawn, enabled, teleport);
    }
    
    public ProtectionSettings withTeleport(boolean enabled) {
      return new ProtectionSettings(blockPlace, blockBreak, interact, explosion, fire, pvp, mobSpawn, redstone, enabled);
    }
  }
  
  // アラート設定クラス
  public record AlertSettings(
    boolean titleEnabled,
    boolean actionbarEnabled,
    boolean chatEnabled,
    boolean soundEnabled,
    String customMessage
  ) {
    public static AlertSettings defaults() {
      // All four alert channels are on by default, and customMessage starts as null.
      return new AlertSettings(true, true, true, true, null);
    }
    
    public AlertSettings withTitle(boolean enabled) {
      return new AlertSettings(enabled, actionbarEnabled, chatEnabled, soundEnabled, customMessage);
    }
    
    public AlertSettings withActionbar(boolean enabled) {
      return new AlertSettings(titleEnabled, enabled, chatEnabled, soundEnabled, customMessage);
    }
    
    public AlertSettings withChat(boolean enabled) {
      return new AlertSettings(titleEnabled, actionbarEnabled, enabled, soundEnabled, customMessage);
    }
    
    public AlertSettings withSound(boolean enabled) {
      return new AlertSettings(titleEnabled, actionbarEnabled, chatEnabled, enabled, customMessage);
    }
    
    public AlertSettings withCustomMessage(String message) {
      // Passing null returns the message to its default state.
      return new AlertSettings(titleEnabled, actionbarEnabled, chatEnabled, soundEnabled, message);
    }
  }
}
