/*
 * Checks the protection listeners by acting as players and reading whether each event was
 * cancelled or went through. Setup places Alice's ward and one of Alice's blocks at 12 64 12
 * inside it for others to break or use; Root joins as an operator. Tests cover strangers, events
 * already cancelled by another handler, owner, member and admin access, explosions, fire and PvP,
 * and the owner's per-type protection toggles.
 */
package com.cybetra.wards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Alice's basic ward at 10 64 10 protects x, y and z within 8 blocks; Bob is a stranger to it.
 */
class ProtectionTest extends ServerTest {

    @BeforeEach
    void placeWard() throws Exception {
        run("join Alice", "join Bob", "join Root op");
        placeBasicWard("Alice", 10, 64, 10);
        // Slot 0 holds the ordinary block Alice places, while placeBasicWard used slot 1 for the
        // ward item.
        run("Alice hold 0", "Alice place 12 64 12");
    }

    @Test
    void strangersCannotPlaceBreakOrUseBlocksInside() throws Exception {
        String place = run("Bob place 11 64 11");
        // The refusal message is printed right before the cancelled result, in that order.
        assertTrue(place.contains("[Bob] You cannot place blocks in this protected area\nplace: cancelled"));
        String breaking = run("Bob break 12 64 12");
        assertTrue(breaking.contains("[Bob] You cannot break blocks in this protected area\nbreak: cancelled"));
        String use = run("Bob rightclick 12 64 12");
        assertTrue(use.contains("[Bob] You cannot interact with blocks in this protected area\nrightclick: cancelled"));

        // Nor claim the area with a ward of their own
        String ward = run("Bob craft machinawards:ward_basic", "Bob hold 1", "Bob place 11 64 13");
        assertTrue(ward.contains("[Bob] You cannot place blocks in this protected area\nplace: cancelled"));
        // The cancelled placement stored no ward for Bob.
        assertTrue(run("Bob /ward list").contains("[Bob] You don't own any wards."));
    }

    @Test
    void aPlacementOrBreakAnotherHandlerCancelledLeavesTheWardsAlone() throws Exception {
        run("Alice craft machinawards:ward_basic", "Alice hold 1");
        Player alice = Bukkit.getPlayer("Alice");
        World world = Bukkit.getWorld("world");
        perform(() -> {
            // A ward item placed at 50 64 50, outside any ward, would create a second ward if this
            // event were acted on.
            BlockPlaceEvent place = new BlockPlaceEvent(world.getBlockAt(50, 64, 50), alice, alice.getInventory().getItemInMainHand());
            place.setCancelled(true);
            MachinaWards.get().getServer().getPluginManager().callEvent(place);
            // Breaking the ward block at 10 64 10 would otherwise remove Alice's ward.
            BlockBreakEvent breaking = new BlockBreakEvent(world.getBlockAt(10, 64, 10), alice);
            breaking.setCancelled(true);
            MachinaWards.get().getServer().getPluginManager().callEvent(breaking);
        });
        String list = run("Alice /ward list");
        assertTrue(list.contains("[Alice] basic - world, 10,64,10, 8 radius"));
        // Still exactly one ward, at the same place, counted against the limit of 3.
        assertTrue(list.contains("[Alice] Wards: 1/3"));
    }

    @Test
    void theOwnerMembersAndAdminsBuildInside() throws Exception {
        assertTrue(run("Alice place 11 64 11").contains("place: went through"));
        // Root is an operator and passes as an admin without being owner or member.
        assertTrue(run("Root break 12 64 12").contains("break: went through"));
        run("Alice /ward addmember Bob");
        // Once a member, Bob can both place and use blocks inside.
        assertTrue(run("Bob place 13 64 13").contains("place: went through"));
        assertTrue(run("Bob rightclick 13 64 13").contains("rightclick: went through"));
    }

    @Test
    void explosionsFirePvpAreStoppedInsideOnly() throws Exception {
        // 18 64 10 sits on the ward's edge (x range 2..18), 19 64 10 just outside it, and 40 64 40
        // far away.
        run("Alice place 40 64 40", "Alice place 18 64 10", "Alice place 19 64 10");
        // The blast centred on 12 64 12 destroys nothing, not even Alice's block there.
        assertTrue(run("explode 12 64 12").contains("explode: went through (0 blocks destroyed)"));
        // Centred outside the ward, it still spares the blocks inside
        assertTrue(run("explode 20 64 10").contains("explode: went through (1 blocks destroyed)"));
        // Far outside the ward, the block at 40 64 40 is destroyed normally.
        assertTrue(run("explode 40 64 40").contains("explode: went through (1 blocks destroyed)"));
        assertTrue(run("ignite 11 64 11").contains("ignite: cancelled"));
        // A fire started outside the ward goes through.
        assertTrue(run("ignite 40 64 41").contains("ignite: went through"));

        run("Alice move 9 64 9");
        String inside = run("Bob attack Alice");
        // Bob does not move in this test; only Alice's position changes between the two attacks,
        // so the outcome follows where the attacked player stands.
        assertTrue(inside.contains("[Bob] PvP is disabled in this protected area\nattack: cancelled"));
        run("Alice move 30 64 30");
        assertTrue(run("Bob attack Alice").contains("attack: went through"));
    }

    @Test
    void mobSpawnsAndTeleportsGoThroughWhileTheirProtectionIsOff() throws Exception {
        // A zombie spawned inside the ward and Bob's teleport into it both pass.
        assertTrue(run("spawn ZOMBIE 11 64 11").contains("spawn: went through"));
        assertTrue(run("Bob teleport 11 64 11").contains("teleport: went through"));
    }

    @Test
    void protectionFollowsTheOwnersSettings() throws Exception {
        String menu = run("Alice rightclick 10 64 10");
        String settings = run("Alice click " + slotOf(menu, "Protection Settings"));

        // Only placement is toggled: its item turns red and Bob may place, while breaking stays
        // protected.
        String toggled = run("Alice click " + slotOf(settings, "Block Placement"));
        assertTrue(toggled.contains("[Alice] block place protection disabled."));
        assertTrue(toggled.contains("RED_STAINED_GLASS ✗ Block Placement"));
        assertTrue(run("Bob place 11 64 11").contains("place: went through"));
        assertTrue(run("Bob break 12 64 12").contains("break: cancelled"));

        run("Alice click " + slotOf(settings, "Explosion Protection"));
        // With explosion protection off, the same blast at 12 64 12 now destroys blocks where
        // before it destroyed none.
        assertTrue(run("explode 12 64 12").contains("explode: went through (3 blocks destroyed)"));
    }
}
