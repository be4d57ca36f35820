/*
 * Stand-in for the game server (not the real server API): only the members that SpiGlue calls.
 */
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    String getDisplayName();

    void setDisplayName(String name);

    Component displayName();

    void displayName(Component displayName);

}
