package org.talend.transform.signature;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.talend.transform.signature.fields.FieldsSignature;
import org.talend.transform.signature.fields.OperationFields;

/**
 * Factory for the signature classes.
 * Extends this factory class if you need more signature creation mechanisms.
 */
public class SignatureFactory {

    /**
     * Provide the name of a fully qualified Java class name to create the
     * corresponding signature instance. The signature class need to pass
     * the following set of rules
     * <ul>
     *     <li>Implement the {@link Signature} interface</li>
     *     <li>Provide a public constructor without arguments (to be instantiated
     *     by {@link Class#newInstance()}</li>
     * </ul>
     *
     * @param qualifiedClassName the qualified name of the persisted signature
     * @return the signature loaded from the provided class name
     * @throws ClassNotFoundException if the qualified class name was not found in the
     * system classpath
     * @throws InstantiationException failed to instantiate the provided signature class
     * @throws IllegalAccessException Failed to execute the Signature class constructor
     *        {@link Class#newInstance()}
     */
    public static Signature createByClassName(String qualifiedClassName)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The loader of this factory is tried first; the thread context loader is used only if
        // that one cannot find the class.
        Class<?> sigClass = getClass(qualifiedClassName, getDefaultClassLoader());
        if (sigClass == null) {
            // Try again with context class loader
            sigClass = getClass(qualifiedClassName, getThreadContextClassLoader());
        }
        if (sigClass == null) {
            throw new ClassNotFoundException(qualifiedClassName);
        }
        // This needs a public no-argument constructor. The cast fails with ClassCastException if
        // the class does not implement Signature.
        return (Signature) sigClass.newInstance();
    }

    /**
     * Create the text signature from the provided arguments.
     *
     * @param value the value to use to process the signature detection.
     * @return the text signature.
     */
    public static Signature createTextSignature(String value) {
		// This turns the two-character sequences \n, \r and \t into control characters, e.g.
		// "a\\nb" (4 chars) becomes a, newline, b (3 chars).
		String sigValue = value.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
		return new TextSignature(sigValue);
    }

    public static Signature createFieldsSignature(String jsonDSL) {
        return new FieldsSignature(new OperationFields(jsonDSL));
    }

    /**
     * Try to load the provided qualified class from the provided class loader.
     *
     * @param qualifiedClassName the qualified class name to load
     * @param cl the class loader that may provide the that class
     * @return the loaded class
     */
    private static Class<?> getClass(String qualifiedClassName, ClassLoader cl) {
        // A null loader counts as "not found", so the caller can move on to the next loader.
        if (cl == null) {
            return null;
        }

        try {
            return cl.loadClass(qualifiedClassName);
        } catch (ClassNotFoundException e) {
            // Return null rather than throwing, so createByClassName can fall back to the context
            // loader.
            return null;
        }
    }

    /**
     * Access the potentially privileged runtime classloader requested by the provider.
     * 
     * @param provider the provider used to access the class loader
     * @return the classloader exposed by the provider
     */
    private static ClassLoader getClassLoader(final ClassLoaderProvider provider) {
        ClassLoader cl = null;
        // With no security manager the loader is read directly. Otherwise it is read inside
        // doPrivileged, so only this class's permissions are checked, not those of every caller on
        // the stack.
        if (System.getSecurityManager() == null) {
            cl = provider.getClassLoader();
        } else {
            cl = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                @Override
                public ClassLoader run () {
                    return provider.getClassLoader();
                }
            });
        }
        return cl;
    }

    /**
     * Provide the current class loader in a secure way.
     *
     * @return the default class loader
     */
    private static ClassLoader getDefaultClassLoader() {
        // This provider is rebuilt on every call; it only wraps the lookup so getClassLoader can
        // run it privileged.
        return getClassLoader(new ClassLoaderProvider() {

            @Override
            public ClassLoader getClassLoader() {
                return SignatureFactory.class.getClassLoader();
            }
        });
    }

    /**
     * Provide the current thread context class loader in a secure way.
     *
     * @return the thread context class loader
     */
    private static ClassLoader getThreadContextClassLoader() {
        return getClassLoader(new ClassLoaderProvider() {

            @Override
            public ClassLoader getClassLoader() {
                return Thread.currentThread().getContextClassLoader();
            }
        });
    }

    /**
     * Definition of the interface used to specify how to provide the tested classloader.
     */
    private interface ClassLoaderProvider {

        /**
         * @return the class loader to use to load the searched class.
         */
        ClassLoader getClassLoader();
    }
}
