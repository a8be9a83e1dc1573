/*
 * Builds an Avro Schema from a DSQL map element tree through one shared Avro SchemaBuilder.
 * generate is the entry point, and schema dispatches on the element type. Records and choices
 * recurse over their fields or alternatives, pushing their id on _refStack while their children
 * are built. References are resolved through _idResolver and become either a by-name reference to
 * an already defined Avro type or an inline copy of the target. DSQL details that Avro cannot
 * express are kept as custom "talend.*" props. The reference cache and the wrapper-name counter
 * live on the instance, so they carry over between successive generate calls on the same
 * generator.
 */
package org.talend.transform.dsql.map.model.avsc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Type;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.SchemaBuilder.ArrayBuilder;
import org.apache.avro.SchemaBuilder.BaseTypeBuilder;
import org.apache.avro.SchemaBuilder.EnumBuilder;
import org.apache.avro.SchemaBuilder.FieldAssembler;
import org.apache.avro.SchemaBuilder.FieldBuilder;
import org.apache.avro.SchemaBuilder.GenericDefault;
import org.apache.avro.SchemaBuilder.MapBuilder;
import org.apache.avro.SchemaBuilder.PropBuilder;
import org.apache.avro.SchemaBuilder.RecordBuilder;
import org.apache.avro.SchemaBuilder.TypeBuilder;
import org.apache.avro.SchemaBuilder.UnionAccumulator;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapBinary;
import org.talend.transform.dsql.map.model.DSQLMapBoolean;
import org.talend.transform.dsql.map.model.DSQLMapByte;
import org.talend.transform.dsql.map.model.DSQLMapChar;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapDate;
import org.talend.transform.dsql.map.model.DSQLMapDateTime;
import org.talend.transform.dsql.map.model.DSQLMapDecimal;
import org.talend.transform.dsql.map.model.DSQLMapDouble;
import org.talend.transform.dsql.map.model.DSQLMapDuration;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapEnumBase;
import org.talend.transform.dsql.map.model.DSQLMapFloat;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.model.DSQLMapInt;
import org.talend.transform.dsql.map.model.DSQLMapLong;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapPrimitiveElem;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.model.DSQLMapShort;
import org.talend.transform.dsql.map.model.DSQLMapString;
import org.talend.transform.dsql.map.model.DSQLMapSymbolType;
import org.talend.transform.dsql.map.model.DSQLMapTime;
import org.talend.transform.dsql.map.model.DSQLMapUByte;
import org.talend.transform.dsql.map.model.DSQLMapUInt;
import org.talend.transform.dsql.map.model.DSQLMapUShort;
import org.talend.transform.schema.SchemaExternalConstants;

public class DSQLMapAvscGenerator {

    /**
     * Chooses the Avro type and field names, and reports whether an element already has an
     * assigned Avro type name, which refSchema relies on.
     */
    private final DSQLMapAvscNameProvider _namesProvider = new DSQLMapAvscNameProvider();
    /**
     * Maps element ids to elements for references, expanded records and choices, and for copies of
     * referenced alternatives.
     */
    private final DSQLMapIdResolver _idResolver;
    private final TypeBuilder<Schema> _typeBuilder;
    private final DSQLMapElemFactory _elemFactory;
    /**
     * Alternative schemas built from references, keyed by the ref id followed by the ref name, so
     * the same referenced type used under the same name in several choices is built once and
     * reused as the same Schema object.
     */
    private final Map<String, Schema> _refCache = new HashMap<>();
    /**
     * Ids of the records and choices currently being built, innermost last; getAlternativeSchema
     * uses it to detect a reference back to a type still under construction.
     */
    private final Stack<String> _refStack = new Stack<>();

    /**
     * Last number used in a "__TypeWrapper_" record name; only nextRecordWrapperSuffix changes it.
     */
    private int _recordWrapperSuffix;

    public DSQLMapAvscGenerator(DSQLMapIdResolver idResolver) {
        _idResolver = idResolver;
        _typeBuilder = SchemaBuilder.builder();
        _elemFactory = new DSQLMapElemFactory();
    }

    /**
     * Named types such as records, enums and fixed types carry their names through addNameProps,
     * so only unnamed results get the root "talend.original.name" here, and addProp keeps any
     * value already set by rep props.
     */
    public Schema generate(DSQLMapElem elem) {
        Schema schema = schema(elem);
        if (!AvroSchemaUtils.isNamedType(schema)) {
            addProp(schema, "talend.original.name",
                    elem.getOriginalName() == null ? elem.getName() : elem.getOriginalName());
        }
        return schema;
    }

    /**
     * Every element type maps to one builder method. An element type that no case handles falls
     * through to an IllegalArgumentException.
     */
    private Schema schema(DSQLMapElem elem) {
        switch (elem.getElemType()) {
            case RECORD:
                return recordSchema((DSQLMapRecord) elem);
            case ARRAY:
                return arraySchema((DSQLMapArray) elem);
            case CHOICE:
                return choiceSchema((DSQLMapChoice) elem);
            case MAP:
                return mapSchema((DSQLMapMap) elem);
            case ENUM:
                return enumSchema((DSQLMapEnumBase<?, ?>) elem);
            case STRING:
                return stringSchema((DSQLMapString) elem);
            case BOOLEAN:
                return booleanSchema((DSQLMapBoolean) elem);
            case LONG:
                return longSchema((DSQLMapLong) elem);
            case INT:
                return intSchema((DSQLMapInt) elem);
            case SHORT:
                return shortSchema((DSQLMapShort) elem);
            case BYTE:
                return byteSchema((DSQLMapByte) elem);
            case UINT:
                return uintSchema((DSQLMapUInt) elem);
            case USHORT:
                return ushortSchema((DSQLMapUShort) elem);
            case UBYTE:
                return ubyteSchema((DSQLMapUByte) elem);
            case CHAR:
                return charSchema((DSQLMapChar) elem);
            case FLOAT:
                return floatSchema((DSQLMapFloat) elem);
            case DOUBLE:
                return doubleSchema((DSQLMapDouble) elem);
            case DECIMAL:
                return decimalSchema((DSQLMapDecimal) elem);
            case DURATION:
                return durationSchema((DSQLMapDuration) elem);
            case DATE_TIME:
                return dateTimeSchema((DSQLMapDateTime) elem);
            case DATE:
                return dateSchema((DSQLMapDate) elem);
            case TIME:
                return timeSchema((DSQLMapTime) elem);
            case BINARY:
                return binarySchema((DSQLMapBinary) elem);
            case REF:
                return refSchema((DSQLMapRef) elem);
        }
        throw new IllegalArgumentException();
    }



    /**
     * An expanded record is emitted as a reference to the type it was expanded from instead of
     * being rebuilt. XML primitive wrappers get their own fixed two-field layout. Otherwise each
     * exported field is added in declaration order, with the record id on _refStack so that
     * recursive references among the fields are recognised.
     */
    private Schema recordSchema(DSQLMapRecord record) {
        if (record.getExpandedFromId() != null) {
            return refSchema(record.getExpandedFromId());
        }
        if (record.isXmlPrimitiveWrapper()) {
            return xmlWrapperSchema(record);
        }

        String avroRecordName = _namesProvider.avroTypeName(record);
        String avroRecordNamespace = DSQLMapAvroProps.getAvroNamespace(record);
        RecordBuilder<Schema> bldr = _typeBuilder.record(avroRecordName).namespace(avroRecordNamespace);
        bldr = addRecordRepProps(bldr, avroRecordName, record);

        FieldAssembler<Schema> fa = bldr.fields();
        // Collects this record's Avro field names; the same list goes to every avroFieldName call
        // for the record.
        List<String> fieldNames = new ArrayList<>();
        _refStack.add(record.getId());
        for (DSQLMapElem elem : record.getFields()) {
            if (shouldExport(elem)) {
                fa = addField(fa, elem, fieldNames);
            }
        }
        _refStack.pop();
        return fa.endRecord();
    }

    /**
     * Builds a record with no namespace whose first field is the XML primitive value and whose
     * second is the attributes element; shouldExport is not applied to either field.
     */
    private Schema xmlWrapperSchema(DSQLMapRecord wrapper) {
        String avroRecordName = _namesProvider.xmlAttributesTypeName();
        RecordBuilder<Schema> bldr = _typeBuilder.record(avroRecordName);
        bldr = addRecordRepProps(bldr, avroRecordName, wrapper);

        FieldAssembler<Schema> fa = bldr.fields();
        List<String> fieldNames = new ArrayList<>();
        fa = addField(fa, wrapper.getXmlPrimitiveValue(), fieldNames);
        fa = addField(fa, wrapper.getXmlAttributes(), fieldNames);
        return fa.endRecord();
    }

    /**
     * Deleted, split and unrolled elements are left out of records and choices; any one of the
     * three flags excludes the element.
     */
    private boolean shouldExport(DSQLMapElem elem) {
        if (elem.isDeleted())
            return false;
        if (elem.isSplit())
            return false;
        if (elem.isUnrolled())
            return false;
        return true;
    }

    /**
     * Builds one field: name and field props first, then the element schema, made into a null
     * union when the element is not mandatory. The default follows from the element. With no
     * default value, an optional nullable field defaults to null and every other field has no
     * default. A String default is converted by AvroUtils.toAvroValue against the final, possibly
     * union, field schema. Any other default object is passed through unchanged.
     */
    private FieldAssembler<Schema> addField(FieldAssembler<Schema> fa, DSQLMapElem elem, List<String> fieldNames) {
        String avroFieldName = _namesProvider.avroFieldName(elem, fieldNames);
        FieldBuilder<Schema> fb = fa.name(avroFieldName);
        fb = addFieldRepProps(fb, avroFieldName, elem);
        Schema fieldSchema = schema(elem);
        if (!elem.isMandatory()) {
            fieldSchema = wrapAsOptional(fieldSchema, elem);
        }
        GenericDefault<Schema> gd = fb.type(fieldSchema);
        // A null default relies on wrapAsOptional having put the null branch first when there is
        // no default, because Avro checks a union default against the union's first branch.
        if (elem.getDefaultVal() == null) {
            if (!elem.isMandatory() && elem.isNullable()) {
                fa = gd.withDefault(null);
            } else {
                fa = gd.noDefault();
            }
        }
        else {
            if (elem.getDefaultVal() instanceof String) {
                Object defaultValue = AvroUtils.toAvroValue(fieldSchema, (String)elem.getDefaultVal());
                fa = gd.withDefault(defaultValue);
            }
            else {
                fa = gd.withDefault(elem.getDefaultVal());
            }
        }
        return fa;
    }

    /**
     * For an Avro array dimension the item is itself a DSQL array and is built directly as the
     * nested items array, so a multi-dimensional array becomes nested Avro arrays.
     */
    private Schema arraySchema(DSQLMapArray array) {
        ArrayBuilder<Schema> ab = _typeBuilder.array();
        ab = addSchemaRepProps(ab, array);
        if (DSQLMapAvroProps.isAvroArrayDimension(array)) {
            return ab.items(arraySchema((DSQLMapArray) array.getItem()));
        }
        return ab.items(schema(array.getItem()));
    }

    /**
     * Avro map keys are always strings, so only the entry value becomes the values schema. The map
     * also records its original name, or its DSQL name when it has none.
     */
    private Schema mapSchema(DSQLMapMap map) {
        MapBuilder<Schema> mb = _typeBuilder.map();
        mb = addSchemaRepProps(mb, map);
        String name = map.getOriginalName() == null ? map.getName() : map.getOriginalName();
        AvroSchemaUtils.addProp(mb, "talend.original.name", name);
        return mb.values(schema(map.getEntry().getValue()));
    }

    private Schema refSchema(DSQLMapRef ref) {
        return refSchema(ref.getRefId());
    }

    /**
     * Throws when the id is unknown. When the target has an assigned Avro type name, returns a
     * by-name reference; SchemaBuilder resolves it against the named types already defined through
     * the same _typeBuilder. When it has no assigned name, the target is built inline again with
     * schema.
     */
    private Schema refSchema(String refId) {
        DSQLMapElem elem = _idResolver.get(refId);
        if (elem == null) {
            throw new IllegalArgumentException();
        }
        String avroName = _namesProvider.assignedAvroTypeName(elem);
        if (avroName == null) {
            return schema(elem);
        }
        String avroNamespace = DSQLMapAvroProps.getAvroNamespace(elem);
        return _typeBuilder.type(avroName, avroNamespace);
    }

    /**
     * Every symbol becomes a string: a direct cast for string symbols, toString for the other
     * symbol types. The strings are then turned into Avro symbol names. If that changes any symbol
     * or merges duplicates, the original list is also stored as a prop so the exact DSQL symbols
     * can be recovered.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Schema enumSchema(DSQLMapEnumBase<?, ?> elem) {
        String avroEnumName = _namesProvider.avroTypeName(elem);
        String avroEnumNamespace = DSQLMapAvroProps.getAvroNamespace(elem);
        org.apache.avro.SchemaBuilder.EnumBuilder<Schema> eb = _typeBuilder.enumeration(avroEnumName) //
                .namespace(avroEnumNamespace);
        eb = addEnumRepProps(eb, avroEnumName, elem);
        List<String> symbols = null;
        if (elem.getSymbolType().equals(DSQLMapSymbolType.STRING)) {
            symbols = elem.getSymbols().stream().map(s -> (String) s).collect(Collectors.toList());
        } else {
            symbols = elem.getSymbols().stream().map(s -> s.toString()).collect(Collectors.toList());
        }
        List<String> avroSymbols = toAvroEnumSymbols(symbols);
        if (!symbols.equals(avroSymbols)) {
            addEnumSymbolsProp(eb, symbols);
        }
        return eb.symbols(avroSymbols.toArray(new String[avroSymbols.size()]));
    }

    /**
     * Converts each symbol with AvroUtils.toSymbolName and then drops repeats, keeping the first
     * occurrence. The result can therefore be shorter than the input, for example when two
     * different symbols convert to the same name.
     */
    protected List<String> toAvroEnumSymbols(List<String> symbols) {
        List<String> avroSymbols = new ArrayList<>();
        symbols.forEach(s -> avroSymbols.add(AvroUtils.toSymbolName(s)));
        return avroSymbols.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Joins the symbols with "|" and drops the trailing separator, so ["A", "B"] becomes "A|B". An
     * empty list adds no prop.
     */
    protected void addEnumSymbolsProp(EnumBuilder<Schema> eb, List<String> symbols) {
        StringBuilder sb = new StringBuilder();
        symbols.forEach(s -> sb.append(s).append("|"));
        if (sb.length() > 0) {
            String concatSymbols = sb.substring(0, sb.length() - 1);
            AvroSchemaUtils.addProp(eb, "talend.enum.symbols", concatSymbols);
        }
    }

    private Schema stringSchema(DSQLMapString elem) {
        return addSchemaRepProps(_typeBuilder.stringBuilder(), elem).endString();
    }

    private Schema booleanSchema(DSQLMapBoolean elem) {
        return addSchemaRepProps(_typeBuilder.booleanBuilder(), elem).endBoolean();
    }

    private Schema longSchema(DSQLMapLong elem) {
        return addSchemaRepProps(_typeBuilder.longBuilder(), elem).endLong();
    }

    private Schema intSchema(DSQLMapInt elem) {
        return addSchemaRepProps(_typeBuilder.intBuilder(), elem).endInt();
    }

    /**
     * An unsigned 32-bit value can reach 4294967295, beyond Java int, so uint is stored as an Avro
     * long tagged with talend.data.type "uint".
     */
    private Schema uintSchema(DSQLMapUInt elem) {
        return addUIntSchemaRepProps(_typeBuilder.longBuilder(), elem).endLong();
    }

    private Schema floatSchema(DSQLMapFloat elem) {
        return addSchemaRepProps(_typeBuilder.floatBuilder(), elem).endFloat();
    }

    private Schema doubleSchema(DSQLMapDouble elem) {
        return addSchemaRepProps(_typeBuilder.doubleBuilder(), elem).endDouble();
    }

    /**
     * Duration, date and time are Avro ints carrying a logicalType prop string set through
     * addSchemaRepLogicalType, not a LogicalTypes object; date-time does the same on a long.
     */
    private Schema durationSchema(DSQLMapDuration elem) {
        return addDurationSchemaRepProps(_typeBuilder.intBuilder(), elem).endInt();
    }

    private Schema dateTimeSchema(DSQLMapDateTime elem) {
        return addDateTimeSchemaRepProps(_typeBuilder.longBuilder(), elem).endLong();
    }

    private Schema dateSchema(DSQLMapDate elem) {
        return addDateSchemaRepProps(_typeBuilder.intBuilder(), elem).endInt();
    }

    private Schema timeSchema(DSQLMapTime elem) {
        return addTimeSchemaRepProps(_typeBuilder.intBuilder(), elem).endInt();
    }

    /**
     * Byte, ubyte, short and ushort all fit in an Avro int; only the talend.data.type prop tells
     * them apart.
     */
    private Schema byteSchema(DSQLMapByte elem) {
        return addByteSchemaRepProps(_typeBuilder.intBuilder(), elem).endInt();
    }

    private Schema ubyteSchema(DSQLMapUByte elem) {
        return addUByteSchemaRepProps(_typeBuilder.intBuilder(), elem).endInt();
    }

    /**
     * A char has no Avro counterpart and is written as a string tagged "character".
     */
    private Schema charSchema(DSQLMapChar elem) {
        return addCharSchemaRepProps(_typeBuilder.stringBuilder(), elem).endString();
    }

    private Schema shortSchema(DSQLMapShort elem) {
        return addShortSchemaRepProps(_typeBuilder.intBuilder(), elem).endInt();
    }

    private Schema ushortSchema(DSQLMapUShort elem) {
        return addUShortSchemaRepProps(_typeBuilder.intBuilder(), elem).endInt();
    }

    private Schema binarySchema(DSQLMapBinary elem) {
        return addSchemaRepProps(_typeBuilder.bytesBuilder(), elem).endBytes();
    }

    /**
     * The backing picks the physical form. FIXED gives a named fixed type whose byte size comes
     * from getFixedSize. BYTES gives an unnamed bytes schema; both carry the Avro decimal logical
     * type. STRING is handled by decimalStringSchema. A backing no case handles throws
     * IllegalArgumentException.
     */
    private Schema decimalSchema(DSQLMapDecimal elem) {
        switch (elem.getBacking()) {
            case FIXED: {
                String avroName = _namesProvider.avroTypeName(elem);
                String avroNamespace = DSQLMapAvroProps.getAvroNamespace(elem);
                Schema fixedSchema = _typeBuilder //
                        .fixed(avroName) //
                        .namespace(avroNamespace) //
                        .size(getFixedSize(elem));
                // Avro validates the precision against the fixed size when the logical type is
                // attached; 8 bytes hold at most 18 decimal digits, so a larger precision with no
                // talend.max.len fails here.
                LogicalTypes.decimal(elem.getPrecision(), elem.getScale()) //
                        .addToSchema(fixedSchema);
                return fixedSchema;
            }
            case BYTES: {
                Schema bytesSchema = _typeBuilder.bytesBuilder().endBytes();
                LogicalTypes.decimal(elem.getPrecision(), elem.getScale()) //
                        .addToSchema(bytesSchema);
                return bytesSchema;
            }
            case STRING: {
                return decimalStringSchema(elem);
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * A decimal held as text has no Avro logical type, so precision and scale are written as
     * custom props through AvroSchemaUtils, and the schema is tagged "decimal".
     */
    private Schema decimalStringSchema(DSQLMapDecimal elem) {
        Schema schema = //
                addDecimalSchemaRepProps(_typeBuilder.stringBuilder(), elem) //
                        .endString();
        AvroSchemaUtils.setCustomDecimalPrecision(schema, elem.getPrecision());
        AvroSchemaUtils.setCustomDecimalScale(schema, elem.getScale());
        return schema;
    }

    /**
     * Props for a field rather than its type. The nullable and invisible props are written only
     * when true, and the external name and sequence id only when present.
     */
    private <B extends PropBuilder<B>> B addFieldRepProps(B pb, String avroFieldName, DSQLMapElem elem) {
        pb = addNameProps(pb, avroFieldName, elem);

        if (elem.getExternalName() != null) {
            pb = AvroSchemaUtils.addProp(pb, "talend.external.name", elem.getExternalName());
        }
        if (elem.isNullable()) {
            pb = AvroSchemaUtils.addProp(pb, "talend.field.nullable", Boolean.TRUE.toString());
        }
        if (elem.getSequenceId() != null) {
            pb = AvroSchemaUtils.addProp(pb, "talend.field.seqno", elem.getSequenceId());
        }
        if (elem.isInvisible()) {
            pb = AvroSchemaUtils.addProp(pb, "talend.field.invisible", Boolean.toString(elem.isInvisible()));
        }
        return pb;
    }

    private <B extends PropBuilder<B>> B addRecordRepProps(B pb, String avroRecordName, DSQLMapRecord elem) {
        pb = addSchemaRepProps(pb, elem);
        pb = addNameProps(pb, avroRecordName, elem);
        return pb;
    }

    /**
     * Records the Java-side type of non-string symbols, since every Avro enum symbol is a string;
     * decimal and number share "decimal". String symbols and any other symbol type add no data
     * type prop.
     */
    private <B extends PropBuilder<B>> B addEnumRepProps(B pb, String avroEnumName, DSQLMapEnumBase<?, ?> elem) {
        String dataType = null;
        switch (elem.getSymbolType()) {
            case BOOLEAN:
                dataType = "boolean";
                break;
            case BYTE:
                dataType = "byte";
                break;
            case UBYTE:
                dataType = "ubyte";
                break;
            case SHORT:
                dataType = "short";
                break;
            case USHORT:
                dataType = "ushort";
                break;
            case INT:
                dataType = "int";
                break;
            case UINT:
                dataType = "uint";
                break;
            case LONG:
                dataType = "long";
                break;
            case DECIMAL:
            case NUMBER:
                dataType = "decimal";
                break;
            default:
                // do nothing
        }
        if (dataType != null) {
            pb = AvroSchemaUtils.addProp(pb, "talend.data.type", dataType);

        }
        pb = addSchemaRepProps(pb, elem);
        pb = addNameProps(pb, avroEnumName, elem);
        return pb;
    }

    /**
     * Records the DSQL name when the Avro name differs from it. The original name is always
     * written when set, and otherwise falls back to the DSQL name when the names differ. Example:
     * Avro name "a_b", DSQL name "a b", no original name gives both "talend.dsql.name" and
     * "talend.original.name" as "a b"; equal names and no original name add nothing.
     */
    private <B extends PropBuilder<B>> B addNameProps(B pb, String avroName, DSQLMapElem elem) {
        if (!avroName.equals(elem.getName())) {
            pb = AvroSchemaUtils.addProp(pb, "talend.dsql.name", elem.getName());
        }
        if (elem.getOriginalName() != null) {
            pb = AvroSchemaUtils.addProp(pb, "talend.original.name", elem.getOriginalName());
        } else if (!avroName.equals(elem.getName())) {
            pb = AvroSchemaUtils.addProp(pb, "talend.original.name", elem.getName());
        }
        return pb;
    }

    /**
     * Copies the element's representation props onto the builder. Keys that DSQLMapAvroProps marks
     * as Avro props are translated by addSchemaAvroProp, and all other keys are copied with their
     * value's toString. Null rep props leave the builder as it is.
     */
    private <B extends PropBuilder<B>> B addSchemaRepProps(B pb, DSQLMapElem elem) {
        if (elem.getRepProps() == null) {
            return pb;
        }
        for (Map.Entry<String, Object> e : elem.getRepProps().entrySet()) {
            if (DSQLMapAvroProps.isAvroProp(e.getKey())) {
                pb = addSchemaAvroProp(pb, e.getKey(), e.getValue());
            } else {
                pb = AvroSchemaUtils.addProp(pb, e.getKey(), e.getValue().toString());
            }
        }
        return pb;
    }

    /**
     * Only "talend.avro.javaclass" is translated, into "java-class" together with
     * "avro.java.string" set to "String"; other Avro-marked props add nothing.
     */
    private <B extends PropBuilder<B>> B addSchemaAvroProp(B pb, String key, Object value) {
        if (key.equals("talend.avro.javaclass")) {
            pb = AvroSchemaUtils.addProp(pb, "java-class", (String) value);
            pb = AvroSchemaUtils.addProp(pb, "avro.java.string", String.class.getSimpleName());
        }
        return pb;
    }
    
    private <B extends PropBuilder<B>> B addByteSchemaRepProps(B pb, DSQLMapByte elem) {
        return addSchemaRepDataType(pb, elem, "byte");
    }

    private <B extends PropBuilder<B>> B addUByteSchemaRepProps(B pb, DSQLMapUByte elem) {
        return addSchemaRepDataType(pb, elem, "ubyte");
    }

    private <B extends PropBuilder<B>> B addCharSchemaRepProps(B pb, DSQLMapChar elem) {
        return addSchemaRepDataType(pb, elem, "character");
    }

    private <B extends PropBuilder<B>> B addShortSchemaRepProps(B pb, DSQLMapShort elem) {
        return addSchemaRepDataType(pb, elem, "short");
    }

    private <B extends PropBuilder<B>> B addUShortSchemaRepProps(B pb, DSQLMapUShort elem) {
        return addSchemaRepDataType(pb, elem, "ushort");
    }

    private <B extends PropBuilder<B>> B addUIntSchemaRepProps(B pb, DSQLMapUInt elem) {
        return addSchemaRepDataType(pb, elem, "uint");
    }

    private <B extends PropBuilder<B>> B addDurationSchemaRepProps(B pb, DSQLMapDuration elem) {
        return addSchemaRepLogicalType(pb, elem, "duration");
    }

    private <B extends PropBuilder<B>> B addDateTimeSchemaRepProps(B pb, DSQLMapDateTime elem) {
        return addSchemaRepLogicalType(pb, elem, "timestamp-millis");
    }

    private <B extends PropBuilder<B>> B addDateSchemaRepProps(B pb, DSQLMapDate elem) {
        return addSchemaRepLogicalType(pb, elem, "date");
    }

    private <B extends PropBuilder<B>> B addTimeSchemaRepProps(B pb, DSQLMapTime elem) {
        return addSchemaRepLogicalType(pb, elem, "time-millis");
    }

    private <B extends PropBuilder<B>> B addDecimalSchemaRepProps(B pb, DSQLMapDecimal elem) {
        return addSchemaRepDataType(pb, elem, "decimal");
    }

    /**
     * Rep props are applied first and the data type prop last.
     */
    private <B extends PropBuilder<B>> B addSchemaRepDataType(B pb, DSQLMapElem elem, String dataType) {
        return AvroSchemaUtils.addProp(addSchemaRepProps(pb, elem), "talend.data.type", dataType);
    }

    private <B extends PropBuilder<B>> B addSchemaRepLogicalType(B pb, DSQLMapElem elem, String dataType) {
        return AvroSchemaUtils.addProp(addSchemaRepProps(pb, elem), "logicalType", dataType);
    }

    /**
     * "talend.max.len" may hold an Integer or its decimal text, for example "16" gives 16; text
     * that is not a number throws NumberFormatException.
     */
    private int getFixedSize(DSQLMapElem elem) {
        Object o = elem.getRepProp("talend.max.len");
        if (o == null) {
            return 8; // default size when no maximum length is given
        }
        if (o instanceof String) {
            return Integer.valueOf((String) o);
        }
        return (Integer) o;
    }

    /**
     * Makes a schema optional by putting it in a union with null. A schema that is already null,
     * or a union that already has a null branch, is returned as it is. The element's null position
     * is overridden by its default: with a default, null goes last so the default matches the
     * first, non-null branch; without one, null goes first so a null default is valid. An existing
     * union is flattened into the new one, because Avro unions cannot nest.
     */
    private Schema wrapAsOptional(Schema schema, DSQLMapElem elem) {
        if (schema.getType() == Type.NULL) {
            return schema;
        }
        if (schema.getType() == Type.UNION) {
            for (Schema altSchema : schema.getTypes()) {
                if (altSchema.getType() == Type.NULL)
                    return schema;
            }
        }
        int nullPosition = DSQLMapAvroProps.getAvroNullPosition(elem);
        // Example: a stored position of 0 with default "x" becomes 1, so the union is [schema,
        // null]; a stored position of 2 with no default becomes 0, giving [null, schema].
        if (nullPosition == 0 && elem.getDefaultVal() != null) {
            nullPosition = 1;
        } else if (nullPosition > 0 && elem.getDefaultVal() == null) {
            nullPosition = 0;
        }
        BaseTypeBuilder<UnionAccumulator<Schema>> ub = _typeBuilder.unionOf();
        UnionAccumulator<Schema> acc = null;
        if (nullPosition == 0) {
            acc = ub.nullType();
        }
        if (schema.getType() == Type.UNION) {
            for (Schema altSchema : schema.getTypes()) {
                acc = accumulate(ub, acc, altSchema);
            }
        } else {
            acc = accumulate(ub, acc, schema);
        }

        if (nullPosition > 0) {
            acc = acc.and().nullType();
        }

        return acc.endUnion();
    }

    /**
     * The first branch starts the union from the base builder, and later branches are chained with
     * and().
     */
    private UnionAccumulator<Schema> accumulate( //
            BaseTypeBuilder<UnionAccumulator<Schema>> ub, //
            UnionAccumulator<Schema> acc, //
            Schema schema) {
        return acc == null //
                ? ub.type(schema) //
                : acc.and().type(schema);
    }

    /**
     * An expanded choice refers back to its source type. With an effective Avro representation the
     * choice is emitted as a bare union. Otherwise the union sits inside a record named from
     * "__TypeWrapper_" plus the next counter value, with one mandatory field "type". Name props
     * compare against the proposed wrapper name, not the name the provider returns.
     */
    private Schema choiceSchema(DSQLMapChoice choice) {
        if (choice.getExpandedFromId() != null) {
            return refSchema(choice.getExpandedFromId());
        }
        DSQLMapElemRepresentation rep = choice.getEffectiveRepresentation();
        if (rep != null && SchemaExternalConstants.Representation.AVRO.equals(rep.getRep())) {
            return createChoiceSchema(choice);
        }
        String recordName = new StringBuilder("__TypeWrapper_") //
            .append(nextRecordWrapperSuffix()) //
            .toString();
        String avroRecordName = _namesProvider.avroTypeName(choice,recordName);
        RecordBuilder<Schema> rb = _typeBuilder.record(avroRecordName);
        rb = addNameProps(rb, recordName, choice);
        return rb //
            .fields() //
            .name("type") //
                .type(createChoiceSchema(choice)) //
                .noDefault() //
            .endRecord();
    }

    /**
     * Builds the union of the exported alternatives in order, with the choice id on _refStack. A
     * choice whose alternatives are all skipped, or that has none, becomes a plain null schema,
     * since an empty union cannot be built through the accumulator.
     */
    private Schema createChoiceSchema(DSQLMapChoice choice) {
        UnionAccumulator<Schema> acc = null;
        // Maps each full name already in this union to the alternative that produced it, so
        // getAlternativeSchema can detect a second branch with the same full name.
        Map<String, DSQLMapElem> altSchemas = new HashMap<>();
        _refStack.add(choice.getId());
        for (DSQLMapElem altElem : choice.getAlternatives()) {
            if (shouldExport(altElem)) {
                acc = addAltSchema(altElem, acc, altSchemas);
            }
        }
        _refStack.pop();
        Schema resultSchema = null;
        if (acc == null) {
            resultSchema = Schema.create(Type.NULL);
        } else {
            resultSchema = acc.endUnion();
        }
        return resultSchema;
    }

    /**
     * Full names are recorded only after the branch is added, so a clash is seen only by later
     * alternatives.
     */
    private UnionAccumulator<Schema> addAltSchema(DSQLMapElem altElem, UnionAccumulator<Schema> acc,
            Map<String, DSQLMapElem> altSchemas) {
        Schema altSchema = getAlternativeSchema(altElem, altSchemas);
        if (acc == null) {
            BaseTypeBuilder<UnionAccumulator<Schema>> ub = _typeBuilder.unionOf();
            acc = ub.type(altSchema);
        } else {
            acc = acc.and().type(altSchema);
        }
        altSchemas.put(altSchema.getFullName(), altElem);
        return acc;
    }

    /**
     * A reference to a type still on _refStack goes through schema, which yields a by-name
     * reference and avoids building the type again inside itself. Other references are built once
     * per ref id and name from a renamed deep copy and then served from _refCache. A primitive
     * without props is rebuilt with Schema.create from its type alone. The result is wrapped if
     * Avro would reject it as a branch, and then gets the alternative's props.
     */
    private Schema getAlternativeSchema(DSQLMapElem altElem, Map<String, DSQLMapElem> altSchemas) {
        Schema altSchema = null;
        if (altElem instanceof DSQLMapRef) {
            DSQLMapRef refAltElem = (DSQLMapRef) altElem;
            if (_refStack.contains(refAltElem.getRefId())) {
                return schema(refAltElem);
            }
            String id = new StringBuilder() //
                .append(refAltElem.getRefId()) //
                .append(refAltElem.getName()) //
                .toString();
            altSchema = _refCache.get(id);
            if (altSchema == null) {
                altSchema = schema(copyRef(refAltElem));
                _refCache.put(id, altSchema);
            }
        } else if (altElem instanceof DSQLMapPrimitiveElem) {
            altSchema = schema(altElem);
            if (!AvroSchemaUtils.hasProps(altSchema)) {
                altSchema = Schema.create(altSchema.getType());
            }
        } else {
            altSchema = schema(altElem);
        }

        if (mustWrapAlternativeSchema(altElem, altSchemas, altSchema)) {
            altSchema = wrapAlternativeAsRecord(altElem, altSchemas, altSchema);
        }

        altSchema = setAlternativeRepProps(altSchema, altElem);

        return altSchema;
    }

    /**
     * The deep copy takes the ref's name, original name and external name without changing the
     * shared element that _idResolver returns.
     */
    private DSQLMapElem copyRef(DSQLMapRef refElem) {
        DSQLMapElem base = _idResolver.get(refElem.getRefId());
        DSQLMapElemBase<?> copy = (DSQLMapElemBase<?>) base.deepCopy(_elemFactory);
        copy.setName(refElem.getName());
        copy.setOriginalName(refElem.getOriginalName());
        copy.setExternalName(refElem.getExternalName());
        return copy;
    }

    /**
     * Adds name, external name and invisible props to the alternative schema itself. Because
     * addProp never overwrites, a cached schema reused for a second alternative keeps the props
     * written for the first one.
     */
    private Schema setAlternativeRepProps(Schema schema, DSQLMapElem elem) {
        if (!elem.getName().equals(schema.getName())) {
            addProp(schema, "talend.dsql.name", elem.getName());
            addProp(schema, "talend.original.name",
                    elem.getOriginalName() == null ? elem.getName() : elem.getOriginalName());
        }
        if (elem.getExternalName() != null) {
            addProp(schema, "talend.external.name", elem.getExternalName());
        }
        if (elem.isInvisible()) {
            addProp(schema, "talend.field.invisible", Boolean.toString(elem.isInvisible()));
        }
        return schema;
    }

    /**
     * An existing prop always wins, and a null value is ignored. This lets the same schema object
     * be passed here more than once without its first values being changed.
     */
    private void addProp(Schema schema, String key, String value) {
        if (schema.getProp(key) != null)
            return;
        if (value != null) {
            AvroSchemaUtils.setStringCustomProp(schema, key, value);
        }
    }

    /**
     * Avro forbids a union directly inside a union and two branches with the same full name; for
     * primitives the full name is the type name. Example: two string alternatives in one choice
     * make the second "string" clash, so it gets wrapped.
     */
    private boolean mustWrapAlternativeSchema(DSQLMapElem altElem, Map<String, DSQLMapElem> altSchemas,
            Schema altSchema) {
        if (altSchema.getType() == Type.UNION)
            return true;

        DSQLMapElem otherNode = altSchemas.get(altSchema.getFullName());
        if (otherNode != null)
            return true;

        return false;
    }

    /**
     * The wrapper record has no namespace and a single mandatory field "type"; the counter suffix
     * makes its full name unique, which removes the clash.
     */
    private Schema wrapAlternativeAsRecord(DSQLMapElem altElem, Map<String, DSQLMapElem> altSchemas, Schema altSchema) {
        String recordName = new StringBuilder("__TypeWrapper_") //
            .append(nextRecordWrapperSuffix()) //
            .toString();
        return _typeBuilder.record(recordName) //
            .fields() //
                .name("type") //
                    .type(altSchema) //
                    .noDefault() //
            .endRecord();
    }

    /**
     * Pre-increments, so the first wrapper gets suffix 1. Choice wrappers and alternative wrappers
     * share the counter, and it is never reset, so suffixes keep growing across generate calls on
     * one instance.
     */
    private int nextRecordWrapperSuffix() {
        return ++_recordWrapperSuffix;
    }

}
