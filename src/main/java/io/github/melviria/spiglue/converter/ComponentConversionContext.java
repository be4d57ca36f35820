package io.github.melviria.spiglue.converter;

import io.github.melviria.spiglue.util.AdventureReflection;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Context for converting components; not meant to be implemented by users
 */
@ApiStatus.NonExtendable
public interface ComponentConversionContext<C> {

    /**
     * Deserialized results are cast to this class, so it must match the component type the
     * converters produce.
     */
    @ApiStatus.Internal
    @NotNull Class<C> componentClass();

    /**
     * Gets the reflected adventure internals
     */
    @ApiStatus.Internal
    @NotNull AdventureReflection reflection();

    /**
     * Gets the converter used to read strings from the Spigot API
     */
    @NotNull ComponentConverter spigotReader();

    /**
     * Gets the converter used to write strings to the Spigot API
     */
    @NotNull ComponentConverter spigotWriter();

    /**
     * Gets the bridge converter
     */
    @NotNull ComponentConverter bridge();

}
