// Stand-in for the Minecraft server (Bukkit API): loads plug-ins by their plugin.yml, enables and disables them, and calls their event handlers
// in priority order.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
  private final Server server;
  private final Map<String, Plugin> plugins = new LinkedHashMap<>();
  private final List<Handler> handlers = new ArrayList<>();

  private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled, Plugin plugin) {}

  public PluginManager(Server server) { this.server = server; }

  public Plugin getPlugin(String name) { return plugins.get(name); }

  /** Reads plugin.yml from the loader and creates its main class. */
  public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException, IOException {
    Map<String, Object> description;
    try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
      if (in == null) throw new IOException("plugin.yml not found");
      description = new Yaml().load(in);
    }
    Class<?> main = loader.loadClass((String) description.get("main"));
    JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
    plugin.init(server, description);
    return plugin;
  }

  public void enablePlugin(Plugin plugin) {
    plugins.put(plugin.getName(), plugin);
    plugin.onEnable();
  }

  /** Disables the plug-ins, last enabled first, and drops their handlers. */
  public void disablePlugins() {
    List<Plugin> enabled = new ArrayList<>(plugins.values());
    for (int i = enabled.size() - 1; i >= 0; i--) {
      enabled.get(i).onDisable();
    }
    plugins.clear();
    synchronized (handlers) {
      handlers.clear();
    }
  }

  /**
   * Registers even for a disabled plug-in; Bukkit throws IllegalPluginAccessException then.
   */
  public void registerEvents(Listener listener, Plugin plugin) {
    synchronized (handlers) {
      // Public methods only; Bukkit also registers the class's own non-public handlers.
      for (Method method : listener.getClass().getMethods()) {
        EventHandler handler = method.getAnnotation(EventHandler.class);
        if (handler != null && method.getParameterCount() == 1) {
          handlers.add(new Handler(listener, method, handler.priority(), handler.ignoreCancelled(), plugin));
        }
      }
      handlers.sort(Comparator.comparing(Handler::priority));
    }
  }

  /** Calls each handler of exactly this event class (not those that ignore it once cancelled); a handler's failure is logged, as a server does. */
  public <T extends Event> T callEvent(T event) {
    List<Handler> called;
    synchronized (handlers) {
      called = new ArrayList<>(handlers);
    }
    for (Handler handler : called) {
      if (handler.method().getParameterTypes()[0] != event.getClass()) continue;
      if (handler.ignoreCancelled() && event.isCancelled()) continue;
      try {
        handler.method().invoke(handler.listener(), event);
      } catch (InvocationTargetException e) {
        handler.plugin().getLogger().log(Level.SEVERE,
            "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return event;
  }
}
