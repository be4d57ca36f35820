/*
 * Adapts a Bukkit Player: message sending comes from the CommandSender base, and this class adds
 * display-name reading and writing. The display-name reader and writer are resolved in the
 * constructor. That happens after super has already looked up the base's sendMessage writer.
 */
package io.github.melviria.spiglue.adapter.impl;

import io.github.melviria.spiglue.adapter.helper.AbstractCommandSenderComponentAdapter;
import io.github.melviria.spiglue.converter.ComponentConversionContext;
import io.github.melviria.spiglue.fi.ComponentReader;
import io.github.melviria.spiglue.fi.ComponentWriter;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic component adapter for {@link Player}
 * @param <C> The component type
 */
public final class PlayerComponentAdapter<C>
        extends AbstractCommandSenderComponentAdapter<C, Player> {

    private final ComponentReader<Player> displayNameReader;
    private final ComponentWriter<Player> displayNameWriter;

    public PlayerComponentAdapter(@NotNull ComponentConversionContext<C> ctx, @NotNull Player handle) {
        super(ctx, handle);

        this.displayNameReader = this.findComponentReader("displayName");
        this.displayNameWriter = this.findComponentWriter("displayName");
    }

    /**
     * Must be Player.class, the type argument this class gives the base.
     */
    @Override
    protected @NotNull Class<Player> handleClass() {
        return Player.class;
    }

    public @NotNull C displayName() {
        return this.readOrLegacy(this.displayNameReader, Player::getDisplayName);
    }

    /**
     * Null is allowed here even though the getter is declared non-null.
     */
    public void displayName(@Nullable Object component) {
        this.writeOrLegacy(component, this.displayNameWriter, Player::setDisplayName);
    }

}
