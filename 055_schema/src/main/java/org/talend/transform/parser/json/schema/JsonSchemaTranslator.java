package org.talend.transform.parser.json.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.talend.transform.json.schema.model.JsonSchemaArray;
import org.talend.transform.json.schema.model.JsonSchemaBoolean;
import org.talend.transform.json.schema.model.JsonSchemaCombined;
import org.talend.transform.json.schema.model.JsonSchemaConst;
import org.talend.transform.json.schema.model.JsonSchemaEnum;
import org.talend.transform.json.schema.model.JsonSchemaInteger;
import org.talend.transform.json.schema.model.JsonSchemaMap;
import org.talend.transform.json.schema.model.JsonSchemaModel;
import org.talend.transform.json.schema.model.JsonSchemaNull;
import org.talend.transform.json.schema.model.JsonSchemaNumber;
import org.talend.transform.json.schema.model.JsonSchemaObject;
import org.talend.transform.json.schema.model.JsonSchemaRef;
import org.talend.transform.json.schema.model.JsonSchemaString;
import org.talend.transform.json.schema.model.JsonSchemaTrue;
import org.talend.transform.parser.XMLNameUtils;
import org.talend.transform.parser.model.ModelAnyType;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFloatType;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelGroupType;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelNumberType;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.model.ModelTypeStructure;

/**
 * Translates a JSON schema model tree into Data Model types. translate keeps per-call state in the
 * fields below, so one instance must not run two translations at once.
 */
public class JsonSchemaTranslator {

    private final ModelFactory _dmFactory;
    /**
     * Keyed by reference URI string. Unlike the stacks below, this map is not reset by prolog, so
     * types are shared across translate calls on the same instance.
     */
    private final Map<String, ModelType<?>> _cachedTypes = new TreeMap<>();
    private final Supplier<ModelFolder> _schemasFS;
    /**
     * Holds the QName of the element or alternative being built. aDmDimension peeks at it to name
     * nested array dimensions, so every push must be matched by a pop before returning.
     */
    private Stack<QName> _elStack;

    /**
     * Name given to the any-type that stands for a reference met while that same reference is
     * still being translated. The post-processor receives the same QName so it can find these
     * nodes.
     */
    public final static QName RECURSIVE_REF_PLACEHOLDER = new QName("___recursive_reference_placeholder___");
    private Stack<String> _pendingRefs;
    private Map<String, ModelType<?>> _recursiveRefs;
    private final List<Pattern> _BlackListedRefs;

    public JsonSchemaTranslator(ModelFactory dmFactory,
                                Supplier<ModelFolder> schemasFS,
                                List<Pattern> BlackListedRefs) {
        _dmFactory = dmFactory;
        _schemasFS = schemasFS;
        _BlackListedRefs = BlackListedRefs;
    }

    /**
     * Converts a JSON schema into Data Model format.
     *
     * @param jsName a name for the data model.
     * @param jsSchema the JSON schema to be converted.
     * @return the Data Model object, representing the JSON schema structure.
     */
    public ModelTypeStructure translate(String jsName,
                                        JsonSchemaModel jsSchema) {
        // prolog must run first: it replaces the element stack, the pending-reference stack and
        // the recursive-reference map left by any earlier call.
        prolog();
        QName name = getXmlName(jsName);
        // The root name is pushed before translating, so a root schema that is an array of arrays
        // takes this name for its inner dimension.
        _elStack.push(name);
        ModelType<?> dmType = aDmType(jsSchema) //
            .setName(name) //
            .setDoc(getDoc(jsSchema));
        ModelTypeStructure structModel = addStructure(name,
            dmType);
        _elStack.pop();
        // Post-processing runs only after the structure has been added to the folder and the
        // element stack is empty again.
        epilog();
        return structModel;
    }

    /**
     * Does any processing that need to be done before JSON Schema translation.
     */
    private void prolog() {
        _elStack = new Stack<>();
        _pendingRefs = new Stack<>();
        _recursiveRefs = new HashMap<>();
    }

    /**
     * Does any processing that is required after JSON Schema translation.
     */
    private void epilog() {

        // The post-processor receives the recursive-reference map built during this call, together
        // with the placeholder name used for those references.
        JsonSchemaTranslatorPostProcessor.postProcess(_dmFactory,
            _schemasFS,
            _recursiveRefs,
            RECURSIVE_REF_PLACEHOLDER);
    }

    /**
     * Create a new model structure and add to the folder.
     *
     * @param name the name of the new structure.
     * @param dmType the type of the new structure.
     * @return the new model structure.
     */
    private ModelTypeStructure addStructure(QName name,
                                            ModelType<?> dmType) {
        // The folder supplier is called on every translation, so each structure goes to whatever
        // folder it returns at that moment.
        return _dmFactory.aTypeStructure(name.getLocalPart(),
            dmType,
            _schemasFS.get());
    }

    /**
     * Creates the appropriate Data Model type from a JSON schema.
     *
     * @param jsSchema the JSON schema to be converted.
     * @return the Data Model type, representing the JSON schema structure.
     */
    protected ModelType<?> aDmType(JsonSchemaModel jsSchema) {
        ModelType<?> dmType = null;
        if (jsSchema instanceof JsonSchemaArray) {
            dmType = aDmArrayType((JsonSchemaArray)jsSchema);
        } else if (jsSchema instanceof JsonSchemaObject) {
            dmType = aDmGroupType((JsonSchemaObject)jsSchema);
        } else if (jsSchema instanceof JsonSchemaMap) {
            dmType = aDmMapType((JsonSchemaMap)jsSchema);
        } else if (jsSchema instanceof JsonSchemaCombined) {
            dmType = aDmCombinedType((JsonSchemaCombined)jsSchema);
        } else if (jsSchema instanceof JsonSchemaRef) {
            dmType = aDmRefType((JsonSchemaRef)jsSchema);
        } else {
            dmType = aDmPrimitiveType(jsSchema);
        }
        return dmType;
    }

    /**
     * For JsonSchemaArray alternatives. Creates a repeating structure.
     *
     * @param jsSchema The JsonSchemaArray instance that holds the repeatable
     * items information.
     * @return the repeating structure as DM.
     */
    private ModelType<?> aDmArrayType(JsonSchemaArray jsSchema) {

        // Arrays become their item type; the repetition itself is expressed by the element's
        // minOccurs/maxOccurs, set in setElementCardinality.
        ModelType<?> dmItemsType = null;
        if (jsSchema.getItems() != null) {
            if (jsSchema.getItems() instanceof JsonSchemaArray) {
                // Items that are themselves arrays become a nested dimension named after the
                // element on top of the stack.
                dmItemsType = aDmDimension((JsonSchemaArray)jsSchema.getItems());
            } else {
                dmItemsType = aDmType(jsSchema.getItems());
            }
        } else if (jsSchema.getPrefixItems() != null && jsSchema.getPrefixItems().size() > 0) {
            // Without items, prefixItems become a choice with one alternative per position, not a
            // fixed-order sequence.
            dmItemsType = aDmChoiceType(jsSchema.getPrefixItems());
        } else {
            // An array with no item information accepts anything.
            dmItemsType = aDmAnyType(jsSchema);
        }
        return dmItemsType;
    }

    /**
     * For JsonSchemaArray alternatives. Creates a multidimensional array by
     * nesting arrays inside arrays.
     *
     * @param jsSchema The JsonSchemaArray instance that holds the
     * multidimensional (nested) arrays information.
     * @return the repeating structure as DM.
     */
    private ModelType<?> aDmDimension(JsonSchemaArray jsSchema) {
        // The inner array's minItems/maxItems bound the nested dimension; the outer array's bounds
        // go to the element cardinality.
        ModelType<?> dmItemsType = aDmType(jsSchema.getItems());
        return _dmFactory.asArrayInArray(_elStack.peek(), //
                dmItemsType,
                getMinItems(jsSchema),
                getMaxItems(jsSchema));
    }

    /**
     * @param jsSchema The JsonSchemaObject instance that holds the structure
     * description.
     * @return the structure as DM.
     */
    private ModelType<?> aDmGroupType(JsonSchemaObject jsSchema) {

        final ModelSequenceType dmGroupType = _dmFactory.aSequenceType();
        // Properties matching a black-listed reference pattern, or arrays of them, are skipped
        // entirely. Elements follow the iteration order of the properties map.
        jsSchema.getProperties().entrySet().stream() //
                .filter(e -> ! isBlackListedRef(e.getValue()))
                .forEach(e -> addSequenceElement(e.getKey(),
                    e.getValue(),
                    dmGroupType,
                    jsSchema.getRequired()));

        return dmGroupType;
    }

    private void addSequenceElement(String jsName,
                                    JsonSchemaModel jsSchema,
                                    ModelGroupType<?> dmGroupType,
                                    List<String> swRequired) {
        // The unique name is computed before the push, against siblings already added; e.g. a
        // second "id" becomes "id_1".
        QName elName = getUniqueXmlName(jsName,
            dmGroupType);
        // Pushed before translating the property, so nested array dimensions and choices below can
        // read this element's name.
        _elStack.push(elName);
        ModelType<?> type = aDmType(jsSchema);
        ModelElement dmEl = _dmFactory.anElement(elName) //
            .setType(type) //
            .setNillable(isNillable(jsSchema)) //
            .setDoc(getDoc(jsSchema)) //
            .setDefaultValue(getDefaultAsString(jsSchema));
        // Cardinality is set before optionality because setOptionality may override minOccurs. A
        // non-required array with minItems 2 ends with minOccurs 0; a required one keeps 2.
        setElementCardinality(dmEl,
            jsSchema);
        setOptionality(dmEl,
            jsName,
            swRequired);
        // The JSON name is kept as external name only when the XML name differs, e.g. after the
        // comma drop or a uniqueness suffix.
        setExternalName(dmEl,
            jsName);

        dmGroupType.addElement(dmEl);
        _elStack.pop();
    }

    private ModelType<?> aDmMapType(JsonSchemaMap jsSchema) {
        // Only the value schema is translated; keys are not part of the map type.
        ModelType<?> valueType = aDmType(jsSchema.getValue());
        return _dmFactory.aMapType(valueType);
    }

    /**
     * For JsonSchemaCombined. Creates a structure that represents the
     * combination of schemas.
     *
     * @param jsSchema The JsonSchemaCombined instance that holds information
     * about the combination of schemas.
     * @return the resulting structure as DM.
     */
    private ModelType<?> aDmCombinedType(JsonSchemaCombined jsSchema) {
        // The list is copied so that the schemas held by the combined schema are not affected by
        // changes to this list.
        List<JsonSchemaModel> schemas = new ArrayList<>(jsSchema.getSchemas()); // copy
                                                                                // list,
                                                                                // maybe
                                                                                // altered
                                                                                // later
        JsonSchemaModel commonSchema = jsSchema.getCommonSchema();
        // The common part is translated first; it is the base every alternative is merged with or
        // aligned to.
        ModelType<?> dmType = aDmType(commonSchema);
        return aDmCombinedType(dmType,
            jsSchema.getCombinationType(),
            commonSchema,
            schemas);
    }

    private ModelType<?> aDmCombinedType(ModelType<?> commonType,
                                         JsonSchemaCombined.CombinationType combinationType,
                                         JsonSchemaModel commonSchema,
                                         List<JsonSchemaModel> schemas) {

        switch (combinationType) {
        case ALLOF:
            return aDmAllOfType(commonType,
                commonSchema,
                schemas);
        case ANYOF:
            return aDmAnyOfType(commonType,
                commonSchema,
                schemas);
        case ONEOF:
            return aDmOneOfType(commonType,
                commonSchema,
                schemas);
        default:
            // Reached only for a combination type not handled above.
            throw unknownConditionTypeException(combinationType);
        }
    }

    private JsonSchemaParserException unknownConditionTypeException(JsonSchemaCombined.CombinationType combinationType) {
        return new JsonSchemaParserException(Messages.getMessage("JsonSchemaTranslator.UnknownConditionTypeException", //$NON-NLS-1$
            combinationType));
    }

    /**
     * For JsonSchemaCombined of type ComplinationType.ALLOF. ALLOF implies the
     * existence of multiple schemas that need to be combined into a single
     * structure; the combination can fail if one schema cannot be combined with
     * the base structure.
     *
     * @param dmType The DM representation of the common schema properties.
     * @param commonSchema The common schema properties are the common properties
     * used as a base for merging.
     * @param allOf The schemas that will be combined into a single structure
     * with the base schema.
     *
     * @return the resulting structure as DM.
     */
    private ModelType<?> aDmAllOfType(ModelType<?> dmType,
                                      JsonSchemaModel commonSchema,
                                      List<JsonSchemaModel> allOf) {
        ModelType<?> mergedType = dmType;
        for (JsonSchemaModel jsSchema : allOf) {
            ModelType<?> otherDmType = aDmType(jsSchema);
            mergedType = merge(mergedType,
                otherDmType);
        }
        // The "required" list of the common object is applied to every element of the merged
        // sequence, including those that came from the allOf schemas. A name absent from that list
        // sets minOccurs back to 0.
        if (commonSchema instanceof JsonSchemaObject //
            && mergedType instanceof ModelSequenceType) { // make sure
                                                          // "required" keys are
                                                          // applied to the
                                                          // common part
            final List<String> swRequired = ((JsonSchemaObject)commonSchema).getRequired();
            ((ModelSequenceType)mergedType).getElements() //
                    .forEach(el -> {
                        // The required list holds JSON names; the external name is that JSON name
                        // whenever the XML name had to differ from it.
                        String jsName = el.getExternalName() == null //
                                ? el.getLocalName() //
                                : el.getExternalName();
                        setOptionality(el,
                            jsName,
                            swRequired);
                    });
        }
        return mergedType;
    }

    /**
     * Tries to merge two DM structures into a new structure.
     *
     * @param dmType the reference structure. The methods tries to produce a
     * structures that is superset of the reference structure.
     * @param otherDmType structure to be merged with the reference.
     * @return the merged type, or an exception if cannot be merged.
     */
    private ModelType<?> merge(ModelType<?> dmType,
                               ModelType<?> otherDmType) {
        // clone only gives groups a new container; the elements inside, and primitive types, are
        // the same instances as before.
        dmType = clone(dmType); // clone the base type to avoid
                                // modification
        if (dmType instanceof ModelAnyType) { // anyfy absorbs any type
            return clone(otherDmType);
        } else if (otherDmType instanceof ModelAnyType) {
            return dmType;
        } else if (dmType instanceof ModelSequenceType //
            && otherDmType instanceof ModelSequenceType) {
            return addMissingElements((ModelSequenceType)dmType,
                (ModelSequenceType)otherDmType);
        } else if (dmType instanceof ModelChoiceType //
            && otherDmType instanceof ModelChoiceType) {
            return addMissingElements((ModelChoiceType)dmType,
                (ModelChoiceType)otherDmType);
        } else if (dmType instanceof ModelPrimitiveType //
            && otherDmType instanceof ModelPrimitiveType) {
            return mergePrimitive((ModelPrimitiveType<?>)dmType,
                (ModelPrimitiveType<?>)otherDmType);
        } else {
            // Any other pairing is an error, e.g. a sequence merged with a primitive, or a
            // sequence merged with a choice.
            throw cannotMergeException(dmType,
                otherDmType);
        }
    }

    /**
     * Merges two instances of ModelGroupType. The resulting instance will be a
     * superset of the reference.
     *
     * @param dmType the reference type.
     * @param otherDmType type to be merged with the reference.
     * @return the merged type
     */
    private ModelGroupType<?> addMissingElements(ModelGroupType<?> dmType,
                                                 ModelGroupType<?> otherDmType) {
        // Elements are matched by QName. On a clash the reference type's element is kept and the
        // other one is dropped; only missing ones are cloned and appended, in their own order.
        otherDmType.getElements().stream()//
                .filter(el -> ! contains(dmType,
                    el.getName())) // add missing
                .forEach(el -> dmType.addElement(clone(el)));
        // dmType is changed in place and returned. Its name is cleared because the result no
        // longer stands for either named input.
        dmType.setName(null); // as there is only one combined type
                              // for all alternatives
        return dmType;
    }

    /**
     * Attempts to merge two instances of ModelPrimitiveType into a common
     * instance of the superclass.
     *
     * @param dmType the reference type.
     * @param otherDmType object to be merged with the reference type.
     * @return the merged type, with the union of both enumerations.
     */
    private ModelPrimitiveType<?> mergePrimitive(ModelPrimitiveType<?> dmType,
                                                 ModelPrimitiveType<?> otherDmType) {

        // A string on either side wins. Otherwise the reference type's kind is kept, so integer +
        // float yields integer.
        ModelPrimitiveType<?> mergedType = clonePrimitive(dmType);
        if (dmType instanceof ModelStringType) {
            if (otherDmType instanceof ModelStringType) {
                // keep dmType
            }
        } else if (otherDmType instanceof ModelStringType) {
            // Here the result is a copy of otherDmType; the enumeration union below is still
            // taken from both inputs.
            mergedType = clonePrimitive(otherDmType);
        } else if (dmType instanceof ModelNumberType) {
            if (otherDmType instanceof ModelNumberType) {
                // keep dmType
            }
        }
        mergedType.setEnumeration(mergeEnums(dmType,
            otherDmType));
        return mergedType;
    }

    /**
     * Merges enumerations (lists of named values) for primitive types.
     *
     * @param dmType a primitive type.
     * @param otherDmType a primitive type.
     * @return the union of the two enumerations.
     */
    private Map<String, String> mergeEnums(ModelPrimitiveType<?> dmType,
                                           ModelPrimitiveType<?> otherDmType) {
        if (dmType.getEnumeration() == null //
            && otherDmType.getEnumeration() == null) {
            // The result is null only when neither side has an enumeration; if only one side has
            // one, a copy of it is returned.
            return null;
        }
        // Reference entries come first and win on duplicate keys. For example {a, b} + {b, c}
        // gives {a, b, c}.
        final Map<String, String> merged = new LinkedHashMap<>();
        if (dmType.getEnumeration() != null) {
            merged.putAll(dmType.getEnumeration());
        }
        if (otherDmType.getEnumeration() != null) {
            otherDmType.getEnumeration().entrySet().stream() //
                    .filter(e -> ! merged.containsKey(e.getKey())) //
                    .forEach(e -> merged.put(e.getKey(),
                        e.getValue()));
        }
        return merged;
    }

    /**
     * Creates a JsonSchemaParserException, notiying of the incompatibility of
     * two schemas
     *
     * @param dmType First schema to be combined.
     * @param otherDmType Second schema to be combined.
     * @return a JsonSchemaParserException to be thrown by the caller.
     */
    private JsonSchemaParserException cannotMergeException(ModelType<?> dmType,
                                                           ModelType<?> otherDmType) {
        return new JsonSchemaParserException(Messages.getMessage("JsonSchemaTranslator.CannotMergeSchemas", //$NON-NLS-1$
            dmType.getClass().getSimpleName(),
            otherDmType.getClass().getSimpleName()));
    }

    /**
     * For JsonSchemaCombined of type ComplinationType.ONEOF. ONEOF implies the
     * existence of different structures out of which only one can be chosen.
     *
     * @param commonType The DM representation of the common schema properties.
     * @param commonSchema The common schema properties are the common properties
     * used as a base for merging.
     * @param oneOf The schemas that are available as different structure
     * alternatives. Only one of them can be chosen.
     *
     * @return the resulting structure as DM.
     */
    private ModelType<?> aDmOneOfType(ModelType<?> commonType,
                                      JsonSchemaModel commonSchema,
                                      List<JsonSchemaModel> oneOf) {
        // Null alternatives and a lone bare array alternative are removed first. For an object
        // common schema only alternatives with at least one property remain.
        List<JsonSchemaModel> models = getEffectiveModels(commonSchema,
            oneOf);
        // Example: oneOf [{"type":"null"}, {"$ref":...}] leaves one model, which is aligned below;
        // a list of nulls only leaves none.
        if (models.size() == 0) { // if only common schema describes the data,
            return commonType; // all alternatives are nothing else but the
                               // commonType - stop here
        } else if (commonType instanceof ModelChoiceType) {
            // When the common schema is itself a choice, the alternatives are added as-is, without
            // aligning them to the common type.
            return addToChoice((ModelChoiceType)commonType,
                models);
        } else if (models.size() == 1) { // align the model with the common
                                         // type
            return align(commonType,
                models.get(0));
        } else {
            // Two or more remaining alternatives each become a choice element aligned to the
            // common type.
            return aDmChoiceType(commonType,
                models);
        }
    }

    /**
     * For JsonSchemaCombined oneOf. Adds choice alternatives to an existing
     * schema type, representing the base schema.
     *
     * @param choiceType the existing choice handling the oneOf alternatives.
     * @param models the list of alternatives schemas.
     * @return the resulting ChoiceType.
     */
    private ModelType<?> addToChoice(ModelChoiceType choiceType,
                                     List<JsonSchemaModel> models) {
        models.forEach(m -> addToChoice(m,
            choiceType));
        return choiceType;
    }

    /**
     * Handles JsonSchemaCombined oneOf alternatives represented by complex
     * data; the complex type is part of a choice that is based a a previous
     * commonSchema
     *
     * @param altSchema the JSON schema representing the alternative type.
     * @param choiceType the choice structure implementing the oneOf
     * alternatives.
     */
    private void addToChoice(JsonSchemaModel altSchema,
                             ModelChoiceType choiceType) {

        addChoiceElement(altSchema,
            choiceType,
            () -> aDmType(altSchema));
    }

    /**
     * For JsonSchemaCombined oneOf. Creates a choice structure when multiple
     * qualifying alternative structures are available.
     *
     * @param commonType The DM representation of the common schema properties.
     * @param models list of model to be merged with the base type.
     *
     * @return the resulting choice structure.
     */
    private ModelChoiceType aDmChoiceType(ModelType<?> commonType,
                                          List<JsonSchemaModel> models) {
        ModelChoiceType choiceType = _dmFactory.aChoiceType();
        models.forEach(m -> addToChoice(commonType,
            m,
            choiceType));
        return choiceType;
    }

    /**
     * Handles JsonSchemaCombined oneOf alternatives represented by complex
     * data; the complex type is part of a choice that is based a a previous
     * commonSchema
     *
     * @param commonType the common schema properties are the common properties
     * used as a base for merging.
     * @param altSchema the JSON schema representing the alternative type.
     * @param choiceType the choice structure implementing the oneOf
     * alternatives.
     */
    private void addToChoice(ModelType<?> commonType,
                             JsonSchemaModel altSchema,
                             ModelChoiceType choiceType) {
        addChoiceElement(altSchema,
            choiceType,
            () -> align(commonType,
                altSchema));
    }

    /**
     * Align common type left structure with other type structure; when a type
     * gets embedded in another where the internal structure slightly differs by
     * keeping same elements in common. The common elements will be aligned by
     * keeping the types of the embedder schema.
     *
     * @param commonType type of the embedder model.
     * @param altSchema the embedded model.
     * @return the aligned type.
     */
    private ModelType<?> align(ModelType<?> commonType,
                               JsonSchemaModel altSchema) {
        // The alternative is translated here, inside the caller's push, so nested types see the
        // alternative's name.
        ModelType<?> altType = aDmType(altSchema);
        // Sequences are aligned element by element. Primitives are merged: a string wins and
        // enumerations are united.
        if (commonType instanceof ModelSequenceType //
            && altType instanceof ModelSequenceType) {
            return align((ModelGroupType<?>)commonType,
                (ModelGroupType<?>)altType);
        } else if (commonType instanceof ModelPrimitiveType //
            && altType instanceof ModelPrimitiveType) {
            return mergePrimitive((ModelPrimitiveType<?>)commonType,
                (ModelPrimitiveType<?>)altType);
        } else if (commonType instanceof ModelAnyType) {
            // An any-type common part gives way entirely to the alternative.
            return altType;
        } else {
            // For any other pairing, e.g. a common sequence with a primitive alternative, the
            // alternative's own type is dropped.
            return commonType;
        }
    }

    /**
     * Aligns two instances of ModelGroupType. The resulting instance will
     * contain most of the left hand type elements, with the types replaced from
     * the right hand type elements.
     *
     * @param commonType the reference type.
     * @param altType type to be merged with the reference.
     * @return the merged type
     */
    private ModelType<?> align(ModelGroupType<?> commonType,
                               ModelGroupType<?> altType) {
        // Elements shared by name take the alternative's type; elements found only in the
        // alternative are appended. The result's name is cleared by addMissingElements.
        ModelGroupType<?> resType = _dmFactory //
                .aSequenceType() //
                .setName(commonType.getName()) //
                .setDoc(commonType.getDoc());
        commonType.getElements().forEach(el -> resType.addElement(getElement(altType,
            el.getName()).isPresent() ? clone(el) : el));
        alignCommonElements(resType,
            altType);
        return addMissingElements(resType,
            altType);
    }

    /**
     * Aligns the two versions of elements shared by both group types.
     *
     * @param resType the group type to be aligned.
     * @param altType the type used to align with.
     */
    private void alignCommonElements(ModelGroupType<?> resType,
                                     ModelGroupType<?> altType) {
        resType.getElements().stream() //
                .filter(el -> getElement(altType,
                    el.getName()).isPresent()) //
                .forEach(el -> el.setType(getElement(altType,
                    el.getName()).get().getType()));
    }

    /**
     * Gets the alternative schemas that should be considered for building the
     * Data Model.
     *
     * @param commonSchema The schema common to all alternative data
     * representations.
     * @param schemas alternative schemas to be filtered.
     *
     * @return minimal list of alternative schemas that need to be added the DM
     * type; an empty list if the commonType can be kept as is.
     */
    private List<JsonSchemaModel> getEffectiveModels(JsonSchemaModel commonSchema,
                                                     List<JsonSchemaModel> schemas) {
        // A single alternative is returned untouched, even if it is the null schema or a bare
        // array.
        if (schemas.size() == 1) {
            return schemas;
        } else if (isNillable(schemas)) {
            return (getEffectiveModels(commonSchema,
                getNonNullModels(schemas)));
        } else if (hasRepeatIndicator(schemas)) {
            return (getEffectiveModels(commonSchema,
                getNonArrayModels(schemas)));
        } else if (commonSchema instanceof JsonSchemaObject) {
            // Empty objects add nothing to an object common schema, e.g. oneOf
            // [{"required":[...]}, {"properties":{...}}] keeps only the second.
            return getNonEmptyObjects(schemas);
        } else {
            return schemas;
        }
    }

    /**
     * Gets the list of schemas that contain at least one property.
     *
     * @param schemas list of schemas that should be filtered.
     *
     * @return minimal list of alternate schemas.
     */
    private List<JsonSchemaModel> getNonEmptyObjects(List<JsonSchemaModel> schemas) {
        return schemas.stream() //
                .filter(this::isNotEmptyObject) //
                .collect(Collectors.toList());
    }

    /**
     * Checks if a schema is describing an object with at least one property.
     *
     * @param jsSchema schema to be verified.
     * @return true if the schema describes a structure with at least one
     * property, or false otherwise.
     */
    private boolean isNotEmptyObject(JsonSchemaModel jsSchema) {
        // Combined schemas are judged by their common part and references by their target. An
        // unresolved reference (null target) counts as empty.
        if (jsSchema instanceof JsonSchemaCombined) {
            return isNotEmptyObject(((JsonSchemaCombined)jsSchema).getCommonSchema());
        } else if (jsSchema instanceof JsonSchemaRef) {
            return isNotEmptyObject(((JsonSchemaRef)jsSchema).getRefed());
        } else if (jsSchema instanceof JsonSchemaObject //
            && ((JsonSchemaObject)jsSchema).getProperties().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasRepeatIndicator(List<JsonSchemaModel> alternatives) {
        List<JsonSchemaModel> arrays = getArrayModels(alternatives);
        // The indicator requires exactly one array alternative. Two array alternatives never
        // count, even if both are bare.
        if (arrays.size() != 1) {
            return false;
        }
        JsonSchemaArray array = (JsonSchemaArray)arrays.get(0);
        // Only an array with neither items nor prefixItems is a repeat indicator.
        if (array.getItems() == null && array.getPrefixItems() == null) {
            return true;
        }
        return false;
    }

    /**
     * For JsonSchemaCombined anyOf. Creates a structure that represents the
     * addition of optional schemas to a given schema.
     *
     * @param dmType the common schema properties represented as a DM type.
     * @param commonSchema The common schema properties are the common properties
     * used as a base for merging.
     * @param anyOf The schemas that will optionally be added to produce the
     * resulting schema.
     *
     * @return the resulting structure as DM.
     */
    private ModelType<?> aDmAnyOfType(ModelType<?> dmType,
                                      JsonSchemaModel commonSchema,
                                      List<JsonSchemaModel> anyOf) {
        // A single anyOf schema is merged like allOf. Several anyOf schemas are handled like
        // oneOf, as a choice.
        if (anyOf.size() == 1) {
            return aDmAllOfType(dmType,
                commonSchema,
                anyOf);
        } else {
            return aDmOneOfType(dmType,
                commonSchema,
                anyOf);
        }
    }

    /**
     * For JsonSchemaArray prefix items. Creates a choice with one element per
     * alternative, skipping black-listed references.
     *
     * @param alternatives alternative schemas from which only one (or more)
     * will be chosen to describe the data at hand.
     * @return the data structure that represents the selectable alternatives as
     * DM.
     */
    private ModelType<?> aDmChoiceType(List<JsonSchemaModel> alternatives) {
        ModelChoiceType choiceType = _dmFactory.aChoiceType();
        // Black-listed references, or arrays of them, get no alternative at all.
        alternatives.stream().filter(s -> !isBlackListedRef(s) )
                .forEach(s -> addChoiceElement(s, choiceType,() -> aDmType(s)));
        return choiceType;
    }

    /**
     * Adds a model to a choice.
     *
     * @param altSchema JSon schema model from which to get the "titel"
     * attribute for chice name.
     * @param dmChoiceType the choice to be completed with the supplied
     * altSchema model.
     * @param s the one shot operation that translates the altSchema element to a
     * model item.
     */
    private void addChoiceElement(JsonSchemaModel altSchema,
                                  ModelChoiceType dmChoiceType,
                                  Supplier<ModelType<?>> s) {
        // The name is computed before the push, and the supplier is called exactly once after it,
        // so a nested array inside the alternative is named after the alternative.
        QName altName = getUniqueXmlAlternativeName(altSchema,
            dmChoiceType);
        _elStack.push(altName);
        ModelElement dmEl = _dmFactory.anElement(altName) //
            .setType(s.get()) //
            .setDoc(getDoc(altSchema)) //
            .setNillable(isNillable(altSchema)) //
            .setDefaultValue(getDefaultAsString(altSchema));
        setElementCardinality(dmEl,
            altSchema);
        dmChoiceType.addElement(dmEl);
        _elStack.pop();
    }

    /**
     * Computes a name for an alternative of the choice (union), unique among
     * the choice elements.
     *
     * @param altSchema the JSON schema alternative.
     * @param choiceType the ModelChoiceType DM object that represents the
     * union.
     * @return the name of the union alternative, to be used as XSD element
     * name.
     */
    private QName getUniqueXmlAlternativeName(JsonSchemaModel altSchema,
                                              ModelChoiceType choiceType) {
        String jsName = getAlternativeName(altSchema);
        return getUniqueXmlName(jsName,
            choiceType);
    }

    /**
     * Generates a name for a choice alternative based on the remote schema or
     * type described by the JSON schema model.
     *
     * @param jsSchema the JSON scheam model describing a choice alternate.
     * @return the name of the alternative.
     */
    private String getAlternativeName(JsonSchemaModel jsSchema) {
        // A reference is named after the last segment of its URI after '/' or, failing that, ':'.
        // "#/definitions/Pet" and "urn:x:Pet" both give "Pet".
        if (jsSchema instanceof JsonSchemaRef) {
            return extractRefName((JsonSchemaRef)jsSchema);
        } else {
            return nameFromModel(jsSchema);
        }
    }

    /**
     * For JsonSchemaRef. Retrieves the referenced schema instance and uses is to
     * produced the Data Model type. It also caches the computed types in
     * order to generate each of them only once.
     *
     * @param jsSchema a bean holding the reference information.
     * @return the type referred by the reference.
     */
    private ModelType<?> aDmRefType(JsonSchemaRef jsSchema) {

        // References are cached by their full URI string, so every later use of the same reference
        // gets the very same type instance. The cache is checked before resolution, so a cached
        // reference never raises the unresolved-reference error. prolog does not clear this cache;
        // it lives as long as the translator.
        String ref = jsSchema.getRefURI().toString();
        if (_cachedTypes.containsKey(ref)) {
            return _cachedTypes.get(ref);
        }
        JsonSchemaModel refedSchema = jsSchema.getRefed();
        if (refedSchema == null) {
            throw new JsonSchemaParserException(Messages.getMessage("JsonSchemaTranslator.UnresolvedReference", //$NON-NLS-1$
                ref));
        }
        // A reference already on the pending stack is still being translated further up the call
        // chain, so it refers to itself directly or through other schemas. Recursing would never
        // end. An any-type named RECURSIVE_REF_PLACEHOLDER, with the URI as its doc, is returned
        // instead and recorded for the post-processor.
        if (_pendingRefs.contains(ref)) {

            ModelType<?> tempType = _dmFactory.anAnyType() //
                    .setName(RECURSIVE_REF_PLACEHOLDER).setDoc(ref);

            _recursiveRefs.put(ref,
                tempType);

            return tempType;
        }

        // The push and the pop bracket the translation of the referenced schema. An exception in
        // between skips the pop; prolog builds a new stack on the next translate call.
        _pendingRefs.push(ref);
        // The name comes from the last segment of the fragment, e.g.
        // "defs.json#/definitions/Address" gives "Address". It is null when there is no '#' or no
        // '/' after it, e.g. "#Address".
        ModelType<?> dmType = aDmType(refedSchema) //
            .setName(getNameFromRef(ref));

        _pendingRefs.pop();
        // Once the real type exists it replaces the placeholder entry. The post-processor thus
        // receives, for each reference met recursively, the URI mapped to its finished type.
        if (_recursiveRefs.containsKey(ref)) {
            _recursiveRefs.put(ref,
                dmType);
        }
        _cachedTypes.put(ref,
            dmType);
        return dmType;
    }

    /**
     * Gets the simple name from a reference URI.
     *
     * @param ref URI of the reference
     * @return the simple name of the reference
     */
    private String extractSimpleName(String ref) {
        int pos = ref.lastIndexOf("/");
        if (pos == -1) {
            pos = ref.lastIndexOf(":");
        }
        if (pos == -1) {
            return ref;
        }
        return ref.substring(pos + 1);
    }

    /**
     * Gets the simple name from a JSON schema reference.
     *
     * @param jsSchema JSON schema reference
     * @return the simple name of the reference
     */
    private String extractRefName(JsonSchemaRef jsSchema) {
        return extractSimpleName(jsSchema.getRefURI().toString());
    }

    /**
     * Converts the JSON schema model to DM format. The schema model must not be
     * a reference or a structural object.
     *
     * @param jsSchema the JSON schema model representing a simple item.
     * @return the model as DM.
     */
    public ModelType<?> aDmPrimitiveType(JsonSchemaModel jsSchema) {
        ModelType<?> dmType = null;
        // String is tested first, and it excludes the date, time and date-time formats. The date
        // tests below are therefore only reached with a non-null format, which contentEquals
        // requires.
        if (isStringType(jsSchema)) { // order is relevant
            dmType = aDmStringType((JsonSchemaString)jsSchema);
        } else if (isIntegerType(jsSchema)) {
            dmType = aDmIntegerType((JsonSchemaNumber)jsSchema);
        } else if (isNumberType(jsSchema)) {
            dmType = aDmNumberType((JsonSchemaNumber)jsSchema);
        } else if (isBooleanType(jsSchema)) {
            dmType = aDmBooleanType((JsonSchemaBoolean)jsSchema);
        } else if (isDateType(jsSchema)) {
            dmType = aDmDateType((JsonSchemaString)jsSchema);
        } else if (isTimeType(jsSchema)) {
            dmType = aDmTimeType((JsonSchemaString)jsSchema);
        } else if (isDateTimeType(jsSchema)) {
            dmType = aDmDateTimeType((JsonSchemaString)jsSchema);
        } else if (isEnumType(jsSchema)) {
            dmType = aDmEnumType((JsonSchemaEnum)jsSchema);
        } else if (isConstType(jsSchema)) {
            dmType = aDmConstType((JsonSchemaConst)jsSchema);
        } else if (isEmptyType(jsSchema)) {
            dmType = aDmAnyType((JsonSchemaTrue)jsSchema);
        } else if (isNullType(jsSchema)) {
            dmType = aDmAnyType((JsonSchemaNull)jsSchema);
        } else {
            // Any model kind not listed here, including a null schema argument, falls through to
            // this error.
            throw new JsonSchemaParserException(Messages.getMessage("JsonSchemaTranslator.UnknownSchema", //$NON-NLS-1$
                jsSchema));
        }
        return dmType;
    }

    /**
     * Checks if the schema describes an "Empty" type
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes an "Empty" type, or false otherwise.
     */
    private boolean isEmptyType(JsonSchemaModel jsSchema) {
        return (jsSchema instanceof JsonSchemaTrue);
    }

    /**
     * Checks if the schema describes a "Null" type
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes a "Null" type, or false otherwise.
     */
    private boolean isNullType(JsonSchemaModel jsSchema) {
        return (jsSchema instanceof JsonSchemaNull);
    }

    /**
     * Checks if the schema describes a "DateTime"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes a "DateTime", or false otherwise.
     */
    private boolean isDateTimeType(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaString) {
            String format = ((JsonSchemaString)jsSchema).getFormat();
            if ("date-time".contentEquals(format)) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the schema describes a "Date"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes a "Date", or false otherwise.
     */
    private boolean isDateType(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaString) {
            String format = ((JsonSchemaString)jsSchema).getFormat();
            if ("date".contentEquals(format)) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the schema describes a "Time"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes a "Time", or false otherwise.
     */
    private boolean isTimeType(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaString) {
            String format = ((JsonSchemaString)jsSchema).getFormat();
            if ("time".contentEquals(format)) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the schema describes an "Integer"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes an "Integer", or false otherwise.
     */
    private boolean isIntegerType(JsonSchemaModel jsSchema) {
        return (jsSchema instanceof JsonSchemaInteger);
    }

    /**
     * Checks if the schema describes an "Number"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes an "Number", or false otherwise.
     */
    private boolean isNumberType(JsonSchemaModel jsSchema) {
        return (jsSchema instanceof JsonSchemaNumber);
    }

    /**
     * Checks if the schema describes an "String"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes an "String", or false otherwise.
     */
    private boolean isStringType(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaString) {
            String format = ((JsonSchemaString)jsSchema).getFormat();
            if (format == null) {
                return true;
            } else if ("date-time".equals(format)) {
                return false;
            } else if ("date".equals(format)) {
                return false;
            } else if ("time".equals(format)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the schema describes an "Enum"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes an "Enum", or false otherwise.
     */
    private boolean isEnumType(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaEnum) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the schema describes an "Const"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes an "Const", or false otherwise.
     */
    private boolean isConstType(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaConst) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the schema describes an "Boolean"
     *
     * @param jsSchema the JSON Schema to be inspected.
     * @return true if the schema describes an "Boolean", or false otherwise.
     */
    private boolean isBooleanType(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaBoolean) {
            return true;
        }
        return false;
    }

    /**
     * Converts a JSon schema integer into DM.
     *
     * @param wSchema JSon schema representing an integer value
     * @return the equivalent Data Model object.
     */
    private ModelIntegerType aDmIntegerType(JsonSchemaNumber wSchema) {
        // Every JSON integer maps to an 8-byte integer, whatever its declared range.
        int byteSize = 8;
        return _dmFactory.anIntegerType(true,
            byteSize);
    }

    /**
     * Converts a JSon schema string into DM.
     *
     * @param jsSchema JSon schema representing a string value
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmStringType(JsonSchemaString jsSchema) {
        ModelStringType dmType = _dmFactory.aStringType();
        dmType.setMinLength(jsSchema.getMinLength());
        dmType.setMaxLength(jsSchema.getMaxLength());
        return dmType;
    }

    /**
     * Converts a JSon schema number into DM.
     *
     * @param jsSchema JSon schema representing a number value
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmNumberType(JsonSchemaNumber jsSchema) {
        // Every JSON number maps to a double-precision float.
        boolean precision = ModelFloatType.DOUBLE_PRECISION;
        return _dmFactory.aFloatType(precision);
    }

    /**
     * Converts a JSon schema boolean into DM.
     *
     * @param jsSchema JSon schema representing a boolean value
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmBooleanType(JsonSchemaBoolean jsSchema) {
        return _dmFactory.aBooleanType();
    }

    /**
     * Converts a JSon schema "date-time" format into DM.
     *
     * @param jsSchema JSon schema representing a date-time value
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmDateTimeType(JsonSchemaString jsSchema) {
        return _dmFactory.aDateType("CCYY-MM-DDThh:mm:ss.sss");
    }

    /**
     * Converts a JSon schema "date" format into DM.
     *
     * @param jsSchema JSon schema representing a date value
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmDateType(JsonSchemaString jsSchema) {
        return _dmFactory.aDateType("CCYY-MM-DD");
    }

    /**
     * Converts a JSon schema "time" format into DM.
     *
     * @param jsSchema JSon schema representing a time value
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmTimeType(JsonSchemaString jsSchema) {
        return _dmFactory.aDateType("hh:mm:ss.sss");
    }

    /**
     * Converts a JSon schema "enum" format into DM.
     *
     * @param jsSchema JSon schema representing a list of string values
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmEnumType(JsonSchemaEnum jsSchema) {
        return aDmEnumType(jsSchema.getSymbols());
    }

    /**
     * Converts a JSon schema "const" format into DM.
     *
     * @param jsSchema JSon schema representing a list of values
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmConstType(JsonSchemaConst jsSchema) {
        // A const is an enumeration with exactly one value.
        return aDmEnumType(Arrays.asList(new Object[] { jsSchema.getSymbol() }));
    }

    /**
     * Converts a list of symbols into an equivalent DM Enumeration.
     *
     * @param values list of enum values
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmEnumType(List<Object> values) {
        // The type comes from the first value only. [1, 2] gives an integer type; an empty list
        // keeps the string type with an empty enumeration.
        ModelPrimitiveType<?> type = _dmFactory.aStringType();
        if (values.size() > 0) {
            if (values.get(0) instanceof Integer) {
                type = _dmFactory.anIntegerType();
            } else if (values.get(0) instanceof Long) {
                // Long values get the same 8-byte integer as plain JSON integers; Integer values
                // get the factory default.
                type = _dmFactory.anIntegerType(true,
                    8);
            } else if (values.get(0) instanceof Float) {
                type = _dmFactory.aFloatType(ModelFloatType.SINGLE_PRECISION);
            } else if (values.get(0) instanceof Double) {
                type = _dmFactory.aFloatType(ModelFloatType.DOUBLE_PRECISION);
            } else if (values.get(0) instanceof Boolean) {
                type = _dmFactory.aBooleanType();
            }
        }
        return addEnumToType(type,
            values);
    }

    /**
     * Adds a list of name/value string pairs to a primitive type.
     *
     * @param dmType the type to be enhanced with enumeration facets.
     * @param values enumeration to be added to the type.
     * @return the modified type.
     */
    private ModelType<?> addEnumToType(ModelPrimitiveType<?> dmType,
                                       Collection<Object> values) {
        // Each value is stored as its toString for both key and label, e.g. 1.5 gives "1.5" →
        // "1.5". Duplicates collapse into one entry, and first-seen order is kept.
        final Map<String, String> enums = new LinkedHashMap<>();
        for (Object v : values) {
            String s = v.toString();
            enums.put(s,
                s);
        }
        dmType.setEnumeration(enums);
        return dmType;
    }

    /**
     * Converts a JSon schema "anyType" format into DM.
     *
     * @param jsSchema JSon schema representing an empty JSon schema.
     * @return the equivalent Data Model object.
     */
    private ModelType<?> aDmAnyType(JsonSchemaModel jsSchema) {
        return _dmFactory.anAnyType();
    }

    /**
     * Analyzes JSonSchemaArray attribues to ascertain DM element cardinality.
     *
     * @param dmEl the DM element that will have cardinality fixed.
     * @param model the JSon schema model from which do decide the cardinality.
     */
    public void setElementCardinality(ModelElement dmEl,
                                      JsonSchemaModel model) {

        // An array maps to element occurrences: a missing maxItems gives -1 (unbounded) and a
        // missing minItems gives 0.
        if (model instanceof JsonSchemaArray) { // Array item wrapped inside a
                                                // Common schema
            final JsonSchemaArray arrayModel = (JsonSchemaArray)model;
            dmEl.setMaxOccurs(getMaxItems(arrayModel));
            dmEl.setMinOccurs(getMinItems(arrayModel));
        } else if (model instanceof JsonSchemaCombined) {
            final JsonSchemaCombined combinedSchema = (JsonSchemaCombined)model;
            if (combinedSchema.getCommonSchema() instanceof JsonSchemaArray) {
                setElementCardinality(dmEl,
                    combinedSchema.getCommonSchema());
            } else if (hasRepeatIndicator(combinedSchema.getSchemas())) {
                dmEl.setMaxOccurs(-1L);
                dmEl.setMinOccurs(0L);
            } else {
                List<JsonSchemaModel> schemas = getEffectiveModels(combinedSchema.getCommonSchema(),
                    combinedSchema.getSchemas());
                // Otherwise only a single remaining alternative passes its cardinality on; with
                // several, the element's occurrences are left unchanged.
                if (schemas.size() == 1) {
                    setElementCardinality(dmEl,
                        schemas.get(0));
                }
            }
        } else if (model instanceof JsonSchemaRef) {
            // Any other model kind leaves the element's occurrences untouched.
            setElementCardinality(dmEl,
                ((JsonSchemaRef)model).getRefed());
        }
    }

    /**
     * Gets the maximum number of elements in the array.
     *
     * @param arrayModel JSon schema model of the array.
     * @return the maximum number of elements in the array.
     */
    private int getMaxItems(final JsonSchemaArray arrayModel) {
        return arrayModel.getMaxItems() == null //
                ? -1 //
                : arrayModel.getMaxItems().intValue();
    }

    /**
     * Gets the minimum number of elements in the array.
     *
     * @param arrayModel the JSon schema model of the array.
     * @return the minimum number of elements in the array.
     */
    private int getMinItems(final JsonSchemaArray arrayModel) {
        return arrayModel.getMinItems() == null //
                ? 0 //
                : arrayModel.getMinItems().intValue();
    }

    /**
     * Sets the optionality of the Data Model element, based on the
     * specifications found in the JSon schema object, family of attributes. The
     * schema object lists the required attributes holding the elements that are
     * mandatory, ony by using the
     * <q>required</q> array. By default the elements are optional.
     *
     * @param dmEl the Data Model element to be converted to optional/mandatory.
     * @param jsName the JSon schema name of the element.
     * @param jsRequired the list of required elements as found in the object
     * family of attributes.
     */
    private void setOptionality(ModelElement dmEl,
                                String jsName,
                                List<String> jsRequired) {
        // Required means listed in jsRequired by JSON name; a null list means nothing is required.
        int minOccurs = jsRequired != null //
            && jsRequired.contains(jsName) //
                    ? 1 //
                    : 0;
        // A required element only has minOccurs raised from 0 to 1; a larger minOccurs from
        // minItems is kept. A non-required element always gets 0.
        if (minOccurs == 1 //
            && dmEl.getMinOccurs() == 0) { // element is alternative, it may be
                                           // required when it is the case
            dmEl.setMinOccurs(minOccurs);
        } else if (minOccurs == 0) { // no reason for keeping required
            dmEl.setMinOccurs(minOccurs);
        }
    }

    /**
     * Adds an external name in the Data Model to hold the name in the JSon
     * schema.
     *
     * @param dmEl the data model object to be named.
     * @param jsName the name extracted from JSon schema object properties, or
     * other relevant locations.
     */
    private void setExternalName(ModelElement dmEl,
                                 String jsName) {
        // Compared with the local part only, since getXmlName never sets a namespace.
        if (! jsName.equals(dmEl.getLocalName())) {
            dmEl.setExternalName(jsName);
        }
    }

    /**
     * Retrieves the default values for the simple JSon schema types. Complex
     * types do not have default values.
     *
     * @param jsSchema the JSon schema object from which to extract the default.
     * @return the default value as string, or null.
     */
    private String getDefaultAsString(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaString) {
            // The string default is cast, so it must already be a String or null.
            return (String)jsSchema.getDefault();
        } else if (jsSchema instanceof JsonSchemaNumber) {
            // Numbers and booleans use String.valueOf; a missing default stays null, not "null".
            return toString(jsSchema.getDefault(),
                (s) -> String.valueOf(s));
        } else if (jsSchema instanceof JsonSchemaBoolean) {
            return toString(((JsonSchemaBoolean)jsSchema).getDefault(),
                (s) -> String.valueOf(s));
        } else {
            return null;
        }
    }

    /**
     * Converts an instance of type T to an equivalent string, if it has value.
     *
     * @param <T> The type of the object to be converted. The nul is always
     * mapped to null.
     * @param i the object to be converted to string.
     * @param toStr conversion function when the object has an actual value,
     * other than null.
     * @return the equivalent string represent of the object, or null if the
     * object was null.
     */
    private static <T> String toString(T i,
                                       Function<T, String> toStr) {
        return i == null ? null : toStr.apply(i);
    }

    /**
     * Produces a valid XML name from a JSon schema name.
     *
     * @param jsName the JSon schema name.
     *
     * @return valid XML name.
     */
    public QName getXmlName(String jsName) {
        // " & " becomes " and " and commas are dropped before escaping, e.g. "a & b,c" becomes "a
        // and bc".
        jsName = jsName.replace(" & ", " and ") //
                .replace(",", ""); // commas are dropped
        String xmlName = XMLNameUtils.escape(jsName);
        // Colons are replaced so the name can never be read as prefix:local; the QName has no
        // namespace.
        xmlName = xmlName.replace(':',
            '_');
        return new QName(xmlName);
    }

    /**
     * Retrieves an unique XML name for a new sibling, based on the name
     * supplied.
     *
     * @param name the proposed XML name of an element.
     * @param groupType parent of the element whose name is computed as a
     * sibling.
     * @return the unique name of the element.
     */
    public QName getUniqueXmlName(String name,
                                  ModelGroupType<?> groupType) {
        int suffix = 0;
        QName xmlName = getXmlName(name);
        while (alreadyUsed(xmlName,
            groupType)) {
            // The suffix is added to the JSON name before conversion and increases until free.
            // With "id" and "id_1" taken, the result is "id_2".
            xmlName = getXmlName(name + '_' + ++suffix);
        }
        return xmlName;
    }

    /**
     * Checks if the element name is already used by another group child, using
     * the name from the JSon schema item, mapped to a valid XML QName.
     *
     * @param name name of the element.
     * @param groupType group type where the element child element is located.
     *
     * @return true if the element name is used by another child.
     */
    public boolean alreadyUsed(QName name,
                               ModelGroupType<?> groupType) {
        return groupType.getElements() //
                .stream().anyMatch(el -> el.getName().equals(name));
    }

    /**
     * Get a name to be used with an alternative represented by the JSon schema
     * model.
     *
     * @param jsSchema the description of an alternative, maybe unnamed.
     * @return the name of the alternative.
     */
    private String nameFromModel(JsonSchemaModel jsSchema) {
        if (jsSchema instanceof JsonSchemaRef) {
            return nameFromModel(((JsonSchemaRef)jsSchema).getRefed());
        } else if (jsSchema.getTitle() != null) {
            return jsSchema.getTitle();
        }
        // Without a title, the class name minus its "JsonSchema" prefix is used in lower case,
        // e.g. JsonSchemaObject gives "object". This relies on every model class name having that
        // prefix.
        String name = jsSchema.getClass().getSimpleName();
        String prefix = "JsonSchema";
        name = name.substring(prefix.length());
        return name.toLowerCase();
    }

    /**
     * Get the name of a type, from the URI of a reference.
     *
     * @param ref URI reference to a DM type. The type is supposed to be
     * standalone in that document.
     * @return the simple name of the type in that document.
     */
    private QName getNameFromRef(String ref) {
        String s;
        // Only the fragment after '#' is used, and only its last '/' segment. Without a '#', or
        // without a '/' in the fragment, no name is produced.
        int pos = ref.indexOf("#");

        if (pos == -1) {
            return null;
        }
        s = ref.substring(pos + 1);
        pos = s.lastIndexOf("/");
        if (pos == -1) {
            return null;
        } else {
            return getXmlName(s.substring(pos + 1));
        }
    }

    /**
     * Takes a schema object, usually in a "complex" part of the global schema,
     * and translates the documentation from JSon schema format to DM format.
     *
     * @param model the JSon schema model from which to infer the
     * documentation.
     * @return the documentation as a string.
     */
    private String getDoc(JsonSchemaModel model) {

        // The schema's own description wins, then the target's doc for a reference, then the
        // title; the result may be null.
        if (model.getDescription() != null) {
            return model.getDescription();
        } else if (model instanceof JsonSchemaRef) {
            JsonSchemaModel refed = ((JsonSchemaRef)model).getRefed();
            return getDoc(refed);
        } else {
            return model.getTitle();
        }
    }

    /**
     * Inspects if the schema describes the possibility of receiving "null" as the
     * data.
     *
     * @param model schema to be inspected.
     * @return true if the schema implies "null" among the possible defined
     * values.
     */
    private boolean isNillable(JsonSchemaModel model) {

        // Only a oneOf with a null alternative makes an element nillable; an anyOf with a null
        // alternative does not.
        if (model instanceof JsonSchemaCombined) {
            JsonSchemaCombined combinedSchema = (JsonSchemaCombined)model;
            if (combinedSchema.getCombinationType() == JsonSchemaCombined.CombinationType.ONEOF) {
                return isNillable(combinedSchema.getSchemas());
            }
        }
        return false;
    }

    /**
     * Checks if the list of alternative schemas contain a "null" schema.
     *
     * @param models list of alternative schemas to be inspected.
     * @return true if the list contains a "null" schema.
     */
    private boolean isNillable(List<JsonSchemaModel> models) {
        return models.stream().anyMatch(JsonSchemaNull.class::isInstance);
    }

    /**
     * returns a non-null copy of the list.
     *
     * @param models a list of JsonSchemaModel
     * @return a filtered list.
     */
    private List<JsonSchemaModel> getNonNullModels(List<JsonSchemaModel> models) {
        return models.stream() //
                .filter(m -> ! JsonSchemaNull.class.isInstance(m)) //
                .collect(Collectors.toList());
    }

    private List<JsonSchemaModel> getArrayModels(List<JsonSchemaModel> alternatives) {
        return alternatives.stream() //
                .filter(JsonSchemaArray.class::isInstance) //
                .collect(Collectors.toList());
    }

    private List<JsonSchemaModel> getNonArrayModels(List<JsonSchemaModel> alternatives) {
        return alternatives.stream() //
                .filter((a) -> ! JsonSchemaArray.class.isInstance(a)) //
                .collect(Collectors.toList());
    }

    /**
     * Check if the model currently have an element with name supplied.
     *
     * @param dmType model to be inspected for membership.
     * @param elName element name to be searched for.
     * @return true if the element was found, or false otherwise.
     */
    private boolean contains(ModelGroupType<?> dmType,
                             QName elName) {
        return dmType.getElements() //
                .stream().anyMatch(el -> elName.equals(el.getName()));
    }

    /**
     * Looks up a model element by name in the model group.
     *
     * @param dmType the model group to be searched into.
     * @param elName the element name to be searched for.
     * @return the found element.
     */
    private Optional<ModelElement> getElement(ModelGroupType<?> dmType,
                                              QName elName) {
        return dmType.getElements() //
                .stream().filter(el -> elName.equals(el.getName())) //
                .findFirst();
    }

    /**
     * Creates a copy of the model element, to avoid fix attribute changes to
     * affect the original element.
     *
     * @param el original element to be cloned.
     * @return a cloned element.
     */
    private ModelElement clone(ModelElement el) {
        // Copies the element wrapper only; the type is shared, and the default value is not
        // carried over.
        return _dmFactory.anElement(el.getName()) //
                .setType(el.getType()) //
                .setDoc(el.getDoc()) //
                .setNillable(el.isNillable()) //
                .setMinOccurs(el.getMinOccurs()) //
                .setMaxOccurs(el.getMaxOccurs()) //
                .setExternalName(el.getExternalName());
    }

    /**
     * Clones the model type.
     *
     * @param otherDmType type to be cloned.
     * @return cloned type.
     */
    private ModelType<?> clone(ModelType<?> otherDmType) {
        // Only sequences and choices get a new container, and even then their elements are the
        // same instances. Every other type is returned as is.
        if (otherDmType instanceof ModelSequenceType) {
            return cloneSequence((ModelSequenceType)otherDmType);
        } else if (otherDmType instanceof ModelChoiceType) {
            return cloneChoice((ModelChoiceType)otherDmType);
        } else {
            return otherDmType;
        }
    }

    /**
     * Clonex a type structure.
     *
     * @param type type to be cloned.
     * @return cloned type.
     */
    private ModelSequenceType cloneSequence(ModelSequenceType type) {
        ModelSequenceType cloneType = _dmFactory //
                .aSequenceType() //
                .setName(type.getName()) //
                .setDoc(type.getDoc());
        type.getElements().forEach(el -> cloneType.addElement(el));
        return cloneType;
    }

    /**
     * Clonex a type structure.
     *
     * @param type type to be cloned.
     * @return cloned type.
     */
    private ModelChoiceType cloneChoice(ModelChoiceType type) {
        ModelChoiceType cloneType = _dmFactory //
                .aChoiceType() //
                .setName(type.getName()) //
                .setDoc(type.getDoc());
        type.getElements().forEach(el -> cloneType.addElement(el));
        return cloneType;
    }

    /**
     * Clones a primitive type.
     *
     * @param type type to be cloned.
     * @return cloned type.
     */
    private ModelPrimitiveType<?> clonePrimitive(ModelPrimitiveType<?> type) {
        // The enumeration is replaced by a new map, so later changes to the clone's enumeration do
        // not reach the original's map.
        ModelPrimitiveType<?> clonedType = type.clone();
        clonedType.setEnumeration(cloneEnumeration(type));
        return clonedType;

    }

    /**
     * Clones the enumeration of a type.
     *
     * @param type type whose enumeration is to be cloned.
     * @return the cloned enumeration.
     */
    private Map<String, String> cloneEnumeration(ModelPrimitiveType<?> type) {
        if (type.getEnumeration() != null) {
            // Collectors.toMap does not guarantee that the source order of the entries is kept.
            return type.getEnumeration().entrySet().stream() //
                    .collect(Collectors.toMap(Map.Entry::getKey,
                        Map.Entry::getValue));
        } else {
            return null;
        }
    }

	/**
	 * Returns true if reference matches exclude refs pattern list.
	 *
	 * @param model the Jsonschema model to be checked
	 * @return true if the model is a black-listed reference, or an array of them.
	 */
    private boolean isBlackListedRef(JsonSchemaModel model) {

        // A null pattern list turns black-listing off.
        if (_BlackListedRefs == null) {
            return false;
        }

        if (model instanceof JsonSchemaRef) {
            // Patterns must match the whole URI string, not just a part of it.
            return isBlackListedRef(((JsonSchemaRef) model).getRefURI().toString());
        } else if (model instanceof JsonSchemaArray) {
            // Arrays are checked through their items, so arrays of arrays of a listed reference
            // are also excluded; an array without items is not.
            return isBlackListedRef(((JsonSchemaArray) model).getItems());
        }
        return false;
    }

    private boolean isBlackListedRef(String uri) {

        for (Pattern p : _BlackListedRefs) {
            if (p.matcher(uri).matches()) {
                return true;
            }
        }

        return false;
    }
}
