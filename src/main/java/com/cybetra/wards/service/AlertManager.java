/*
 * Sends intruder alerts for a ward to its online owner and members. It can use a title, the action
 * bar, chat, a sound and a per-ward custom message, each switched by the ward's alert settings,
 * with text and timings read from the plugin config. An alert goes out only when three cooldowns
 * all pass: one per intruder across all wards, one per ward-and-intruder pair, and one per ward.
 * Passing stamps all three at once. A repeating asynchronous task prunes old timestamps while the
 * main thread reads and writes them, which is why the maps are concurrent.
 */
package com.cybetra.wards.service;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.Ward;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AlertManager {
    
    private final MachinaWards plugin;
    
    // Track last alert times to prevent spam
    private final Map<UUID, Long> lastGlobalAlert = new ConcurrentHashMap<>();
    /**
     * The key is the ward id and the intruder id joined by a colon, so each pair of ward and
     * intruder gets its own timer.
     */
    private final Map<String, Long> lastIntruderAlert = new ConcurrentHashMap<>();
    /**
     * This map is keyed by ward id alone, so it limits alerts for a ward no matter who entered.
     */
    private final Map<UUID, Long> lastWardAlert = new ConcurrentHashMap<>();
    
    public AlertManager(MachinaWards plugin) {
        this.plugin = plugin;
        // The cleanup timer is scheduled inside the constructor, so each constructed manager
        // starts its own timer.
        startCleanupTask();
    }
    
    public void sendIntruderAlerts(Ward ward, Player intruder) {
        // When title, action bar, chat and sound are all off, the method returns before any
        // cooldown is read or stamped, and the custom message is not sent either.
        if (!ward.alertSettings().titleEnabled() && 
            !ward.alertSettings().actionbarEnabled() && 
            !ward.alertSettings().chatEnabled() && 
            !ward.alertSettings().soundEnabled()) {
            return;
        }
        
        // Check alert cooldowns
        if (!isAlertAllowed(ward, intruder)) {
            return;
        }
        
        // Update cooldown tracking
        updateCooldowns(ward, intruder);
        
        // Send to ward owner
        Player owner = Bukkit.getPlayer(ward.owner());
        // The cooldowns are already stamped at this point, so an owner who is offline now is not
        // alerted again about this entry when they log in.
        if (owner != null && owner.isOnline()) {
            sendAlertsToPlayer(owner, ward, intruder, true);
        }
        
        // Send to ward members
        for (UUID memberId : ward.members()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                sendAlertsToPlayer(member, ward, intruder, false);
            }
        }
    }
    
    private void sendAlertsToPlayer(Player player, Ward ward, Player intruder, boolean isOwner) {
        // The owner sees a red [YOUR WARD] prefix and members a yellow [WARD] prefix. The title is
        // the one alert that does not use this prefix.
        String prefix = isOwner ? "\u00a7c[YOUR WARD] " : "\u00a7e[WARD] ";
        String location = ward.world() + " (" + ward.bx() + ", " + ward.by() + ", " + ward.bz() + ")";
        
        // Title alert
        if (ward.alertSettings().titleEnabled()) {
            String title = plugin.getConfig().getString("alerts.title.format", "&c&lINTRUDER ALERT!");
            String subtitle = plugin.getConfig().getString("alerts.title.subtitle", "&7%name% entered your ward");
            
            title = title.replace("&", "\u00a7");
            // Each & is turned into a colour code before the placeholders are filled, so names and
            // locations inserted afterwards are not colour-translated.
            subtitle = subtitle.replace("&", "\u00a7").replace("%name%", intruder.getName()).replace("%location%", location);
            
            // These values are ticks. The defaults give half a second to fade in, two seconds on
            // screen and half a second to fade out at 20 ticks per second.
            int fadeIn = plugin.getConfig().getInt("alerts.title.fade_in", 10);
            int stay = plugin.getConfig().getInt("alerts.title.stay", 40);
            int fadeOut = plugin.getConfig().getInt("alerts.title.fade_out", 10);
            
            player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
        }
        
        // Actionbar alert
        if (ward.alertSettings().actionbarEnabled()) {
            String actionbar = plugin.getConfig().getString("alerts.actionbar.format", "&c%name% entered your ward at %location%");
            actionbar = actionbar.replace("&", "\u00a7")
                               .replace("%name%", intruder.getName())
                               .replace("%location%", location);
            
            // The action bar is sent through the Spigot chat API as a TextComponent built from the
            // legacy colour-coded string.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(prefix + actionbar));
        }
        
        // Chat alert
        if (ward.alertSettings().chatEnabled()) {
            String chatMessage = plugin.getConfig().getString("alerts.chat.format", "&c[WARDS] &7%name% entered your ward at %world% (%x%, %y%, %z%)");
            // Chat uses separate %world%, %x%, %y% and %z% placeholders instead of the combined
            // %location% used by the other formats.
            chatMessage = chatMessage.replace("&", "\u00a7")
                                   .replace("%name%", intruder.getName())
                                   .replace("%world%", ward.world())
                                   .replace("%x%", String.valueOf(ward.bx()))
                                   .replace("%y%", String.valueOf(ward.by()))
                                   .replace("%z%", String.valueOf(ward.bz()));
            
            player.sendMessage(prefix + chatMessage);
        }
        
        // Sound alert
        if (ward.alertSettings().soundEnabled()) {
            String soundName = plugin.getConfig().getString("alerts.sound.sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
            float volume = (float) plugin.getConfig().getDouble("alerts.sound.volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("alerts.sound.pitch", 1.0);
            
            try {
                // A sound name that is not a constant, such as a typo in the config, makes valueOf
                // throw. The alert then plays the orb pickup sound at the configured volume and
                // pitch.
                Sound sound = Sound.valueOf(soundName);
                player.playSound(player.getLocation(), sound, volume, pitch);
            } catch (IllegalArgumentException e) {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, volume, pitch);
            }
        }
        
        // Custom message alert
        if (ward.alertSettings().customMessage() != null && !ward.alertSettings().customMessage().isEmpty()) {
            // A null or empty custom message sends nothing. In this message %ward% is replaced by
            // the ward's tier id.
            String customMsg = ward.alertSettings().customMessage()
                                .replace("&", "\u00a7")
                                .replace("%name%", intruder.getName())
                                .replace("%ward%", ward.tier())
                                .replace("%location%", location);
            
            player.sendMessage(prefix + customMsg);
        }
    }
    
    /**
     * Example with the defaults: an intruder alerted at ward A at t=0 who enters ward B at t=20s
     * is blocked by the 30s global cooldown. At t=40s ward B passes, provided B has no per-ward
     * stamp from the last 60 seconds and no stamp for this intruder from the last 300 seconds.
     */
    private boolean isAlertAllowed(Ward ward, Player intruder) {
        long currentTime = System.currentTimeMillis();
        UUID intruderId = intruder.getUniqueId();
        String intruderKey = ward.id() + ":" + intruderId;
        
        // Check global cooldown
        long globalCooldown = plugin.getConfig().getLong("alerts.cooldown.global", 30) * 1000;
        if (lastGlobalAlert.containsKey(intruderId)) {
            if (currentTime - lastGlobalAlert.get(intruderId) < globalCooldown) {
                return false;
            }
        }
        
        // Check intruder-specific cooldown
        long intruderCooldown = plugin.getConfig().getLong("alerts.cooldown.per_intruder", 300) * 1000;
        if (lastIntruderAlert.containsKey(intruderKey)) {
            if (currentTime - lastIntruderAlert.get(intruderKey) < intruderCooldown) {
                return false;
            }
        }
        
        // Check ward-specific cooldown
        long wardCooldown = plugin.getConfig().getLong("alerts.cooldown.per_ward", 60) * 1000;
        if (lastWardAlert.containsKey(ward.id())) {
            if (currentTime - lastWardAlert.get(ward.id()) < wardCooldown) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * The clock is read once here, so all three maps get the same timestamp for this alert.
     */
    private void updateCooldowns(Ward ward, Player intruder) {
        long currentTime = System.currentTimeMillis();
        UUID intruderId = intruder.getUniqueId();
        String intruderKey = ward.id() + ":" + intruderId;
        
        lastGlobalAlert.put(intruderId, currentTime);
        lastIntruderAlert.put(intruderKey, currentTime);
        lastWardAlert.put(ward.id(), currentTime);
    }
    
    // Custom alert methods
    public void sendCustomAlert(Ward ward, String message, Player... players) {
        // Entries that are null or offline are skipped. The text does not depend on the player but
        // is formatted again in every pass.
        for (Player player : players) {
            if (player != null && player.isOnline()) {
                String formattedMessage = message.replace("&", "\u00a7")
                    .replace("%ward%", ward.tier())
                    .replace("%location%", ward.world() + " (" + ward.bx() + ", " + ward.by() + ", " + ward.bz() + ")");
                
                player.sendMessage("\u00a7e[WARDS] " + formattedMessage);
            }
        }
    }
    
    public void sendBroadcastAlert(Ward ward, String message) {
        String formattedMessage = message.replace("&", "\u00a7")
            .replace("%ward%", ward.tier())
            .replace("%location%", ward.world() + " (" + ward.bx() + ", " + ward.by() + ", " + ward.bz() + ")");
        
        // The message goes to every online player, with no cooldown.
        Bukkit.broadcastMessage("\u00a7e[WARDS] " + formattedMessage);
    }
    
    public void sendSoundAlert(Player... players) {
        String soundName = plugin.getConfig().getString("alerts.sound.sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
        float volume = (float) plugin.getConfig().getDouble("alerts.sound.volume", 1.0);
        float pitch = (float) plugin.getConfig().getDouble("alerts.sound.pitch", 1.0);
        
        // The sound is resolved once, so either every listed player hears the configured sound or
        // every one hears the fallback.
        try {
            Sound sound = Sound.valueOf(soundName);
            for (Player player : players) {
                if (player != null && player.isOnline()) {
                    player.playSound(player.getLocation(), sound, volume, pitch);
                }
            }
        } catch (IllegalArgumentException e) {
            for (Player player : players) {
                if (player != null && player.isOnline()) {
                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, volume, pitch);
                }
            }
        }
    }
    
    /**
     * The task first runs after 1200 ticks, one minute at 20 ticks per second, and then every
     * minute. It runs off the main thread.
     */
    private void startCleanupTask() {
        // Clean up old cooldown entries every minute
        new BukkitRunnable() {
            @Override
            public void run() {
                cleanupOldCooldowns();
            }
        }.runTaskTimerAsynchronously(plugin, 1200L, 1200L);
    }
    
    private void cleanupOldCooldowns() {
        long currentTime = System.currentTimeMillis();
        // With the defaults, max(30, 300, 60) = 300 seconds, which doubled gives 600000 ms. Any
        // entry older than ten minutes is removed.
        long maxAge = Math.max(Math.max(
            plugin.getConfig().getLong("alerts.cooldown.global", 30),
            plugin.getConfig().getLong("alerts.cooldown.per_intruder", 300)),
            plugin.getConfig().getLong("alerts.cooldown.per_ward", 60)
        ) * 1000 * 2; // Keep for 2x the maximum cooldown time
        
        // removeIf works through the concurrent map's entry view, so entries stamped by the main
        // thread during the sweep do not break the iteration.
        lastGlobalAlert.entrySet().removeIf(entry -> currentTime - entry.getValue() > maxAge);
        lastIntruderAlert.entrySet().removeIf(entry -> currentTime - entry.getValue() > maxAge);
        lastWardAlert.entrySet().removeIf(entry -> currentTime - entry.getValue() > maxAge);
    }
    
    /**
     * The counts are timestamps still held after the last cleanup, not the number of alerts ever
     * sent.
     */
    public Map<String, Object> getAlertStats() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("global_alerts", lastGlobalAlert.size());
        stats.put("intruder_alerts", lastIntruderAlert.size());
        stats.put("ward_alerts", lastWardAlert.size());
        
        return stats;
    }
    
    /**
     * Once the maps are cleared, the next entry into any ward passes all three cooldown checks.
     */
    public void clearAllCooldowns() {
        lastGlobalAlert.clear();
        lastIntruderAlert.clear();
        lastWardAlert.clear();
    }
}
