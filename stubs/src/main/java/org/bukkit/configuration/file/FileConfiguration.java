// Stand-in for the Minecraft server (Bukkit API): a configuration read from a YAML file with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
  public FileConfiguration(Map<String, Object> values) { super(values); }

  /** The file's settings; none where there is no file. */
  public static FileConfiguration load(File file) {
    if (!file.exists()) return new FileConfiguration(new LinkedHashMap<>());
    try (Reader in = Files.newBufferedReader(file.toPath())) {
      Map<String, Object> values = new Yaml().load(in);
      return new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
