package io.github.melviria.spiglue.converter;

import io.github.melviria.spiglue.util.AdventureReflection;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Converts components to and from string
 */
@ApiStatus.NonExtendable
public interface ComponentConverter {

    /**
     * A {@link ComponentConverter} which operates on the GSON format
     */
    ComponentConverter GSON = new ComponentConverterImpl(
            AdventureReflection::serializeGson,
            AdventureReflection::deserializeGson
    );

    /**
     * A {@link ComponentConverter} which operates on plain text
     */
    ComponentConverter PLAIN = new ComponentConverterImpl(
            AdventureReflection::serializePlain,
            AdventureReflection::deserializePlain
    );

    /**
     * A {@link ComponentConverter} which operates on legacy text
     * with the character set to {@code &}
     */
    ComponentConverter LEGACY_AMPERSAND = new ComponentConverterImpl(
            AdventureReflection::serializeLegacyAmpersand,
            AdventureReflection::deserializeLegacyAmpersand
    );

    /**
     * A {@link ComponentConverter} which operates on legacy text
     * with the character set to {@code §}
     */
    ComponentConverter LEGACY_SECTION = new ComponentConverterImpl(
            AdventureReflection::serializeLegacySection,
            AdventureReflection::deserializeLegacySection
    );

    /**
     * A {@link ComponentConverter} which operates on MiniMessage
     */
    ComponentConverter MINI_MESSAGE = new ComponentConverterImpl(
            AdventureReflection::serializeMiniMessage,
            AdventureReflection::deserializeMiniMessage
    );

    /**
     * The adventure internals are passed in per call, so one shared converter constant can serve
     * any context.
     */
    @ApiStatus.Internal
    @NotNull String serialize(@NotNull AdventureReflection adventure, @NotNull Object component);

    /**
     * Returns an untyped component; callers cast it to the context's component class.
     */
    @ApiStatus.Internal
    @NotNull Object deserialize(@NotNull AdventureReflection adventure, @NotNull String string);

}
