/*
 * Calls plug-in services directly rather than through commands: the intersection manager on two
 * overlapping wards, the notification system on one player, and DesignSystem.truncate on coloured
 * text. Wards are placed first through console lines; service calls that send messages then run
 * inside perform, so they execute on the server thread and their output is captured. Combining is
 * checked for one owner, for two owners without a shared member, and for two owners allied by one.
 */
package com.cybetra.wards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cybetra.wards.service.WardIntersectionManager;
import com.cybetra.wards.util.DesignSystem;
import com.cybetra.wards.util.NotificationSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ServicesTest extends ServerTest {

    @Test
    void intersectingWardsOfOneOwnerAreFoundDescribedAndCombined() throws Exception {
        run("join Alice");
        placeBasicWard("Alice", 10, 64, 10);
        // Centres 10 blocks apart with radius 8 give cubes spanning x 2..18 and 12..28, which
        // overlap in 12..18.
        placeBasicWard("Alice", 20, 64, 10);
        List<Ward> wards = new ArrayList<>(MachinaWards.get().manager().all());
        WardIntersectionManager intersections = MachinaWards.get().intersectionManager();

        // Overlap is symmetric, so the result does not depend on the order in which all() returns
        // the two wards.
        assertEquals(Set.of(wards.get(1)), intersections.findIntersectingWards(wards.get(0)));
        String info = intersections.getIntersectionInfo(wards.get(0));
        assertTrue(info.contains("Intersecting with 1 ward(s)"));
        assertTrue(info.contains("basic Ward by Alice (Radius: 8)"));

        // The combined ward replaces both: x 2..28 is covered exactly by centre 15 and radius 13,
        // as the list then shows.
        String combined = perform(() -> intersections.combineWards(wards.get(0), wards.get(1), Bukkit.getPlayer("Alice")));
        assertTrue(combined.contains("[Alice] Successfully combined wards!"));
        assertTrue(combined.contains("[Alice] New protected area: 13 blocks radius"));
        assertTrue(run("Alice /ward list").contains("[Alice] basic - world, 15,64,10, 13 radius"));

        // The combined ward counts as combined
        Ward whole = MachinaWards.get().manager().all().iterator().next();
        // Only one ward remains after combining, so the first one is the combined ward.
        assertTrue(intersections.isWardCombined(whole.id()));
        String split = perform(() -> intersections.splitCombinedWard(whole, Bukkit.getPlayer("Alice")));
        // splitCombinedWard only answers with a refusal message here.
        assertTrue(split.contains("[Alice] Splitting combined wards is not yet supported."));
    }

    @Test
    void wardsOfAnotherOwnerAreNotCombined() throws Exception {
        run("join Alice", "join Bob");
        placeBasicWard("Alice", 10, 64, 10);
        placeBasicWard("Bob", 20, 64, 10);
        List<Ward> wards = new ArrayList<>(MachinaWards.get().manager().all());
        WardIntersectionManager intersections = MachinaWards.get().intersectionManager();

        // Alice and Bob each own one ward with no shared member, so the combine is refused and
        // both wards stay.
        String refused = perform(() -> intersections.combineWards(wards.get(0), wards.get(1), Bukkit.getPlayer("Alice")));
        assertTrue(refused.contains("[Alice] Cannot combine these wards. Requirements:"));
        assertEquals(2, MachinaWards.get().manager().all().size());

        // Allied by a shared member, they combine, and Bob keeps his access
        run("join Carl", "Alice /ward addmember Carl", "Bob /ward addmember Carl");
        // The wards are looked up again by their block positions, so the combine sees them as they
        // stand after the members were added.
        Ward alices = MachinaWards.get().manager().findWardBlockAt(new Location(Bukkit.getWorld("world"), 10, 64, 10));
        Ward bobs = MachinaWards.get().manager().findWardBlockAt(new Location(Bukkit.getWorld("world"), 20, 64, 10));
        assertTrue(perform(() -> intersections.combineWards(alices, bobs, Bukkit.getPlayer("Alice"))).contains("Successfully combined wards!"));
        // 12 64 10 lies in the combined area; Bob placing there shows he kept access.
        assertTrue(run("Bob hold 0", "Bob place 12 64 10").contains("place: went through"));
    }

    @Test
    void notificationsReachThePlayer() throws Exception {
        run("join Alice");
        Player alice = Bukkit.getPlayer("Alice");
        // A separate NotificationSystem built for the test, not one held by the plug-in.
        NotificationSystem notifications = new NotificationSystem(MachinaWards.get());
        String shown = perform(() -> {
            notifications.showSuccess(alice, "Saved");
            notifications.showSuccess(alice, "Saved twice");
            notifications.showError(alice, "Failed");
            notifications.showWarning(alice, "Careful");
            notifications.showInfo(alice, "Note");
            notifications.showAchievement(alice, "First Ward", "Placed a ward");
            notifications.showProgress(alice, "Building", 5, 10);
            notifications.showTitle(alice, "&aHello", "&7there");
            notifications.showActionBar(alice, "&eReady");
        });
        // A success shows as a chat line, then an action bar, then the orb pickup sound, in that
        // order.
        assertTrue(shown.contains("[Alice] ✅ Saved\n[Alice] action bar: ✅ Saved\n[Alice] sound: entity.experience_orb.pickup"));
        // The second success, sent right after the first, does not appear.
        assertFalse(shown.contains("Saved twice"));
        assertTrue(shown.contains("[Alice] ❌ Failed"));
        assertTrue(shown.contains("[Alice] sound: entity.villager.no"));
        assertTrue(shown.contains("[Alice] ⚠ Careful"));
        assertTrue(shown.contains("[Alice] ℹ Note"));
        assertTrue(shown.contains("[Alice] 🏆 ACHIEVEMENT UNLOCKED! 🏆"));
        assertTrue(shown.contains("[Alice] title: 🏆 / First Ward"));
        // 5 of 10 fills half of the 20-cell bar: ten filled cells, ten empty, 50%.
        assertTrue(shown.contains("[Alice] ▰▰▰▰▰▰▰▰▰▰▱▱▱▱▱▱▱▱▱▱ 50%"));
        // Title colour codes are translated and so do not appear in the printed title.
        assertTrue(shown.contains("[Alice] title: Hello / there"));
        assertTrue(shown.contains("[Alice] action bar: Ready"));
    }

    @Test
    void colourCodesDoNotCountInTheShownLength() {
        // Colour codes do not count: "Hello World" is 11 shown characters, so both coloured
        // strings fit a limit of 11 unchanged.
        assertEquals("&aHello World", DesignSystem.truncate("&aHello World", 11));
        assertEquals("&#10B981Hello World", DesignSystem.truncate("&#10B981Hello World", 11));
        // Plain text over the limit keeps 7 characters and adds "...", 10 in all.
        assertEquals("Hello W...", DesignSystem.truncate("Hello World", 10));
    }
}
