/*
 * Turns an Avro schema into a tree of JSON reader models by recursive descent, choosing an object,
 * array, map, choice, any or primitive model from each schema's type and attaching names, flags
 * and expression texts read from schema properties. A call to build resets the shared state, opens
 * the root location, builds the tree and stores the root model on the reader config. A stack of
 * record names and a map of models still under construction let recursive record and choice types
 * point back at the same model instance instead of recursing without end. A location builder
 * follows the descent, so every start of a field, alternative or root must be matched by its end
 * for each model's Avro location to be right.
 */
package org.talend.transform.io.json.input;

import static org.talend.transform.avro.AvroSchemaUtils.defaultVal;
import static org.talend.transform.avro.AvroSchemaUtils.getExpressionProperty;
import static org.talend.transform.avro.AvroSchemaUtils.getExternalName;
import static org.talend.transform.avro.AvroSchemaUtils.getMandatorySchema;
import static org.talend.transform.avro.AvroSchemaUtils.getMinOccurs;
import static org.talend.transform.avro.AvroSchemaUtils.getNullable;
import static org.talend.transform.avro.AvroSchemaUtils.getOriginalDataFormat;
import static org.talend.transform.avro.AvroSchemaUtils.getOriginalDataType;
import static org.talend.transform.avro.AvroSchemaUtils.getOriginalName;
import static org.talend.transform.avro.AvroSchemaUtils.getOriginalSymbol;
import static org.talend.transform.avro.AvroSchemaUtils.getReadNestedRep;
import static org.talend.transform.avro.AvroSchemaUtils.hasNullAlternative;
import static org.talend.transform.avro.AvroSchemaUtils.isExpressionOperandLocation;
import static org.talend.transform.avro.AvroSchemaUtils.isInvisible;
import static org.talend.transform.avro.AvroSchemaUtils.isOmitted;
import static org.talend.transform.avro.AvroSchemaUtils.isOptional;
import static org.talend.transform.avro.AvroSchemaUtils.isTypeWrapper;
import static org.talend.transform.avro.AvroSchemaUtils.unwrapSchema;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.json.model.JsonAnyModel;
import org.talend.transform.io.json.model.JsonArrayModel;
import org.talend.transform.io.json.model.JsonBooleanModel;
import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonMapModel;
import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonNumberModel;
import org.talend.transform.io.json.model.JsonObjectModel;
import org.talend.transform.io.json.model.JsonPrimitiveModel;
import org.talend.transform.io.json.model.JsonStringModel;
import org.talend.transform.runtime.common.CommonDataFormats;
import org.talend.transform.runtime.common.CommonTypes;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;

/**
 * Creates {@link org.talend.transform.io.json.model.JsonModel} from a schema.
 */
public class JsonModelBuilder {
    /** Current location as a stack of record names */
    private Stack<String> _visitedRecords;

    /**
     * Models under construction, keyed by full schema name; an entry lives only while its type is
     * being filled, so a self-reference gets the partly built instance.
     */
    private Map<String, JsonModel<?>> _visitedRecordsModel;

    /**
     * Current Avro path; its string form at the moment a model is finished becomes that model's
     * Avro location.
     */
    private AvroLocationBuilder _avroLocBuilder;

    /**
     * Uses a new default config, so the root model is stored only on that config, which the caller
     * never sees.
     */
    public JsonModel<?> build(Schema schema) {
        return build(new JsonReaderConfig(), schema);
    }

    public JsonModel<?> build(JsonReaderConfig config, Schema schema) {
        // State is rebuilt on every call, so nothing left from an earlier build leaks into this
        // one.
        _visitedRecords = new Stack<>();
        _visitedRecordsModel = new HashMap<>();
        _avroLocBuilder = new AvroLocationBuilder();
        // The root must be opened before building so that every nested location string starts with
        // the root name.
        startRoot(schema);
        // The root is always made not mandatory, overriding anything the type-specific builder
        // set, and its names come from the schema itself since there is no field.
        JsonModel<?> model =
                buildFromSchema(schema).setMandatory(false).setSaxName(getSaxName(schema)).setJsonName(getJsonName(schema))
                        .setAvroloc(_avroLocBuilder.toString());
        config.setRootModel(model);
        endRoot();
        return model;
    }

    protected void startRoot(Schema schema) {
        // For a wrapped root the location uses the inner schema's name.
        Schema rootSchema = isTypeWrapper(schema) ? unwrapSchema(schema) : schema;
        _avroLocBuilder.startRoot(rootSchema.getName());
    }

    protected void endRoot() {
        _avroLocBuilder.endRoot();
    }

    private JsonModel<?> buildFromSchema(Schema schema) {
        // Wrappers skip the expression step below; buildFromWrapper applies only the wrapper's
        // util expression, and the unwrapped schema gets its own expressions through the recursive
        // call.
        if (AvroSchemaUtils.isTypeWrapper(schema)) {
            return buildFromWrapper(schema);
        }

        JsonModel<?> model = null;

        switch (schema.getType()) {
        case RECORD:
            model = buildFromRecord(schema);
            break;
        case ARRAY:
            model = buildArray(schema);
            break;
        case MAP:
            model = buildMap(schema);
            break;
        case UNION:
            model = buildFromUnion(schema);
            break;
        default:
            model = buildPrimitive(schema);
            break;
        }

        // Expressions are read from this schema; for an optional union the inner schema's
        // expressions were already set by the recursive call, and these override them when
        // present.
        setUpExpressionsFromSchema(model, schema);

        return model;
    }

    private JsonModel<?> buildFromWrapper(Schema schema) {
        Schema unwrappedSchema = unwrapSchema(schema);

        JsonModel<?> model = null;
        // A choice wrapper goes through the cache under the wrapper's full name, so a choice that
        // refers to itself resolves to the same JsonChoiceModel.
        if (AvroSchemaUtils.isChoice(unwrappedSchema)) {
            model = buildWithCache(schema.getFullName(), JsonChoiceModel::new, m -> buildChoice(unwrappedSchema, (JsonChoiceModel)m));
        }
        else {
            model = buildFromSchema(unwrappedSchema);
        }

        // Set after the inner build, so the wrapper's util expression wins over one from the
        // unwrapped schema.
        String utilExprAsText = getExpressionProperty(schema, ExpressionProperty.UTIL);
        if(utilExprAsText != null) {
            model.setUtilExprAsText(utilExprAsText);
        }
        
        return model;
    }

    private JsonModel<?> buildFromField(Field field) {
        // The field is opened before recursing so that nested locations include it; the matching
        // endField below runs on both branches.
        _avroLocBuilder.startField(field.name());

        JsonModel<?> model = null;
        // A nested field is not built from its schema at all: its value is read as a string, and
        // the invisible, nullable, omitted and default settings are not applied.
        if (isNested(field)) {
            model = buildNested(field);
        } else {
            model = buildFromSchema(field.schema());
            model.setInvisible(isInvisible(field)).setNullable(getNullable(field)).setOmitted(isOmitted(field))
                    .setDefaultVal(defaultVal(field));
        }

        // Names and location are set last, so they override whatever the inner build set from the
        // field's type.
        model.setSaxName(getSaxName(field)).setJsonName(getJsonName(field)).setAvroloc(_avroLocBuilder.toString());

        _avroLocBuilder.endField();

        return model;
    }

    private boolean isNested(Field field) {
        // A missing representation, or one equal ignoring case to the JSON representation, means
        // normal parsing; any other value marks the field as nested.
        String nestedRep = getReadNestedRep(field);
        if (nestedRep == null) {
            return false;
        }
        if (nestedRep.equalsIgnoreCase(JsonReaderConfig.JSON_REPRESENTATION)) {
            return false;
        }
        return true;
    }

    private JsonStringModel buildNested(Field field) {
        return new JsonStringModel().setReadNestedOtherRep(true);
    }

    private JsonModel<?> buildFromRecord(Schema schema) {
        // Any type?
        if (schema.getFields().size() == 1 && "Any".equals(schema.getFields().get(0).name())) {
            return new JsonAnyModel();
        }

        return buildRecord(schema);
    }

    private JsonModel<?> buildRecord(Schema schema) {
        // Keyed by full name, so records with the same simple name in different namespaces are
        // cached apart.
        return buildWithCache(schema.getFullName(), JsonObjectModel::new, m -> buildRecord(schema, (JsonObjectModel)m));
    }
    
    private JsonModel<?> buildRecord(Schema schema, JsonObjectModel model){
        // Members are keyed by JSON name, so the external name, not the Avro name, is what the
        // object model looks up.
        for (Field childField : schema.getFields()) {
            JsonModel<?> childModel = buildFromField(childField);
            model.addMember(childModel.getJsonName(), childModel);
        }
        return model;
    }
    
    private JsonModel<?> buildWithCache(String name, Supplier<JsonModel<?>> modelSupplier, Consumer<JsonModel<?>> modelConsumer){
        // a recursive type
        if (_visitedRecords.contains(name)) {
            return _visitedRecordsModel.get(name);
        }

        JsonModel<?> model = modelSupplier.get();

        // Registered before the consumer runs, so self-references met during filling find this
        // instance.
        _visitedRecords.push(name);
        _visitedRecordsModel.put(name, model);

        modelConsumer.accept(model);

        // Removed once filled, so a later, non-recursive use of the same type builds a fresh model
        // instead of sharing this one.
        _visitedRecords.pop();
        _visitedRecordsModel.remove(name);

        return model;
    }

    private JsonArrayModel buildArray(Schema schema) {
        JsonModel<?> itemModel = buildFromSchema(schema.getElementType());
        // The array is mandatory only when its minimum occurrence is above zero; the item model
        // gets no location or names of its own here.
        return new JsonArrayModel(itemModel).setMandatory(getMinOccurs(schema) > 0);
    }

    private JsonModel<?> buildMap(Schema schema) {
        JsonModel<?> valueModel = buildFromSchema(schema.getValueType());
        // Unlike arrays, no mandatory flag is derived for maps.
        return new JsonMapModel(valueModel);
    }

    private JsonModel<?> buildFromUnion(Schema schema) {
        // An optional union, such as null plus one type, collapses into that type's model marked
        // not mandatory rather than becoming a choice.
        if (isOptional(schema)) {
            return buildFromSchema(getMandatorySchema(schema)).setMandatory(false);
        }

        return buildChoice(schema);
    }

    private JsonChoiceModel buildChoice(Schema schema) {
        return buildChoice(schema, new JsonChoiceModel());
    }
    
    private JsonChoiceModel buildChoice(Schema schema, JsonChoiceModel model) {
        // The index counts every branch, null included, so locations match union positions; for
        // [null, A, B] A is alternative 1 and B is alternative 2, yet the model holds two
        // alternatives.
        int alternativeIndex = 0;
        for (Schema altSchema : schema.getTypes()) {
            _avroLocBuilder.startAlternative(alternativeIndex);

            if (altSchema.getType() != Type.NULL) {
                // Names are taken before unwrapping, so they come from the wrapper, not from the
                // inner type.
                String saxName = getSaxName(altSchema);
                String jsonName = getJsonName(altSchema);

                if(isTypeWrapper(altSchema)) {
                    altSchema = unwrapSchema(altSchema);
                }
                
                JsonModel<?> altNode = buildFromSchema(altSchema).setSaxName(saxName).setJsonName(jsonName)
                        .setAvroloc(_avroLocBuilder.toString());
                setUpExpressionsFromSchema(altNode, altSchema);
                model.addAlternative(altNode);
            }

            _avroLocBuilder.endAlternative();

            alternativeIndex++;
        }

        // A null branch makes the whole choice not mandatory, even though null adds no alternative
        // model.
        if (hasNullAlternative(schema)) {
            model.setMandatory(false);
        }
        return model;
    }

    private JsonPrimitiveModel<?> buildPrimitive(Schema schema) {
        // switch based on data type: 101 is the number category, 1 is boolean
        int dataType = CommonTypes.toDataType(schema);
        JsonPrimitiveModel<?> model = null;

        // Anything neither numeric nor boolean, enums included, becomes a string model.
        if (CommonTypes.isCategory(101, dataType)) {
            model = new JsonNumberModel();
        } else if (1 == dataType) {
            model = new JsonBooleanModel();
        } else {
            model = new JsonStringModel();
        }
        // This code from the Avro type may be replaced below by one derived from the original data
        // type.
        model.setDataType(dataType);
        
        setOriginalDataType(model, getOriginalDataType(schema));
        setOriginalDataFormat(model, getOriginalDataFormat(schema));
        
        //operand
        model.setOperand(isExpressionOperandLocation(schema));
        //Enum
        setEnumeration(model, schema);

        return model;
    }
    
    private void setEnumeration(JsonPrimitiveModel<?> model, Schema schema) {
        // Enum values are kept in symbol order, each mapped back to its original symbol.
        if(schema.getType().equals(Type.ENUM)) {
            model.setEnumeration(schema.getEnumSymbols().stream().map(s -> getOriginalSymbol(s)).collect(Collectors.toList()));
        }
    }
    
    private void setOriginalDataType(JsonPrimitiveModel<?> model, String originalDataType) {
        // Only the original type names listed here change the code; null or any other name leaves
        // the Avro-derived code in place.
        if("byte".equals(originalDataType)) {
            model.setDataType(10);
        }
        else if("short".equals(originalDataType)) {
            model.setDataType(11);
        }
        else if("ubyte".equals(originalDataType)) {
            model.setDataType(14);
        }
        else if("ushort".equals(originalDataType)) {
            model.setDataType(15);
        }
        else if("uint".equals(originalDataType)) {
            model.setDataType(16);
        }
        else if("character".equals(originalDataType)) {
            model.setDataType(5);
        }
        else if("duration".equals(originalDataType)) {
            model.setDataType(23);
        }
    }
    
    private void setOriginalDataFormat(JsonPrimitiveModel<?> model, String originalDataFormat) {
        Integer dataFormat = CommonDataFormats.toOriginalDataFormat(originalDataFormat);
        // A format with no known code leaves the model's data format unchanged.
        if(dataFormat != null) {
            model.setDataFormat(CommonDataFormats.toOriginalDataFormat(originalDataFormat));
        }
    }

    private void setUpExpressionsFromSchema(JsonModel<?> model, Schema schema) {
        // Absent properties leave existing texts alone, so a later call never clears a value set
        // earlier.
        String isPresentExprAsText = getExpressionProperty(schema, ExpressionProperty.IS_PRESENT);
        if(isPresentExprAsText != null) {
            model.setIsPresentExprAsText(isPresentExprAsText);
        }
        
        String utilExprAsText = getExpressionProperty(schema, ExpressionProperty.UTIL);
        if(utilExprAsText != null) {
            model.setUtilExprAsText(utilExprAsText);
        }
    }
    
    private String getSaxName(Schema.Field field) {
        return getOriginalName(field);
    }
    
    /**
     * The SAX name is always the original name, with no fallback to the external name, unlike
     * getJsonName.
     */
    private String getSaxName(Schema sc) {
        return getOriginalName(sc);
    }

    /**
     * Returns external name defined in Avro schema. If missing, the original name is used.
     * 
     * @param field the field in Avro schema
     * @return external name defined in Avro schema or original name if missing.
     * @see getSaxName
     */
    private String getJsonName(Schema.Field field) {
        String externalName = getExternalName(field);
        return externalName == null ? getOriginalName(field) : externalName;
    }
    
    /**
     * Returns external name defined in Avro schema. If missing, the original name is used.
     * 
     * @param sc the schema in Avro schema
     * @return external name defined in Avro schema or original name if missing.
     * @see getSaxName
     */
    private String getJsonName(Schema sc) {
        String externalName = getExternalName(sc);
        return externalName == null ? getOriginalName(sc) : externalName;
    }
}
