package com.cybetra.wards;

import com.cybetra.wards.commands.WardCommand;
import com.cybetra.wards.listeners.ChatListener;
import com.cybetra.wards.listeners.GuiListener;
import com.cybetra.wards.listeners.WardListener;
import com.cybetra.wards.service.AlertManager;
import com.cybetra.wards.service.ProtectionManager;
import com.cybetra.wards.service.WardIntersectionManager;
import com.cybetra.wards.service.WardManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class MachinaWards extends JavaPlugin {

  private static MachinaWards instance;
  private NamespacedKey tierKey;
  private NamespacedKey actionKey;
  private Economy economy;
  private WardManager manager;
  private RecipeLoader recipeLoader;
  private GuiListener guiListener;
  private WardIntersectionManager intersectionManager;
  private AlertManager alertManager;
  private ProtectionManager protectionManager;

  @Override public void onEnable() {
    // Set before anything else, because RecipeLoader.createWardItem reads the tier key through
    // get(). Recipes built in loadTiers need both this and tierKey in place.
    instance = this;
    saveDefaultConfig();

    tierKey   = new NamespacedKey(this, "tier");
    actionKey = new NamespacedKey(this, "action");

    // economy stays null when Vault is absent or no Economy provider is registered, so callers of
    // economy() must handle null.
    setupEconomy();

    // service layer
    manager = new WardManager(this);
    recipeLoader = new RecipeLoader(this);
    intersectionManager = new WardIntersectionManager(this);
    alertManager = new AlertManager(this);
    protectionManager = new ProtectionManager(this, manager);

    manager.loadAll();
    loadTiers();
    registerListeners();
    registerCommands();

    getLogger().info("MachinaWards enabled. Vault=" + (economy != null));
  }

  private void registerListeners() {
    getServer().getPluginManager().registerEvents(new WardListener(this), this);
    // Kept in a field so guiListener() returns the instance that was registered.
    guiListener = new GuiListener(this);
    getServer().getPluginManager().registerEvents(guiListener, this);
    getServer().getPluginManager().registerEvents(new ChatListener(this), this);
  }

  private void registerCommands() {
    // getCommand returns null if "ward" isn't declared in plugin.yml. The executor and the tab
    // completer are separate WardCommand instances.
    getCommand("ward").setExecutor(new WardCommand(this));
    getCommand("ward").setTabCompleter(new WardCommand(this));
  }

  @Override public void onDisable() {
    // manager is null when onEnable failed before the service layer was built.
    if (manager != null) manager.flush();
    getLogger().info("MachinaWards disabled.");
  }

  private void setupEconomy() {
    if (getServer().getPluginManager().getPlugin("Vault") == null) {
      getLogger().warning("Vault not found. Shop disabled.");
      return;
    }
    RegisteredServiceProvider<Economy> rsp =
        getServer().getServicesManager().getRegistration(Economy.class);
    if (rsp != null) economy = rsp.getProvider();
  }

  // ===== Accessors =====
  public static MachinaWards get() { return instance; }
  public WardManager manager()     { return manager; }
  public Economy economy()         { return economy; }
  public NamespacedKey tierKey()   { return tierKey; }
  public NamespacedKey actionKey() { return actionKey; }
  public RecipeLoader recipeLoader() { return recipeLoader; }
  public GuiListener guiListener() { return guiListener; }
  public WardIntersectionManager intersectionManager() { return intersectionManager; }
  public AlertManager alertManager() { return alertManager; }
  public ProtectionManager protectionManager() { return protectionManager; }

  /**
   * Load ward tiers from config and register recipes
   */
  public void loadTiers() {
    try {
      // Load tiers from config
      Map<String, RecipeLoader.WardTier> tiers = new HashMap<>();
      
      // If the config has no "wards" section, this throws. The catch below logs it and no tiers
      // are loaded.
      for (String tierKey : getConfig().getConfigurationSection("wards").getKeys(false)) {
        String path = "wards." + tierKey;
        
        String displayName = getConfig().getString(path + ".display_name");
        Material resultMaterial = Material.getMaterial(getConfig().getString(path + ".result_material"));
        if (resultMaterial == null) {
          getLogger().warning("Invalid result_material for tier " + tierKey);
          continue;
        }
        // Missing price, radius or notify keys read as 0 or false.
        double price = getConfig().getDouble(path + ".price");
        int radius = getConfig().getInt(path + ".radius");
        boolean notify = getConfig().getBoolean(path + ".notify");
        
        // The cast is unchecked. A value that isn't a list of string lists fails later, when
        // registerRecipe reads its rows, and lands in the same catch.
        List<List<String>> customRecipe = (List<List<String>>) getConfig().getList(path + ".custom_recipe");
        
        RecipeLoader.WardTier tier = new RecipeLoader.WardTier(
            displayName, resultMaterial, price, radius, notify, customRecipe);
        
        tiers.put(tierKey, tier);
      }
      
      // Load tiers into recipe loader and manager
      recipeLoader.loadTiers(tiers);
      manager.loadTiers(tiers);
      
      // Register all recipes
      recipeLoader.registerAll();
      
      getLogger().info("Loaded " + tiers.size() + " ward tiers");
      
    } catch (Exception e) {
      // Any exception ends the load at that point and is only logged, and the plugin stays
      // enabled. If it happens during recipe registration, the tiers are already loaded but some
      // recipes may be missing.
      getLogger().severe("Failed to load ward tiers: " + e.getMessage());
    }
  }
}
