/*
 * Builds, across a whole schema collection, a map from each abstract complex base type's QName to
 * the non-abstract complex types derived from it by complex-content extension or restriction. The
 * base class constructor calls setUp and then processSchema for each schema, so the map is
 * complete once construction returns. For each concrete type the walk climbs its base chain while
 * the bases are abstract: if C extends abstract B, which extends abstract A, C is filed under both
 * B and A. The climb stops at the first base that is unknown, not complex or not abstract.
 */
package org.talend.transform.parser.xsd;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexContent;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContentModel;
import org.apache.ws.commons.schema.XmlSchemaSimpleContent;
import org.apache.ws.commons.schema.XmlSchemaType;

/**
 * Helper class to process the abstract types. The types are referenced by the QName of the base type and hold a set of all possible derived types.
 *
 */
public class XsdAbstractTypesHandler extends AbstractXsdSchemaHandler {

    /**
     * Filled during the super constructor, so this field must keep having no initializer; one
     * would run after super() and replace the filled map.
     */
    private Map<QName, Set<XmlSchemaComplexType>> _baseToDerived;

    /**
     * Orders by the "{namespace}local" form of each QName; two types with equal QNames count as
     * one, so a set never holds duplicates by name.
     */
    private static final Comparator<XmlSchemaComplexType> BY_NAME = (final XmlSchemaComplexType o1, final XmlSchemaComplexType o2) -> {
        return (o1.getQName().toString().compareTo(o2.getQName().toString()));
    };

    public XsdAbstractTypesHandler(final XmlSchemaCollection schemaCollection) {

        super(schemaCollection);

    }

    /**
     * {@inheritDoc}
     *
     * @see org.talend.transform.parser.xsd.AbstractXsdSchemaHandler#setUp()
     */
    @Override
    public void setUp() {

        _baseToDerived = new HashMap<>();

    }

    /**
     * {@inheritDoc}
     *
     * @see org.talend.transform.parser.xsd.AbstractXsdSchemaHandler#processSchema(org.apache.ws.commons.schema.XmlSchema)
     */
    @Override
    public void processSchema(final XmlSchema schema) {

        // process the types of the schema
        schema.getSchemaTypes().forEach((k, v) -> handle(v));

    }

    private void handle(final XmlSchemaType type) {

        // Simple types cannot derive from complex bases, so they add nothing.
        if (!(type instanceof XmlSchemaComplexType)) {
            // only complex type are of interest for this case
            return;
        }

        final XmlSchemaComplexType complexType = (XmlSchemaComplexType) type;

        handleContentModel(complexType.getContentModel(), complexType);

    }

    private void handleContentModel(final XmlSchemaContentModel baseContentModel,
            final XmlSchemaComplexType derivedType) {

        // Null means the type declares no derivation, such as a plain sequence; simple content
        // derives from a simple type and is skipped too.
        if (baseContentModel == null || baseContentModel instanceof XmlSchemaSimpleContent) {
            // not of interest for simple contents
            return;
        }

        final XmlSchemaComplexContent ccm = (XmlSchemaComplexContent) baseContentModel;
        // Content that is neither an extension nor a restriction is ignored.
        if (ccm.getContent() instanceof XmlSchemaComplexContentExtension) {
            // process base
            handleComplexExtension((XmlSchemaComplexContentExtension) ccm.getContent(), derivedType);
        } else if (ccm.getContent() instanceof XmlSchemaComplexContentRestriction) {
            // process base
            handleComplexRestriction((XmlSchemaComplexContentRestriction) ccm.getContent(), derivedType);
        }

    }

    private void handleComplexExtension(final XmlSchemaComplexContentExtension cce,
            final XmlSchemaComplexType derivedType) {

        handleBaseType(cce.getBaseTypeName(), derivedType);

    }

    private void handleComplexRestriction(final XmlSchemaComplexContentRestriction ccr,
            final XmlSchemaComplexType derivedType) {

        handleBaseType(ccr.getBaseTypeName(), derivedType);

    }

    private void handleBaseType(final QName baseTypeName, final XmlSchemaComplexType derivedType) {

        // Looked up across the whole collection, so a base declared in another schema, such as
        // another embedded WSDL schema, is still found.
        final XmlSchemaType baseType = getSchemaCollection().getTypeByQName(baseTypeName);
        if (baseType == null || !(baseType instanceof XmlSchemaComplexType)) {
            // only known complex base types are of interest
            return;
        }
        final XmlSchemaComplexType baseComplexType = (XmlSchemaComplexType) baseType;
        // An abstract derived type is never recorded, and a concrete base ends the climb: for D
        // extends concrete M extends abstract A, only M goes under A.
        if (baseComplexType.isAbstract() && !derivedType.isAbstract()) {
            addToMap(baseTypeName, derivedType);
            // process base content model
            handleContentModel(baseComplexType.getContentModel(), derivedType);
        }

    }

    private void addToMap(final QName baseTypeName, final XmlSchemaComplexType derivedType) {

        Set<XmlSchemaComplexType> deriveds = _baseToDerived.get(baseTypeName);
        if (deriveds == null) {
            // Each base gets its own name-sorted set on its first derived type.
            deriveds = new TreeSet<>(BY_NAME);
            _baseToDerived.put(baseTypeName, deriveds);
        }
        deriveds.add(derivedType);

    }

    /**
     * @return the derived types of the specified abstract type
     */
    public Set<XmlSchemaComplexType> getDerivedTypes(final QName baseTypeName) {

        // Null when the QName is not an abstract base with at least one concrete derived type;
        // otherwise the live internal set.
        return _baseToDerived.get(baseTypeName);
    }

    public Map<QName, Set<XmlSchemaComplexType>> getBaseToDerived() {

        // The internal map itself, so changes made by callers show up in later getDerivedTypes
        // calls.
        return _baseToDerived;
    }

}
