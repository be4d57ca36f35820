/*
 * Stand-in for the game server (not the real server API): only the members that SpiGlue calls.
 */
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {

    private Bukkit() {
    }

    public static Logger getLogger() {
        return Logger.getLogger("Server");
    }

}
