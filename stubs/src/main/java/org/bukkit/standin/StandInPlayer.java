/*
 * Stand-in for the game server (not the real server): a plain object of the kind that a server hands
 * a plugin. It keeps what is set on it as components, and its String accessors convert with
 * Adventure's legacy section serializer.
 */
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public final class StandInPlayer extends DisplayNameHolder implements Player {

    private final List<Component> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        this.messages.add(LEGACY.deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        this.messages.add(message);
    }

    /**
     * Every message received, in order.
     */
    public List<Component> messages() {
        return Collections.unmodifiableList(this.messages);
    }

}
