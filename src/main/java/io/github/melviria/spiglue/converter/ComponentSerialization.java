/*
 * Pairs a conversion context with one converter to turn components of type C into strings and
 * back, with null passing straight through in both directions.
 */
package io.github.melviria.spiglue.converter;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Bidirectional component serialization utility given a specific output / source protocol
 */
public final class ComponentSerialization<C> {

    private final ComponentConversionContext<C> ctx;
    private final ComponentConverter converter;

    @ApiStatus.Internal
    public ComponentSerialization(
            @NotNull ComponentConversionContext<C> ctx,
            @NotNull ComponentConverter converter
    ) {
        this.ctx = ctx;
        this.converter = converter;
    }

    @Contract("null -> null; !null -> !null")
    public String serialize(C component) {
        // Returns before touching the context, so a null component needs no reflection.
        if (component == null) return null;
        return this.converter.serialize(this.ctx.reflection(), component);
    }

    @Contract("null -> null; !null -> !null")
    public C deserialize(String string) {
        if (string == null) return null;
        // The converter yields an untyped Object; the cast through componentClass() throws
        // ClassCastException when that object is not a C.
        return this.ctx.componentClass().cast(this.converter.deserialize(this.ctx.reflection(), string));
    }

}
