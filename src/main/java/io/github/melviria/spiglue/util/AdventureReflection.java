/*
 * Looks up a text library's Component type and its serializer classes by reflection, either
 * through the Bukkit class loader (the shared SERVER instance) or from the package and loader of a
 * Component class given to byComponentClass, which caches one instance per class. The constructor
 * runs init, which resolves Component first and then each serializer independently, recording each
 * success as one bit of the final state field. Every public serialize or deserialize method checks
 * that bit, and for serialize the argument's type, before invoking a cached Method on a cached
 * serializer instance. A missing feature therefore shows up as IllegalStateException at call time,
 * not at construction. Failures during init are swallowed, and only unexpected ones are logged.
 */
package io.github.melviria.spiglue.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnknownNullability;

@ApiStatus.Internal
public final class AdventureReflection {

    /**
     * Built once in the static initializer; its constructor logs a warning when some serializer
     * could not be resolved.
     */
    private static final AdventureReflection SERVER;
    /**
     * computeIfAbsent on a synchronized map runs under the map's lock, so each Component class
     * gets at most one instance even with concurrent callers.
     */
    private static final Map<Class<?>, AdventureReflection> BY_COMPONENT_CLASS = Collections.synchronizedMap(new HashMap<>());

    static {
        // The package name is assembled from a char array; true marks this as the server instance,
        // which enables the incomplete-feature warning and selects the server wording in error
        // messages.
        SERVER = new AdventureReflection(
                new String(new char[] {
                        'n', 'e', 't', '.', 'k', 'y', 'o', 'r', 'i', '.', 'a', 'd', 'v', 'e', 'n', 't', 'u', 'r', 'e', '.', 't', 'e', 'x', 't'
                }),
                Bukkit.class.getClassLoader(),
                true
        );
    }

    @Contract(pure = true)
    public static @NotNull AdventureReflection server() {
        return SERVER;
    }

    /**
     * Walks clazz's supertypes breadth-first until one has the simple name "Component", e.g. for a
     * class implementing an interface that extends Component, the interface is checked on the
     * second level and Component on the third. The server's own Component maps to SERVER, any
     * other to a cached instance built from that class; an emptied queue means no match and an
     * IllegalArgumentException.
     */
    public static @NotNull AdventureReflection byComponentClass(@NotNull Class<?> clazz) throws IllegalArgumentException {
        Queue<Class<?>> queue = new LinkedList<>();
        queue.add(clazz);

        // Breadth-first search through the type hierarchy for a type named "Component"
        while (true) {
            Class<?> cls = queue.poll();
            if (cls == null)
                break;

            if ("Component".equals(cls.getSimpleName())) {
                // The FEATURE_BASE check short-circuits first because cComponent is null when the
                // server's Component failed to load, and equals on it would throw
                // NullPointerException.
                return (SERVER.checkFeature(AdventureReflection.FEATURE_BASE) && SERVER.cComponent.equals(cls)) ?
                        SERVER :
                        BY_COMPONENT_CLASS.computeIfAbsent(cls, AdventureReflection::new);
            }

            // Interfaces are queued before the superclass, so at equal depth an interface named
            // Component is found first.
            queue.addAll(Arrays.asList(cls.getInterfaces()));

            Class<?> superType = cls.getSuperclass();
            // getSuperclass returns null for interfaces and Object, which ends that branch of the
            // search.
            if (superType != null)
                queue.add(superType);
        }

        throw new IllegalArgumentException("Class \"" + clazz.getName() + "\" is not an Adventure Component class");
    }

    /**
     * Each feature is one bit of state, and FEATURE_NAMES is indexed by bit position, so the two
     * orders must match (BASE = 1 at index 0 up to MINI = 16 at index 4).
     */
    private static final int FEATURE_BASE = 1;
    private static final int FEATURE_GSON = FEATURE_BASE << 1;
    private static final int FEATURE_PLAIN = FEATURE_GSON << 1;
    private static final int FEATURE_LEGACY = FEATURE_PLAIN << 1;
    private static final int FEATURE_MINI = FEATURE_LEGACY << 1;

    private static final String[] FEATURE_NAMES = new String[] {
            "BASE",
            "GSON",
            "PLAIN",
            "LEGACY",
            "MINIMESSAGE"
    };

    private final String textPackage;
    /**
     * Not final because initBase replaces it with the loader that actually defined Component, and
     * the serializer lookups use that loader.
     */
    private ClassLoader classLoader;
    /**
     * Bitmask returned by init; it is 0 when Component could not be loaded, in which case no
     * serializer was tried.
     */
    private final int state;
    private final boolean isServer;

    /**
     * Set only when FEATURE_BASE is in state, otherwise null.
     */
    private Class<?> cComponent;

    /**
     * Each serializer's fields are assigned together, and only when its init method succeeds, so a
     * set feature bit means its instance and both methods are non-null.
     */
    private Object oGsonSerializer;
    private Method mGsonSerializerSerialize;
    private Method mGsonSerializerDeserialize;

    private Object oPlainSerializer;
    private Method mPlainSerializerSerialize;
    private Method mPlainSerializerDeserialize;

    /**
     * Both legacy instances share one pair of Methods looked up on their common class; the
     * instance passed to invoke picks the format.
     */
    private Object oLegacySerializerAmpersand;
    private Object oLegacySerializerSection;
    private Method mLegacySerializerSerialize;
    private Method mLegacySerializerDeserialize;

    private Object oMiniSerializer;
    private Method mMiniSerializerSerialize;
    private Method mMiniSerializerDeserialize;

    private AdventureReflection(@NotNull String textPackage, @NotNull ClassLoader preferredClassLoader, boolean isServer) {
        this.textPackage = textPackage;
        this.classLoader = preferredClassLoader;
        this.isServer = isServer;

        // init also sets cComponent and replaces classLoader, so it must run before anything reads
        // those; the warning check below then reads the result.
        this.state = this.init();

        if (isServer) {
            if (this.checkFeature(FEATURE_BASE)) {
                // Every FEATURE_* bit must be set, so any missing serializer triggers the
                // warning; with no base feature the state is 0 and nothing is logged.
                if (this.state != (FEATURE_BASE | FEATURE_GSON | FEATURE_PLAIN | FEATURE_LEGACY | FEATURE_MINI)) {
                    ContextLogger.log(Level.WARNING, "[SpiGlue] Server has an incomplete feature set (" + this.state + "), beware!");
                }
            }
        }
    }

    /**
     * Instance for a Component class other than the server's: uses that class's package and loader
     * and is not marked as server, so nothing is logged and errors say "not shaded".
     */
    private AdventureReflection(@NotNull Class<?> cls) {
        this(ReflectUtil.packageName(cls), cls.getClassLoader(), false);
    }

    public boolean hasComponentClass() {
        return this.checkFeature(FEATURE_BASE);
    }

    @UnknownNullability
    public Class<?> componentClass() {
        return this.cComponent;
    }

    /**
     * assertComponentInstance also asserts FEATURE_BASE; any exception from the serializer arrives
     * wrapped in InvocationTargetException and becomes an AssertionError here.
     */
    public @NotNull String serializeGson(@NotNull Object component) {
        this.assertComponentInstance(component);
        this.assertFeature(FEATURE_GSON);

        try {
            return (String) this.mGsonSerializerSerialize.invoke(this.oGsonSerializer, component);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * No instance check since the input is a String; the result is the library's Component, typed
     * Object because its class is only known at runtime.
     */
    public @NotNull Object deserializeGson(@NotNull String json) {
        this.assertFeature(FEATURE_GSON);

        try {
            return this.mGsonSerializerDeserialize.invoke(this.oGsonSerializer, json);
        } catch (InvocationTargetException e) {
            // The serializer's own failure, such as on malformed JSON, reaches the caller as thrown.
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new AssertionError(e);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public @NotNull String serializePlain(@NotNull Object component) {
        this.assertComponentInstance(component);
        this.assertFeature(FEATURE_PLAIN);

        try {
            return (String) this.mPlainSerializerSerialize.invoke(this.oPlainSerializer, component);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Unlike deserializeGson, an exception thrown by the serializer itself reaches the caller
     * wrapped in AssertionError.
     */
    public @NotNull Object deserializePlain(@NotNull String plain) {
        this.assertFeature(FEATURE_PLAIN);

        try {
            return this.mPlainSerializerDeserialize.invoke(this.oPlainSerializer, plain);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Invokes the shared legacy serialize Method on the ampersand instance.
     */
    public @NotNull String serializeLegacyAmpersand(@NotNull Object component) {
        this.assertComponentInstance(component);
        this.assertFeature(FEATURE_LEGACY);

        try {
            return (String) this.mLegacySerializerSerialize.invoke(this.oLegacySerializerAmpersand, component);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public @NotNull Object deserializeLegacyAmpersand(@NotNull String plain) {
        this.assertFeature(FEATURE_LEGACY);

        try {
            return this.mLegacySerializerDeserialize.invoke(this.oLegacySerializerAmpersand, plain);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same Method as the ampersand variant, invoked on the section instance.
     */
    public @NotNull String serializeLegacySection(@NotNull Object component) {
        this.assertComponentInstance(component);
        this.assertFeature(FEATURE_LEGACY);

        try {
            return (String) this.mLegacySerializerSerialize.invoke(this.oLegacySerializerSection, component);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public @NotNull Object deserializeLegacySection(@NotNull String plain) {
        this.assertFeature(FEATURE_LEGACY);

        try {
            return this.mLegacySerializerDeserialize.invoke(this.oLegacySerializerSection, plain);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public @NotNull String serializeMiniMessage(@NotNull Object component) {
        this.assertComponentInstance(component);
        this.assertFeature(FEATURE_MINI);

        try {
            return (String) this.mMiniSerializerSerialize.invoke(this.oMiniSerializer, component);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public @NotNull Object deserializeMiniMessage(@NotNull String plain) {
        this.assertFeature(FEATURE_MINI);

        try {
            return this.mMiniSerializerDeserialize.invoke(this.oMiniSerializer, plain);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Component must resolve first because every serializer lookup passes cComponent to getMethod;
     * each later step is independent, e.g. if only plain and legacy load, the result is 1 | 4 | 8
     * = 13.
     */
    private int init() {
        if (!this.initBase())
            return 0;

        int ret = FEATURE_BASE;

        if (this.initGson())
            ret |= FEATURE_GSON;

        if (this.initPlain())
            ret |= FEATURE_PLAIN;

        if (this.initLegacy())
            ret |= FEATURE_LEGACY;

        if (this.initMini())
            ret |= FEATURE_MINI;

        return ret;
    }

    /**
     * Tries the preferred loader, then Class.forName(name) with this class's own loader; the first
     * failure is attached as suppressed to the second, so a logged failure shows both.
     */
    private boolean initBase() {
        Class<?> cls;
        String name = this.textPackage + ".Component";
        try {
            cls = Class.forName(name, true, this.classLoader);
        } catch (Throwable t) {
            try {
                cls = Class.forName(name);
            } catch (Throwable tt) {
                tt.addSuppressed(t);
                this.consumeCheckedException(tt);
                return false;
            }
        }

        this.cComponent = cls;
        // Later lookups use the loader that defined Component, so serializer classes reference the
        // same Component class that getMethod is given; getMethod matches parameter types exactly.
        this.classLoader = cls.getClassLoader();
        return true;
    }

    private boolean initGson() {
        Object serializer;
        Method mSerialize;
        Method mDeserialize;

        try {
            // Loading with initialize true lets the static getter run; serialize is looked up with
            // the resolved Component type, deserialize with an Object parameter.
            Class<?> serializerClass = Class.forName(this.textPackage + ".serializer.gson.GsonComponentSerializer", true, this.classLoader);
            Method instanceGetter = serializerClass.getMethod("gson");
            serializer = instanceGetter.invoke(null);
            mSerialize = serializerClass.getMethod("serialize", this.cComponent);
            mDeserialize = serializerClass.getMethod("deserialize", Object.class);
        } catch (Throwable t) {
            this.consumeCheckedException(t);
            return false;
        }

        this.oGsonSerializer = serializer;
        this.mGsonSerializerSerialize = mSerialize;
        this.mGsonSerializerDeserialize = mDeserialize;
        return true;
    }

    private boolean initPlain() {
        Object serializer;
        Method mSerialize;
        Method mDeserialize;

        try {
            Class<?> serializerClass = Class.forName(this.textPackage + ".serializer.plain.PlainTextComponentSerializer", true, this.classLoader);
            Method instanceGetter = serializerClass.getMethod("plainText");
            serializer = instanceGetter.invoke(null);
            mSerialize = serializerClass.getMethod("serialize", this.cComponent);
            mDeserialize = serializerClass.getMethod("deserialize", String.class);
        } catch (Throwable t) {
            this.consumeCheckedException(t);
            return false;
        }

        this.oPlainSerializer = serializer;
        this.mPlainSerializerSerialize = mSerialize;
        this.mPlainSerializerDeserialize = mDeserialize;
        return true;
    }
    
    private boolean initLegacy() {
        Object oSection;
        Object oAmpersand;
        Method mSerialize;
        Method mDeserialize;

        try {
            Class<?> serializerClass = Class.forName(this.textPackage + ".serializer.legacy.LegacyComponentSerializer", true, this.classLoader);
            // Both the section and ampersand instances must resolve, or the whole legacy feature
            // stays off.
            oSection = serializerClass.getMethod("legacySection").invoke(null);
            oAmpersand = serializerClass.getMethod("legacyAmpersand").invoke(null);
            mSerialize = serializerClass.getMethod("serialize", this.cComponent);
            mDeserialize = serializerClass.getMethod("deserialize", String.class);
        } catch (Throwable t) {
            this.consumeCheckedException(t);
            return false;
        }

        this.oLegacySerializerSection = oSection;
        this.oLegacySerializerAmpersand = oAmpersand;
        this.mLegacySerializerSerialize = mSerialize;
        this.mLegacySerializerDeserialize = mDeserialize;
        return true;
    }

    private boolean initMini() {
        Object serializer;
        Method mSerialize;
        Method mDeserialize;

        try {
            Class<?> messageClass = Class.forName(this.textPackage + ".minimessage.MiniMessage", true, this.classLoader);
            Method instanceGetter = messageClass.getMethod("miniMessage");
            serializer = instanceGetter.invoke(null);
            mSerialize = messageClass.getMethod("serialize", this.cComponent);
            mDeserialize = messageClass.getMethod("deserialize", Object.class);
        } catch (Throwable t) {
            this.consumeCheckedException(t);
            return false;
        }

        this.oMiniSerializer = serializer;
        this.mMiniSerializerSerialize = mSerialize;
        this.mMiniSerializerDeserialize = mDeserialize;
        return true;
    }

    /**
     * True if any bit of flag is set; every caller passes a single feature bit.
     */
    private boolean checkFeature(int flag) {
        return (this.state & flag) != 0;
    }

    private void assertFeature(int flag) {
        if (this.checkFeature(flag))
            return;

        // Maps a single-bit flag to its name index, e.g. FEATURE_LEGACY = 8 has 3 trailing zeros,
        // giving "LEGACY"; a flag past the table gets IllegalArgumentException instead of an index
        // error.
        int i = Integer.numberOfTrailingZeros(flag);
        if (i >= FEATURE_NAMES.length)
            throw new IllegalArgumentException("Invalid feature flag: " + flag);

        String featureName = FEATURE_NAMES[i];
        String msg = this.isServer ?
                ("Adventure feature \"" + featureName + "\" is not available on this server") :
                ("Adventure feature \"" + featureName + "\" is not shaded");

        throw new IllegalStateException(msg);
    }

    @Contract("null -> fail")
    private void assertComponentInstance(Object o) {
        // Asserting BASE first keeps cComponent non-null below; isInstance(null) is false, so null
        // falls through to the exception naming "null".
        this.assertFeature(FEATURE_BASE);
        if (this.cComponent.isInstance(o))
            return;

        throw new IllegalArgumentException(
                "Expected Component (" + (this.isServer ? "SERVER" : "SHADED") + "), got " +
                (o == null ? "null" : o.getClass().getName())
        );
    }

    /**
     * A missing class, method or field means the library or feature is absent and is passed over
     * silently; anything else is logged with the package that was searched.
     */
    private void consumeCheckedException(@NotNull Throwable t) {
        if ((t instanceof ClassNotFoundException) ||
            (t instanceof NoSuchMethodException) ||
            (t instanceof NoSuchFieldException)) {
            return;
        }

        ContextLogger.log(Level.WARNING, "[SpiGlue] Unexpected error in reflection @ " + this.textPackage, t);
    }

}
