// Stand-in for Vault: a plug-in that registers an in-memory economy (a balance a player, starting at 0)
// as the Economy service.
package com.cybetra.standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements Economy {
  private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

  @Override public void onEnable() {
    // Registers itself as the economy, while real Vault needs another plug-in to supply one.
    getServer().getServicesManager().register(Economy.class, this, this);
  }

  @Override public boolean has(OfflinePlayer player, double amount) {
    return balances.getOrDefault(player.getUniqueId(), 0.0) >= amount;
  }

  @Override public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
    if (!has(player, amount)) return new EconomyResponse(false);
    balances.merge(player.getUniqueId(), -amount, Double::sum);
    return new EconomyResponse(true);
  }

  public void setBalance(UUID player, double amount) { balances.put(player, amount); }
}
