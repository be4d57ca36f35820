/*
 * Base for adapters wrapping a Bukkit CommandSender, shared by the CommandSender and Player
 * adapters. The sendMessage writer is looked up once at construction. On each send it is given to
 * writeOrLegacy together with the String-taking CommandSender::sendMessage.
 */
package io.github.melviria.spiglue.adapter.helper;

import io.github.melviria.spiglue.adapter.ComponentAdapter;
import io.github.melviria.spiglue.converter.ComponentConversionContext;
import io.github.melviria.spiglue.fi.ComponentWriter;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public abstract class AbstractCommandSenderComponentAdapter<C, T extends CommandSender> extends ComponentAdapter<C, T> {

    private final ComponentWriter<T> sendMessage;

    public AbstractCommandSenderComponentAdapter(@NotNull ComponentConversionContext<C> ctx, @NotNull T handle) {
        super(ctx, handle);
        // Resolved once per adapter and reused by every later send.
        this.sendMessage = this.findComponentWriter("sendMessage");
    }

    @ApiStatus.Obsolete
    public void sendMessage(@NotNull Object component) {
        this.writeOrLegacy(component, this.sendMessage, CommandSender::sendMessage);
    }

}
