package com.cybetra.wards.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Centralized notification system
 * Provides consistent notification patterns across the plugin
 */
public class NotificationSystem {
    
    private final Plugin plugin;
    /**
     * The key is "<uuid>:<type>" and the value is the last send time in epoch milliseconds.
     * Entries are removed only by clearCooldowns and clearAllCooldowns.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    
    public NotificationSystem(Plugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Show a success notification to a player
     * @param player The player to notify
     * @param message The notification message
     */
    public void showSuccess(Player player, String message) {
        showNotification(player, "success", message);
    }
    
    /**
     * Show an error notification to a player
     * @param player The player to notify
     * @param message The notification message
     */
    public void showError(Player player, String message) {
        showNotification(player, "error", message);
    }
    
    /**
     * Show a warning notification to a player
     * @param player The player to notify
     * @param message The notification message
     */
    public void showWarning(Player player, String message) {
        showNotification(player, "warning", message);
    }
    
    /**
     * Show an info notification to a player
     * @param player The player to notify
     * @param message The notification message
     */
    public void showInfo(Player player, String message) {
        showNotification(player, "info", message);
    }
    
    /**
     * Show an achievement notification
     * @param player The player to notify
     * @param title The achievement title
     * @param description The achievement description
     */
    public void showAchievement(Player player, String title, String description) {
        showAchievementNotification(player, title, description);
    }
    
    /**
     * Show a progress notification
     * @param player The player to notify
     * @param title The progress title
     * @param current The current progress
     * @param max The maximum progress
     */
    public void showProgress(Player player, String title, int current, int max) {
        showProgressNotification(player, title, current, max);
    }
    
    /**
     * Show a basic notification
     * @param player The player to notify
     * @param type The notification type
     * @param message The notification message
     */
    private void showNotification(Player player, String type, String message) {
        // Check cooldown to prevent spam
        if (isOnCooldown(player.getUniqueId(), type)) {
            // A notification that arrives inside the window is dropped, not queued.
            return;
        }
        
        // Format the message using DesignSystem
        String formattedMessage = DesignSystem.notification(type, message);
        
        // Show in chat
        player.sendMessage(formattedMessage);
        
        // Show in action bar
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(formattedMessage));
        
        // Play notification sound
        playNotificationSound(player, type);
        
        // Set cooldown
        setCooldown(player.getUniqueId(), type);
    }
    
    /**
     * Show an achievement notification
     * @param player The player to notify
     * @param title The achievement title
     * @param description The achievement description
     */
    private void showAchievementNotification(Player player, String title, String description) {
        List<String> achievement = new ArrayList<>();
        achievement.add(DesignSystem.separator());
        achievement.add(DesignSystem.heading("🏆 ACHIEVEMENT UNLOCKED! 🏆"));
        achievement.add(DesignSystem.bodyLight(""));
        achievement.add(DesignSystem.emphasis(title));
        achievement.add(DesignSystem.bodyLight(description));
        achievement.add(DesignSystem.bodyLight(""));
        achievement.add(DesignSystem.separator());
        
        for (String line : achievement) {
            player.sendMessage(line);
        }
        
        // Play achievement sound
        player.playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
        
        // Show title for dramatic effect
        showTitle(player, "🏆", title, 20, 60, 20);
    }
    
    /**
     * Show a progress notification
     * @param player The player to notify
     * @param title The progress title
     * @param current The current progress
     * @param max The maximum progress
     */
    private void showProgressNotification(Player player, String title, int current, int max) {
        String progressBar = DesignSystem.progressBarWithText(current, max, 20);
        
        List<String> progress = new ArrayList<>();
        progress.add(DesignSystem.bodyLight(""));
        progress.add(DesignSystem.heading3(title));
        progress.add(progressBar);
        progress.add(DesignSystem.bodyLight(""));
        
        for (String line : progress) {
            player.sendMessage(line);
        }
    }
    
    /**
     * Show a title notification
     * @param player The player to notify
     * @param title The title text
     * @param subtitle The subtitle text
     * @param fadeIn The fade in time in ticks
     * @param stay The stay time in ticks
     * @param fadeOut The fade out time in ticks
     */
    public void showTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        player.sendTitle(ColorUtils.colorize(title), ColorUtils.colorize(subtitle), fadeIn, stay, fadeOut);
    }
    
    /**
     * Show a title notification with default timing
     * @param player The player to notify
     * @param title The title text
     * @param subtitle The subtitle text
     */
    public void showTitle(Player player, String title, String subtitle) {
        // 10/40/10 ticks is about 0.5 s in, 2 s shown and 0.5 s out.
        showTitle(player, title, subtitle, 10, 40, 10);
    }
    
    /**
     * Show an action bar notification
     * @param player The player to notify
     * @param message The action bar message
     */
    public void showActionBar(Player player, String message) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ColorUtils.colorize(message)));
    }
    
    /**
     * Show an action bar notification that fades after a duration
     * @param player The player to notify
     * @param message The action bar message
     * @param duration The duration in ticks
     */
    public void showTemporaryActionBar(Player player, String message, int duration) {
        showActionBar(player, message);
        // After duration ticks an empty action bar is sent. That also wipes any newer action bar
        // text shown in the meantime.
        new BukkitRunnable() {
            @Override
            public void run() {
                showActionBar(player, "");
            }
        }.runTaskLater(plugin, duration);
    }
    
    /**
     * Show a broadcast notification
     * @param type The notification type
     * @param message The notification message
     */
    public void broadcastNotification(String type, String message) {
        String formattedMessage = DesignSystem.notification(type, message);
        // Broadcasts skip cooldowns and sounds.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(formattedMessage);
        }
    }
    
    /**
     * Show a broadcast achievement
     * @param player The player who earned the achievement
     * @param title The achievement title
     * @param description The achievement description
     */
    public void broadcastAchievement(Player player, String title, String description) {
        List<String> achievement = new ArrayList<>();
        achievement.add(DesignSystem.separator());
        achievement.add(DesignSystem.heading("🏆 " + player.getName() + " UNLOCKED AN ACHIEVEMENT! 🏆"));
        achievement.add(DesignSystem.bodyLight(""));
        achievement.add(DesignSystem.emphasis(title));
        achievement.add(DesignSystem.bodyLight(description));
        achievement.add(DesignSystem.bodyLight(""));
        achievement.add(DesignSystem.separator());
        
        // Every online player gets all lines, in order, for one player's achievement.
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            for (String line : achievement) {
                onlinePlayer.sendMessage(line);
            }
        }
    }
    
    /**
     * Play a notification sound
     * @param player The player to play the sound for
     * @param type The notification type
     */
    private void playNotificationSound(Player player, String type) {
        // Type is matched case-insensitively here. Unknown types get the same sound and pitch as
        // "warning".
        String sound = switch (type.toLowerCase()) {
            case "success" -> "entity.experience_orb.pickup";
            case "error" -> "entity.villager.no";
            case "warning" -> "block.note_block.pling";
            case "info" -> "block.note_block.chime";
            default -> "block.note_block.pling";
        };
        
        float pitch = switch (type.toLowerCase()) {
            case "success" -> 1.2f;
            case "error" -> 0.8f;
            case "warning" -> 1.0f;
            case "info" -> 1.1f;
            default -> 1.0f;
        };
        
        // Volume 0.5 keeps these sounds quieter than the achievement sound at 1.0.
        player.playSound(player.getLocation(), sound, 0.5f, pitch);
    }
    
    /**
     * Check if a player is on cooldown for a notification type
     * @param playerId The player's UUID
     * @param type The notification type
     * @return True if on cooldown
     */
    private boolean isOnCooldown(UUID playerId, String type) {
        // The key keeps the caller's casing, so "Error" and "error" are timed separately, while
        // the length below ignores case.
        String key = playerId + ":" + type;
        Long lastTime = cooldowns.get(key);
        
        if (lastTime == null) {
            return false;
        }
        
        // Different cooldowns for different notification types
        long cooldown = switch (type.toLowerCase()) {
            case "success" -> 1000; // 1 second
            case "error" -> 2000;   // 2 seconds
            case "warning" -> 1500; // 1.5 seconds
            case "info" -> 1000;    // 1 second
            default -> 1000;
        };
        
        // For example, with an error shown at t=0, a second error at 1500 ms is dropped and one at
        // 2000 ms is shown.
        return System.currentTimeMillis() - lastTime < cooldown;
    }
    
    /**
     * Set a cooldown for a player and notification type
     * @param playerId The player's UUID
     * @param type The notification type
     */
    private void setCooldown(UUID playerId, String type) {
        String key = playerId + ":" + type;
        cooldowns.put(key, System.currentTimeMillis());
    }
    
    /**
     * Clear all cooldowns for a player
     * @param playerId The player's UUID
     */
    public void clearCooldowns(UUID playerId) {
        // UUID strings have a fixed length and are followed by ':', so this prefix match only hits
        // this player's keys.
        cooldowns.entrySet().removeIf(entry -> entry.getKey().startsWith(playerId.toString()));
    }
    
    /**
     * Clear all cooldowns
     */
    public void clearAllCooldowns() {
        cooldowns.clear();
    }
    
    /**
     * Get the cooldown status for a player
     * @param playerId The player's UUID
     * @return A map of notification types and the times they were last shown
     */
    public Map<String, Long> getCooldownStatus(UUID playerId) {
        Map<String, Long> status = new HashMap<>();
        for (Map.Entry<String, Long> entry : cooldowns.entrySet()) {
            if (entry.getKey().startsWith(playerId.toString())) {
                // The type is taken from after the UUID and its ':' separator; for example
                // "<uuid>:error" gives "error".
                String type = entry.getKey().substring(playerId.toString().length() + 1);
                status.put(type, entry.getValue());
            }
        }
        return status;
    }
}
