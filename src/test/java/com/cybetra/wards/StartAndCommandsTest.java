/*
 * Covers start-up and shut-down and the /ward commands: help, reload, shop, member add and remove,
 * and tab completion. Permission differences are shown by a player joined with op against a plain
 * player. Tests type commands as players or as the console and compare the printed lines; some
 * edit config.yml or restart the server between steps.
 */
package com.cybetra.wards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class StartAndCommandsTest extends ServerTest {

    @Test
    void startsWithItsConfigTiersRecipesAndDatabaseAndStops() throws Exception {
        // Start-up creates the config file and the database in the plug-in's data folder.
        assertTrue(Files.exists(folder.resolve("plugins/MachinaWards/config.yml")));
        assertTrue(Files.exists(folder.resolve("plugins/MachinaWards/wards.db")));
        // Four tiers come from the default config, each with a recipe; the basic tier's is
        // checked.
        assertTrue(console.log().contains("[INFO] [MachinaWards] Loaded 4 ward tiers"));
        assertTrue(console.log().contains("[INFO] [MachinaWards] Registered recipe for tier: basic"));
        assertTrue(console.log().contains("[INFO] [MachinaWards] MachinaWards enabled. Vault=true"));
        assertTrue(run("join Alice", "Alice /ward").contains("[Alice] === MachinaWards Help ==="));

        // Stops by hand so the closed state can be tested before the test ends.
        console.stop();
        assertTrue(console.log().contains("[INFO] [MachinaWards] MachinaWards disabled."));
        // The database is closed: nothing more is written to it
        MachinaWards.get().manager().logEntry(UUID.randomUUID(), UUID.randomUUID(), "Nobody");
        assertTrue(console.log().stream().anyMatch(line -> line.startsWith("[SEVERE] [MachinaWards] Failed to log ward entry")));
        // A fresh console is needed: the after-each step stops the console and fails on any SEVERE
        // line, and the stopped console now holds one.
        start(true);
    }

    @Test
    void helpShowsReloadOnlyToAdmins() throws Exception {
        String help = run("join Alice op", "join Bob", "Alice /ward help", "Bob /ward help");
        // Alice is an operator and sees the reload line; Bob does not.
        assertTrue(help.contains("[Alice] /ward reload - Reload plugin configuration"));
        assertFalse(help.contains("[Bob] /ward reload"));
        assertTrue(help.contains("[Bob] /ward addmember <player> - Add a member to your ward"));
    }

    @Test
    void reloadReadsTheConfigAgainForAdminsOnly() throws Exception {
        run("join Alice op", "join Bob");
        assertTrue(run("Bob /ward reload").contains("[Bob] You don't have permission to use this command."));

        String config = Files.readString(folder.resolve("plugins/MachinaWards/config.yml"));
        // replace changes every "price: 1000.0" in the file; the Basic Ward's card then shows the
        // new price.
        Files.writeString(folder.resolve("plugins/MachinaWards/config.yml"), config.replace("price: 1000.0", "price: 1234.0"));
        assertTrue(run("Alice /ward reload").contains("[Alice] Configuration reloaded successfully!"));
        assertTrue(run("Alice /ward shop").contains("Basic Ward | Price: $1234.00"));
    }

    @Test
    void shopShowsACardForEachTierAndRefusesTheConsole() throws Exception {
        String shop = run("join Alice", "Alice /ward shop");
        assertTrue(shop.contains("[Alice] opens \"Ward Shop\""));
        assertTrue(shop.contains("LODESTONE Basic Ward | Price: $1000.00 | Radius: 8 blocks | ✓ Alerts: ENABLED"));
        assertTrue(shop.contains("BEACON Advanced Ward | Price: $2500.00 | Radius: 16 blocks"));
        assertTrue(shop.contains("CONDUIT Premium Ward | Price: $5000.00 | Radius: 24 blocks"));
        assertTrue(shop.contains("RESPAWN_ANCHOR Ultimate Ward | Price: $10000.00 | Radius: 32 blocks"));
        // The card's name is in the tier's hex colour
        int advanced = slotOf(shop, "Advanced Ward");
        String name = Bukkit.getPlayer("Alice").getOpenInventory().getItem(advanced).getItemMeta().getDisplayName();
        // The name is in hex colour 10B981, written as §x and then each digit behind its own §,
        // the form ChatColor.of produces.
        assertEquals("§x§1§0§B§9§8§1Advanced Ward", name);

        // The console sender is refused.
        assertTrue(run("console /ward shop").contains("[console] This command can only be used by players."));
    }

    @Test
    void addAndRemoveMembersByCommand() throws Exception {
        run("join Alice", "join Bob");
        // A missing name gives the usage line; an unknown name is rejected before ward ownership
        // is checked, since Alice has no ward yet at this point.
        assertTrue(run("Alice /ward addmember").contains("[Alice] Usage: /ward addmember <player>"));
        assertTrue(run("Alice /ward removemember").contains("[Alice] Usage: /ward removemember <player>"));
        assertTrue(run("Alice /ward addmember Zed").contains("[Alice] Player not found: Zed"));
        assertTrue(run("Alice /ward addmember Bob").contains("[Alice] You don't own any wards."));
        placeBasicWard("Alice", 10, 64, 10);

        String added = run("Alice /ward addmember Bob");
        assertTrue(added.contains("[Alice] Added Bob as a member of your ward."));
        assertTrue(added.contains("[Bob] You have been added as a member of Alice's ward."));
        // Adding the same member twice is refused.
        assertTrue(run("Alice /ward addmember Bob").contains("[Alice] Bob is already a member of your ward."));
        assertTrue(run("Bob place 9 64 9").contains("place: went through"));

        String removed = run("Alice /ward removemember Bob");
        assertTrue(removed.contains("[Alice] Removed Bob from your ward."));
        assertTrue(removed.contains("[Bob] You have been removed as a member of Alice's ward."));
        assertTrue(run("Alice /ward removemember Bob").contains("[Alice] Bob is not a member of your ward."));
        // 9 64 8 rather than 9 64 9, since Bob's block from before already stands at 9 64 9.
        assertTrue(run("Bob place 9 64 8").contains("place: cancelled"));
    }

    @Test
    void membersGoToTheWardStoodInAndAreRemovedFromEachWardWhileOffline() throws Exception {
        run("join Alice", "join Bob");
        placeBasicWard("Alice", 10, 64, 10);
        placeBasicWard("Alice", 100, 64, 100);
        // addmember acts on the ward the owner stands in: 10 64 12 is in the first ward, 100 64
        // 102 in the second.
        assertTrue(run("Alice move 10 64 12", "Alice /ward addmember Bob").contains("[Alice] Added Bob as a member of your ward."));
        assertTrue(run("Alice move 100 64 102", "Alice /ward addmember Bob").contains("[Alice] Added Bob as a member of your ward."));

        restart(true);
        run("join Alice");
        // Bob is offline after the restart; removemember still finds him by name and removes him
        // from one ward per call, so two calls succeed and the third finds no ward with him.
        assertTrue(run("Alice /ward removemember Bob").contains("[Alice] Removed Bob from your ward."));
        assertTrue(run("Alice /ward removemember Bob").contains("[Alice] Removed Bob from your ward."));
        assertTrue(run("Alice /ward removemember Bob").contains("[Alice] Bob is not a member of your ward."));
        run("join Bob");
        assertTrue(run("Bob place 9 64 9").contains("place: cancelled"));
        // Both wards refuse Bob once he rejoins.
        assertTrue(run("Bob place 99 64 99").contains("place: cancelled"));
    }

    @Test
    void tabCompletesSubcommandsAndOnlineNames() throws Exception {
        run("join Alice op", "join Bob");
        // Bob is not an operator, so the list ends at removemember, which the trailing newline
        // pins.
        assertTrue(run("Bob tab /ward").contains("[Bob] tab: help, shop, list, addmember, removemember\n"));
        // The space after /ward asks for the first argument.
        assertTrue(run("Alice tab /ward ").contains("[Alice] tab: help, shop, list, addmember, removemember, reload"));
        // After removemember, the names of online players are offered.
        assertTrue(run("Bob tab /ward removemember ").contains("[Bob] tab: Alice, Bob"));
    }
}
