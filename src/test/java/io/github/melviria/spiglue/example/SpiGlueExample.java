/*
 * Runs as a plain main and needs no test framework. MINI both builds the inputs from MiniMessage
 * text and prints each result next to its ampersand form. Writes come first, then reads from the
 * objects and through the adapters.
 */
package io.github.melviria.spiglue.example;

import io.github.melviria.spiglue.SpiGlue;
import io.github.melviria.spiglue.converter.ComponentSerialization;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.standin.StandInItemMeta;
import org.bukkit.standin.StandInObjective;
import org.bukkit.standin.StandInPlayer;

/**
 * Plays a plugin's part on the stand-in server of stubs/: writes components through the adapters,
 * then reads each back from the stand-in's objects and prints it.
 */
public final class SpiGlueExample {

    private static final SpiGlue<Component> GLUE = SpiGlue.spiGlue();
    private static final ComponentSerialization<Component> MINI = GLUE.miniMessageSerialization();
    /**
     * Used only for printing, to show each component in legacy codes.
     */
    private static final ComponentSerialization<Component> AMPERSAND = GLUE.legacyAmpersandSerialization();

    public static void main(String[] args) {
        final StandInPlayer player = new StandInPlayer();
        final StandInPlayer console = new StandInPlayer();
        // console is held as a StandInPlayer so its messages can be read back later, while the
        // adapter sees only the CommandSender view.
        final CommandSender sender = console;
        final StandInItemMeta meta = new StandInItemMeta();
        final StandInObjective objective = new StandInObjective();

        // The closing </bold> limits bold to "adventurer", so the exclamation mark is only green.
        GLUE.player(player).sendMessage(MINI.deserialize("<green>Welcome, <bold>adventurer</bold>!"));
        GLUE.commandSender(sender).sendMessage(MINI.deserialize("<yellow>A player joined"));
        GLUE.player(player).displayName(MINI.deserialize("<gold>Steve"));
        GLUE.itemMeta(meta).displayName(MINI.deserialize("<aqua><bold>Magic Sword"));
        GLUE.itemMeta(meta).lore(Arrays.asList(
                MINI.deserialize("<gray>Forged in <red>fire"),
                MINI.deserialize("<dark_purple><italic>Legendary")
        ));
        GLUE.objective(objective).displayName(MINI.deserialize("<yellow>Kills"));

        for (Component message : player.messages()) print("player received", message);
        for (Component message : console.messages()) print("sender received", message);
        print("player display name", GLUE.player(player).displayName());
        print("item display name", GLUE.itemMeta(meta).displayName());
        // lore() could be null if never set; here it was set above, so the loop has two lines.
        for (Component line : GLUE.itemMeta(meta).lore()) print("item lore", line);
        print("objective display name", GLUE.objective(objective).displayName());
    }

    private static void print(String what, Component component) {
        // Gold "Steve", for example, prints as "<gold>Steve  |  &6Steve".
        System.out.println(what + ": " + MINI.serialize(component) + "  |  " + AMPERSAND.serialize(component));
    }

}
