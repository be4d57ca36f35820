package io.github.melviria.spiglue;

import io.github.melviria.spiglue.adapter.impl.CommandSenderComponentAdapter;
import io.github.melviria.spiglue.adapter.impl.ItemMetaComponentAdapter;
import io.github.melviria.spiglue.adapter.impl.ObjectiveComponentAdapter;
import io.github.melviria.spiglue.adapter.impl.PlayerComponentAdapter;
import io.github.melviria.spiglue.converter.ComponentConversionContext;
import io.github.melviria.spiglue.converter.ComponentConverter;
import io.github.melviria.spiglue.converter.ComponentSerialization;
import io.github.melviria.spiglue.util.AdventureReflection;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.Objective;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link ComponentConversionContext}
 *
 * @param <C> Same as {@code <C>} in {@link ComponentConversionContext}
 *
 */
@SuppressWarnings("unused")
public final class SpiGlue<C> implements ComponentConversionContext<C> {

    /**
     * Creates a new {@link Builder} with the given component class
     */
    @Contract("_ -> new")
    public static <T> @NotNull Builder<T> builder(
            final @NotNull Class<T> componentClass
    ) {
        // No checks happen here; the component class is first used when build() resolves its
        // reflection.
        return new Builder<>(componentClass);
    }

    /**
     * Creates a new {@link Builder} for the {@link Component} glue
     */
    @Contract("-> new")
    public static @NotNull Builder<Component> builder() {
        return builder(Component.class);
    }

    /**
     * Creates a new {@link SpiGlue} instance for the {@link Component} glue
     * with default options
     */
    @Contract("-> new")
    public static @NotNull SpiGlue<Component> spiGlue() {
        // With the defaults, Spigot strings are read and written as section-sign legacy text, and
        // the bridge between component classes is GSON.
        return builder().build();
    }

    private final Class<C> componentClass;
    private final AdventureReflection reflection;
    private final ComponentConverter spigotReader;
    private final ComponentConverter spigotWriter;
    private final ComponentConverter bridge;

    private SpiGlue(
            final @NotNull Class<C> componentClass,
            final @NotNull ComponentConverter spigotReader,
            final @NotNull ComponentConverter spigotWriter,
            final @NotNull ComponentConverter bridge
    ) {
        this.componentClass = componentClass;
        // Reflection is resolved once per instance, at build time, and every adapter made from
        // this context reuses it for reads. Writes resolve reflection from each component's own
        // runtime class instead.
        this.reflection = AdventureReflection.byComponentClass(componentClass);
        this.spigotReader = spigotReader;
        this.spigotWriter = spigotWriter;
        this.bridge = bridge;
    }

    @Override
    public @NotNull Class<C> componentClass() {
        return this.componentClass;
    }

    @Override
    public @NotNull AdventureReflection reflection() {
        return this.reflection;
    }

    @Override
    public @NotNull ComponentConverter spigotReader() {
        return this.spigotReader;
    }

    @Override
    public @NotNull ComponentConverter spigotWriter() {
        return this.spigotWriter;
    }

    @Override
    public @NotNull ComponentConverter bridge() {
        return this.bridge;
    }

    /**
     * Returns a {@link ComponentSerialization} using this context
     * and the provided {@link ComponentConverter converter}
     *
     * @return A new serialization wrapper
     */
    public @NotNull ComponentSerialization<C> serialization(
            final @NotNull ComponentConverter converter
    ) {
        // Nothing is cached, so each call allocates a fresh wrapper bound to this context.
        return new ComponentSerialization<>(this, converter);
    }

    /**
     * Returns a {@link ComponentSerialization} which serializes and
     * deserializes with GSON ({@link ComponentConverter#GSON}).
     *
     * @return A new serialization wrapper
     */
    @Contract("-> new")
    public @NotNull ComponentSerialization<C> gsonSerialization() {
        return this.serialization(ComponentConverter.GSON);
    }

    /**
     * Returns a {@link ComponentSerialization} which serializes and
     * deserializes with plain ({@link ComponentConverter#PLAIN}),
     * non-formatted output.
     *
     * @return A new serialization wrapper
     */
    @Contract("-> new")
    public @NotNull ComponentSerialization<C> plainSerialization() {
        return new ComponentSerialization<>(this, ComponentConverter.PLAIN);
    }

    /**
     * Returns a {@link ComponentSerialization} which serializes and
     * deserializes with legacy ampersand ({@link ComponentConverter#LEGACY_AMPERSAND})
     * formatting.
     *
     * @return A new serialization wrapper
     */
    @Contract("-> new")
    public @NotNull ComponentSerialization<C> legacyAmpersandSerialization() {
        return new ComponentSerialization<>(this, ComponentConverter.LEGACY_AMPERSAND);
    }

    /**
     * Returns a {@link ComponentSerialization} which serializes and
     * deserializes with legacy section ({@link ComponentConverter#LEGACY_SECTION})
     * formatting.
     *
     * @return A new serialization wrapper
     */
    @Contract("-> new")
    public @NotNull ComponentSerialization<C> legacySectionSerialization() {
        return new ComponentSerialization<>(this, ComponentConverter.LEGACY_SECTION);
    }

    /**
     * Returns a {@link ComponentSerialization} which serializes and
     * deserializes with MiniMessage ({@link ComponentConverter#MINI_MESSAGE})
     * formatting.
     *
     * @return A new serialization wrapper
     */
    @Contract("-> new")
    public @NotNull ComponentSerialization<C> miniMessageSerialization() {
        return new ComponentSerialization<>(this, ComponentConverter.MINI_MESSAGE);
    }

    /**
     * Wraps a given {@link CommandSender} in an adapter
     */
    @Contract("_ -> new")
    public @NotNull CommandSenderComponentAdapter<C> commandSender(
            final @NotNull CommandSender sender
    ) {
        // The adapter keeps references to this context and to the given sender. Its reads and
        // writes then use this instance's reader, writer and bridge formats.
        return new CommandSenderComponentAdapter<>(this, sender);
    }

    /**
     * Wraps a given {@link ItemMeta} in an adapter
     */
    @Contract("_ -> new")
    public @NotNull ItemMetaComponentAdapter<C> itemMeta(
            final @NotNull ItemMeta meta
    ) {
        return new ItemMetaComponentAdapter<>(this, meta);
    }

    /**
     * Wraps a given {@link Objective} in an adapter
     */
    @Contract("_ -> new")
    public @NotNull ObjectiveComponentAdapter<C> objective(
            final @NotNull Objective objective
    ) {
        return new ObjectiveComponentAdapter<>(this, objective);
    }

    /**
     * Wraps a given {@link Player} in an adapter
     */
    @Contract("_ -> new")
    public @NotNull PlayerComponentAdapter<C> player(
            final @NotNull Player player
    ) {
        return new PlayerComponentAdapter<>(this, player);
    }

    /**
     * Builder for {@link SpiGlue}
     *
     * @param <T> The component class
     */
    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder<T> {

        private final Class<T> componentClass;

        /**
         * These defaults apply only when the matching setter is never called. The reader and
         * writer are set separately, so reading and writing Spigot strings may use different
         * formats.
         */
        private ComponentConverter spigotReader = ComponentConverter.LEGACY_SECTION;
        private ComponentConverter spigotWriter = ComponentConverter.LEGACY_SECTION;
        /**
         * The bridge carries data between two component classes: serialize on one side,
         * deserialize on the other. It therefore needs to be a format both component classes can
         * read and write.
         */
        private ComponentConverter bridge = ComponentConverter.GSON;

        /**
         * The public static builder() methods are the intended entry points, even though this
         * constructor is public.
         */
        @ApiStatus.Internal
        public Builder(
                final @NotNull Class<T> componentClass
        ) {
            this.componentClass = componentClass;
        }

        /**
         * Sets the format used to read {@link String} data from legacy
         * Spigot methods.
         * <br /> Default is {@link ComponentConverter#LEGACY_SECTION &sect;-formatting}.
         *
         * @return <b>this</b> (for chaining)
         */
        @Contract("_ -> this")
        public @NotNull Builder<T> spigotReader(
                final @NotNull ComponentConverter spigotReader
        ) {
            // No null check is done; a null stored here is passed unchanged into the built
            // instance.
            this.spigotReader = spigotReader;
            return this;
        }

        /**
         * Sets the format used to write {@link String} data to legacy
         * Spigot methods.
         * <br /> Default is {@link ComponentConverter#LEGACY_SECTION &sect;-formatting}.
         *
         * @return <b>this</b> (for chaining)
         */
        @Contract("_ -> this")
        public @NotNull Builder<T> spigotWriter(
                final @NotNull ComponentConverter spigotWriter
        ) {
            this.spigotWriter = spigotWriter;
            return this;
        }

        /**
         * Sets the intermediary serialization format used to copy data
         * between component classes.
         * <br /> Default is {@link ComponentConverter#GSON GSON}.
         *
         * @return <b>this</b> (for chaining)
         */
        @Contract("_ -> this")
        public @NotNull Builder<T> bridge(
                final @NotNull ComponentConverter bridge
        ) {
            this.bridge = bridge;
            return this;
        }

        /**
         * Builds the {@link SpiGlue} instance with the current state
         * of this builder.
         *
         * @return A shiny new instance
         */
        @Contract("-> new")
        public @NotNull SpiGlue<T> build() {
            // The current converter references are copied into final fields. Later setter calls on
            // this builder do not affect instances already built, and build() may be called more
            // than once.
            return new SpiGlue<>(
                    this.componentClass,
                    this.spigotReader,
                    this.spigotWriter,
                    this.bridge
            );
        }

    }

}
