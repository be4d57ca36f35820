/*
 * Returns a class's package name, preferring Class.getPackageName looked up reflectively once,
 * since older runtimes lack it, then Class.getPackage, then trimming the class's binary name.
 */
package io.github.melviria.spiglue.util;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public final class ReflectUtil {

    private static final Method GET_PACKAGE_NAME;

    static {
        Method getPackageName;
        try {
            getPackageName = Class.class.getMethod("getPackageName");
        } catch (NoSuchMethodException ignored) {
            getPackageName = null;
        }

        GET_PACKAGE_NAME = getPackageName;
    }

    public static @NotNull String packageName(@NotNull Class<?> clazz) {
        if (GET_PACKAGE_NAME != null) {
            try {
                // Invoked with clazz as the receiver and no arguments; a failure is logged and the
                // fallbacks below are used.
                return (String) GET_PACKAGE_NAME.invoke(clazz);
            } catch (ReflectiveOperationException | SecurityException e) {
                ContextLogger.log(Level.WARNING, "Unexpected failure to retrieve package name of "
                        + clazz.getName() + " (using fallback)", e);
            }
        }

        Package pkg = clazz.getPackage();
        if (pkg != null)
            return pkg.getName();

        // E.g. "a.b.Outer$Inner" yields "a.b"; a name without a dot is in the unnamed package and
        // yields "".
        String name = clazz.getName();
        int idx = name.lastIndexOf('.');
        if (idx == -1)
            return "";
        return name.substring(0, idx);
    }

}
