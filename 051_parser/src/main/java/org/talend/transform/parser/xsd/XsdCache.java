/*
 * Keeps model types, elements and attributes keyed by QName so that repeated references during
 * parsing reuse one instance. Types ignore a null QName on both read and write. Elements and
 * attributes are stored for any key, but reads only hit when the caller marks the lookup as top
 * level; for local ones they always return null, so a new model object is built each time.
 */
package org.talend.transform.parser.xsd;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelAttribute;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelType;

/**
 * Simple cache to hold across parsing the named model types, elements and attributes.
 *
 */
public class XsdCache {

    private final Map<QName, ModelAttribute> _dmAttributes;
    private final Map<QName, ModelType<?>> _dmTypes;
    private final Map<QName, ModelElement> _dmElements;

    public XsdCache() {

        _dmAttributes = new HashMap<>();
        _dmTypes = new HashMap<>();
        _dmElements = new HashMap<>();
    }

    public ModelType<?> getModelType(final QName typeQName) {
        // A null QName is a miss rather than a map lookup.
        return typeQName == null ? null : _dmTypes.get(typeQName);
    }

    public void setModelType(final QName typeQName, final ModelType<?> dmType) {
        if (typeQName == null)
            return;
        _dmTypes.put(typeQName, dmType);
    }

    /**
     * Only top level elements are cached.
     */
    public ModelElement getModelElement(final QName elQName, final boolean topLevel) {
        // Local elements always miss, even if an entry with the same QName is stored.
        return topLevel ? _dmElements.get(elQName) : null;
    }

    public void setModelElement(final QName elQName, final ModelElement dmElement) {
        // No top-level check on write; HashMap also accepts a null key here, unlike setModelType.
        _dmElements.put(elQName, dmElement);
    }

    /**
     * Only top level attributes are cached.
     */
    public ModelAttribute getModelAttribute(final QName attrQName, final boolean topLevel) {
        return topLevel ? _dmAttributes.get(attrQName) : null;
    }

    public void setModelAttribute(final QName attrQName, final ModelAttribute dmAttribute) {
        _dmAttributes.put(attrQName, dmAttribute);
    }

}
