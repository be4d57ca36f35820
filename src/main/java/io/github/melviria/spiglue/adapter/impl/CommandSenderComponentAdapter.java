/*
 * Concrete adapter for any CommandSender; it adds nothing beyond the inherited sendMessage and
 * only fixes the handle type.
 */
package io.github.melviria.spiglue.adapter.impl;

import io.github.melviria.spiglue.adapter.helper.AbstractCommandSenderComponentAdapter;
import io.github.melviria.spiglue.converter.ComponentConversionContext;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Generic component adapter for {@link CommandSender}
 * @param <C> The component type
 */
public final class CommandSenderComponentAdapter<C>
        extends AbstractCommandSenderComponentAdapter<C, CommandSender> {

    public CommandSenderComponentAdapter(@NotNull ComponentConversionContext<C> ctx, @NotNull CommandSender handle) {
        super(ctx, handle);
    }

    /**
     * The type argument fixes this to Class<CommandSender>, so returning a subtype's class such as
     * Player.class would not compile here.
     */
    @Override
    protected @NotNull Class<CommandSender> handleClass() {
        return CommandSender.class;
    }

}
