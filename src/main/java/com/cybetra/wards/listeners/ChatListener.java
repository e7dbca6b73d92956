/*
 * Lets a ward owner in member addition mode add a member by typing the player's name in chat. Such
 * messages are cancelled so that no other player sees them. The text is then either the word
 * cancel or a name passed to the GUI listener's processMemberAddition. The mode ends on cancel or
 * on a successful addition, and stays on after a failure.
 */
package com.cybetra.wards.listeners;

import com.cybetra.wards.MachinaWards;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Reads the name a ward owner types in member addition mode (Manage Members, then Add Member).
 */
public class ChatListener implements Listener {

    private final MachinaWards plugin;

    public ChatListener(MachinaWards plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH runs after the LOW and NORMAL listeners, so the cancellation below is what HIGHEST and
     * MONITOR listeners see.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        GuiListener guiListener = plugin.guiListener();
        // Chat from players who are not adding a member is left untouched.
        if (!guiListener.isInMemberAdditionMode(playerId)) return;

        // The name is for the ward, not for the chat
        event.setCancelled(true);
        // Trimmed, so " cancel " still cancels and no stray spaces reach the name lookup.
        String name = event.getMessage().trim();

        if (name.equalsIgnoreCase("cancel")) {
            guiListener.exitMemberAdditionMode(playerId);
            player.sendMessage("§eMember addition cancelled.");
            return;
        }

        if (guiListener.processMemberAddition(playerId, name)) {
            guiListener.exitMemberAdditionMode(playerId);
            player.sendMessage("§aAdded " + name + " as a member of your ward.");
        } else {
            // The mode stays on, so the player's next chat line is read as another try.
            player.sendMessage("§cCould not add " + name + ": the player was never on this server or is already a member.");
            player.sendMessage("§7Type another name, or 'cancel' to exit this mode");
        }
    }
}
