/*
 * Keeps named properties per element, as a two-level map from element location to property key to
 * value. Writers create a location's inner map on first use, and readers return null or an empty
 * map for unknown locations. hasElemProperty tells a missing key apart from a key stored with a
 * null value. Copies and reset copy only the outer map, so the source and the copy share each
 * inner map that existed at copy time.
 */
package org.talend.transform.expression.language.interpreter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class ElementProperties {

    private static final String PROPERTY_PREFIX = "talend.element.property.key.";

    public static final String ELEMENT_VALUE = PROPERTY_PREFIX + "value";

    public static final String ELEMENT_OFFSET = PROPERTY_PREFIX + "offset";

    public static final String ELEMENT_INPUT_LOOP_INDEX = PROPERTY_PREFIX + "input.loop.index";

    public static final String ELEMENT_OUTPUT_LOOP_INDEX = PROPERTY_PREFIX + "output.loop.index";

    /**
     * Outer key is the element location, inner key the property name; inner maps are created
     * lazily by getOrCreateElemProperties.
     */
    private Map<String, Map<String, Object>> _elemProperties = new HashMap<>();

    public ElementProperties() {
    }

    public ElementProperties(ElementProperties exprProperties) {
        this();
        // Copies the outer map only: adding a property to a location that already existed shows in
        // both objects, while a new location or a cleared location stays separate.
        _elemProperties.putAll(exprProperties._elemProperties);
    }

    public void reset(ElementProperties exprProperties) {
        clearAll();
        _elemProperties.putAll(exprProperties._elemProperties);
    }

    public ElementProperties getACopy() {
        return new ElementProperties(this);
    }

    /**
     * Only the outer map is read-only; inner maps reached through it can still be changed.
     */
    public Map<String, Map<String, Object>> getAllElemProperties() {
        return Collections.unmodifiableMap(_elemProperties);
    }

    public Map<String, Object> getElemProperties(String avroLoc) {
        Map<String, Object> pties = _elemProperties.get(avroLoc);
        if (pties == null) {
            // A fresh, writable map that is not stored, so writing to it never changes these
            // properties.
            return new HashMap<>();
        }
        return Collections.unmodifiableMap(pties);
    }

    public Object getElemProperty(String avroLoc, String key) {
        Map<String, Object> pties = _elemProperties.get(avroLoc);
        if (pties != null) {
            return pties.get(key);
        }
        return null;
    }

    public boolean hasElemProperty(String avroLoc, String key) {
        Map<String, Object> pties = _elemProperties.get(avroLoc);
        return pties != null && pties.containsKey(key);
    }

    /**
     * @return the key of the loop index property of an input element, or of an output one
     */
    public static String getLoopIndexPropertyKey(boolean isInput) {
        return isInput ? ELEMENT_INPUT_LOOP_INDEX : ELEMENT_OUTPUT_LOOP_INDEX;
    }

    protected Map<String, Object> getOrCreateElemProperties(String avroLoc) {
        Map<String, Object> pties = _elemProperties.get(avroLoc);
        if (pties == null) {
            pties = new HashMap<>();
            _elemProperties.put(avroLoc, pties);
        }
        return pties;
    }

    /**
     * Merges into the existing properties; keys absent from the given map keep their old values.
     */
    public void setElemProperties(String avroLoc, Map<String, Object> properties) {
        Map<String, Object> pties = getOrCreateElemProperties(avroLoc);
        pties.putAll(properties);
    }

    public void addElemProperty(String avroLoc, String key, Object value) {
        Map<String, Object> pties = getOrCreateElemProperties(avroLoc);
        pties.put(key, value);
    }

    /**
     * The map goes from location to value, so property ELEMENT_OFFSET with {a=1, b=2} gives
     * a.offset=1 and b.offset=2.
     */
    public void addPropertyForElements(String property, Map<String, Object> values) {
        for (Entry<String, Object> entry : values.entrySet()) {
            addElemProperty(entry.getKey(), property, entry.getValue());
        }
    }

    public void clearElemProperties(String avroLoc) {
        _elemProperties.remove(avroLoc);
    }

    public void clearPropertyForAllElements(String property) {
        for (Entry<String, Map<String, Object>> entry : _elemProperties.entrySet()) {
            // Removes only the key; inner maps left empty stay in place.
            entry.getValue().remove(property);
        }
    }

    public void clearAll() {
        _elemProperties.clear();
    }
}
