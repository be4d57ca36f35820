/*
 * Checks that SpiGlue works across class loaders and reports problems on the server's logger.
 * adventureCopy builds a separate loader holding only Adventure and gson jars, so its Component is
 * a distinct type, and its arguments drop jars to leave a module out. bridge reads server
 * components through such a copy and writes back into the server's objects. The other tests check
 * that a missing format or a non-component type is refused. They also check that a reflection
 * failure and a log call from a plugin jar both land on the logger, which logged captures by
 * attaching a handler for one call only.
 */
package io.github.melviria.spiglue;

import io.github.melviria.spiglue.util.ContextLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.standin.StandInItemMeta;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Second copies of Adventure, each in its own class loader, stand for a plugin's shaded copy.
 */
class BridgeAndReportingTest {

    /**
     * Loads Adventure's jars from the test class path, less those whose path contains any of the
     * given parts, and gives back that copy's Component class.
     */
    private static Class<?> adventureCopy(String... left) throws MalformedURLException, ClassNotFoundException {
        final List<URL> urls = new ArrayList<>();
        jars:
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Only paths naming kyori or gson are kept, so the test classes and the server classes
            // stay out of this loader.
            if (!path.contains("kyori") && !path.contains("gson")) continue;
            // The labelled continue skips the whole path once any part matches;
            // adventureCopy("minimessage") keeps every kyori jar except those whose path contains
            // "minimessage".
            for (String part : left) if (path.contains(part)) continue jars;
            urls.add(new File(path).toURI().toURL());
        }
        // The system loader's parent does not see the class path, so delegation cannot reach the
        // test's Adventure and the loaded Component is a different class from the test's own.
        final ClassLoader platform = ClassLoader.getSystemClassLoader().getParent();
        return new URLClassLoader(urls.toArray(new URL[0]), platform).loadClass(Component.class.getName());
    }

    @Test
    void copyReadsServerComponentsAsItsOwnAndWritesIntoTheServer() throws Exception {
        // No parts are given, so the copy has every Adventure module.
        this.bridge(adventureCopy());
    }

    /**
     * The type parameter lets SpiGlue be typed to the copy's Component, which the test cannot name
     * at compile time.
     */
    private <T> void bridge(Class<T> copyComponent) {
        final SpiGlue<T> copy = SpiGlue.builder(copyComponent).build();

        final StandInPlayer player = new StandInPlayer();
        player.displayName(Component.text("Steve", NamedTextColor.GOLD));
        final T read = copy.player(player).displayName();
        // The value read is the copy's class and not the test's Component, so the adapter
        // converted across the two loaders.
        assertTrue(copyComponent.isInstance(read));
        assertFalse(read instanceof Component);
        // Serializing with the copy's own MiniMessage shows that the gold colour came across, not
        // just the text.
        assertEquals("<gold>Steve", copy.miniMessageSerialization().serialize(read));

        final StandInItemMeta meta = new StandInItemMeta();
        // The other direction: a component made by the copy, written as lore, comes out as the
        // server's own Component in the meta.
        copy.itemMeta(meta).lore(Collections.singletonList(copy.miniMessageSerialization().deserialize("<red>Hot")));
        assertEquals(Collections.singletonList(Component.text("Hot", NamedTextColor.RED)), meta.lore());
    }

    @Test
    void missingFormatOrNonComponentIsRefused() throws Exception {
        // Building succeeds without the MiniMessage jar; the refusal comes only on use, with a
        // message that names the format.
        final SpiGlue<?> withoutMiniMessage = SpiGlue.builder(adventureCopy("minimessage")).build();
        final IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> withoutMiniMessage.miniMessageSerialization().deserialize("<red>Hot"));
        assertTrue(missing.getMessage().contains("MINIMESSAGE"), missing.getMessage());

        // String is no Component type, so the builder refuses it at once.
        assertThrows(IllegalArgumentException.class, () -> SpiGlue.builder(String.class).build());
        // The String compiles as an argument here, so the check that refuses it happens at run
        // time.
        assertThrows(IllegalArgumentException.class,
                () -> SpiGlue.spiGlue().player(new StandInPlayer()).displayName("not a component"));
    }

    @Test
    void unexpectedReflectionFailureIsLoggedOnTheServersLogger() throws Throwable {
        // The GSON serializer is there, the gson library it needs is not.
        final List<LogRecord> records = logged(() -> SpiGlue.builder(adventureCopy("/gson/gson/")).build());

        // Both the WARNING level and this message text must match, so changing the logged wording
        // breaks the test.
        assertTrue(records.stream().anyMatch(r -> r.getLevel() == Level.WARNING
                && r.getMessage().contains("Unexpected error in reflection")));
    }

    /**
     * The main class that the plugin.yml below names; it is never constructed, so it is no loaded
     * plugin yet.
     */
    public static class UnloadedPlugin extends JavaPlugin {
    }

    @Test
    void pluginNotLoadedYetFallsBackToTheServersLogger() throws Throwable {
        // ContextLogger in a plugin's jar, as it is once shaded.
        final File jar = File.createTempFile("plugin", ".jar");
        // Paths.get on the resource URI needs ContextLogger to come from a directory, not from a
        // jar.
        jar.deleteOnExit();
        // A class name becomes its jar entry, e.g.
        // io/github/melviria/spiglue/util/ContextLogger.class.
        final String entry = ContextLogger.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("plugin.yml"));
            // The plugin.yml names UnloadedPlugin as main, and no instance of it is created in the
            // new loader, so that loader's JavaPlugin registry is empty.
            out.write(("main: " + UnloadedPlugin.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry(entry));
            out.write(Files.readAllBytes(Paths.get(ContextLogger.class.getResource("/" + entry).toURI())));
        }
        // The jar comes first, then the locations of JavaPlugin and UnloadedPlugin, so all three
        // resolve inside this one loader.
        final URL[] urls = {jar.toURI().toURL(), location(JavaPlugin.class), location(UnloadedPlugin.class)};
        final ClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        // Reflection is needed because this ContextLogger is a separate class from the test's; log
        // is looked up as a static method taking a Level and a String.
        final Method log = loader.loadClass(ContextLogger.class.getName()).getMethod("log", Level.class, String.class);

        // The null target works because log is static. java.util.logging is shared by every
        // loader, so a record logged on the "Server" logger from the other loader reaches the
        // handler that logged adds.
        final List<LogRecord> records = logged(() -> log.invoke(null, Level.WARNING, "plugin not loaded yet"));
        assertTrue(records.stream().anyMatch(r -> "plugin not loaded yet".equals(r.getMessage())));
    }

    private static URL location(Class<?> cls) {
        // The code source gives the directory or jar that the class was loaded from.
        return cls.getProtectionDomain().getCodeSource().getLocation();
    }

    /**
     * Runs the given code and gives back what it logged on the server's logger.
     */
    private static List<LogRecord> logged(Executable run) throws Throwable {
        final List<LogRecord> records = new ArrayList<>();
        // publish collects records in memory, so flush and close have nothing to do.
        final Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        final Logger logger = Bukkit.getLogger();
        // The handler is added to the shared named logger, so records from any class loader that
        // logs there are captured.
        logger.addHandler(handler);
        try {
            run.execute();
        } finally {
            // Removing the handler in finally keeps a failing call from leaving it on the logger
            // for later tests.
            logger.removeHandler(handler);
        }
        return records;
    }

}
