// Stand-in for the Minecraft server (Bukkit API): a service another plug-in provides.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
  private final T provider;

  public RegisteredServiceProvider(T provider) { this.provider = provider; }

  public T getProvider() { return provider; }
}
