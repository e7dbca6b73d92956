// Stand-in for the Minecraft server (Bukkit API): marks a listener method the server calls for its event.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
  /**
   * No default here; in Bukkit, priority defaults to NORMAL.
   */
  EventPriority priority();
  boolean ignoreCancelled() default false;
}
