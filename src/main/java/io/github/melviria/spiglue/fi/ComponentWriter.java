/*
 * Abstraction for setting a component value on a Bukkit object; of() wraps a reflective Method
 * invoked with the component as its single argument.
 */
package io.github.melviria.spiglue.fi;

import java.lang.reflect.Method;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnknownNullability;

@FunctionalInterface
@ApiStatus.Internal
public interface ComponentWriter<T> {

    static <T> @NotNull ComponentWriter<T> of(@NotNull Method method) {
        return new Reflect<>(method);
    }

    void write(@NotNull T object, @UnknownNullability Object component);

    final class Reflect<T> implements ComponentWriter<T> {

        private final Method method;

        public Reflect(@NotNull Method method) {
            this.method = method;
        }

        @Override
        public void write(@NotNull T object, @UnknownNullability Object component) {
            try {
                this.method.invoke(object, component);
            } catch (ReflectiveOperationException | SecurityException e) {
                // Checked reflection errors, including exceptions thrown by the setter itself, are
                // rethrown as AssertionError. An IllegalArgumentException from a mismatched
                // argument type is not caught and propagates unchanged.
                throw new AssertionError(e);
            }
        }

    }

}
