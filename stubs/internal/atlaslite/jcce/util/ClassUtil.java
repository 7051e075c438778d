/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.exception.CoreReflectionException;

import java.lang.reflect.InvocationTargetException;

/**
 * Reflection helpers that report every failure as a {@link CoreReflectionException}.
 */
public final class ClassUtil {

    private ClassUtil() {
    }

    /**
     * Loads a class by its binary name and checks that it is a subtype of the given type. The
     * class is looked up with the loader, then with the fallback loader; a null loader stands for
     * the thread's context class loader.
     */
    public static <T> Class<? extends T> getClassFromName(ClassLoader loader, ClassLoader fallback,
        String className, Class<T> type) throws CoreReflectionException {
        if (!StringUtil.isDefined(className)) {
            throw new CoreReflectionException("Missing class name", null);
        }
        Class<?> cls;
        try {
            cls = Class.forName(className, false, loaderOrContext(loader));
        } catch (ClassNotFoundException | LinkageError e) {
            if (fallback == null) {
                throw new CoreReflectionException("Cannot load class " + className, e);
            }
            try {
                cls = Class.forName(className, false, fallback);
            } catch (ClassNotFoundException | LinkageError e2) {
                throw new CoreReflectionException("Cannot load class " + className, e2);
            }
        }
        if (!type.isAssignableFrom(cls)) {
            throw new CoreReflectionException("Class " + className + " is not a " + type.getName(), null);
        }
        return cls.asSubclass(type);
    }

    /** Makes an instance of the class with its public constructor without parameters. */
    public static <T> T getInstanceFromClass(Class<T> cls) throws CoreReflectionException {
        try {
            return cls.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new CoreReflectionException("Cannot create an instance of " + cls.getName(), e.getCause());
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            throw new CoreReflectionException("Cannot create an instance of " + cls.getName(), e);
        }
    }

    private static ClassLoader loaderOrContext(ClassLoader loader) {
        if (loader != null) {
            return loader;
        }
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClassUtil.class.getClassLoader();
    }
}
