/*
 * Converts XML Schema simple types into model types built by the factory that the owning
 * XsdTypeTranslator supplies. Built-in XSD types are looked up by local name in a static table of
 * categories. Each category has a method that picks a factory call and its parameters, such as
 * byte size, precision, date pattern or binary encoding. User-defined types are translated from
 * their content: restrictions derive from a base type and then receive length, digit and
 * enumeration facets, lists become strings, and unions reduce their members to one primitive type
 * with merged enumerations. The only instance state is the back-reference to XsdTypeTranslator,
 * which is used to reach the factory, resolve type names and translate non-built-in bases.
 */
package org.talend.transform.parser.xsd;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaFacet;
import org.apache.ws.commons.schema.XmlSchemaFractionDigitsFacet;
import org.apache.ws.commons.schema.XmlSchemaLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaMaxLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaMinLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;
import org.apache.ws.commons.schema.XmlSchemaTotalDigitsFacet;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.talend.transform.parser.model.HasEnumeration;
import org.talend.transform.parser.model.HasFractionDigits;
import org.talend.transform.parser.model.HasLength;
import org.talend.transform.parser.model.HasTotalDigits;
import org.talend.transform.parser.model.ModelBinaryType;
import org.talend.transform.parser.model.ModelFloatType;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelType;

/**
 * Besides the translator reference, everything here is static tables and factory calls, so results
 * depend on that translator's factory and name lookups.
 */
public class XsdSimpleTypeTranslator {

    /**
     * Supplies the model factory on every call and resolves QNames of non-built-in types; it is
     * set once in the constructor.
     */
    private final XsdTypeTranslator _typeTranslator;

    /**
     * Local names of the built-in XSD datatypes, compared with String.equals against QName local
     * parts; they are the keys of XSD_TO_DM and the branches of the category methods, so a name
     * added here needs an entry in both or its category method returns null.
     */
    private static String STRING_TYPE = "string";
    private static String NORMALIZED_STRING_TYPE = "normalizedString";
    private static String TOKEN_TYPE = "token";
    private static String NAME_TYPE = "Name";
    private static String NC_NAME_TYPE = "NCName";
    private static String LANGUAGE_TYPE = "language";

    private static String FLOAT_TYPE = "float";
    private static String DOUBLE_TYPE = "double";

    private static String DECIMAL_TYPE = "decimal";

    private static String INTEGER_TYPE = "integer";
    private static String LONG_TYPE = "long";
    private static String INT_TYPE = "int";
    private static String SHORT_TYPE = "short";
    private static String BYTE_TYPE = "byte";

    private static String POSITIVE_INTEGER_TYPE = "positiveInteger";
    private static String NON_POSITIVE_INTEGER_TYPE = "nonPositiveInteger";
    private static String NEGATIVE_INTEGER_TYPE = "negativeInteger";
    private static String NON_NEGATIVE_INTEGER_TYPE = "nonNegativeInteger";

    private static String UNSIGNED_LONG_TYPE = "unsignedLong";
    private static String UNSIGNED_INT_TYPE = "unsignedInt";
    private static String UNSIGNED_SHORT_TYPE = "unsignedShort";
    private static String UNSIGNED_BYTE_TYPE = "unsignedByte";

    private static String DATE_TYPE = "date";
    private static String TIME_TYPE = "time";
    private static String DATE_TIME_TYPE = "dateTime";
    private static String G_YEAR_TYPE = "gYear";
    private static String G_YEAR_MONTH_TYPE = "gYearMonth";
    private static String G_MONTH_TYPE = "gMonth";
    private static String G_MONTH_DAY_TYPE = "gMonthDay";
    private static String G_DAY_TYPE = "gDay";
    private static String G_DURATION_TYPE = "duration";

    private static String ID_TYPE = "ID";
    private static String IDREF_TYPE = "IDREF";
    private static String IDREFS_TYPE = "IDREFS";
    private static String ENTITY_TYPE = "ENTITY";
    private static String ENTITIES_TYPE = "ENTITIES";
    private static String NMTOKEN_TYPE = "NMTOKEN";
    private static String NMTOKENS_TYPE = "NMTOKENS";
    private static String QNAME_TYPE = "QName";

    private static String BOOLEAN_TYPE = "boolean";
    private static String HEXBINARY_TYPE = "hexBinary";
    private static String BASE64BINARY_TYPE = "base64Binary";
    private static String ANYURI_TYPE = "anyURI";

    private static String ANY_SIMPLE_TYPE = "anySimpleType";
    private static String ANY_TYPE = "anyType";

    // match the XSD datatypes to a DM equivalent
    private static Map<String, DMTypeCategory> XSD_TO_DM = new HashMap<String, DMTypeCategory>();
    static {
        // Each key lands in one category, and translateXsdType dispatches on it; ID, QName, anyURI
        // and anySimpleType fall under STRING, and every date, time and duration name falls under
        // DATE.
        XSD_TO_DM.put(STRING_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(NORMALIZED_STRING_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(TOKEN_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(NAME_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(NC_NAME_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(LANGUAGE_TYPE, DMTypeCategory.STRING);

        XSD_TO_DM.put(FLOAT_TYPE, DMTypeCategory.FLOAT);
        XSD_TO_DM.put(DOUBLE_TYPE, DMTypeCategory.FLOAT);

        XSD_TO_DM.put(DECIMAL_TYPE, DMTypeCategory.DECIMAL);

        XSD_TO_DM.put(INTEGER_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(LONG_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(INT_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(SHORT_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(BYTE_TYPE, DMTypeCategory.INTEGER);

        XSD_TO_DM.put(POSITIVE_INTEGER_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(NON_POSITIVE_INTEGER_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(NEGATIVE_INTEGER_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(NON_NEGATIVE_INTEGER_TYPE, DMTypeCategory.INTEGER);

        XSD_TO_DM.put(UNSIGNED_LONG_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(UNSIGNED_INT_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(UNSIGNED_SHORT_TYPE, DMTypeCategory.INTEGER);
        XSD_TO_DM.put(UNSIGNED_BYTE_TYPE, DMTypeCategory.INTEGER);

        XSD_TO_DM.put(DATE_TYPE, DMTypeCategory.DATE);
        XSD_TO_DM.put(TIME_TYPE, DMTypeCategory.DATE);
        XSD_TO_DM.put(DATE_TIME_TYPE, DMTypeCategory.DATE);
        XSD_TO_DM.put(G_YEAR_TYPE, DMTypeCategory.DATE);
        XSD_TO_DM.put(G_YEAR_MONTH_TYPE, DMTypeCategory.DATE);
        XSD_TO_DM.put(G_MONTH_TYPE, DMTypeCategory.DATE);
        XSD_TO_DM.put(G_MONTH_DAY_TYPE, DMTypeCategory.DATE);
        XSD_TO_DM.put(G_DAY_TYPE, DMTypeCategory.DATE);
        XSD_TO_DM.put(G_DURATION_TYPE, DMTypeCategory.DATE);

        XSD_TO_DM.put(ID_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(IDREF_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(IDREFS_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(ENTITY_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(ENTITIES_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(NMTOKEN_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(NMTOKENS_TYPE, DMTypeCategory.STRING);
        XSD_TO_DM.put(QNAME_TYPE, DMTypeCategory.STRING);

        XSD_TO_DM.put(BOOLEAN_TYPE, DMTypeCategory.BOOLEAN);

        XSD_TO_DM.put(HEXBINARY_TYPE, DMTypeCategory.BINARY);
        XSD_TO_DM.put(BASE64BINARY_TYPE, DMTypeCategory.BINARY);

        XSD_TO_DM.put(ANYURI_TYPE, DMTypeCategory.STRING);

        XSD_TO_DM.put(ANY_SIMPLE_TYPE, DMTypeCategory.STRING);
        // anyType is the only name mapped to ANY, which translateXsdType answers with the
        // factory's any type rather than a primitive type.
        XSD_TO_DM.put(ANY_TYPE, DMTypeCategory.ANY);
    }

    /**
     * No null check is made here; a null translator fails at the first call that needs the
     * factory.
     */
    public XsdSimpleTypeTranslator(XsdTypeTranslator xsdTypeTranslator) {
        _typeTranslator = xsdTypeTranslator;
    }

    /**
     * Translates a XmlSchemaSimpleType into an equivalent DM datatype.
     */
    public ModelType<?> translate(XmlSchemaSimpleType type) {

        // Lookup order matters: a type already held in the factory's cache under this QName wins
        // over both the built-in mapping and the type's own content. This method reads the cache
        // but does not store its result there.
        ModelType<?> dmType = getModelFactory().getCachedModelType(type.getQName());
        if (dmType != null) {
            return dmType;
        }

        // Built-in types are recognised by QName and translated from their local part alone, e.g.
        // xs:short becomes a signed 2-byte integer.
        if (XsdUtils.isXsdType(type.getQName())) {
            return translateXsdType(type.getQName().getLocalPart());
        }

        // A user type is translated from its list, restriction or union content, passing its own
        // QName along; a type with no cache entry, no built-in name and no content yields null.
        if (type.getContent() != null) {
            return this.translate(type.getQName(), type.getContent());
        }

        return null;
    }

    /**
     * Translates an XSD type into a DM type.
     */
    public ModelType<?> translateXsdType(String typeName) {
        // typeName must be a key of XSD_TO_DM: for any other name the map returns null, and
        // switching on a null enum throws NullPointerException. Every mapped name is recognised by
        // its category method, and all eight categories have a case.
        switch (XSD_TO_DM.get(typeName)) {
        case STRING:
            return translateStringType(typeName);
        case FLOAT:
            return translateFloatType(typeName);
        case INTEGER:
            return translateIntegerType(typeName);
        case DECIMAL:
            return translateDecimalType(typeName);
        case DATE:
            return translateDateType(typeName);
        case BOOLEAN:
            return translateBooleanType(typeName);
        case BINARY:
            return translateBinaryType(typeName);
        case ANY:
            return getModelFactory().anAnyType();
        }
        return null;
    }

    /**
     * Maps from a string type hierarchy
     */
    public ModelStringType translateStringType(String typeName) {
        // General String type
        if (typeName.equals(STRING_TYPE)) {
            // Every name in the string group, including list-valued ones such as IDREFS and
            // NMTOKENS, maps to the same plain factory string type with no facets; names outside
            // the group return null.
            return getModelFactory().aStringType();
        }

        if (typeName.equals(NORMALIZED_STRING_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(TOKEN_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(NAME_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(NC_NAME_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(LANGUAGE_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(ID_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(IDREF_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(IDREFS_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(ENTITY_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(ENTITIES_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(NMTOKEN_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(NMTOKENS_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(QNAME_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(ANYURI_TYPE)) {
            return getModelFactory().aStringType();
        }

        if (typeName.equals(ANY_SIMPLE_TYPE)) {
            return getModelFactory().aStringType();
        }
        else {
            return null;
        }
    }

    /**
     * Maps the XSD integer types to DM integer types, signed or unsigned and of a given byte size where the XSD type fixes one.
     */
    public ModelPrimitiveType<?> translateIntegerType(String typeName) {

        // Map 'Integer' to a default INT
        if (typeName.equals(INTEGER_TYPE)) {
            // integer, int, nonPositiveInteger and negativeInteger all use the factory's default
            // integer; the two-argument calls pass signedness and byte size, e.g. unsignedShort
            // gives (false, 2).
            return getModelFactory().anIntegerType();
        }

        if (typeName.equals(LONG_TYPE)) {
            // Map 'signed long' to a default INT of 8 bytes
            return getModelFactory().anIntegerType(true, 8);
        }

        // Map 'int' to a default INT
        if (typeName.equals(INT_TYPE)) {
            return getModelFactory().anIntegerType();
        }

        // Map 'short' to an INT of 2 bytes
        if (typeName.equals(SHORT_TYPE)) {
            return getModelFactory().anIntegerType(true, 2);
        }

        // Map 'byte' to an INT of 1 byte
        if (typeName.equals(BYTE_TYPE)) {
            return getModelFactory().anIntegerType(true, 1);
        }

        // Map 'positive INT' to an unsigned INT
        if (typeName.equals(POSITIVE_INTEGER_TYPE)) {
            // positiveInteger and nonNegativeInteger both become unsigned 4-byte integers, the
            // same as unsignedInt.
            return getModelFactory().anIntegerType(false, 4);
        }

        // Map 'non-positive integer' to default INT
        if (typeName.equals(NON_POSITIVE_INTEGER_TYPE)) {
            return getModelFactory().anIntegerType();
        }

        // Map 'negative integer' to default INT
        if (typeName.equals(NEGATIVE_INTEGER_TYPE)) {
            return getModelFactory().anIntegerType();
        }

        // Map 'non-negative integer' to an unsigned INT
        if (typeName.equals(NON_NEGATIVE_INTEGER_TYPE)) {
            return getModelFactory().anIntegerType(false, 4);
        }

        // Map 'unsigned long' to an unsigned INT with 8 bytes
        if (typeName.equals(UNSIGNED_LONG_TYPE)) {
            return getModelFactory().anIntegerType(false, 8);
        }

        // Map 'unsigned int' to an unsigned INT with 4 bytes
        if (typeName.equals(UNSIGNED_INT_TYPE)) {
            return getModelFactory().anIntegerType(false, 4);
        }

        // Map 'unsigned short' to an unsigned INT with 2 bytes
        if (typeName.equals(UNSIGNED_SHORT_TYPE)) {
            return getModelFactory().anIntegerType(false, 2);
        }

        // Map 'unsigned byte' to an unsigned INT with 1 byte
        if (typeName.equals(UNSIGNED_BYTE_TYPE)) {
            return getModelFactory().anIntegerType(false, 1);
        }
        else {
            return null;
        }
    }

    /**
     * xsd:float DM--> single precision, xsd:double DM--> double precision
     */
    public ModelPrimitiveType<?> translateFloatType(String typeName) {
        if (typeName.equals(FLOAT_TYPE)) {
            // Any other name, such as decimal, returns null; only the FLOAT category is routed
            // here.
            return getModelFactory().aFloatType(ModelFloatType.SINGLE_PRECISION);
        }
        else if (typeName.equals(DOUBLE_TYPE)) {
            return getModelFactory().aFloatType(ModelFloatType.DOUBLE_PRECISION);
        }
        else {
            return null;
        }
    }

    /**
     * xsd:decimal is a general decimal. DM-->decimal
     */
    public ModelPrimitiveType<?> translateDecimalType(String typeName) {
        if (typeName.equals(DECIMAL_TYPE)) {
            // Built without precision or scale; for a restriction, totalDigits and fractionDigits
            // facets are set later by applyFacets if the returned type implements those
            // interfaces.
            return getModelFactory().aDecimalType();
        }
        else {
            return null;
        }
    }

    /**
     * Maps the XSD date, time and duration types to a DM date, with a format matching the XSD type (xsd:date uses the default date).
     */
    public ModelPrimitiveType<?> translateDateType(String typeName) {
        if (typeName.equals(DATE_TYPE)) {
            // Each XSD name passes its own pattern string to the factory, e.g. gYearMonth gives
            // "CCYYMM"; date itself uses the factory's no-argument default.
            return getModelFactory().aDateType();
        }

        if (typeName.equals(TIME_TYPE)) {
            return getModelFactory().aDateType("hh:mm:ss.sss");
        }

        if (typeName.equals(DATE_TIME_TYPE)) {
            return getModelFactory().aDateType("CCYY-MM-DDThh:mm:ss.sss");
        }

        if (typeName.equals(G_YEAR_TYPE)) {
            return getModelFactory().aDateType("CCYY");
        }

        if (typeName.equals(G_YEAR_MONTH_TYPE)) {
            return getModelFactory().aDateType("CCYYMM");
        }

        if (typeName.equals(G_MONTH_TYPE)) {
            return getModelFactory().aDateType("MM");
        }

        if (typeName.equals(G_MONTH_DAY_TYPE)) {
            return getModelFactory().aDateType("MMDD");
        }

        if (typeName.equals(G_DAY_TYPE)) {
            return getModelFactory().aDateType("DD");
        }

        if (typeName.equals(G_DURATION_TYPE)) {
            // duration is also held as a date type, distinguished only by this pattern.
            return getModelFactory().aDateType("PnYnMnDTnHnMnS");
        }

        else {
            return null;
        }
    }

    /**
     * xsd:boolean - Boolean types (true,false,1,0) DM-->boolean
     */
    public ModelPrimitiveType<?> translateBooleanType(String typeName) {
        if (typeName.equals(BOOLEAN_TYPE)) {
            // Only the name boolean is accepted; the lexical forms listed above are not checked
            // here.
            return getModelFactory().aBooleanType();
        }
        else {
            return null;
        }
    }

    /**
     * xsd:hex - DM-->binary format=hex xsd:base64 DM-->binary format=base64
     */
    public ModelPrimitiveType<?> translateBinaryType(String typeName) {
        if (typeName.equals(HEXBINARY_TYPE)) {
            // The XSD name selects only the serialization format, HEX or BASE64, passed to the
            // same factory binary type.
            return getModelFactory().aBinaryType(ModelBinaryType.SerializationFormat.HEX);
        }
        if (typeName.equals(BASE64BINARY_TYPE)) {
            return getModelFactory().aBinaryType(ModelBinaryType.SerializationFormat.BASE64);
        }
        else {
            return null;
        }
    }

    public ModelType<?> translate(QName typeQName, XmlSchemaSimpleTypeContent content) {
        // Dispatches on the runtime class of the content; any other class, or null, falls through
        // to null. Only the restriction branch uses typeQName.
        if (content instanceof XmlSchemaSimpleTypeList) {
            return translate((XmlSchemaSimpleTypeList) content);
        }
        else if (content instanceof XmlSchemaSimpleTypeRestriction) {
            return translate(typeQName, (XmlSchemaSimpleTypeRestriction) content);
        }
        else if (content instanceof XmlSchemaSimpleTypeUnion) {
            return translate((XmlSchemaSimpleTypeUnion) content);
        }
        return null;
    }

    private ModelType<?> translate(QName typeQName, XmlSchemaSimpleTypeRestriction restriction) {
        // Unpacks the restriction into base name, resolved base object and facet list for
        // deriveFromRestriction.
        return deriveFromRestriction(typeQName, restriction.getBaseTypeName(), restriction.getBaseType(), restriction.getFacets());
    }

    public ModelType<?> deriveFromRestriction(QName typeQName, QName baseTypeName, XmlSchemaType baseType, List<XmlSchemaFacet> facets) {
        ModelType<?> dmType = null;

        // A restriction that names its base only by QName has no base object, so the base is
        // looked up through the type translator; otherwise the base object's own QName is used and
        // baseTypeName is ignored.
        if (baseType == null) {
            dmType = deriveFromBase(typeQName, baseTypeName, _typeTranslator.getTypeByName(baseTypeName));
        }
        else {
            dmType = deriveFromBase(typeQName, baseType.getQName(), baseType);
        }

        // Facets are applied only when a model type was derived, so a restriction whose base does
        // not yield a type returns null and its facets are ignored.
        if (dmType != null) {
            applyFacets(dmType, facets);
        }

        return dmType;
    }

    public ModelType<?> deriveFromBase(QName typeQName, QName baseTypeName, XmlSchemaType baseType) {
        ModelType<?> dmType = null;

        // Built-in bases are translated by local name, e.g. a restriction of xs:string with
        // maxLength 10 gets a string type and then setMaxLength(10).
        if (XsdUtils.isXsdType(baseTypeName)) {
            dmType = translateXsdType(baseTypeName.getLocalPart());
        }
        else {
            // User-defined bases go through the type translator, and only primitive results are
            // kept, as a clone, so the facets applied next are set on the clone and not on the
            // object returned for the base. A non-primitive base yields null.
            ModelType<?> baseModelType = _typeTranslator.translate(baseTypeName, baseType);
            if (baseModelType instanceof ModelPrimitiveType) {
                dmType = ((ModelPrimitiveType<?>) baseModelType).clone();
            }
        }
        return dmType;
    }

    /**
     * The list's item type is not inspected, so a list of integers also becomes a single string
     * type with no facets.
     */
    @SuppressWarnings("rawtypes")
    private ModelPrimitiveType<?> translate(XmlSchemaSimpleTypeList list) {
        // Place-holder is string
        return getModelFactory().aStringType();
    }

    private ModelPrimitiveType<?> translate(XmlSchemaSimpleTypeUnion union) {
        // A LinkedHashSet keeps member order, which decides the starting type and the order in
        // which enumerations merge, and drops a member equal to one already collected.
        Set<ModelPrimitiveType<?>> types = new LinkedHashSet<ModelPrimitiveType<?>>();
        if (union.getMemberTypesQNames() != null) {
            for (QName name : union.getMemberTypesQNames()) {
                // Member names are resolved through the type translator and cast to
                // XmlSchemaSimpleType; members that translate to null or to a non-primitive type
                // are left out.
                ModelType<?> dmType = translate((XmlSchemaSimpleType) _typeTranslator.getTypeByName(name));
                if (dmType instanceof ModelPrimitiveType) {
                    types.add((ModelPrimitiveType<?>) dmType);
                }
            }
        }
        if (union.getBaseTypes() != null) {
            // Member types declared inline are added after the named members.
            for (XmlSchemaSimpleType type : union.getBaseTypes()) {
                ModelType<?> dmType = translate(type);
                if (dmType instanceof ModelPrimitiveType) {
                    types.add((ModelPrimitiveType<?>) dmType);
                }
            }
        }

        // The first member is the starting type, and a later member replaces the current one only
        // when its isAssignableFrom returns true for it. For example, with members int then
        // string, if string is assignable from int the result is string.
        ModelPrimitiveType<?> curType = null;
        for (ModelPrimitiveType<?> unionType : types) {
            if (curType == null) {
                curType = unionType;
            }
            // Place-holder is a super type
            else if (unionType.isAssignableFrom(curType)) {
                curType = unionType;
            }
        }

        // At least one primitive member is required: with none, curType stays null, the instanceof
        // test is false, and curType.clone() throws NullPointerException.
        if (curType instanceof HasEnumeration) {
            return mergeEnums(curType, types);
        }

        // Without enumeration support, the chosen member is cloned before it is returned.
        return curType.clone();
    }

    private ModelPrimitiveType<?> mergeEnums(ModelPrimitiveType<?> curType, Set<ModelPrimitiveType<?>> types) {
        // With a single member there is nothing to merge, and that member's own instance is
        // returned, not a clone.
        if (types.size() < 2) {
            return curType;
        }
        // Enumerations of every member implementing HasEnumeration are combined in member order,
        // even members of another kind than curType. When two members share a key, the later value
        // replaces the earlier one while the key keeps its first position in the LinkedHashMap.
        Map<String, String> enumeration = new LinkedHashMap<String, String>();
        for (ModelPrimitiveType<?> unionType : types) {
            if (unionType instanceof HasEnumeration) {
                if (((HasEnumeration<?>) unionType).getEnumeration() != null) {
                    enumeration.putAll(((HasEnumeration<?>) unionType).getEnumeration());
                }
            }
        }
        ModelPrimitiveType<?> union = curType.clone();
        // The merged map is set on a clone of the chosen type, and an empty result is stored as
        // null, e.g. two string members without enumerations give a clone whose enumeration is
        // null.
        union.setEnumeration(enumeration.size() > 0 ? enumeration : null);
        return union;
    }

    @SuppressWarnings({ "rawtypes" })
    public void applyFacets(ModelType<?> dmType, List<XmlSchemaFacet> facets) {
        // The checks are independent, not else-if, so a type implementing several facet interfaces
        // receives each group; facets of kinds the type does not support are ignored.
        if (dmType instanceof HasLength) {
            applyFacets((HasLength) dmType, facets);
        }
        if (dmType instanceof HasTotalDigits) {
            applyFacets((HasTotalDigits) dmType, facets);
        }
        if (dmType instanceof HasFractionDigits) {
            applyFacets((HasFractionDigits) dmType, facets);
        }
        if (dmType instanceof HasEnumeration) {
            applyFacets((HasEnumeration) dmType, facets);
        }
    }

    @SuppressWarnings("unchecked")
    private void applyFacets(HasLength<?> dmType, List<XmlSchemaFacet> facets) {
        // Facets are applied in list order, so a later facet of the same kind overwrites an
        // earlier one. length sets both bounds: length 5 gives min 5 and max 5, and a later
        // maxLength 8 then raises only the maximum.
        for (XmlSchemaFacet facet : facets) {
            if (facet instanceof XmlSchemaLengthFacet) {
                dmType.setMaxLength(toInt(facet));
                dmType.setMinLength(toInt(facet));
            }
            else if (facet instanceof XmlSchemaMaxLengthFacet) {
                dmType.setMaxLength(toInt(facet));
            }
            else if (facet instanceof XmlSchemaMinLengthFacet) {
                dmType.setMinLength(toInt(facet));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void applyFacets(HasTotalDigits<?> dmType, List<XmlSchemaFacet> facets) {
        for (XmlSchemaFacet facet : facets) {
            if (facet instanceof XmlSchemaTotalDigitsFacet) {
                // Only totalDigits facets are read, their value parsed by toInt, and the last one
                // in the list wins.
                dmType.setTotalDigits(toInt(facet));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void applyFacets(HasFractionDigits<?> dmType, List<XmlSchemaFacet> facets) {
        for (XmlSchemaFacet facet : facets) {
            if (facet instanceof XmlSchemaFractionDigitsFacet) {
                // Handled in its own pass over the same list, so a decimal restriction with
                // totalDigits 5 and fractionDigits 2 gets both, provided the type implements both
                // interfaces.
                dmType.setFractionDigits(toInt(facet));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void applyFacets(HasEnumeration<?> dmType, List<XmlSchemaFacet> facets) {
        // The map stays null until the first enumeration facet, so a restriction without
        // enumeration facets leaves any enumeration inherited from the base untouched.
        Map<String, String> enumeration = null;
        for (XmlSchemaFacet facet : facets) {
            if (facet instanceof XmlSchemaEnumerationFacet) {
                // An enumeration already on the type, for example one cloned from the base, is
                // replaced rather than extended. A new map is stored on the type first so that
                // every later facet adds to the same map.
                if (enumeration == null) {
                    enumeration = new LinkedHashMap<String, String>();
                    dmType.setEnumeration(enumeration);
                }
                String doc = XsdUtils.getDoc(facet);
                String name = toString(facet);
                // Blank values are skipped after the map is already set, so a restriction whose
                // only enumeration values are blank leaves the type with an empty enumeration map.
                if (name == null || name.trim().isEmpty()) {
                    continue;
                }
                // The key is the facet value, and the stored text is its documentation if
                // XsdUtils.getDoc finds any, otherwise the value itself; e.g. EUR without
                // documentation stores EUR to EUR. A repeated value overwrites the earlier entry's
                // text.
                enumeration.put(name, doc == null ? name : doc);
            }
        }
    }

    private Integer toInt(XmlSchemaFacet facet) {
        // The facet value is parsed as a decimal int, e.g. a totalDigits of "3" gives 3; a value
        // that is not a plain integer or lies outside the int range throws NumberFormatException.
        return Integer.parseInt(toString(facet));
    }

    private String toString(XmlSchemaFacet facet) {
        // Casts the facet value to String, so each facet read here must carry a String value or a
        // ClassCastException results.
        return (String) facet.getValue();
    }

    public XsdTypeTranslator getTypeTranslator() {
        return _typeTranslator;
    }

    public XsdModelFactory getModelFactory() {
        // Read through the type translator on every call rather than held here, so this class uses
        // whatever factory that translator returns at the time.
        return _typeTranslator.getModelFactory();
    }

    private enum DMTypeCategory {
        /**
         * One constant per switch case in translateXsdType; a new category needs both map entries
         * and a case there, otherwise translateXsdType returns null for it.
         */
        STRING, FLOAT, INTEGER, DECIMAL, DATE, BOOLEAN, BINARY, ANY;
    }

}
