package io.github.melviria.spiglue.adapter;

import io.github.melviria.spiglue.converter.ComponentConversionContext;
import io.github.melviria.spiglue.fi.ComponentReader;
import io.github.melviria.spiglue.fi.ComponentWriter;
import io.github.melviria.spiglue.util.AdventureReflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Base class for adapters that read and write components on a handle
 *
 * @param <C> Same as {@code <C>} in {@link ComponentConversionContext}
 * @param <T> The handle type
 */
@ApiStatus.NonExtendable
public abstract class ComponentAdapter<C, T> {

    protected final ComponentConversionContext<C> ctx;
    protected final T handle;

    public ComponentAdapter(
            final @NotNull ComponentConversionContext<C> ctx,
            final @NotNull T handle
    ) {
        this.ctx = ctx;
        this.handle = handle;
    }

    /**
     * Returns the value handled by this object
     */
    @Contract(pure = true)
    public @NotNull T handle() {
        return this.handle;
    }

    protected abstract @NotNull Class<T> handleClass();

    /**
     * Attempts to find a {@link ComponentReader} bound to the public method
     * with the given name in {@link #handleClass() the handle class}.
     * <br /> Returns <b>null</b> if no such method exists.
     *
     * @param methodName Name of the method to bind
     * @return A bound {@link ComponentReader}
     */
    protected @Nullable ComponentReader<T> findComponentReader(
            final @NotNull String methodName
    ) {
        try {
            // getMethod sees public methods only, inherited ones included, and here only the
            // zero-argument overload is looked up.
            return ComponentReader.of(this.handleClass().getMethod(methodName));
        } catch (NoSuchMethodException ignored) { }
        return null;
    }

    /**
     * Attempts to find a {@link ComponentReader} over a {@link List} bound to the public
     * method with the given name in {@link #handleClass() the handle class}.
     * <br /> Returns <b>null</b> if no such method exists.
     *
     * @param methodName Name of the method to bind
     * @return A bound {@link ComponentReader}
     */
    protected @Nullable ComponentReader<T> findComponentListReader(
            final @NotNull String methodName
    ) {
        // The lookup is identical to the single reader; only listReadOrLegacy's cast of the result
        // to List makes it a list reader.
        return this.findComponentReader(methodName);
    }

    /**
     * Attempts to find a {@link ComponentWriter} bound to the public method
     * with the given name in {@link #handleClass() the handle class}, taking
     * a single server component.
     * <br /> Returns <b>null</b> if no such method exists or the server has
     * no component class.
     *
     * @param methodName Name of the method to bind
     * @return A bound {@link ComponentWriter}
     */
    protected @Nullable ComponentWriter<T> findComponentWriter(
            final @NotNull String methodName
    ) {
        return this.findComponentWriter0(methodName, false);
    }

    /**
     * Attempts to find a {@link ComponentWriter} over a {@link List} bound to the public
     * method with the given name in {@link #handleClass() the handle class}.
     * <br /> Returns <b>null</b> if no such method exists or the server has
     * no component class.
     *
     * @param methodName Name of the method to bind
     * @return A bound {@link ComponentWriter}
     */
    protected @Nullable ComponentWriter<T> findComponentListWriter(
            final @NotNull String methodName
    ) {
        return this.findComponentWriter0(methodName, true);
    }

    private @Nullable ComponentWriter<T> findComponentWriter0(
            final @NotNull String methodName,
            final boolean list
    ) {
        final AdventureReflection server = AdventureReflection.server();
        // With no server component class, no writer can be bound, so callers always take the
        // legacy string path.
        if (!server.hasComponentClass()) return null;
        // Generic parameters are erased at runtime, so a list setter is matched by raw List.class
        // whatever its element type.
        final Class<?> componentClass = list ? List.class : server.componentClass();

        try {
            // getMethod needs an exact parameter type. A public method whose parameter is a
            // supertype or subtype of the server component class is not found, so the caller falls
            // back to legacy.
            return ComponentWriter.of(this.handleClass().getMethod(methodName, componentClass));
        } catch (NoSuchMethodException ignored) { }
        return null;
    }

    /**
     * Reads a component using the given reader, converting the server component
     * through the bridge format.
     * <br /> If the reader is null, the legacy reader is used and its string is
     * parsed with the spigot reader format.
     *
     * @param componentReader The component reader, if available
     * @param legacyReader Method used when no component reader exists on this object
     * @return The read-in component
     */
    protected @UnknownNullability C readOrLegacy(
            final @Nullable ComponentReader<T> componentReader,
            final @NotNull Function<T, String> legacyReader
    ) {
        final AdventureReflection reflection = this.ctx.reflection();

        final Object ret;
        if (componentReader != null) {
            final Object nativeComponent = componentReader.read(this.handle);
            // A null from the component getter is returned as is, without being converted.
            if (nativeComponent == null) return null;

            // The native value belongs to the server's component class, so it is serialized with
            // server reflection. It is then deserialized with the context's reflection, and the
            // bridge string converts between the two classes.
            final String serialized = this.ctx.bridge().serialize(AdventureReflection.server(), nativeComponent);
            ret = this.ctx.bridge().deserialize(reflection, serialized);
        } else {
            final String plain = legacyReader.apply(this.handle);
            ret = this.ctx.spigotReader().deserialize(reflection, plain);
        }

        // Class.cast lets null through and throws ClassCastException if the converter produced a
        // different class.
        return this.ctx.componentClass().cast(ret);
    }

    /**
     * Reads a list of components using the given reader, converting each server
     * component through the bridge format.
     * <br /> If the reader is null, the legacy reader is used and each string is
     * parsed with the spigot reader format.
     *
     * @param componentListReader The component list reader, if available
     * @param legacyListReader Method used when no component reader exists on this object
     * @return An unmodifiable list of the read-in components
     */
    protected @UnknownNullability List<C> listReadOrLegacy(
            final @Nullable ComponentReader<T> componentListReader,
            final @NotNull Function<T, List<String>> legacyListReader
    ) {
        final AdventureReflection reflection = this.ctx.reflection();

        final List<C> ret;
        if (componentListReader != null) {
            // The bound method is expected to return a List; anything else throws
            // ClassCastException here.
            final List<?> nativeComponentList = (List<?>) componentListReader.read(this.handle);
            if (nativeComponentList == null) return null;

            ret = new ArrayList<>(nativeComponentList.size());
            for (Object nativeComponent : nativeComponentList) {
                final String serialized = this.ctx.bridge().serialize(AdventureReflection.server(), nativeComponent);
                final Object deserialized = this.ctx.bridge().deserialize(reflection, serialized);
                ret.add(this.ctx.componentClass().cast(deserialized));
            }
        } else {
            final List<String> plainList = legacyListReader.apply(this.handle);
            if (plainList == null) return null;

            ret = new ArrayList<>(plainList.size());
            for (String plain : plainList) {
                final Object deserialized = this.ctx.spigotReader().deserialize(reflection, plain);
                ret.add(this.ctx.componentClass().cast(deserialized));
            }
        }

        // Only this method holds the backing list, so the returned view cannot change afterwards.
        return Collections.unmodifiableList(ret);
    }

    /**
     * Writes a component using the given writer, converting it to a server
     * component through the bridge format.
     * <br /> If the writer is null, the component is serialized with the spigot
     * writer format and passed to the legacy writer.
     *
     * @param component The component to write
     * @param componentWriter The component writer, if available
     * @param legacyWriter Method used when no component writer exists on this object
     */
    protected void writeOrLegacy(
            final @Nullable Object component,
            final @Nullable ComponentWriter<T> componentWriter,
            final @NotNull BiConsumer<T, String> legacyWriter
    ) {
        if (componentWriter != null) {
            // Null is passed straight to the setter with no conversion, for example so the setter
            // can clear the value.
            if (component == null) {
                componentWriter.write(this.handle, null);
                return;
            }

            // Reflection comes from the component's runtime class, not the context, so components
            // of a class other than C can be written too.
            final AdventureReflection reflection = AdventureReflection.byComponentClass(
                    component.getClass()
            );
            final String serialized = this.ctx.bridge().serialize(reflection, component);

            // The bridge string is decoded into the server's own component class, which is the
            // only type the bound setter accepts.
            final Object nativeComponent = this.ctx.bridge().deserialize(AdventureReflection.server(), serialized);
            componentWriter.write(this.handle, nativeComponent);
        } else {
            if (component == null) {
                legacyWriter.accept(this.handle, null);
                return;
            }

            final AdventureReflection reflection = AdventureReflection.byComponentClass(
                    component.getClass()
            );
            final String plain = this.ctx.spigotWriter().serialize(reflection, component);

            legacyWriter.accept(this.handle, plain);
        }
    }

    /**
     * Writes a list of components using the given writer, converting each to a
     * server component through the bridge format.
     * <br /> If the writer is null, each component is serialized with the spigot
     * writer format and the list is passed to the legacy writer.
     *
     * @param componentList The list of components to write
     * @param componentListWriter The component list writer, if available
     * @param legacyListWriter Method used when no component writer exists on this object
     */
    protected void listWriteOrLegacy(
            final @Nullable List<?> componentList,
            final @Nullable ComponentWriter<T> componentListWriter,
            final @NotNull BiConsumer<T, List<String>> legacyListWriter
    ) {
        final AdventureReflection serverReflection = AdventureReflection.server();
        this.listWriteOrLegacy0(
                componentList,
                componentListWriter,
                legacyListWriter,
                serverReflection,
                serverReflection.componentClass()
        );
    }

    protected <S> void listWriteOrLegacy0(
            final @Nullable List<?> componentList,
            final @Nullable ComponentWriter<T> componentListWriter,
            final @NotNull BiConsumer<T, List<String>> legacyListWriter,
            final @NotNull AdventureReflection serverReflection,
            final @UnknownNullability Class<S> serverClass
    ) {
        if (componentListWriter != null) {
            if (componentList == null) {
                componentListWriter.write(this.handle, null);
                return;
            }

            final List<S> nativeComponentList = new ArrayList<>(componentList.size());
            for (final Object component : componentList) {
                // Elements must be non-null, since getClass() is called on each one; a null
                // element throws NullPointerException.
                final AdventureReflection reflection = AdventureReflection.byComponentClass(component.getClass());
                final String serialized = this.ctx.bridge().serialize(reflection, component);

                final Object nativeComponent = this.ctx.bridge().deserialize(serverReflection, serialized);
                // The cast to the server class checks each converted element, so a bridge result
                // of another type fails here before the setter is called.
                nativeComponentList.add(serverClass.cast(nativeComponent));
            }

            // The setter receives a freshly built mutable list that this adapter keeps no
            // reference to.
            componentListWriter.write(this.handle, nativeComponentList);
        } else {
            if (componentList == null) {
                legacyListWriter.accept(this.handle, null);
                return;
            }

            // Elements are serialized one at a time, so a list can mix components of different
            // classes.
            final List<String> plainList = new ArrayList<>(componentList.size());
            for (final Object component : componentList) {
                final AdventureReflection reflection = AdventureReflection.byComponentClass(component.getClass());
                final String plain = this.ctx.spigotWriter().serialize(reflection, component);
                plainList.add(plain);
            }

            legacyListWriter.accept(this.handle, plainList);
        }
    }

}
