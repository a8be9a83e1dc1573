/*
 * Turns schema descriptions, delivered through SchemaBuilder calls, into DSQLMap element trees.
 * Each nested builder (record, array, choice, enum, map) takes a fresh element from the shared
 * factory, fills it through chained calls and returns it from build. Named records and enums go
 * into two caches, so a later call that passes a schema name gets a DSQLMapRef holding the cached
 * element's id rather than the element itself. A record is cached as soon as its builder is
 * created, but an enum only when it is built. Primitive types map directly onto factory elements,
 * and unknown types become strings.
 */
package org.talend.transform.dsql.map.services.schema;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.mql.interpreter.impl.schema.PrimitiveMqlSchema;
import org.talend.maplang.mql.interpreter.schema.SchemaBuilder;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapDecimal;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnumBase;
import org.talend.transform.dsql.map.model.DSQLMapEnumByte;
import org.talend.transform.dsql.map.model.DSQLMapEnumDecimal;
import org.talend.transform.dsql.map.model.DSQLMapEnumInt;
import org.talend.transform.dsql.map.model.DSQLMapEnumLong;
import org.talend.transform.dsql.map.model.DSQLMapEnumShort;
import org.talend.transform.dsql.map.model.DSQLMapEnumString;
import org.talend.transform.dsql.map.model.DSQLMapEnumUByte;
import org.talend.transform.dsql.map.model.DSQLMapEnumUInt;
import org.talend.transform.dsql.map.model.DSQLMapEnumUShort;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.model.DSQLMapSymbolType;

public class DsqlMapElemSchemaBuilder implements SchemaBuilder<DSQLMapElem> {

    /**
     * Every element this class and its inner builders produce comes from this factory, including
     * the DSQLMapRef elements used for by-name references.
     */
    private DSQLMapElemFactory factory;

    /**
     * Keyed by schema name and filled through HashMap put, so building a second schema with the
     * same name replaces the earlier entry for later lookups.
     */
    private Map<String, DSQLMapEnumBase<?, ?>> enumCache;
    private Map<String, DSQLMapRecord> recordCache;

    public DsqlMapElemSchemaBuilder(DSQLMapElemFactory factory) {
        this.factory = factory;

        recordCache = new HashMap<>();
        enumCache = new HashMap<>();
    }

    /**
     * Records are checked before enums, so a name present in both caches resolves to the record; a
     * name in neither gives null, which the by-name builder methods treat as "add nothing".
     */
    @Override
    public DSQLMapElem getSchema(String name) {
        if (recordCache.containsKey(name)) {
            return recordCache.get(name);
        }

        if (enumCache.containsKey(name)) {
            return enumCache.get(name);
        }

        return null;
    }

    /**
     * The returned builder puts the record into the cache at once, before any field is added.
     */
    public RecordSchemaBuilder<DSQLMapElem> record(String name) {
        return new DSQLMapRecordBuilder(name);
    }

    public ArraySchemaBuilder<DSQLMapElem> array() {
        return new DSQLMapArrayBuilder();
    }

    public ChoiceSchemaBuilder<DSQLMapElem> choice() {
        return new DSQLMapChoiceBuilder();
    }

    public EnumSchemaBuilder<DSQLMapElem> enumeration(String name) {
        return new DSQLMapEnumBuilder(name);
    }

    public MapSchemaBuilder<DSQLMapElem> map() {
        return new DSQLMapMapBuilder();
    }

    @Override
    public DSQLMapElem getEnum(String name) {
        return enumCache.get(name);
    }

    @Override
    public DSQLMapElem getRecord(String name) {
        return recordCache.get(name);
    }

    @Override
    public DSQLMapElem primitive(PrimitiveMqlSchema mqlSchema) {
        // Each case returns a new element from the factory; a schema type with no case here throws
        // IllegalArgumentException without a message.
        switch (mqlSchema.getSchemaType()) {

        case STRING:
            return factory.mapString();

        case BOOLEAN:
            return factory.mapBoolean();

        case INTEGER:
            return factory.mapInt();

        case LONG:
            return factory.mapLong();

        case FLOAT:
            return factory.mapFloat();

        case DOUBLE:
            return factory.mapDouble();

        case DECIMAL:
            PrimitiveMqlSchema primitiveMqlSchema = mqlSchema;
            DSQLMapDecimal decimal = factory.mapDecimal();
            // Scale is copied only when the source schema defines one; otherwise the decimal keeps
            // whatever scale the factory gave it.
            if (primitiveMqlSchema.isScaleDefined()) {
                decimal.setScale(primitiveMqlSchema.getScale());
            }
            return decimal;

        case BYTES:
            return factory.mapByte();

        case DATE:
            return factory.mapDate();

        case TIME:
            return factory.mapTime();

        case DATETIME:
            return factory.mapDateTime();

        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * A schema of unknown type is represented as a string element.
     */
    @Override
    public DSQLMapElem unknown() {
        return factory.mapString();
    }

    private class DSQLMapArrayBuilder implements ArraySchemaBuilder<DSQLMapElem> {

        private DSQLMapArray dsqlArray;

        public DSQLMapArrayBuilder() {
            this.dsqlArray = factory.mapArray();
        }

        @Override
        public ArraySchemaBuilder<DSQLMapElem> items(DSQLMapElem mapElem) {
            dsqlArray.setItem(mapElem);
            return this;
        }

        /**
         * When the name is in neither cache, nothing is set, so the array keeps whatever item it
         * had before this call.
         */
        public ArraySchemaBuilder<DSQLMapElem> items(String schemaName) {
            DSQLMapElem refedMapElem = getSchema(schemaName);
            if (refedMapElem != null) {
                DSQLMapRef mapRef = factory.mapRef();
                mapRef.setRefId(refedMapElem.getId());
                dsqlArray.setItem(mapRef);
            }
            return this;
        }

        @Override
        public DSQLMapElem build() {
            return dsqlArray;
        }

    }

    private class DSQLMapChoiceBuilder implements ChoiceSchemaBuilder<DSQLMapElem> {

        private DSQLMapChoice dsqlChoice;

        public DSQLMapChoiceBuilder() {
            this.dsqlChoice = factory.mapChoice();
        }

        @Override
        public ChoiceSchemaBuilder<DSQLMapElem> addType(DSQLMapElem mapElem) {
            // Each call appends another alternative, so adding the same element twice gives two
            // alternatives.
            dsqlChoice.addAlternative(mapElem);
            return this;
        }

        /**
         * As with arrays, an unresolved name adds no alternative, leaving the choice with fewer
         * alternatives than calls.
         */
        public ChoiceSchemaBuilder<DSQLMapElem> addType(String schemaName) {
            DSQLMapElem refedMapElem = getSchema(schemaName);

            if (refedMapElem != null) {
                DSQLMapRef mapRef = factory.mapRef();
                mapRef.setRefId(refedMapElem.getId());
                dsqlChoice.addAlternative(mapRef);
            }
            return this;
        }

        @Override
        public DSQLMapElem build() {
            return dsqlChoice;
        }

    }

    private class DSQLMapEnumBuilder implements EnumSchemaBuilder<DSQLMapElem> {

        /**
         * Stays null until symbolType picks an enum class, so symbolType must be called before
         * symbol and build.
         */
        private DSQLMapEnumBase<?, ?> dsqlEnum;
        private String name;

        @SuppressWarnings("unchecked")
        @Override
        public EnumSchemaBuilder<DSQLMapElem> symbolType(DSQLMapElem mapElem) {
            // Several element types share one enum class: CHAR uses the string enum, UBYTE and
            // BINARY the byte enum, and FLOAT, DOUBLE and DECIMAL the decimal enum. An element
            // type without a case leaves dsqlEnum unchanged.
            switch (mapElem.getElemType()) {
            case STRING:
            case CHAR:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumString();
                break;
            case BOOLEAN:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumBoolean();
                break;
            case LONG:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumLong();
                break;
            case SHORT:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumShort();
                break;
            case USHORT:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumUShort();
                break;
            case INT:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumInt();
                break;
            case BYTE:
            case UBYTE:
            case BINARY:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumByte();
                break;
            case UINT:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumUInt();
                break;
            case FLOAT:
            case DOUBLE:
            case DECIMAL:
                this.dsqlEnum = (DSQLMapEnumBase<?, ?>) factory.mapEnumDecimal();
                break;
            default:
                break;
            }

            return this;
        }

        public DSQLMapEnumBuilder(String name) {
            this.name = name;
        }

        public EnumSchemaBuilder<DSQLMapElem> symbol(String symbol) {
            // The symbol arrives as text and is converted according to the enum's symbol type. For
            // INT, "42" becomes Integer 42 and "x" throws NumberFormatException. For DECIMAL or
            // NUMBER, "1.50" becomes a BigDecimal with scale 2. STRING, BYTE and UBYTE pass the
            // text through unchanged, and any symbol type not listed throws
            // IllegalArgumentException.
            switch (this.dsqlEnum.getSymbolType()) {
            case STRING:
                ((DSQLMapEnumString) dsqlEnum).addSymbol(symbol);
                break;

            case BYTE:
                ((DSQLMapEnumByte) dsqlEnum).addSymbol(symbol);
                break;

            case UBYTE:
                ((DSQLMapEnumUByte) (Object) dsqlEnum).addSymbol(symbol);
                break;

            case SHORT:
                ((DSQLMapEnumShort) dsqlEnum).addSymbol(Integer.valueOf(symbol));
                break;

            case USHORT:
                ((DSQLMapEnumUShort) dsqlEnum).addSymbol(Integer.valueOf(symbol));
                break;

            case INT:
                ((DSQLMapEnumInt) dsqlEnum).addSymbol(Integer.valueOf(symbol));
                break;

            case UINT:
                ((DSQLMapEnumUInt) dsqlEnum).addSymbol(Long.valueOf(symbol));
                break;

            case LONG:
                ((DSQLMapEnumLong) dsqlEnum).addSymbol(Long.valueOf(symbol));
                break;

            case DECIMAL:
            case NUMBER:
                ((DSQLMapEnumDecimal) dsqlEnum).addSymbol(new BigDecimal(symbol));
                break;

            default:
                throw new IllegalArgumentException();

            }
            return this;
        }

        @Override
        public DSQLMapElem build() {
            // The cached object is the same enum whose name is set on the next line, so lookups
            // see the named instance; an unnamed enum is returned but never cached.
            if (name != null) {
                enumCache.put(name, dsqlEnum);
            }
            return dsqlEnum.setName(name);
        }

    }

    private class DSQLMapMapBuilder implements MapSchemaBuilder<DSQLMapElem> {

        private DSQLMapMap dsqlMap;

        public DSQLMapMapBuilder() {
            this.dsqlMap = factory.mapMap();
        }

        /**
         * The element is cast to DSQLMapElemBase, so a DSQLMapElem of any other implementation
         * fails here with ClassCastException.
         */
        @Override
        public MapSchemaBuilder<DSQLMapElem> values(DSQLMapElem mapElem) {
            // named as the entry's part, as the key is: its paths end in "entry/value"
            dsqlMap.setValue(((DSQLMapElemBase<?>) mapElem).setName(DSQLMapMapEntry.KEY_VALUE));
            return this;
        }

        /**
         * The reference gets the same entry name as an inline value, so the map's value looks the
         * same whether it was given directly or by schema name; an unresolved name leaves the
         * value unchanged.
         */
        public MapSchemaBuilder<DSQLMapElem> values(String schemaName) {
            DSQLMapElem refedMapElem = getSchema(schemaName);
            if (refedMapElem != null) {
                DSQLMapRef mapRef = factory.mapRef();
                mapRef.setRefId(refedMapElem.getId());
                mapRef.setName(DSQLMapMapEntry.KEY_VALUE);
                dsqlMap.setValue(mapRef);
            }
            return this;
        }

        @Override
        public DSQLMapElem build() {
            return dsqlMap;
        }

    }

    private class DSQLMapRecordBuilder implements RecordSchemaBuilder<DSQLMapElem> {

        private DSQLMapRecord dsqlRecord;

        /**
         * Caching the record here, before its fields are added, lets a field refer to the record
         * that contains it. For example, a record "Node" whose array field calls items("Node")
         * gets a DSQLMapRef to this record's id while the record is still being filled.
         */
        public DSQLMapRecordBuilder(String name) {
            this.dsqlRecord = factory.mapRecord();
            this.dsqlRecord.setName(name);
            if( name != null ) {
                recordCache.put(name, dsqlRecord);
            }
        }

        @Override
        public RecordSchemaBuilder<DSQLMapElem> field(int index, String name, String originalName, DSQLMapElem mapElem,
                boolean optional) {

            // The passed element itself is renamed and flagged, then added as the field, so it
            // belongs to this record from here on.
            DSQLMapElemBase<?> field = (DSQLMapElemBase<?>) mapElem;
            field.setName(name);
            // Every field is marked nullable. The optional flag controls only mandatory, so
            // optional=true gives mandatory=false and optional=false gives mandatory=true.
            field.setNullable(true);
            field.setMandatory(!optional);
            dsqlRecord.addField(field);
            return this;
        }

        public RecordSchemaBuilder<DSQLMapElem> field(int index, String name, String originalName, String schemaName,
                boolean optional) {
            // An unresolved schema name adds no field, so the record can end up with fewer fields
            // than field calls.
            DSQLMapElem refedMapElem = getSchema(schemaName);
            if (refedMapElem != null) {
                DSQLMapRef mapRef = factory.mapRef();
                mapRef.setRefId(refedMapElem.getId());
                mapRef.setName(name);
                mapRef.setNullable(true);
                mapRef.setMandatory(!optional);
                dsqlRecord.addField(mapRef);
            }
            return this;
        }

        /**
         * The record was already cached when the builder was created, so build only returns the
         * element and needs no cache step, unlike the enum builder.
         */
        @Override
        public DSQLMapElem build() {
            return dsqlRecord;
        }

    }

}
