/*
 * Stand-in for the game server (not the real server): a plain object of the kind that a server hands
 * a plugin. It keeps what is set on it as components, and its String accessors convert with
 * Adventure's legacy section serializer.
 */
package org.bukkit.standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public abstract class DisplayNameHolder {

    static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Component displayName;

    public String getDisplayName() {
        return this.displayName == null ? null : LEGACY.serialize(this.displayName);
    }

    public void setDisplayName(String name) {
        this.displayName = name == null ? null : LEGACY.deserialize(name);
    }

    public Component displayName() {
        return this.displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

}
