/*
 * Holds a serializer and deserializer pair and forwards each call to the matching function,
 * passing the AdventureReflection through. Every ComponentConverter constant is built this way
 * from two AdventureReflection method references.
 */
package io.github.melviria.spiglue.converter;

import io.github.melviria.spiglue.util.AdventureReflection;

import java.util.function.BiFunction;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
final class ComponentConverterImpl implements ComponentConverter {

    private final BiFunction<AdventureReflection, Object, String> serializer;
    private final BiFunction<AdventureReflection, String, Object> deserializer;

    /**
     * Package-private, as is the class, so new converters can only be created inside this package.
     */
    ComponentConverterImpl(
            @NotNull BiFunction<AdventureReflection, Object, String> serializer,
            @NotNull BiFunction<AdventureReflection, String, Object> deserializer
    ) {
        this.serializer = serializer;
        this.deserializer = deserializer;
    }

    @Override
    public @NotNull String serialize(@NotNull AdventureReflection adventure, @NotNull Object component) {
        // The reflection object arrives per call, so a converter instance keeps no reflection
        // state of its own.
        return this.serializer.apply(adventure, component);
    }

    @Override
    public @NotNull Object deserialize(@NotNull AdventureReflection adventure, @NotNull String string) {
        return this.deserializer.apply(adventure, string);
    }

}
