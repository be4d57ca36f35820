/*
 * Abstraction for pulling a component value off a Bukkit object; of() wraps a reflective Method
 * that is invoked with no arguments on the target.
 */
package io.github.melviria.spiglue.fi;

import java.lang.reflect.Method;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnknownNullability;

@FunctionalInterface
@ApiStatus.Internal
public interface ComponentReader<T> {

    static <T> @NotNull ComponentReader<T> of(@NotNull Method method) {
        return new Reflect<>(method);
    }

    @UnknownNullability Object read(@NotNull T object);

    final class Reflect<T> implements ComponentReader<T> {

        private final Method method;

        public Reflect(@NotNull Method method) {
            this.method = method;
        }

        @Override
        public @UnknownNullability Object read(@NotNull T object) {
            try {
                return this.method.invoke(object);
            } catch (ReflectiveOperationException | SecurityException e) {
                // Checked reflection failures become AssertionError, so callers see no checked
                // exception. An exception thrown inside the invoked method is wrapped the same
                // way, since InvocationTargetException is a ReflectiveOperationException.
                throw new AssertionError(e);
            }
        }

    }

}
