/*
 * Drives the Ward Management menu of one ward by right-clicking its block and clicking slots found
 * in the printed menus. Access is checked for owner, member, operator and stranger; inside, it
 * checks the alert toggle a member may not use, the protected-area display, member management
 * through a chat prompt and member heads, and the intruder history.
 */
package com.cybetra.wards;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Ward Management menu of Alice's basic ward at 10 64 10.
 */
class WardMenuTest extends ServerTest {

    @BeforeEach
    void placeWard() throws Exception {
        run("join Alice", "join Bob", "join Carl", "join Root op");
        placeBasicWard("Alice", 10, 64, 10);
    }

    @Test
    void rightClickOpensTheMenuForOwnerMembersAndAdminsOnly() throws Exception {
        assertTrue(run("Alice rightclick 10 64 10").contains("[Alice] opens \"Ward Management\""));
        assertTrue(run("Root rightclick 10 64 10").contains("[Root] opens \"Ward Management\""));
        String refused = run("Bob rightclick 10 64 10");
        assertTrue(refused.contains("[Bob] You don't have access to this ward."));
        // A refused player gets no menu at all.
        assertFalse(refused.contains("opens"));
        run("Alice /ward addmember Bob");
        assertTrue(run("Bob rightclick 10 64 10").contains("[Bob] opens \"Ward Management\""));
    }

    @Test
    void onlyTheOwnerTurnsAlertsOff() throws Exception {
        run("Alice /ward addmember Bob");
        String menu = run("Bob rightclick 10 64 10");
        // A member can open the menu but cannot toggle alerts.
        assertTrue(run("Bob click " + slotOf(menu, "Ward Alerts")).contains("[Bob] Only the ward owner can toggle alerts."));

        // Alice opens her own menu; the slot found in Bob's copy holds the same button.
        run("Alice rightclick 10 64 10");
        String toggled = run("Alice click " + slotOf(menu, "Ward Alerts"));
        assertTrue(toggled.contains("[Alice] Ward alerts disabled."));
        assertTrue(toggled.contains("RED_STAINED_GLASS ✗ Ward Alerts"));
        assertTrue(run("Alice /ward list").contains("(Alerts: OFF)"));
        // With alerts off, Carl's entry sends nothing to Alice.
        assertFalse(run("Carl move 5 64 5").contains("[Alice]"));
    }

    @Test
    void showAreaGivesTheBoundsAndParticles() throws Exception {
        String menu = run("Alice rightclick 10 64 10");
        String shown = run("Alice click " + slotOf(menu, "Show Protected Area"));
        assertTrue(shown.contains("[Alice] === Ward Protected Area ==="));
        // 10 ± 8 gives 2 to 18.
        assertTrue(shown.contains("[Alice]   Z: 2 to 18"));
        assertTrue(shown.contains("[Alice] particles: END_ROD x1538, FIREWORK x5"));
    }

    @Test
    void membersAreAddedByNameInChatAndRemovedByTheirHead() throws Exception {
        String menu = run("Alice rightclick 10 64 10");
        String members = run("Alice click " + slotOf(menu, "Manage Members"));
        // The add button puts Alice into member addition mode, where her next chat line is read as
        // a name.
        String adding = run("Alice click " + slotOf(members, "➕ Add Member"));
        assertTrue(adding.contains("[Alice] Type the name of the player you want to add as a member:"));

        // An unknown name fails and the line is not passed on to chat, so Bob does not see it.
        String unknown = run("Alice chat Zed");
        assertTrue(unknown.contains("[Alice] Could not add Zed"));
        assertFalse(unknown.contains("[Bob]"));
        assertTrue(run("Alice chat Bob").contains("[Alice] Added Bob as a member of your ward."));
        // After a successful add the mode ends, and chat reaches other players again.
        assertTrue(run("Alice chat hello").contains("[Bob] <Alice> hello"));

        // The member list is reopened to show Bob's head.
        members = run("Alice rightclick 10 64 10", "Alice click " + slotOf(menu, "Manage Members"));
        // Clicking a member's head removes him and redraws the list.
        String removed = run("Alice click " + slotOf(members, "👤 Bob"));
        assertTrue(removed.contains("[Alice] Removed Bob from your ward."));
        assertTrue(removed.contains("No Members"));
        assertFalse(removed.contains("👤 Bob"));
        // The back button returns to the ward menu, which shows the member count.
        assertTrue(run("Alice click " + slotOf(members, "Back to Ward Menu")).contains("Current members: 0"));
    }

    @Test
    void cancelLeavesMemberAdditionMode() throws Exception {
        String menu = run("Alice rightclick 10 64 10");
        String members = run("Alice click " + slotOf(menu, "Manage Members"));
        run("Alice click " + slotOf(members, "➕ Add Member"));
        // Typing cancel leaves the mode.
        assertTrue(run("Alice chat cancel").contains("[Alice] Member addition cancelled."));
        // The next line is ordinary chat again.
        assertTrue(run("Alice chat Bob").contains("[Bob] <Alice> Bob"));
        // Bob was never added, so his placement inside stays cancelled.
        assertTrue(run("Alice /ward list", "Bob place 11 64 11").contains("place: cancelled"));
    }

    @Test
    void historyShowsTheIntruders() throws Exception {
        // Both strangers' entries are logged.
        run("Bob move 5 64 5", "Carl move 6 64 6");
        String menu = run("Alice rightclick 10 64 10");
        String history = run("Alice click " + slotOf(menu, "View History"));
        assertTrue(history.contains("[Alice] opens \"Ward History\""));
        assertTrue(history.contains("PAPER Bob | Time:"));
        assertTrue(history.contains("PAPER Carl | Time:"));
    }
}
