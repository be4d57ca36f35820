/*
 * Supplies one static Logger for the library, chosen once in the static initializer by trying
 * three sources in order: the logger of the plugin whose jar contains this class, the global
 * Bukkit logger obtained by reflection, and finally a java.util.logging logger named "spiglue".
 * Both log methods forward to that logger, so the choice fixes where every message goes for the
 * class's lifetime.
 */
package io.github.melviria.spiglue.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public final class ContextLogger {

    public static void log(@NotNull Level level, @NotNull String msg) {
        LOGGER.log(level, msg);
    }

    public static void log(@NotNull Level level, @NotNull String msg, @Nullable Throwable thrown) {
        LOGGER.log(level, msg, thrown);
    }

    private static final Logger LOGGER;

    static {
        Logger ret = getLoggerFromPlugin();

        if (ret == null)
            ret = getLoggerFromBukkit();

        if (ret == null)
            ret = getLoggerFromFactory();

        LOGGER = ret;
    }

    // Reads the main class from the plugin descriptor of the jar this class was loaded from
    private static @Nullable Logger getLoggerFromPlugin() {
        File contextPlugin;
        try {
            // When the code source is a directory rather than a jar, isFile below is false and
            // this source is skipped.
            contextPlugin = new File(ContextLogger.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (SecurityException | URISyntaxException ignored) {
            return null;
        }

        if (!contextPlugin.isFile())
            return null;

        String main = null;
        // Matches a line such as "main: some.pkg.Main" and captures the first non-whitespace token
        // after it.
        Pattern mainDeclPattern = Pattern.compile("^\\s*main:\\s*(\\S*)\\s*$");

        try (ZipFile zf = new ZipFile(contextPlugin)) {
            // paper-plugin.yml is read in preference to plugin.yml when a jar has both.
            ZipEntry pluginYml = zf.getEntry("paper-plugin.yml");
            if (pluginYml == null)
                pluginYml = zf.getEntry("plugin.yml");

            if (pluginYml == null)
                return null;

            try (
                    InputStream is = zf.getInputStream(pluginYml);
                    InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                    BufferedReader br = new BufferedReader(isr)
            ) {
                String line;
                while ((line = br.readLine()) != null) {
                    Matcher m = mainDeclPattern.matcher(line);
                    if (m.matches()) {
                        main = m.group(1);
                        break;
                    }
                }
            }
        } catch (IOException ignored) {
            return null;
        }

        if (main == null)
            return null;

        Class<?> pluginClass;
        try {
            pluginClass = Class.forName(main);
        } catch (ClassNotFoundException ignored) {
            return null;
        }

        // Guards the asSubclass cast below, which would otherwise throw ClassCastException.
        if (!JavaPlugin.class.isAssignableFrom(pluginClass))
            return null;

        // getPlugin throws if the class is not a registered, loaded plugin yet; the next fallback
        // is used then.
        JavaPlugin plugin;
        try {
            plugin = JavaPlugin.getPlugin(pluginClass.asSubclass(JavaPlugin.class));
        } catch (IllegalArgumentException | IllegalStateException ignored) {
            return null;
        }
        return plugin.getLogger();
    }

    private static @Nullable Logger getLoggerFromBukkit() {
        Method m;
        try {
            // Looked up reflectively, so a missing method yields null and the next fallback rather
            // than a linkage error.
            m = Bukkit.class.getMethod("getLogger");
        } catch (ReflectiveOperationException | SecurityException ignored) {
            return null;
        }

        Object l;
        try {
            l = m.invoke(null);
        } catch (ReflectiveOperationException | SecurityException ignored) {
            return null;
        }

        // A non-Logger result also falls through to the factory logger.
        return (l instanceof Logger) ? (Logger) l : null;
    }

    private static @Nullable Logger getLoggerFromFactory() {
        // Logger.getLogger creates the logger when absent, so LOGGER is never null.
        return Logger.getLogger("spiglue");
    }

}
