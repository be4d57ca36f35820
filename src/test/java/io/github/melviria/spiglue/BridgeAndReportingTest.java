package io.github.melviria.spiglue;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.standin.StandInItemMeta;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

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
            if (!path.contains("kyori") && !path.contains("gson")) continue;
            for (String part : left) if (path.contains(part)) continue jars;
            urls.add(new File(path).toURI().toURL());
        }
        final ClassLoader platform = ClassLoader.getSystemClassLoader().getParent();
        return new URLClassLoader(urls.toArray(new URL[0]), platform).loadClass(Component.class.getName());
    }

    @Test
    void copyReadsServerComponentsAsItsOwnAndWritesIntoTheServer() throws Exception {
        this.bridge(adventureCopy());
    }

    private <T> void bridge(Class<T> copyComponent) {
        final SpiGlue<T> copy = SpiGlue.builder(copyComponent).build();

        final StandInPlayer player = new StandInPlayer();
        player.displayName(Component.text("Steve", NamedTextColor.GOLD));
        final T read = copy.player(player).displayName();
        assertTrue(copyComponent.isInstance(read));
        assertFalse(read instanceof Component);
        assertEquals("<gold>Steve", copy.miniMessageSerialization().serialize(read));

        final StandInItemMeta meta = new StandInItemMeta();
        copy.itemMeta(meta).lore(Collections.singletonList(copy.miniMessageSerialization().deserialize("<red>Hot")));
        assertEquals(Collections.singletonList(Component.text("Hot", NamedTextColor.RED)), meta.lore());
    }

    @Test
    void missingFormatOrNonComponentIsRefused() throws Exception {
        final SpiGlue<?> withoutMiniMessage = SpiGlue.builder(adventureCopy("minimessage")).build();
        final IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> withoutMiniMessage.miniMessageSerialization().deserialize("<red>Hot"));
        assertTrue(missing.getMessage().contains("MINIMESSAGE"), missing.getMessage());

        assertThrows(IllegalArgumentException.class, () -> SpiGlue.builder(String.class).build());
        assertThrows(IllegalArgumentException.class,
                () -> SpiGlue.spiGlue().player(new StandInPlayer()).displayName("not a component"));
    }

    @Test
    void unexpectedReflectionFailureIsLoggedOnTheServersLogger() throws Exception {
        final List<LogRecord> records = new ArrayList<>();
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
        logger.addHandler(handler);
        try {
            // The GSON serializer is there, the gson library it needs is not.
            SpiGlue.builder(adventureCopy("/gson/gson/")).build();
        } finally {
            logger.removeHandler(handler);
        }

        assertTrue(records.stream().anyMatch(r -> r.getLevel() == Level.WARNING
                && r.getMessage().contains("Unexpected error in reflection")));
    }

}
