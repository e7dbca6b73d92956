// Stand-in for the Minecraft server (Bukkit API): a section of a YAML configuration, read by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
  private final Map<String, Object> values;

  public ConfigurationSection(Map<String, Object> values) { this.values = values; }

  /** The value at a dotted path such as "wards.basic.price", or null. */
  public Object get(String path) {
    Object value = values;
    for (String part : path.split("\\.")) {
      if (!(value instanceof Map<?, ?> map)) return null;
      value = map.get(part);
    }
    return value;
  }

  /** The keys directly under this section. */
  public Set<String> getKeys(boolean deep) { return values.keySet(); }

  @SuppressWarnings("unchecked")
  public ConfigurationSection getConfigurationSection(String path) {
    return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
  }

  public String getString(String path) { return getString(path, null); }
  public String getString(String path, String def) { return get(path) != null ? String.valueOf(get(path)) : def; }
  public int getInt(String path) { return getInt(path, 0); }
  public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
  public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
  public double getDouble(String path) { return getDouble(path, 0); }
  public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
  public boolean getBoolean(String path) { return getBoolean(path, false); }
  public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
  public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

  public List<String> getStringList(String path) {
    // Every element becomes a string here, nested maps and lists too, unlike Bukkit, which keeps
    // only strings and primitive wrappers.
    return getList(path) == null ? List.of() : getList(path).stream().map(String::valueOf).toList();
  }
}
