/*
 * Stand-in for the game server (not the real server API): only the members that SpiGlue calls.
 */
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Objective {

    String getDisplayName();

    void setDisplayName(String displayName);

    Component displayName();

    void displayName(Component displayName);

}
