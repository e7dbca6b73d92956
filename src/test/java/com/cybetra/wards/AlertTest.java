/*
 * Drives intruder alerts through console lines: setup joins three players and places Alice's ward,
 * then each test moves players in and reads what the server printed. An entry by a non-member
 * gives the owner a title, action bar, chat line and sound, and members a chat line, throttled by
 * cooldowns; the owner's alert settings switch each channel off. The last test calls the
 * AlertManager directly on the server thread and checks placeholder filling, broadcasts and the
 * alert statistics.
 */
package com.cybetra.wards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cybetra.wards.service.AlertManager;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Alice's basic ward at 10 64 10; Bob walks in from 0 64 0, outside it.
 */
class AlertTest extends ServerTest {

    @BeforeEach
    void placeWard() throws Exception {
        run("join Alice", "join Bob", "join Carl");
        placeBasicWard("Alice", 10, 64, 10);
    }

    @Test
    void anIntruderIsLoggedAndTheOwnerAndMembersAlertedOncePerCooldown() throws Exception {
        run("Alice /ward addmember Carl");
        // Bob moves from 0 64 0 to 5 64 5, inside the cube 2..18 around the ward, so this one move
        // fires every channel.
        String entered = run("Bob move 5 64 5");
        assertTrue(entered.contains("[Alice] title: INTRUDER ALERT! / Bob entered your ward"));
        assertTrue(entered.contains("[Alice] action bar: [YOUR WARD] Bob entered your ward at world (10, 64, 10)"));
        assertTrue(entered.contains("[Alice] [YOUR WARD] [WARDS] Bob entered your ward at world (10, 64, 10)"));
        assertTrue(entered.contains("[Alice] sound: ENTITY_EXPERIENCE_ORB_PICKUP"));
        // Carl, added as a member just before, gets the chat alert with the [WARD] tag, while the
        // owner's lines carry [YOUR WARD].
        assertTrue(entered.contains("[Carl] [WARD] [WARDS] Bob entered your ward at world (10, 64, 10)"));
        // A member entering raises no title of its own.
        assertFalse(run("Carl move 6 64 6").contains("title:"));

        // Within the cooldown: neither logged nor alerted again
        assertFalse(run("Bob move 0 64 0", "Bob move 5 64 6").contains("[Alice]"));
        // Slot 19 of the management menu is clicked by number; the listing must show Bob once,
        // because his re-entry fell within the cooldown and was not logged.
        String history = run("Alice rightclick 10 64 10", "Alice click 19");
        // Counts matches by splitting: n matches give n+1 pieces, and since run output ends with a
        // newline, no trailing empty piece is dropped by split.
        assertEquals(1, history.split("PAPER Bob").length - 1);
    }

    @Test
    void alertsFollowTheOwnersAlertSettings() throws Exception {
        // All three cooldowns go to 0, so the silent re-entry further down can only come from the
        // chat setting, not from a cooldown.
        editConfig("per_intruder: 300", "per_intruder: 0\n    global: 0\n    per_ward: 0");
        String menu = run("Alice rightclick 10 64 10");
        String settings = run("Alice click " + slotOf(menu, "Alert Settings"));
        // Each click reprints the settings menu, whose slots stay where they were first found.
        assertTrue(run("Alice click " + slotOf(settings, "Title Alerts: ON")).contains("Title Alerts: OFF"));
        assertTrue(run("Alice click " + slotOf(settings, "Sound Alerts: ON")).contains("Sound Alerts: OFF"));

        String entered = run("Bob move 5 64 5");
        assertFalse(entered.contains("title:"));
        assertFalse(entered.contains("sound:"));
        assertTrue(entered.contains("[Alice] [YOUR WARD] [WARDS] Bob entered your ward at world (10, 64, 10)"));

        run("Alice click " + slotOf(settings, "Chat Alerts: ON"));
        // Bob leaves and re-enters; with chat off as well, no [WARDS] line is sent.
        assertFalse(run("Bob move 0 64 0", "Bob move 5 64 6").contains("[WARDS]"));

        String custom = run("Alice click " + slotOf(settings, "Custom Alert Message"));
        assertTrue(custom.contains("[Alice] Custom message feature coming soon!"));
    }

    @Test
    void theAlertServiceSendsCustomBroadcastAndSoundAlerts() throws Exception {
        AlertManager alerts = MachinaWards.get().alertManager();
        Ward ward = MachinaWards.get().manager().all().iterator().next();
        // perform runs the three calls on the server thread and returns everything they printed.
        String sent = perform(() -> {
            alerts.sendCustomAlert(ward, "&aCheck %ward% at %location%", Bukkit.getPlayer("Alice"));
            alerts.sendBroadcastAlert(ward, "Ward %ward% attacked");
            alerts.sendSoundAlert(Bukkit.getPlayer("Bob"));
        });
        // %ward% becomes the tier name and %location% the world and block coordinates; the leading
        // &a is turned into colour and does not show in the printed text.
        assertTrue(sent.contains("[Alice] [WARDS] Check basic at world (10, 64, 10)"));
        assertTrue(sent.contains("[Bob] [WARDS] Ward basic attacked"));
        // The broadcast reaches Carl too, though he is not named in the call.
        assertTrue(sent.contains("[Carl] [WARDS] Ward basic attacked"));
        assertTrue(sent.contains("[Bob] sound: ENTITY_EXPERIENCE_ORB_PICKUP"));

        run("Bob move 5 64 5");
        // One entry counts one intruder alert; clearAllCooldowns brings this count back to 0.
        assertEquals(1, alerts.getAlertStats().get("intruder_alerts"));
        alerts.clearAllCooldowns();
        assertEquals(0, alerts.getAlertStats().get("intruder_alerts"));
    }
}
