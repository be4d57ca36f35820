/*
 * Stand-in for the game server (not the real server): a plain object of the kind that a server hands
 * a plugin. It keeps what is set on it as components, and its String accessors convert with
 * Adventure's legacy section serializer.
 */
package org.bukkit.standin;

import org.bukkit.scoreboard.Objective;

public final class StandInObjective extends DisplayNameHolder implements Objective {
}
