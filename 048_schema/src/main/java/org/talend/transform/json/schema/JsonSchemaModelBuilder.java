/*
 * Turns a parsed JSON schema document into a JsonSchemaModel tree. It also loads every other
 * document that the tree's references point at, then has the resolver bind the references. build
 * loads the root and drains a queue of referenced documents, reading each over http, https or file
 * unless the resolver already has it registered. Only after all documents are loaded does the
 * resolver visit each loaded root. While walking, aModel pushes each node's id onto a shared
 * context, so nested relative ids and refs resolve against the right base, and it registers the
 * node under its pointer, fragment id and anchor.
 */
package org.talend.transform.json.schema;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.transform.json.schema.model.JsonSchemaArray;
import org.talend.transform.json.schema.model.JsonSchemaBoolean;
import org.talend.transform.json.schema.model.JsonSchemaCombined;
import org.talend.transform.json.schema.model.JsonSchemaCombined.CombinationType;
import org.talend.transform.json.schema.model.JsonSchemaConst;
import org.talend.transform.json.schema.model.JsonSchemaEnum;
import org.talend.transform.json.schema.model.JsonSchemaFalse;
import org.talend.transform.json.schema.model.JsonSchemaInteger;
import org.talend.transform.json.schema.model.JsonSchemaMap;
import org.talend.transform.json.schema.model.JsonSchemaModel;
import org.talend.transform.json.schema.model.JsonSchemaModelBase;
import org.talend.transform.json.schema.model.JsonSchemaNull;
import org.talend.transform.json.schema.model.JsonSchemaNumber;
import org.talend.transform.json.schema.model.JsonSchemaObject;
import org.talend.transform.json.schema.model.JsonSchemaRef;
import org.talend.transform.json.schema.model.JsonSchemaString;
import org.talend.transform.json.schema.model.JsonSchemaTrue;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;

/**
 * Reads the keywords of a raw JSON schema (a JSONObject, or a boolean schema) into the
 * {@link JsonSchemaModel} tree.
 * <p>
 * Every schema node is registered in the resolver under its base URI and JSON pointer (e.g.
 * "file:/a.json#/definitions/Address"), under an "$id" that names a new base, and under its
 * "$anchor". A "$ref" becomes a {@link JsonSchemaRef} with the reference resolved against the
 * base of its schema. Documents that references name outside the schema being read are read too,
 * through the resolver's content provider. The references of all of them are then bound by the
 * resolver.
 */
public class JsonSchemaModelBuilder extends JsonSchemaBase {

    /**
     * The prefix joined to a node's pointer and an escaped definition name, giving each definition
     * of the first definitions keyword its own pointer.
     */
    private static final String DEFS_POINTER = PATH_SEPARATOR + DEFS_PROP + PATH_SEPARATOR;

    /**
     * The same prefix for definitions read under the alias keyword.
     */
    private static final String DEFS_ALIAS_POINTER = PATH_SEPARATOR + DEFS_ALIAS_PROP + PATH_SEPARATOR;

    /**
     * Registers every node by URI, supplies remote content and, at the end of build, visits the
     * loaded roots to bind their references.
     */
    private final JsonSchemaRefResolver _resolver;

    /**
     * A stack of base URIs for the document being read; load replaces it for each document, and
     * aModel pushes and pops it around every object node.
     */
    private JsonSchemaContext _context;

    /**
     * Documents named by references out of the context they were read in.
     */
    private final Set<URI> _refedDocuments = new LinkedHashSet<>();

    /**
     * The root of each document read, in reading order; each is handed to the resolver once all
     * documents are in.
     */
    private final List<JsonSchemaModel> _loaded = new ArrayList<>();

    public JsonSchemaModelBuilder(JsonSchemaRefResolver resolver) {
        _resolver = resolver;
    }

    /**
     * @param retrievalURI where the schema was read from: the base of its relative references
     * @param raw the parsed schema
     * @return the schema model, its references bound
     */
    public JsonSchemaModel build(URI retrievalURI, Object raw) {
        // Reading the root may queue referenced documents in _refedDocuments.
        JsonSchemaModel model = load(retrievalURI, raw);
        // Takes and removes the first queued URI; loading it may queue more, so the loop runs
        // until the queue is empty.
        while (!_refedDocuments.isEmpty()) {
            URI document = _refedDocuments.iterator().next();
            _refedDocuments.remove(document);
            // A document is skipped when the resolver reports it as registered; load registers
            // each root under its retrieval URI.
            if (!_resolver.isRegistered(document)) {
                // Only http, https and file URIs are fetched; any other scheme gives null.
                String content = read(document);
                // Unreadable: the reference may still name a schema below a registered one.
                if (content != null) {
                    load(document, new JSONObject(new JSONTokener(content)));
                }
            }
        }
        // Binding waits until every document is loaded, so a reference into a document read later
        // still finds its target.
        _loaded.forEach(m -> m.accept(_resolver));
        return model;
    }

    private JsonSchemaModel load(URI retrievalURI, Object raw) {
        // A fresh context for each document, so its relative ids and refs resolve against this
        // retrieval URI and not the previous document's.
        _context = new JsonSchemaContext(retrievalURI);
        JsonSchemaModel model = aModel(raw, "");
        // The root is also registered under the retrieval URI itself, which has the same form
        // (scheme and scheme-specific part) that aRef queues.
        _resolver.register(retrievalURI, model);
        _loaded.add(model);
        return model;
    }

    private String read(URI document) {
        String scheme = document.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return _resolver.getHttpContent(document);
        }
        if ("file".equals(scheme)) {
            return _resolver.getFileContent(document);
        }
        return null;
    }

    /**
     * @param pointer the JSON pointer of the schema from its base ("" for the base itself)
     */
    private JsonSchemaModel aModel(Object raw, String pointer) {
        // A boolean schema has no keywords, so it is neither pushed onto the context nor
        // registered under a pointer.
        if (Boolean.TRUE.equals(raw)) {
            return new JsonSchemaTrue();
        }
        if (Boolean.FALSE.equals(raw)) {
            return new JsonSchemaFalse();
        }
        if (!(raw instanceof JSONObject)) {
            throw unrecognizedObjectException(raw);
        }
        JSONObject jso = (JSONObject) raw;
        // A string under the id keyword wins over one under its alias; an id that is not a string
        // counts as none.
        String id = getString(jso, ID_PROP) != null ? getString(jso, ID_PROP) : getString(jso, ID_ALIAS_PROP);
        // The id, resolved against the current base, stays on the context for this node's children
        // until the finally block pops it.
        URI idURI = _context.push(_context.toBaseURI(id));
        try {
            // An id with a path names a new base; one with a fragment only names this schema.
            boolean fragmentId = id != null && id.startsWith("#");
            if (id != null && !fragmentId) {
                // A new base restarts the pointer: a property with id "address.json" gets pointer
                // "", is registered under that base with no fragment, and its children's pointers
                // start from there.
                pointer = "";
            }
            // The kind is built first because it decides the model class; the keywords shared by
            // every kind are set on it afterwards.
            JsonSchemaModelBase<?> model = aTypedModel(jso, pointer);
            model.setDialect(getString(jso, SCHEMA_DIALECT_PROP)).setId(id).setTitle(getString(jso, TITLE_PROP))
                    .setDescription(getString(jso, DESCRIPTION_PROP)).setComment(getString(jso, COMMENT_PROP));
            if (jso.has(DEFAULT_PROP)) {
                Object defaultz = jso.get(DEFAULT_PROP);
                // A JSON null default becomes a Java null, kept apart from having no default by
                // the hasDefault flag; a decimal default becomes a Double.
                model.setHasDefault(true).setDefault(JSONObject.NULL.equals(defaultz) ? null : value(defaultz));
            }
            // Definitions under both keywords go into one map; a name found under both keeps the
            // model read second, from the alias keyword, at the position where it was first put.
            Map<String, JsonSchemaModel> definitions = new LinkedHashMap<>();
            addDefinitions(jso, DEFS_PROP, pointer + DEFS_POINTER, definitions);
            addDefinitions(jso, DEFS_ALIAS_PROP, pointer + DEFS_ALIAS_POINTER, definitions);
            if (!definitions.isEmpty()) {
                model.setDefinitions(definitions);
            }
            URI base = _context.getContextURI();
            // Registers the node at its base with the pointer as the fragment, e.g.
            // file:/a.json#/properties/x; the document root has an empty pointer and gets no
            // fragment.
            _resolver.register(newURI(base.getScheme(), base.getSchemeSpecificPart(), pointer.isEmpty() ? null : pointer),
                    model);
            // A fragment-only id such as "#addr" sets no new base, so the node is also registered
            // under the URI that the id resolved to.
            if (fragmentId) {
                _resolver.register(idURI, model);
            }
            // The anchor becomes the fragment on the current base.
            if (getString(jso, ANCHOR_PROP) != null) {
                _resolver.register(newURI(base.getScheme(), base.getSchemeSpecificPart(), getString(jso, ANCHOR_PROP)),
                        model);
            }
            return model;
        } finally {
            // Popped even when building throws, so a child's base is not left on the context.
            _context.pop();
        }
    }

    private void addDefinitions(JSONObject jso, String keyword, String pointer, Map<String, JsonSchemaModel> definitions) {
        // A value under the keyword that is not an object is ignored.
        JSONObject defs = getObject(jso, keyword);
        if (defs != null) {
            // Each name is escaped as a pointer token, e.g. "a/b" gives pointer prefix + "a~1b".
            defs.keySet().forEach(k -> definitions.put(k, aModel(defs.get(k), pointer + escape(k))));
        }
    }

    /**
     * The model of the keywords that decide the kind of a schema: "$ref", the combinations, "enum",
     * "const", then "type" (given, or taken from the other keywords).
     */
    private JsonSchemaModelBase<?> aTypedModel(JSONObject jso, String pointer) {
        // A $ref makes the node only a reference: the other keywords that decide its kind are not
        // read, though aModel still sets the shared ones such as title.
        if (jso.has(REF_PROP)) {
            return aRef(jso.get(REF_PROP));
        }
        // Only the first combination keyword in CombinationType order is taken here; any other one
        // is reached through the common schema in aCombined.
        for (CombinationType combinationType : CombinationType.values()) {
            if (jso.has(combinationType.toString())) {
                return aCombined(jso, combinationType, pointer);
            }
        }
        if (jso.has(ENUM_PROP)) {
            JSONArray symbols = getArray(jso, ENUM_PROP);
            // An enum with no values, or one that is not an array, gives nothing to type from and
            // is rejected.
            if (symbols == null || symbols.length() == 0) {
                throw cannotInferTypeException(jso.get(ENUM_PROP));
            }
            List<Object> values = new ArrayList<>();
            symbols.forEach(s -> values.add(value(s)));
            // The inner schema is built from the object without "enum", typed after the first
            // value when nothing else names a type; e.g. {"enum": ["a", 1]} gets a string schema.
            return new JsonSchemaEnum().setSymbols(values).setSchema(aTypedModel(typed(without(jso, ENUM_PROP), symbols.get(0)), pointer));
        }
        if (jso.has(CONST_PROP)) {
            Object symbol = jso.get(CONST_PROP);
            // The same for const; e.g. {"const": 3} gets an integer schema, because the parsed 3
            // is an Integer.
            return new JsonSchemaConst().setSymbol(value(symbol)).setSchema(aTypedModel(typed(without(jso, CONST_PROP), symbol), pointer));
        }
        // Without a type keyword the type is inferred from the other keywords; if none point to a
        // type, the node accepts anything.
        Object type = jso.has(TYPE_PROP) ? jso.get(TYPE_PROP) : inferType(jso);
        if (type == null) {
            return new JsonSchemaTrue();
        }
        if (type instanceof JSONArray) {
            JSONArray types = (JSONArray) type;
            // A single-element type array is treated as that one type.
            if (types.length() == 1) {
                return aTypedModel(with(jso, TYPE_PROP, types.get(0)), pointer);
            }
            // One alternative per type, e.g. ["string", "null"] for a string that may be null.
            List<JsonSchemaModel> schemas = new ArrayList<>();
            // Each alternative is built from the whole object with just that type, at the same
            // pointer.
            types.forEach(t -> schemas.add(aTypedModel(with(jso, TYPE_PROP, t), pointer)));
            return new JsonSchemaCombined().setUnionType(CombinationType.ONEOF).setCommonSchema(new JsonSchemaTrue())
                    .setSchemas(schemas);
        }
        if (OBJECT_TYPE.equals(type)) {
            return anObject(jso, pointer);
        } else if (ARRAY_TYPE.equals(type)) {
            return anArray(jso, pointer);
        } else if (STRING_TYPE.equals(type)) {
            return new JsonSchemaString().setMinLength(getInteger(jso, MIN_LENGTH_PROP))
                    .setMaxLength(getInteger(jso, MAX_LENGTH_PROP)).setPattern(getString(jso, PATTERN_PROP))
                    .setFormat(getString(jso, FORMAT_PROP));
        } else if (NUMBER_TYPE.equals(type)) {
            return setBounds(new JsonSchemaNumber(), jso);
        } else if (INTEGER_TYPE.equals(type)) {
            return setBounds(new JsonSchemaInteger(), jso);
        } else if (BOOLEAN_TYPE.equals(type)) {
            return new JsonSchemaBoolean();
        } else if (NULL_TYPE.equals(type)) {
            return new JsonSchemaNull();
        }
        // A type string outside the list, or a type value of another JSON kind, is rejected.
        throw unrecognizedTypeException(type);
    }

    private JsonSchemaRef aRef(Object ref) {
        // A ref that is not a string, or whose resolution throws IllegalArgumentException, is
        // reported as an unrecognized reference.
        if (!(ref instanceof String)) {
            throw unrecognizedRefException(ref);
        }
        URI refURI;
        try {
            refURI = _context.toBaseURI((String) ref);
        } catch (IllegalArgumentException e) {
            throw unrecognizedRefException(ref);
        }
        // A target outside the current document queues that document without its fragment; e.g. a
        // ref resolving to file:/b.json#/x queues file:/b.json.
        if (!_context.isInContext(refURI)) {
            _refedDocuments.add(newURI(refURI.getScheme(), refURI.getSchemeSpecificPart()));
        }
        return new JsonSchemaRef().setRefURI(refURI);
    }

    /**
     * The other keywords of the object are the common schema; a second combination keyword of the
     * same object makes the common schema a combination again.
     */
    private JsonSchemaCombined aCombined(JSONObject jso, CombinationType combinationType, String pointer) {
        String keyword = combinationType.toString();
        JSONArray raws = getArray(jso, keyword);
        // A combination keyword whose value is not an array is rejected.
        if (raws == null) {
            throw unrecognizedObjectException(jso.get(keyword));
        }
        List<JsonSchemaModel> schemas = new ArrayList<>();
        for (int i = 0; i < raws.length(); i++) {
            // Each branch gets the pointer <pointer>/<keyword>/<index>, starting at 0.
            schemas.add(aModel(raws.get(i), pointer + PATH_SEPARATOR + keyword + PATH_SEPARATOR + i));
        }
        return new JsonSchemaCombined().setUnionType(combinationType).setSchemas(schemas)
                .setCommonSchema(aTypedModel(without(jso, keyword), pointer));
    }

    private JsonSchemaModelBase<?> anObject(JSONObject jso, String pointer) {
        JSONObject properties = getObject(jso, PROPERTIES_PROP);
        Object additional = jso.opt(ADDITIONAL_PROPERTIES_PROP);
        // additionalProperties as a schema object, with no properties, makes a map whose values
        // follow that schema; a boolean additionalProperties stays on an object.
        if (properties == null && additional instanceof JSONObject) {
            return new JsonSchemaMap().setValue(aModel(additional, pointer + PATH_SEPARATOR + ADDITIONAL_PROPERTIES_PROP));
        }
        JsonSchemaObject object = new JsonSchemaObject().setProperties(new LinkedHashMap<>());
        if (properties != null) {
            properties.keySet().forEach(k -> object.addProperty(k,
                    aModel(properties.get(k), pointer + PATH_SEPARATOR + PROPERTIES_PROP + PATH_SEPARATOR + escape(k))));
        }
        // Here additionalProperties may be a boolean, which aModel builds as a true or false
        // schema.
        if (additional != null) {
            object.setAdditionalProperties(aModel(additional, pointer + PATH_SEPARATOR + ADDITIONAL_PROPERTIES_PROP));
        }
        JSONArray required = getArray(jso, REQUIRED_PROP);
        if (required != null) {
            object.setRequired(strings(required));
        }
        JSONObject dependentRequired = getObject(jso, DEPENDENT_REQUIRED_PROP);
        if (dependentRequired != null) {
            Map<String, List<String>> dependencies = new LinkedHashMap<>();
            // Each dependency value must be an array; getJSONArray throws otherwise.
            dependentRequired.keySet().forEach(k -> dependencies.put(k, strings(dependentRequired.getJSONArray(k))));
            object.setDependentRequired(dependencies);
        }
        return object.setMinProperties(getInteger(jso, MIN_PROPERTIES_PROP)).setMaxProperties(getInteger(jso, MAX_PROPERTIES_PROP));
    }

    private JsonSchemaArray anArray(JSONObject jso, String pointer) {
        JsonSchemaArray array = new JsonSchemaArray().setMinItems(getInteger(jso, MIN_ITEMS_PROP))
                .setMaxItems(getInteger(jso, MAX_ITEMS_PROP)).setMinContains(getInteger(jso, MIN_CONTAINS_PROP))
                .setMaxContains(getInteger(jso, MAX_CONTAINS_PROP));
        // Only a real boolean is taken; a string such as "true" is ignored.
        if (jso.opt(UNIQUE_ITEMS_PROP) instanceof Boolean) {
            array.setUniqueItems(jso.getBoolean(UNIQUE_ITEMS_PROP));
        }
        Object items = jso.opt(ITEMS_PROP);
        String itemsPointer = pointer + PATH_SEPARATOR + ITEMS_PROP;
        // An items array fills prefixItems; an explicit prefixItems, read after it, replaces that
        // list.
        if (items instanceof JSONArray) {
            // The older form of prefixItems: one schema per position.
            array.setPrefixItems(aModelList((JSONArray) items, itemsPointer));
        } else if (items != null) {
            array.setItems(aModel(items, itemsPointer));
        }
        JSONArray prefixItems = getArray(jso, PREFIX_ITEMS_PROP);
        if (prefixItems != null) {
            array.setPrefixItems(aModelList(prefixItems, pointer + PATH_SEPARATOR + PREFIX_ITEMS_PROP));
        }
        return array;
    }

    private List<JsonSchemaModel> aModelList(JSONArray raws, String pointer) {
        List<JsonSchemaModel> models = new ArrayList<>();
        for (int i = 0; i < raws.length(); i++) {
            // Positions become pointer segments, e.g. <pointer>/prefixItems/0, /1.
            models.add(aModel(raws.get(i), pointer + PATH_SEPARATOR + i));
        }
        return models;
    }

    private JsonSchemaNumber setBounds(JsonSchemaNumber number, JSONObject jso) {
        // The boolean exclusiveMinimum/exclusiveMaximum of older drafts are not bounds.
        return number.setMultipleOf(getNumber(jso, MULTIPLE_OF_PROP)).setMinimum(getNumber(jso, MINIMUM_PROP))
                .setMaximum(getNumber(jso, MAXIMUM_PROP)).setExclusiveMinimum(getNumber(jso, EXCLUSIVE_MINIMUM_PROP))
                .setExclusiveMaximum(getNumber(jso, EXCLUSIVE_MAXIMUM_PROP));
    }

    /**
     * The type that the keywords of a schema without "type" belong to, or null when they name none.
     */
    private String inferType(JSONObject jso) {
        // The checks run in this order, so keywords of several kinds pick the first match; e.g.
        // minLength together with minimum gives string. Integer is never inferred, because numeric
        // keywords give number.
        if (hasAny(jso, PROPERTIES_PROP, ADDITIONAL_PROPERTIES_PROP, PATTERN_PROPERTIES_PROP, REQUIRED_PROP,
                MIN_PROPERTIES_PROP, MAX_PROPERTIES_PROP, DEPENDENT_REQUIRED_PROP)) {
            return OBJECT_TYPE;
        } else if (hasAny(jso, ITEMS_PROP, PREFIX_ITEMS_PROP, MIN_ITEMS_PROP, MAX_ITEMS_PROP, UNIQUE_ITEMS_PROP,
                MIN_CONTAINS_PROP, MAX_CONTAINS_PROP)) {
            return ARRAY_TYPE;
        } else if (hasAny(jso, MIN_LENGTH_PROP, MAX_LENGTH_PROP, PATTERN_PROP, FORMAT_PROP)) {
            return STRING_TYPE;
        } else if (hasAny(jso, MINIMUM_PROP, MAXIMUM_PROP, EXCLUSIVE_MINIMUM_PROP, EXCLUSIVE_MAXIMUM_PROP, MULTIPLE_OF_PROP)) {
            return NUMBER_TYPE;
        }
        return null;
    }

    /**
     * The schema of an "enum" or "const" without type: typed after the value when its other
     * keywords name no type.
     */
    private JSONObject typed(JSONObject jso, Object value) {
        // An explicit or inferred type wins over the value's own type.
        if (jso.has(TYPE_PROP) || inferType(jso) != null) {
            return jso;
        }
        String type;
        if (value instanceof String) {
            type = STRING_TYPE;
        } else if (value instanceof Integer || value instanceof Long || value instanceof BigInteger) {
            type = INTEGER_TYPE;
        } else if (value instanceof Number) {
            type = NUMBER_TYPE;
        } else if (value instanceof Boolean) {
            type = BOOLEAN_TYPE;
        } else if (value instanceof JSONObject) {
            type = OBJECT_TYPE;
        } else if (value instanceof JSONArray) {
            type = ARRAY_TYPE;
        } else if (JSONObject.NULL.equals(value)) {
            // A JSON null value gives the null type; any other kind of value is rejected.
            type = NULL_TYPE;
        } else {
            throw cannotInferTypeException(value);
        }
        return with(jso, TYPE_PROP, type);
    }

    private static boolean hasAny(JSONObject jso, String... keywords) {
        for (String keyword : keywords) {
            if (jso.has(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject without(JSONObject jso, String keyword) {
        JSONObject copy = new JSONObject();
        // This is a shallow copy: nested objects and arrays are shared with the original.
        jso.keySet().stream().filter(k -> !k.equals(keyword)).forEach(k -> copy.put(k, jso.get(k)));
        return copy;
    }

    private static JSONObject with(JSONObject jso, String keyword, Object value) {
        // The keyword is replaced or added on a copy, leaving the caller's object unchanged.
        JSONObject copy = without(jso, keyword);
        copy.put(keyword, value);
        return copy;
    }

    /**
     * A decimal number of the schema as a Double.
     */
    private static Object value(Object raw) {
        // Other values, including Integer and Long, pass through unchanged; e.g. 1.5 parsed as a
        // BigDecimal becomes the double 1.5, which can lose digits.
        return raw instanceof BigDecimal ? ((BigDecimal) raw).doubleValue() : raw;
    }

    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        // Entries that are not strings become their String.valueOf text, e.g. 1 becomes "1".
        array.forEach(s -> strings.add(String.valueOf(s)));
        return strings;
    }

    private static String getString(JSONObject jso, String keyword) {
        Object value = jso.opt(keyword);
        return value instanceof String ? (String) value : null;
    }

    private static Integer getInteger(JSONObject jso, String keyword) {
        Object value = jso.opt(keyword);
        // A fractional value is truncated by intValue, e.g. a minLength of 2.7 becomes 2; a value
        // that is not a number gives null.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    private static Number getNumber(JSONObject jso, String keyword) {
        Object value = jso.opt(keyword);
        return value instanceof Number ? (Number) value(value) : null;
    }

    private static JSONObject getObject(JSONObject jso, String keyword) {
        Object value = jso.opt(keyword);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    private static JSONArray getArray(JSONObject jso, String keyword) {
        Object value = jso.opt(keyword);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * A property name as a JSON pointer token.
     */
    private static String escape(String name) {
        // The tilde is escaped first so that the "~1" made for a slash is not escaped again; e.g.
        // "a/b~" becomes "a~1b~0".
        return name.replace("~", "~0").replace("/", "~1");
    }
}
