/*
 * Checks that an adapter falls back to String accessors on a handle without component accessors.
 * Each component lookup finds nothing, so reads parse the handle's strings with the glue's spigot
 * reader and writes format them with its spigot writer. Single values and lists are both covered,
 * including null clearing.
 */
package io.github.melviria.spiglue;

import io.github.melviria.spiglue.adapter.ComponentAdapter;
import io.github.melviria.spiglue.converter.ComponentConversionContext;
import io.github.melviria.spiglue.converter.ComponentConverter;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * A handle with only legacy String accessors, as on a server without component accessors.
 */
class LegacyFallbackTest {

    /**
     * A plain bean whose name and lines exist only as Strings.
     */
    public static final class LegacyHandle {

        private String name;
        private List<String> lines;

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getLines() {
            return this.lines;
        }

        public void setLines(List<String> lines) {
            this.lines = lines;
        }

    }

    /**
     * Each accessor pairs a component lookup by property name with a method reference to the
     * matching String accessor.
     */
    private static final class LegacyHandleAdapter<C> extends ComponentAdapter<C, LegacyHandle> {

        LegacyHandleAdapter(ComponentConversionContext<C> ctx, LegacyHandle handle) {
            super(ctx, handle);
        }

        @Override
        protected @NotNull Class<LegacyHandle> handleClass() {
            return LegacyHandle.class;
        }

        C name() {
            // With no component reader for "name", readOrLegacy reads getName and converts the
            // String with the reader, as the asserts below show.
            return this.readOrLegacy(this.findComponentReader("name"), LegacyHandle::getName);
        }

        void name(Object component) {
            this.writeOrLegacy(component, this.findComponentWriter("name"), LegacyHandle::setName);
        }

        List<C> lines() {
            return this.listReadOrLegacy(this.findComponentListReader("lines"), LegacyHandle::getLines);
        }

        void lines(List<?> lines) {
            // Lists go through the same fallback, converting each element in order.
            this.listWriteOrLegacy(lines, this.findComponentListWriter("lines"), LegacyHandle::setLines);
        }

    }

    @Test
    void readsAndWritesStringsInTheContextsFormats() {
        // The reader and writer differ so each assert shows which one a direction uses: writes
        // come out as MiniMessage, and reads parse ampersand codes.
        final SpiGlue<Component> glue = SpiGlue.builder()
                .spigotReader(ComponentConverter.LEGACY_AMPERSAND)
                .spigotWriter(ComponentConverter.MINI_MESSAGE)
                .build();
        final LegacyHandle handle = new LegacyHandle();
        final LegacyHandleAdapter<Component> adapter = new LegacyHandleAdapter<>(glue, handle);
        final Component red = Component.text("Hot", NamedTextColor.RED);

        adapter.name(red);
        // A red "Hot" is written by the MiniMessage writer as "<red>Hot".
        assertEquals("<red>Hot", handle.getName());
        handle.setName("&cHot");
        // "&cHot" is parsed by the ampersand reader back to the same red component.
        assertEquals(red, adapter.name());
        // A null component clears the String instead of writing any text.
        adapter.name(null);
        assertNull(handle.getName());

        adapter.lines(Arrays.asList(red, Component.text("Cold", NamedTextColor.AQUA)));
        assertEquals(Arrays.asList("<red>Hot", "<aqua>Cold"), handle.getLines());
        handle.setLines(Arrays.asList("&cHot", "&bCold"));
        assertEquals(Arrays.asList(red, Component.text("Cold", NamedTextColor.AQUA)), adapter.lines());
        // A null list clears the lines, and reading them back gives null rather than an empty
        // list.
        adapter.lines(null);
        assertNull(adapter.lines());
    }

}
