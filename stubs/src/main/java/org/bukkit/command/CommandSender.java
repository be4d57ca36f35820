/*
 * Stand-in for the game server (not the real server API): only the members that SpiGlue calls.
 */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(Component message);

}
