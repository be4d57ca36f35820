/*
 * Checks SpiGlue's defaults, each serialization format and the adapters against the server
 * classes' own state. Adapters are obtained fresh for each call, so every read goes back to the
 * object that the last write changed.
 */
package io.github.melviria.spiglue;

import io.github.melviria.spiglue.converter.ComponentConverter;
import io.github.melviria.spiglue.converter.ComponentSerialization;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.standin.StandInItemMeta;
import org.bukkit.standin.StandInObjective;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SpiGlueTest {

    /**
     * Green and bold "Hi", used to show whether style survives a format or a bridge.
     */
    private static final Component STYLED = Component.text("Hi", NamedTextColor.GREEN, TextDecoration.BOLD);

    /**
     * The default glue; its reader, writer and bridge are checked first.
     */
    private final SpiGlue<Component> glue = SpiGlue.spiGlue();

    @Test
    void builderSettingsAreTheOnesTheAdaptersUse() {
        assertSame(ComponentConverter.LEGACY_SECTION, this.glue.spigotReader());
        assertSame(ComponentConverter.LEGACY_SECTION, this.glue.spigotWriter());
        assertSame(ComponentConverter.GSON, this.glue.bridge());

        // The reader and writer are seen at work in LegacyFallbackTest; a plain bridge carries the
        // text across but not the style.
        final StandInPlayer player = new StandInPlayer();
        // A PLAIN bridge is used even though the classes match, and it drops colour and bold,
        // leaving only the text "Hi".
        SpiGlue.builder().bridge(ComponentConverter.PLAIN).build().player(player).displayName(STYLED);
        assertEquals(Component.text("Hi"), player.displayName());
    }

    @Test
    void eachFormatSerializesAndDeserializes() {
        // Exact text is compared, so the key order bold, color, text is part of what is checked.
        assertRoundTrip(this.glue.gsonSerialization(), "{\"bold\":true,\"color\":\"green\",\"text\":\"Hi\"}", STYLED);
        // &a is green and &l is bold; the section form below uses the same codes with the section
        // sign.
        assertRoundTrip(this.glue.legacyAmpersandSerialization(), "&a&lHi", STYLED);
        assertRoundTrip(this.glue.legacySectionSerialization(), "\u00a7a\u00a7lHi", STYLED);
        // MiniMessage opens bold outside green, and the exact text depends on that order.
        assertRoundTrip(this.glue.miniMessageSerialization(), "<bold><green>Hi", STYLED);
        // Asking for a converter by constant gives the same output as the named shortcut.
        assertRoundTrip(this.glue.serialization(ComponentConverter.MINI_MESSAGE), "<bold><green>Hi", STYLED);

        final ComponentSerialization<Component> plain = this.glue.plainSerialization();
        // Plain text drops style, so it cannot round-trip; parsing "Hi" gives an unstyled
        // component.
        assertEquals("Hi", plain.serialize(STYLED));
        assertEquals(Component.text("Hi"), plain.deserialize("Hi"));

        // Malformed JSON fails with the serializer's own exception, which a caller can catch.
        assertThrows(RuntimeException.class, () -> this.glue.gsonSerialization().deserialize("{\"text\":"));
    }

    /**
     * Requires both directions to match exactly and null to map to null both ways.
     */
    private static void assertRoundTrip(ComponentSerialization<Component> serialization, String text, Component component) {
        assertEquals(text, serialization.serialize(component));
        assertEquals(component, serialization.deserialize(text));
        assertNull(serialization.serialize(null));
        assertNull(serialization.deserialize(null));
    }

    @Test
    void messagesReachTheSender() {
        final StandInPlayer player = new StandInPlayer();
        this.glue.player(player).sendMessage(STYLED);
        this.glue.commandSender(player).sendMessage(Component.text("second"));

        // Messages from both adapters reach the same list in send order, kept as the given
        // components.
        assertEquals(Arrays.asList(STYLED, Component.text("second")), player.messages());
    }

    @Test
    void displayNamesAreWrittenReadAndCleared() {
        final StandInPlayer player = new StandInPlayer();
        this.glue.player(player).displayName(STYLED);
        assertEquals(STYLED, this.glue.player(player).displayName());
        // Passing null clears the name; the raw player accessor confirms it.
        this.glue.player(player).displayName(null);
        assertNull(player.displayName());

        final StandInItemMeta meta = new StandInItemMeta();
        this.glue.itemMeta(meta).displayName(STYLED);
        assertEquals(STYLED, this.glue.itemMeta(meta).displayName());
        this.glue.itemMeta(meta).displayName(null);
        assertNull(this.glue.itemMeta(meta).displayName());

        final StandInObjective objective = new StandInObjective();
        // The objective is only written and read back; clearing is not checked here.
        this.glue.objective(objective).displayName(STYLED);
        assertEquals(STYLED, this.glue.objective(objective).displayName());
    }

    @Test
    void loreIsWrittenReadAndCleared() {
        final StandInItemMeta meta = new StandInItemMeta();
        final List<Component> lore = Arrays.asList(STYLED, Component.text("second line"));
        this.glue.itemMeta(meta).lore(lore);
        assertEquals(lore, this.glue.itemMeta(meta).lore());

        // Null clears the lore, and reading it back gives null rather than an empty list.
        this.glue.itemMeta(meta).lore(null);
        assertNull(this.glue.itemMeta(meta).lore());
    }

}
