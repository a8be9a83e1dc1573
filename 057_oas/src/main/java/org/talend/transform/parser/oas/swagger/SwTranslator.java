/*
 * Converts Swagger/OpenAPI schemas into data-model types built through a ModelFactory. translate
 * is the entry point: aDmType dispatches on the kind of schema (array, composed, map, object,
 * $ref, properties, primitive) and recurses with a null name into items, properties, additional
 * properties and composed members, while $ref targets are resolved through the SwResolver and
 * translated under their simple name. Named, non-anonymous sequence, choice and map types go into
 * a shared name-keyed cache before their children are built, so a later or recursive lookup of
 * that name returns the same instance. Named non-primitive types that lack a structure get one
 * created in the folder from the schemas folder supplier.
 */
package org.talend.transform.parser.oas.swagger;

import io.swagger.v3.core.util.RefUtils;
import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.BooleanSchema;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.DateSchema;
import io.swagger.v3.oas.models.media.DateTimeSchema;
import io.swagger.v3.oas.models.media.IntegerSchema;
import io.swagger.v3.oas.models.media.NumberSchema;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.talend.transform.parser.XMLNameUtils;
import org.talend.transform.parser.model.ModelBinaryType;
import org.talend.transform.parser.model.ModelBooleanType;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFloatType;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelGroupType;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelMapType;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.oas.OasParserException;

public class SwTranslator {

	/**
	 * Creates the model types, elements and structures; also exposed through getDmFactory.
	 */
	private final ModelFactory _dmFactory;

	/**
	 * Turns $ref strings into schemas for getReferencedSchema; it may return null, which
	 * aDmRefType reports as an unresolved reference.
	 */
	private final SwResolver _resolver;

	/**
	 * Keyed by Swagger schema name and filled only by aDmSequenceType, aDmChoiceType and
	 * aDmMapType for cacheable names, so primitive types are rebuilt on every lookup.
	 */
	private final Map<String, ModelType<?>> _cachedTypes = new TreeMap<>();

	/**
	 * Passed to addStructureIfNeeded; its folder is fetched only when a structure is actually
	 * created.
	 */
	private final SubFolderSupplier _schemasFS;

	private static final String ANONYMOUS_NAME = "anonymous";

	/**
	 * Prefix of the generated member names inside composed types; isCacheable refuses any name
	 * starting with it.
	 */
	private static final String ANONYMOUS_NAME_PREFIX = "anonymous_";

	/**
	 * Last-resort element name for array items when the item type has no name and the item schema
	 * has no type string.
	 */
	private static final String ARRAY_ITEM_NAME = "item";

	public SwTranslator(SwResolver resolver, ModelFactory dmFactory, SubFolderSupplier schemasFS) {
		_resolver = resolver;
		_dmFactory = dmFactory;
		_schemasFS = schemasFS;
	}

	/**
	 * For an array schema aDmType returns the item type, and the named wrapper sequence already
	 * got its structure inside aDmArrayType, so this call covers the item type (or any other type)
	 * only.
	 */
	public void translate(String swName, Schema<?> swSchema) {
		ModelType<?> dmType = aDmType(swName, swSchema);
		addStructureIfNeeded(dmType);
	}

	private void addStructureIfNeeded(ModelType<?> dmType) {
		addStructureIfNeeded(dmType, _schemasFS);
	}

	/**
	 * The structure takes the local part of the type's QName as its name; fs.get() runs only after
	 * requiresTypeStructure passes.
	 */
	protected void addStructureIfNeeded(ModelType<?> dmType, Supplier<ModelFolder> fs) {
		if (requiresTypeStructure(dmType)) {
			_dmFactory.aTypeStructure(dmType.getName().getLocalPart(), dmType, fs.get());
		}
	}

	/**
	 * Null, unnamed, already-structured and primitive types (string, integer, boolean and other
	 * ModelPrimitiveType kinds) get no structure; for example a named string type produced from a
	 * $ref stays structure-less.
	 */
	private boolean requiresTypeStructure(ModelType<?> dmType) {
		if (dmType == null) {
			return false;
		}
		if (dmType.getName() == null) {
			return false;
		}
		if (dmType.getStructure() != null) {
			return false;
		}
		if (dmType instanceof ModelPrimitiveType) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike the type variant there is no primitive or name check, so the element must already
	 * carry a name for getLocalPart to succeed.
	 */
	protected void addStructureIfNeeded(ModelElement dmEl, Supplier<ModelFolder> fs) {
		if (dmEl == null) {
			return;
		}
		if (dmEl.getStructure() != null) {
			return;
		}
		_dmFactory.anElementStructure(dmEl.getName().getLocalPart(), dmEl, fs.get());
	}

	/**
	 * Returns the DM type that corresponds to the specified Swagger schema.
	 * 
	 * @param swName
	 *            the name of the Swagger schema
	 * @param swSchema
	 *            the Swagger schema
	 * @return the corresponding DM type
	 */
	protected ModelType<?> aDmType(String swName, Schema<?> swSchema) {
		// A cache hit returns the stored type and ignores swSchema entirely; unnamed and anonymous
		// names always miss.
		ModelType<?> dmType = null;
		ModelType<?> cachedType = isCacheable(swName) ? _cachedTypes.get(swName) : null;
		if (cachedType != null) {
			dmType = cachedType;
		}
		else {
			// Order matters: ArraySchema and ComposedSchema are tested first, and isMapType
			// precedes the ObjectSchema test so an object whose only content is a schema-valued
			// additionalProperties becomes a map.
			if (swSchema instanceof ArraySchema) {
				dmType = aDmArrayType(swName, (ArraySchema) swSchema);
			}
			else if (swSchema instanceof ComposedSchema) {
				dmType = aDmComposedType(swName, (ComposedSchema) swSchema);
			}
			else if (isMapType(swSchema)) {
				dmType = aDmMapType(swName, swSchema);
			}
			else if (swSchema instanceof ObjectSchema) {
				dmType = aDmGroupType(swName, swSchema);
			}
			else if (swSchema.get$ref() != null) {
				dmType = aDmRefType(swName, swSchema);
			}
			else if (swSchema.getProperties() != null) {
				dmType = aDmGroupType(swName, swSchema);
			}
			else {
				// Anything left over must be a recognised primitive, otherwise aDmPrimitiveType
				// throws.
				dmType = aDmPrimitiveType(swName, swSchema);
			}
		}
		return dmType;
	}

	/**
	 * Returns the item type rather than an array type; repetition is carried by element
	 * cardinality (setElementCardinality) instead.
	 */
	private ModelType<?> aDmArrayType(String swName, ArraySchema swSchema) {
		ModelType<?> dmItemsType = null;
		// Items missing from the array schema default to a plain string item type.
		if (swSchema.getItems() == null) {
			dmItemsType = _dmFactory.aStringType();
		}
		else {
			dmItemsType = aDmType(null, swSchema.getItems());
		}
		if (dmItemsType == null) {
			return null;
		}
		// The array's description goes onto the item type only when it has no local name, so a
		// named item type keeps its own documentation.
		if (dmItemsType.getLocalName() == null) {
			dmItemsType.setDoc(swSchema.getDescription());
		}
		if (swName != null) {
			// The wrapper is built through aDmSequenceType, which caches it under swName, so a
			// later aDmType call for the same name returns this wrapper instead of the item type.
			ModelSequenceType arrayType = aTopLevelArrayType(swName, swSchema, dmItemsType);
			addStructureIfNeeded(arrayType);
		}
		return dmItemsType;
	}

	/**
	 * Builds a named sequence holding one item element; for swName "Pets" and an item type named
	 * "Pet" the row path is "/Pets/Pet".
	 */
	protected ModelSequenceType aTopLevelArrayType(String swName, ArraySchema swSchema, ModelType<?> dmItemsType) {
		ModelSequenceType arrayType = aDmSequenceType(swName);
		QName elName = getArrayItemName(swSchema, dmItemsType);
		final ModelElement dmEl = getDmFactory().anElement(elName);
		setElementCardinality(dmEl, swSchema); // called before setType so the row path check does not skip it
		dmEl.setType(dmItemsType);
		arrayType.addElement(dmEl);
		arrayType.setRowPath("/" + swName + "/" + elName.getLocalPart());
		return arrayType;
	}

	/**
	 * Prefers the item type's name, then the items' type string, then "item"; for example an
	 * unnamed integer item type with type "integer" gives the element name "integer".
	 */
	private QName getArrayItemName(ArraySchema swSchema, ModelType<?> dmItemsType) {
		if (dmItemsType.getName() != null) {
			return dmItemsType.getName();
		}
		if (swSchema.getItems() != null && swSchema.getItems().getType() != null) {
			return getValidDmName(swSchema.getItems().getType());
		}
		return getValidDmName(ARRAY_ITEM_NAME);
	}

	private ModelType<?> aDmGroupType(String swName, Schema<?> swSchema) {
		ModelType<?> dmType = null;

		if (swSchema.getProperties() == null) {
			// type: object without property
			dmType = aDmAnyType(swSchema);
		}
		else if (swSchema.getProperties().size() == 0) {
			// type: object with an empty property map => string
			dmType = aDmStringType(swSchema);
		}
		else {
			// The sequence is created (and cached under swName) before the properties are
			// translated, so a property referring back to this schema receives this same instance.
			ModelSequenceType dmGroupType = aDmSequenceType(swName);
			swSchema.getProperties().forEach((n, p) -> addDmElement(n, p, dmGroupType, swSchema.getRequired()));
			dmType = dmGroupType;
		}

		if (swName != null) {
			// Unnamed groups leave their description to the caller; addDmElement puts it on the
			// element instead.
			dmType.setDoc(swSchema.getDescription());
		}

		return dmType;
	}

	/**
	 * Each property becomes an element whose type is translated with a null name, so it is named
	 * only when it goes through a $ref.
	 */
	private void addDmElement(String swName, Schema<?> swSchema, ModelGroupType<?> dmGroupType, List<String> swRequired) {
		ModelElement dmEl = _dmFactory.anElement(getValidDmName(swName)).setDoc(swSchema.getDescription())
				.setType(aDmType(null, swSchema)).setDefaultValue(getDefaultAsString(swSchema));
		// setOptionality runs after the cardinality step and overwrites minOccurs: an array
		// property with minItems 2 that is absent from the required list ends with minOccurs 0,
		// and with 1 if listed.
		setElementCardinality(dmEl, swName, swSchema, swRequired);
		dmGroupType.addElement(dmEl);
	}

	private ModelMapType aDmMapType(String swName, Schema<?> swSchema) {
		// Like sequence and choice types, the map is cached before its value type is built, so a
		// value that refers back to this schema name gets this same instance.
		ModelMapType dmMapType = _dmFactory.aMapType(null);
		if (isCacheable(swName)) {
			_cachedTypes.put(swName, dmMapType);
		}
		if (swName != null) {
			dmMapType.setName(getValidDmName(swName));
		}
		// isMapType has already ensured additionalProperties is a non-null, non-Boolean value,
		// which makes this cast to Schema hold.
		dmMapType.setValueType(aDmType(null, (Schema) swSchema.getAdditionalProperties()));
		return dmMapType;
	}

	/**
	 * A map needs additionalProperties given as a schema and no non-empty properties;
	 * additionalProperties: true is a Boolean and so falls through to the later checks.
	 */
	private boolean isMapType(Schema<?> schema) {
		if (schema.getAdditionalProperties() == null) {
			return false;
		}
		if (schema.getProperties() != null && !schema.getProperties().isEmpty()) {
			return false;
		}
		if (schema.getAdditionalProperties() instanceof Boolean) {
			return false;
		}
		return true;
	}

	private ModelType<?> aDmComposedType(String swName, ComposedSchema swComposedSchema) {
		// ComposedSchema can be allOf, anyOf, oneOf, or not ...
		if (swComposedSchema.getAllOf() != null) {
			return aDmAllOfType(swName, swComposedSchema.getAllOf());
		}
		if (swComposedSchema.getAnyOf() != null) {
			return aDmAnyOfType(swName, swComposedSchema.getAnyOf());
		}
		if (swComposedSchema.getOneOf() != null) {
			return aDmOneOfType(swName, swComposedSchema.getOneOf());
		}
		throw new OasParserException(Messages.getMessage("SwTranslator.UnknownComposedSchema", swComposedSchema)); //$NON-NLS-1$
	}

	/**
	 * Members that are not flattened become invisible elements; the adder is shared by every
	 * member so anonymous names are numbered within this one type.
	 */
	private ModelType<?> aDmAllOfType(String swName, List<Schema> allOf) {
		ModelSequenceType allOfType = aDmSequenceType(swName);
		LongAdder adder = new LongAdder();
		for (Schema<?> swSchema : allOf) {
			ModelType<?> dmType = aDmType(null, swSchema);
			// flatten one level and do not promote refed type
			if (swSchema.get$ref() == null && dmType instanceof ModelSequenceType) {
				((ModelSequenceType) dmType).getElements().forEach(el -> allOfType.addElement(el));
				continue;
			}
			addComposedElement(allOfType, dmType, swSchema, adder, true);
		}
		return allOfType;
	}

	/**
	 * anyOf is modelled exactly as oneOf, as a choice whose members are visible elements.
	 */
	private ModelType<?> aDmAnyOfType(String swName, List<Schema> anyOf) {
		return aDmOneOfType(swName, anyOf);
	}

	private ModelType<?> aDmOneOfType(String swName, List<Schema> oneOf) {
		ModelChoiceType oneOfType = aDmChoiceType(swName);
		LongAdder adder = new LongAdder();
		for (Schema<?> swSchema : oneOf) {
			ModelType<?> dmType = aDmType(null, swSchema);
			addComposedElement(oneOfType, dmType, swSchema, adder, false);
		}
		return oneOfType;
	}

	/**
	 * invisible is true for allOf members and false for choice members; cardinality comes from the
	 * member schema, so an array member or a $ref to an array sets its occurrences.
	 */
	private void addComposedElement(ModelGroupType<?> composedType, ModelType<?> dmType, Schema<?> swSchema, LongAdder adder,
			boolean invisible) {
		QName elName = getUniqueName(composedType, dmType, swSchema, adder);
		ModelElement dmEl = _dmFactory.anElement(elName).setType(dmType).setDoc(swSchema.getDescription())
				.setInvisible(invisible);
		setElementCardinality(dmEl, swSchema);
		composedType.addElement(dmEl);
	}

	/**
	 * Uses the type's name, else the schema's type string; if neither exists or the name is
	 * already taken, it falls back to a generated name. Example: two string members give "string"
	 * and then "anonymous_1".
	 */
	private QName getUniqueName(ModelGroupType<?> composedType, ModelType<?> dmType, Schema<?> swSchema, LongAdder adder) {
		QName qn = dmType.getName();
		if (qn == null && swSchema.getType() != null) {
			qn = new QName(swSchema.getType());
		}
		for (ModelElement dmEl : composedType.getElements()) {
			// A null qn never equals an existing name, so the loop has no effect and the anonymous
			// branch is taken.
			if (dmEl.getName().equals(qn)) {
				qn = null;
				break;
			}
		}
		return qn == null ? getAnonymousName(adder) : qn;
	}

	private QName getAnonymousName(LongAdder adder) {
		// Incrementing before reading makes the first generated name "anonymous_1", then
		// "anonymous_2", and so on.
		adder.increment();
		return new QName(ANONYMOUS_NAME_PREFIX + adder.sum());
	}

	private ModelType<?> aDmRefType(String swName, Schema<?> schema) {
		String ref = schema.get$ref();
		Schema<?> refedSchema = getReferencedSchema(schema);
		if (refedSchema == null) {
			throw new OasParserException(Messages.getMessage("SwTranslator.UnresolvedReference", ref)); //$NON-NLS-1$
		}

		// The simple name, for example "Pet" for "#/components/schemas/Pet", names the referenced
		// type and makes it cacheable, so repeated references to a sequence, choice or map share
		// one instance.
		String name = (String) RefUtils.extractSimpleName(ref).getLeft();
		return aDmType(name, refedSchema);
	}

	/**
	 * Returns null both for a schema without $ref and when the resolver cannot resolve it.
	 */
	public Schema<?> getReferencedSchema(Schema<?> schema) {
		if (schema.get$ref() == null) {
			return null;
		}
		return _resolver.resolve(schema.get$ref());
	}

	/**
	 * The type is cached before the caller fills in its elements; that ordering is what lets
	 * self-referencing schemas terminate.
	 */
	private ModelSequenceType aDmSequenceType(String swName) {
		ModelSequenceType dmType = _dmFactory.aSequenceType();
		if (isCacheable(swName)) {
			_cachedTypes.put(swName, dmType);
		}
		if (swName != null) {
			dmType.setName(getValidDmName(swName));
		}
		return dmType;
	}

	/**
	 * Same caching contract as aDmSequenceType, used for oneOf and anyOf.
	 */
	private ModelChoiceType aDmChoiceType(String swName) {
		ModelChoiceType dmType = _dmFactory.aChoiceType();
		if (isCacheable(swName)) {
			_cachedTypes.put(swName, dmType);
		}
		if (swName != null) {
			dmType.setName(getValidDmName(swName));
		}
		return dmType;
	}

	/**
	 * A schema is cacheable if it has a name that is not an anonymous one.
	 */
	private boolean isCacheable(String name) {
		// Unnamed schemas are never cached, so each inline schema produces a fresh type.
		if (name == null) {
			return false;
		}
		if (name.startsWith(ANONYMOUS_NAME_PREFIX)) {
			return false;
		}
		return true;
	}

	/**
	 * For strings the format decides: date, date-time, binary, byte/bytes, then email, uuid and
	 * password, which all become plain strings. Non-string schemas are tried as integer, number,
	 * boolean, then date or date-time by type or format; anything else throws.
	 */
	public ModelType<?> aDmPrimitiveType(String swName, Schema<?> swSchema) {
		ModelType<?> dmType = null;
		if (isStringType(swSchema)) {
			if (isDateType(swSchema)) {
				dmType = aDmDateType(swSchema);
			}
			else if (isDateTimeType(swSchema)) {
				dmType = aDmDateTimeType(swSchema);
			}
			else if (isBinaryType(swSchema)) {
				dmType = aDmBinaryType(swSchema);
			}
			else if (isByteArrayType(swSchema)) {
				dmType = aDmByteArrayType(swSchema);
			}
			else if (isEmailType(swSchema)) {
				dmType = aDmEmailType(swSchema);
			}
			else if (isUUIDType(swSchema)) {
				dmType = aDmUUIDType(swSchema);
			}
			else if (isPasswordType(swSchema)) {
				dmType = aDmPasswordType(swSchema);
			}
			else {
				dmType = aDmStringType(swSchema);
			}
		}
		else if (isIntegerType(swSchema)) {
			dmType = aDmIntegerType(swSchema);
		}
		else if (isNumberType(swSchema)) {
			dmType = aDmNumberType(swSchema);
		}
		else if (isBooleanType(swSchema)) {
			dmType = aDmBooleanType(swSchema);
		}
		else if (isDateType(swSchema)) {
			dmType = aDmDateType(swSchema);
		}
		else if (isDateTimeType(swSchema)) {
			dmType = aDmDateTimeType(swSchema);
		}
		else {
			throw new OasParserException(Messages.getMessage("SwTranslator.UnknownSchema", swSchema)); //$NON-NLS-1$
		}

		// A name is set only when one is supplied, for example the simple name of a $ref target.
		if (swName != null) {
			dmType.setName(getValidDmName(swName));
		}
		return dmType;
	}

	/**
	 * Copies minLength, maxLength and enum values; a null length passes through to the setter
	 * unchanged.
	 */
	private ModelType<?> aDmStringType(Schema<?> wSchema) {
		ModelStringType dmType = _dmFactory.aStringType();
		dmType.setMinLength(wSchema.getMinLength());
		dmType.setMaxLength(wSchema.getMaxLength());
		addEnum(wSchema.getEnum(), dmType, s -> String.valueOf(s));
		return dmType;
	}

	private ModelIntegerType aDmIntegerType(Schema<?> wSchema) {
		int byteSize = ModelIntegerType.INT_BYTE_SIZE;
		// Only format "int64" selects the long size; "int32" or no format keeps the int size.
		if ("int64".equals(wSchema.getFormat())) {
			byteSize = ModelIntegerType.LONG_BYTE_SIZE;
		}
		ModelIntegerType dmType = _dmFactory.anIntegerType(true, byteSize);
		addEnum(wSchema.getEnum(), dmType, s -> String.valueOf(s));
		return dmType;
	}

	private ModelType<?> aDmBooleanType(Schema<?> wSchema) {
		ModelBooleanType dmType = _dmFactory.aBooleanType();
		addEnum(wSchema.getEnum(), dmType, s -> String.valueOf(s));
		return dmType;
	}

	private ModelType<?> aDmDateTimeType(Schema<?> wSchema) {
		// The date-time pattern is fixed; no constraint from the schema is carried over.
		return _dmFactory.aDateType("CCYY-MM-DDThh:mm:ss.sss");
	}

	private ModelType<?> aDmDateType(Schema<?> wSchema) {
		return _dmFactory.aDateType("CCYY-MM-DD");
	}

	private ModelType<?> aDmNumberType(Schema<?> wSchema) {
		boolean precision = ModelFloatType.SINGLE_PRECISION;
		// "double" as either format or type gives double precision; "float" and plain "number"
		// stay single precision.
		if ("double".equals(wSchema.getFormat()) || "double".equals(wSchema.getType())) {
			precision = ModelFloatType.DOUBLE_PRECISION;
		}
		return _dmFactory.aFloatType(precision);
	}

	private ModelType<?> aDmByteArrayType(Schema<?> wSchema) {
		// Formats "byte" and "bytes" map to a Base64 binary type, while "binary" (below) maps to
		// raw binary.
		ModelBinaryType dmType = _dmFactory.aBinaryType(ModelBinaryType.SerializationFormat.BASE64);
		dmType.setMinLength(wSchema.getMinLength());
		dmType.setMaxLength(wSchema.getMaxLength());
		return dmType;
	}

	private ModelType<?> aDmBinaryType(Schema<?> wSchema) {
		ModelBinaryType dmType = _dmFactory.aBinaryType(ModelBinaryType.SerializationFormat.BINARY);
		dmType.setMinLength(wSchema.getMinLength());
		dmType.setMaxLength(wSchema.getMaxLength());
		return dmType;
	}

	private ModelType<?> aDmEmailType(Schema<?> wSchema) {
		// Email, uuid and password keep only length and enum constraints, and the format itself is
		// not recorded.
		return aDmStringType(wSchema);
	}

	private ModelType<?> aDmUUIDType(Schema<?> wSchema) {
		return aDmStringType(wSchema);
	}

	private ModelType<?> aDmPasswordType(Schema<?> wSchema) {
		return aDmStringType(wSchema);
	}

	private ModelType<?> aDmAnyType(Schema<?> wSchema) {
		return _dmFactory.anAnyType();
	}

	/**
	 * A null list leaves the type untouched, while an empty list sets an empty enumeration. The
	 * LinkedHashMap keeps first-seen order and collapses repeats, so [1, 2, 2] becomes {"1"="1",
	 * "2"="2"}.
	 */
	public <T> void addEnum(List<T> enumList, ModelPrimitiveType<?> dmType, Function<T, String> toStr) {
		if (enumList == null) {
			return;
		}
		Map<String, String> enums = new LinkedHashMap<>();
		for (T v : enumList) {
			String s = toStr.apply(v);
			enums.put(s, s);
		}
		dmType.setEnumeration(enums);
	}

	private boolean isStringType(Schema<?> swSchema) {
		if (swSchema instanceof StringSchema) {
			return true;
		}
		if ("string".equals(swSchema.getType())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	private boolean isDateType(Schema<?> swSchema) {
		if (swSchema instanceof DateSchema) {
			return true;
		}
		if ("date".equals(swSchema.getFormat()) || "date".equals(swSchema.getType())) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	private boolean isDateTimeType(Schema<?> swSchema) {
		if (swSchema instanceof DateTimeSchema) {
			return true;
		}
		if ("date-time".equals(swSchema.getFormat()) || "date-time".equals(swSchema.getType())) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	private boolean isBinaryType(Schema<?> swSchema) {
		return "binary".equals(swSchema.getFormat());
	}

	private boolean isIntegerType(Schema<?> swSchema) {
		if (swSchema instanceof IntegerSchema) {
			return true;
		}
		if ("integer".equals(swSchema.getType())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	private boolean isNumberType(Schema<?> swSchema) {
		if (swSchema instanceof NumberSchema) {
			return true;
		}
		// Besides "number", the type strings "float" and "double" are accepted as numbers.
		if ("number".equals(swSchema.getType()) || "float".equals(swSchema.getType()) || "double".equals(swSchema.getType())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		return false;
	}

	private boolean isBooleanType(Schema<?> swSchema) {
		if (swSchema instanceof BooleanSchema) {
			return true;
		}
		if ("boolean".equals(swSchema.getType())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	private boolean isByteArrayType(Schema<?> swSchema) {
		if ("byte".equals(swSchema.getFormat()) || "bytes".equals(swSchema.getFormat())) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	private boolean isEmailType(Schema<?> swSchema) {
		return "email".equals(swSchema.getFormat()); //$NON-NLS-1$
	}

	private boolean isUUIDType(Schema<?> swSchema) {
		return "uuid".equals(swSchema.getFormat()); //$NON-NLS-1$
	}

	private boolean isPasswordType(Schema<?> swSchema) {
		return "password".equals(swSchema.getFormat()); //$NON-NLS-1$
	}

	/**
	 * Optionality is applied last, so the parent's required list decides minOccurs.
	 */
	public void setElementCardinality(ModelElement dmEl, String swName, Schema<?> swSchema, List<String> swRequired) {
		setElementCardinality(dmEl, swSchema);
		setOptionality(dmEl, swName, swRequired);
	}

	public void setElementCardinality(ModelElement dmEl, Schema<?> swSchema) {
		if (dmEl.getType() instanceof ModelSequenceType && ((ModelSequenceType) dmEl.getType()).getRowPath() != null) {
			// if sequence type has defined a row path, it means it represent an iterable structure : do not propagate
			// cardinality
			return;
		}
		// Non-array schemas, including $refs that resolve to a non-array, leave the element's
		// occurrences as they were.
		if (swSchema instanceof ArraySchema) {
			setCardinality(dmEl, (ArraySchema) swSchema);
		}
		else if (swSchema.get$ref() != null) {
			Schema<?> refedSchema = getReferencedSchema(swSchema);
			if (refedSchema instanceof ArraySchema) {
				setCardinality(dmEl, (ArraySchema) refedSchema);
			}
		}
	}

	private void setCardinality(ModelElement dmEl, ArraySchema arraySchema) {
		setCardinality(dmEl, arraySchema.getMinItems(), arraySchema.getMaxItems());
	}

	/**
	 * Absent maxItems becomes maxOccurs -1 and absent minItems becomes minOccurs 0; minItems 1
	 * with no maxItems gives min 1, max -1.
	 */
	private void setCardinality(ModelElement dmEl, Integer minItems, Integer maxItem) {
		dmEl.setMaxOccurs(maxItem == null ? -1 : maxItem);
		dmEl.setMinOccurs(minItems == null ? 0 : minItems);
	}

	/**
	 * OAS defines optionality differently than XSD. In XSD, an element is said to be optional when its minOccurs=0. In
	 * OAS, optionality is expressed in the parent object, in a "required" list with string reference to the child.
	 * 
	 * @param dmEl
	 *            the DM element
	 * @param swName
	 *            the name of the element
	 * @param swRequired
	 *            the "required" list of the parent object
	 */
	private void setOptionality(ModelElement dmEl, String swName, List<String> swRequired) {
		// A null required list makes every element optional (minOccurs 0).
		dmEl.setMinOccurs(swRequired != null && swRequired.contains(swName) ? 1 : 0);
	}

	/**
	 * Only string, integer and boolean schemas yield a default; an IntegerSchema default of 5
	 * gives "5", and every other schema kind gives null.
	 */
	private String getDefaultAsString(Schema<?> wSchema) {
		if (wSchema instanceof StringSchema) {
			return ((StringSchema) wSchema).getDefault();
		}
		if (wSchema instanceof IntegerSchema) {
			return toString(((IntegerSchema) wSchema).getDefault(), s -> String.valueOf(s));
		}
		if (wSchema instanceof BooleanSchema) {
			return toString(((BooleanSchema) wSchema).getDefault(), s -> String.valueOf(s));
		}
		return null;
	}

	private static <T> String toString(T i, Function<T, String> toStr) {
		return i == null ? null : toStr.apply(i);
	}

	/**
	 * The name is escaped through XMLNameUtils and gets no namespace.
	 */
	public QName getValidDmName(String swName) {
		String xmlName = XMLNameUtils.escape(swName);
		return new QName(xmlName);
	}

	public ModelFactory getDmFactory() {
		return _dmFactory;
	}

	public SwResolver getResolver() {
		return _resolver;
	}

}
