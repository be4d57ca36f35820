/*
 * Stand-in for the game server (not the real server API): only the members that SpiGlue calls.
 */
package org.bukkit.plugin.java;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public abstract class JavaPlugin {

    private static final Map<Class<?>, JavaPlugin> PLUGINS = new ConcurrentHashMap<>();

    private final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

    /**
     * Bukkit's JavaPlugin refuses construction outside a plugin class loader; this stub registers
     * any instance.
     */
    protected JavaPlugin() {
        PLUGINS.put(this.getClass(), this);
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        final JavaPlugin plugin = PLUGINS.get(clazz);
        if (plugin == null) throw new IllegalArgumentException(clazz.getName() + " is not a loaded plugin");
        return clazz.cast(plugin);
    }

    public Logger getLogger() {
        return this.logger;
    }

}
