/*
 * Tests buying wards from the shop menu with the economy present and absent, a look-alike chest
 * that must not act as the shop, and crafting a ward item. Bought and crafted items are then
 * placed to show they work as wards.
 */
package com.cybetra.wards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {

    @Test
    void buyingTakesThePriceAndGivesTheMarkedWard() throws Exception {
        // 1500 covers one Basic Ward at 1000 and leaves 500, too little for a second.
        String shop = run("join Alice", "money Alice 1500", "Alice /ward shop");
        int basic = slotOf(shop, "Basic Ward");

        String bought = run("Alice click " + basic);
        assertTrue(bought.contains("[Alice] Successfully purchased Basic Ward for $1000.00"));
        // The bought item is a LODESTONE named Basic Ward and tagged with its tier.
        assertTrue(run("inventory Alice").contains("  1 LODESTONE Basic Ward {machinawards:tier=basic}"));
        // 500 left
        assertTrue(run("Alice click " + basic).contains("[Alice] You don't have enough money! You need $1000.00"));
        // The close button's slot comes from the first shop printout; the shop is still open after
        // both purchase attempts.
        assertTrue(run("Alice click " + slotOf(shop, "[Close Shop]")).contains("[Alice] closes \"Ward Shop\""));

        assertTrue(run("Alice hold 1", "Alice place 10 64 10").contains("[Alice] Basic Ward placed successfully!"));
    }

    @Test
    void anOrdinaryChestWithABookIsNoShop() throws Exception {
        run("join Alice");
        // A 54-slot chest titled "Large Chest" with a book at slot 49; clicking the book must go
        // through like any chest click.
        Inventory chest = Bukkit.createInventory(null, 54, "Large Chest");
        chest.setItem(49, new ItemStack(Material.BOOK));
        perform(() -> Bukkit.getPlayer("Alice").openInventory(chest));
        assertTrue(run("Alice click 49").contains("click: went through"));
    }

    @Test
    void withoutVaultTheShopSellsNothing() throws Exception {
        // Restarts without Vault, so the plug-in starts with its shop disabled.
        restart(false);
        assertTrue(console.log().contains("[WARNING] [MachinaWards] Vault not found. Shop disabled."));
        String shop = run("join Alice", "Alice /ward shop");
        assertTrue(run("Alice click " + slotOf(shop, "Basic Ward")).contains("[Alice] Economy system not available!"));
        // The inventory still ends with the BRICKS x64 line, so no ward item was added.
        assertTrue(run("inventory Alice").endsWith("BRICKS x64\n"));
    }

    @Test
    void aCraftedWardPlacesAWardOfItsTier() throws Exception {
        String crafted = run("join Alice", "Alice craft machinawards:ward_basic");
        // The crafted item carries the same tier tag as a bought one.
        assertTrue(crafted.contains("craft: Alice takes LODESTONE Basic Ward {machinawards:tier=basic}"));
        String placed = run("Alice hold 1", "Alice place 10 64 10", "Alice /ward list");
        assertTrue(placed.contains("[Alice] Basic Ward placed successfully!"));
        assertTrue(placed.contains("[Alice] basic - world, 10,64,10, 8 radius (Alerts: ON)"));
    }
}
