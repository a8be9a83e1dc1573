package org.talend.transform.components;

/**
 * Class loader through which the component label bundles are looked up: it finds resources and
 * classes through the class loader it wraps, so the bundles of this plug-in are found whatever
 * loader asks for them.
 */
public class ResClassLoader extends ClassLoader {

    public ResClassLoader(ClassLoader parent) {
        super(parent);
    }
}
