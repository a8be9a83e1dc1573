// Stand-in for the host studio's DynaEnum (org.talend.core.model.repository): an enumeration that plug-ins can
// extend, its values kept per class in the order they are made.
package org.talend.core.model.repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DynaEnum<E extends DynaEnum<E>> {

    private static final Map<Class<?>, Map<String, DynaEnum<?>>> ELEMENTS = new LinkedHashMap<>();

    private final String name;

    private final int ordinal;

    protected DynaEnum(String name) {
        this.name = name;
        synchronized (ELEMENTS) {
            Map<String, DynaEnum<?>> elements = ELEMENTS.computeIfAbsent(getClass(), c -> new LinkedHashMap<>());
            this.ordinal = elements.size();
            elements.put(name, this);
        }
    }

    public final String name() {
        return name;
    }

    public final int ordinal() {
        return ordinal;
    }

    /** The value's key: its name. */
    public String getType() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The value of this name; throws IllegalArgumentException like Enum.valueOf when there is none. */
    public static <T extends DynaEnum<T>> T valueOf(Class<T> enumType, String name) {
        initialize(enumType);
        synchronized (ELEMENTS) {
            Map<String, DynaEnum<?>> elements = ELEMENTS.get(enumType);
            DynaEnum<?> value = elements == null ? null : elements.get(name);
            if (value == null) {
                throw new IllegalArgumentException("No value " + name + " in " + enumType.getName()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return enumType.cast(value);
        }
    }

    public static <T extends DynaEnum<T>> List<T> values(Class<T> enumType) {
        List<T> values = new ArrayList<>();
        initialize(enumType);
        synchronized (ELEMENTS) {
            Map<String, DynaEnum<?>> elements = ELEMENTS.get(enumType);
            if (elements != null) {
                elements.values().forEach(v -> values.add(enumType.cast(v)));
            }
        }
        return values;
    }

    /** Makes the class's own values (its static fields), which a call through this class would not. */
    private static void initialize(Class<?> enumType) {
        try {
            Class.forName(enumType.getName(), true, enumType.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
