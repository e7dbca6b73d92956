/*
 * Covers placing a ward block, the extent of its protection, where placement is refused, the
 * per-player limit, listing, breaking and persistence across a restart. The basic ward has radius
 * 8 and protects a cube, so for a centre at 10 64 10 every axis runs from 8 below to 8 above the
 * centre.
 */
package com.cybetra.wards;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WardPlacementTest extends ServerTest {

    @Test
    void placingAWardShowsItsBoundsAndStoresIt() throws Exception {
        run("join Alice");
        String placed = placeBasicWard("Alice", 10, 64, 10);
        assertTrue(placed.contains("[Alice] Basic Ward placed successfully!"));
        // 10 − 8 = 2 and 10 + 8 = 18; Y is 64 ± 8, 56 to 72.
        assertTrue(placed.contains("[Alice]   X: 2 to 18"));
        assertTrue(placed.contains("[Alice]   Y: 56 to 72"));
        // Each axis spans 17 blocks inclusive, and 17 × 17 × 17 = 4913.
        assertTrue(placed.contains("[Alice] Total Volume: 4913 blocks"));
        assertTrue(placed.contains("[Alice] particles: END_ROD x1538, FIREWORK x5"));
        // The place event itself goes through and the lodestone stays in the world.
        assertTrue(placed.contains("place: went through (LODESTONE placed at 10 64 10 in world)"));
    }

    @Test
    void theWardProtectsItsCubeToTheEdgeAndNoFurther() throws Exception {
        run("join Alice", "join Bob");
        placeBasicWard("Alice", 10, 64, 10);
        // 18 72 2 is a corner of the cube and still protected.
        assertTrue(run("Bob place 18 72 2").contains("place: cancelled"));
        // Each of these lies one block past one face: x 19, y 55, z 1.
        assertTrue(run("Bob place 19 64 10").contains("place: went through"));
        assertTrue(run("Bob place 10 55 10").contains("place: went through"));
        assertTrue(run("Bob place 10 64 1").contains("place: went through"));
    }

    @Test
    void placementRefusesOtherWorldsHeightsAndPastTheLimit() throws Exception {
        run("join Alice", "Alice craft machinawards:ward_basic", "Alice hold 1");
        // Another world and a height of 321 are refused with their own messages.
        assertTrue(run("Alice place 0 64 0 world_nether").contains("[Alice] Wards cannot be placed in this world."));
        assertTrue(run("Alice place 0 321 0").contains("[Alice] Wards cannot be placed at this height."));

        placeBasicWard("Alice", 100, 64, 0);
        placeBasicWard("Alice", 200, 64, 0);
        placeBasicWard("Alice", 300, 64, 0);
        // Three wards reach the limit of 3, so the fourth placement is cancelled with the limit
        // message.
        String fourth = placeBasicWard("Alice", 400, 64, 0);
        assertTrue(fourth.contains("[Alice] You have reached your ward limit (3)."));
        assertTrue(fourth.contains("place: cancelled"));
    }

    @Test
    void listShowsTheWardsAgainstTheLimit() throws Exception {
        assertTrue(run("join Alice", "Alice /ward list").contains("[Alice] You don't own any wards."));
        placeBasicWard("Alice", 10, 64, 10);
        String list = run("Alice /ward list");
        assertTrue(list.contains("[Alice] basic - world, 10,64,10, 8 radius (Alerts: ON)"));
        // The count is shown against the limit.
        assertTrue(list.contains("[Alice] Wards: 1/3"));
    }

    @Test
    void breakingTheWardBlockGivesTheWardBackToTheOwnerOnly() throws Exception {
        run("join Alice", "join Bob");
        placeBasicWard("Alice", 10, 64, 10);
        // Bob, a stranger, cannot break the ward block.
        assertTrue(run("Bob break 10 64 10").contains("[Bob] You cannot break this ward."));

        String broken = run("Alice break 10 64 10");
        assertTrue(broken.contains("[Alice] Ward removed successfully."));
        // The ward item drops at the block's position with its tier tag.
        assertTrue(broken.contains("[world] dropped at 10 64 10: LODESTONE Basic Ward {machinawards:tier=basic}"));
        assertTrue(run("Alice /ward list").contains("[Alice] You don't own any wards."));
        // Picking the drop up and placing it elsewhere makes a working ward again.
        assertTrue(run("Alice pickup 10 64 10", "Alice hold 1", "Alice place 30 64 30").contains("Basic Ward placed successfully!"));
    }

    @Test
    void wardsMembersAndIntrudersSurviveARestart() throws Exception {
        run("join Alice", "join Bob", "join Carl");
        placeBasicWard("Alice", 10, 64, 10);
        run("Alice /ward addmember Bob", "Carl move 5 64 5");

        restart(true);
        // The one ward is read back on start.
        assertTrue(console.log().contains("[INFO] [MachinaWards] Loaded 1 wards"));
        run("join Alice", "join Bob", "join Carl");
        assertTrue(run("Alice /ward list").contains("[Alice] basic - world, 10,64,10, 8 radius"));
        assertTrue(run("Bob place 9 64 9").contains("place: went through"));
        // 9 64 8 since Bob's block now stands at 9 64 9; Carl, not a member, is still refused.
        assertTrue(run("Carl place 9 64 8").contains("place: cancelled"));
        // Slot 19 is clicked by number; the history keeps Carl's entry from before the restart,
        // and Bob, who ran no move, has none.
        String history = run("Alice rightclick 10 64 10", "Alice click 19");
        assertTrue(history.contains("PAPER Carl | Time:"));
        assertFalse(history.contains("PAPER Bob"));
    }
}
