package com.obletix.mobile.foundation.util;

import com.obletix.mobile.foundation.LFLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Helpers for working with reflection.
 *
 */
public class LFReflectionUtils {

    /**
     * Attempts to create a constructor for the specified class and parameter types.
     *
     * @param clazz
     *            The class to create the constructor for.
     * @param parameterTypes
     *            The parameter types to create the constructor.
     * @return The created constructor, or null if no constructor could be created.
     * @see Class#getConstructor(Class...)
     */
    public static <T> Constructor<T> tryGetConstructor(final Class<T> clazz, final Class<?>... parameterTypes) {
        Constructor<T> constructor = null;

        try {
            // A null array means a no-argument lookup. getConstructor finds only public
            // constructors whose parameter types match exactly.
            if (parameterTypes == null) {
                constructor = clazz.getConstructor();
            } else {
                constructor = clazz.getConstructor(parameterTypes);
            }
        } catch (final Exception e) {
            // Any failure, including a null class, is logged and yields null. The exception itself
            // is logged.
            LFLog.e("LFUtils", "Unable to find constructor.", e);
        }

        return constructor;
    }

    /**
     * Attempts to invoke the constructor with the provided parameters.
     *
     * @param constructor
     *            The constructor to invoke.
     * @param parameters
     *            The parameters of the constructor.
     * @return The instance created by the constructor, or null if the constructor could not be invoked.
     * @see Constructor#newInstance(Object...)
     */
    public static <T> T tryInvokeConstructor(final Constructor<? extends T> constructor, final Object... parameters) {
        try {
            if (constructor != null) {
                // Null parameters mean a no-argument call. A null constructor returns null without
                // logging.
                if (parameters == null) {
                    return constructor.newInstance();
                }

                return constructor.newInstance(parameters);
            }

        } catch (final Exception e) {
            // Failures from newInstance, including an exception the constructor throws, are logged
            // and turned into a null result.
            LFLog.e("LFUtils", "Unable to invoke constructor.", e.getCause());
        }

        return null;
    }

    /**
     * Attempts to create and invoke a constructor with the specified class and parameters.
     *
     * @param clazz
     *            The class to invoke the constructor for.
     * @param parameters
     *            The parameters of the constructor.
     * @return The instance created by the constructor, or null if the constructor could not be invoked.
     * @see Class#getConstructor(Class...)
     */
    public static <T> T tryInvokeConstructor(final Class<T> clazz, final Object... parameters) {
        // Types come from the arguments' runtime classes. An Integer argument won't match a
        // constructor declared with int or Number. A null element throws NullPointerException
        // here, before any try block.
        Class<?>[] parameterTypes = null;
        if (parameters != null) {
            parameterTypes = new Class<?>[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                parameterTypes[i] = parameters[i].getClass();
            }
        }

        // When lookup fails, the constructor is null and the next call returns null.
        final Constructor<T> constructor = tryGetConstructor(clazz, parameterTypes);
        return tryInvokeConstructor(constructor, parameters);
    }

    /**
     * Attempts to create a method for the specified class and parameter types.
     *
     * @param methodName
     *            The name of the method.
     * @param clazz
     *            The class that contains the method.
     * @param parameterTypes
     *            The parameter types to create the method.
     * @return The created method, or null if no method could be created.
     * @see Class#getMethod(String, Class...)
     */
    public static Method tryGetMethod(final String methodName, final Class<?> clazz, final Class<?>... parameterTypes) {
        Method method = null;

        try {
            // getMethod finds public methods only, including inherited ones, with exact parameter
            // types.
            if (parameterTypes == null) {
                method = clazz.getMethod(methodName);
            } else {
                method = clazz.getMethod(methodName, parameterTypes);
            }
        } catch (final Exception e) {
            LFLog.e("LFUtils", "Unable to find method.", e);
        }

        return method;
    }

    /**
     * Attempts to invoke the specified method with the provided parameters.
     *
     * @param method
     *            The method to invoke.
     * @param receiver
     *            The object to invoke the method on. Should be null for static methods.
     * @param parameters
     *            The parameters of the method.
     * @return The result of the method invocation, or null if the method could not be invoked.
     * @see Method#invoke(Object, Object...)
     */
    public static <T> T tryInvokeMethod(final Method method, final Object receiver, final Object... parameters) {
        try {
            if (method != null) {
                if (parameters == null) {
                    // The cast to T is unchecked, so a wrong T surfaces as ClassCastException at
                    // the caller. A void method also yields null, the same as a failure.
                    return (T) method.invoke(receiver);
                }

                return (T) method.invoke(receiver, parameters);
            }

        } catch (final Exception e) {
            LFLog.e("LFUtils", "Unable to invoke method.", e.getCause());
        }

        return null;
    }

    /**
     * Attempts to create and invoke a method on the specified object with the given parameters.
     *
     * @param methodName
     *            The name of the method.
     * @param receiver
     *            The object to invoke the method on, cannot be null.
     * @param parameters
     *            The parameters of the method.
     * @return The result of the method invocation, or null if the method could not be invoked.
     * @see Class#getMethod(String, Class...)
     */
    public static <T> T tryInvokeMethod(final String methodName, final Object receiver, final Object... parameters) {
        // Same runtime-class type matching as for constructors; a null argument throws before the
        // lookup.
        Class<?>[] parameterTypes = null;
        if (parameters != null) {
            parameterTypes = new Class<?>[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                parameterTypes[i] = parameters[i].getClass();
            }
        }

        // receiver must be non-null, since getClass() on null throws here rather than returning
        // null.
        final Method method = tryGetMethod(methodName, receiver.getClass(), parameterTypes);
        return tryInvokeMethod(method, receiver, parameters);
    }

    /**
     * Attempts to create and invoke a static method with the specified class and parameters.
     *
     * @param methodName
     *            The name of the method.
     * @param clazz
     *            The class to invoke the static method on.
     * @param parameters
     *            The parameters of the method.
     * @return The result of the method invocation, or null if the method could not be invoked.
     * @see Class#getMethod(String, Class...)
     */
    public static <T> T tryInvokeMethod(final String methodName, final Class<?> clazz, final Object... parameters) {
        Class<?>[] parameterTypes = null;
        if (parameters != null) {
            parameterTypes = new Class<?>[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                parameterTypes[i] = parameters[i].getClass();
            }
        }

        final Method method = tryGetMethod(methodName, clazz, parameterTypes);
        // A null receiver is only valid for a static method. An instance method found by name
        // fails inside invoke and yields null.
        return tryInvokeMethod(method, null, parameters);
    }

    /**
     * Gets the name of the method from which this method was called.
     *
     * @return The name of the calling method, or null if no method could be determined.
     */
    @SuppressWarnings("ThrowableInstanceNeverThrown")
    public static String getCallingMethodName() {
        // Frame indices assume this is called directly from the method of interest. Calling
        // through a helper shifts them by one.
        final StackTraceElement[] stacktraceElements = new Throwable().getStackTrace();
        if (stacktraceElements != null && stacktraceElements.length > 0) {

            // stackTraceElements[0] is this method
            // stackTraceElements[1] is the calling method
            return stacktraceElements[1].getMethodName();
        }

        return null;
    }

    /**
     * Gets the fully qualified name of the method that called the method from which this method was called.
     *
     * @return The fully qualified name of that method, or null if no method could be determined.
     */
    @SuppressWarnings("ThrowableInstanceNeverThrown")
    public static String getQualifiedCallingMethodName() {
        final StackTraceElement[] stacktraceElements = new Throwable().getStackTrace();
        if (stacktraceElements != null && stacktraceElements.length > 1) {

            // stackTraceElements[0] is this method
            // stackTraceElements[1] is the calling method
            // stackTraceElements[2] is the caller of the calling method
            return stacktraceElements[2].getClassName() + "." + stacktraceElements[2].getMethodName();
        }

        return null;
    }

    /**
     * Gets the name of the method from which this method was called, qualified by the simple class name of the given
     * object.
     *
     * @param object
     *            The object in which the method was called, may be null.
     * @return the qualified name of the calling method, or null if the object is null
     */
    @SuppressWarnings("ThrowableInstanceNeverThrown")
    public static String getQualifiedCallingMethodName(final Object object) {
        String qualifiedName = null;
        // The simple class name is used, so an object of com.example.Foo called from bar gives
        // "Foo.bar". A null object gives null without reading the stack.
        final Class<?> cls = object != null ? object.getClass() : null;
        final String className = cls != null ? cls.getSimpleName() : null;
        if (className != null) {
            final StackTraceElement[] stacktraceElements = new Throwable().getStackTrace();
            if (stacktraceElements != null && stacktraceElements.length > 0) {
                // stackTraceElements[0] is this method
                // stackTraceElements[1] is the calling method
                qualifiedName = className + "." + stacktraceElements[1].getMethodName();
            }
        }

        return qualifiedName;
    }

}
