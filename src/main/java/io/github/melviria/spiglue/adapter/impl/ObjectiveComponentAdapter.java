/*
 * Adapts a scoreboard Objective so its display name can be read and written as a component of type
 * C. It uses reflective accessors resolved once at construction, with the String-based Objective
 * methods passed as the fallback arguments.
 */
package io.github.melviria.spiglue.adapter.impl;

import io.github.melviria.spiglue.adapter.ComponentAdapter;
import io.github.melviria.spiglue.converter.ComponentConversionContext;
import io.github.melviria.spiglue.fi.ComponentReader;
import io.github.melviria.spiglue.fi.ComponentWriter;

import org.bukkit.scoreboard.Objective;
import org.jetbrains.annotations.NotNull;

/**
 * Generic component adapter for {@link Objective}
 * @param <C> The component type
 */
public final class ObjectiveComponentAdapter<C> extends ComponentAdapter<C, Objective> {

    private final ComponentReader<Objective> displayNameReader;
    private final ComponentWriter<Objective> displayNameWriter;

    public ObjectiveComponentAdapter(@NotNull ComponentConversionContext<C> ctx, @NotNull Objective handle) {
        super(ctx, handle);

        // Both accessors are resolved here once and reused by every later call.
        this.displayNameReader = this.findComponentReader("displayName");
        this.displayNameWriter = this.findComponentWriter("displayName");
    }

    @Override
    protected @NotNull Class<Objective> handleClass() {
        return Objective.class;
    }

    public @NotNull C displayName() {
        return this.readOrLegacy(this.displayNameReader, Objective::getDisplayName);
    }

    /**
     * Declared non-null, unlike the ItemMeta and Player display-name setters, which accept null.
     */
    public void displayName(@NotNull Object component) {
        this.writeOrLegacy(component, this.displayNameWriter, Objective::setDisplayName);
    }

}
