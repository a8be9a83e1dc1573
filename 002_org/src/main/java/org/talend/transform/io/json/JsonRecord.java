/*
 * JsonRecord pairs a Jackson JSON node with the Avro schema that describes it, along with a name
 * and a link to a parent record, so both trees can be walked together. Static helpers work out a
 * node's label and schema from a ParentInfo context: choice fields, array choices and dimensions.
 * An instance is built fluently with instance(parent), then json(...), then avro(...). avro fills
 * in the name only when none is set, and it reads the JSON when naming arrays, so any explicit
 * name and the JSON must be set before it. Predicates then classify the pair,
 * alternative-selection methods pick the union branch that fits a JSON node, and add/addToParent
 * copy a child's JSON into its parent's container node.
 */
package org.talend.transform.io.json;

import static org.talend.transform.avro.AvroSchemaUtils.getAlternativeByName;
import static org.talend.transform.avro.AvroSchemaUtils.getOriginalName;
import static org.talend.transform.avro.AvroSchemaUtils.getPrimitiveType;
import static org.talend.transform.avro.AvroSchemaUtils.isArrayOfPrimitiveType;
import static org.talend.transform.avro.AvroSchemaUtils.isPrimitiveType;
import static org.talend.transform.avro.AvroSchemaUtils.unpackNullableUnion;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.DecimalNode;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.MissingNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.NumericNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;
import org.codehaus.jackson.node.ValueNode;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterEventInfo.ParentDimensionInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;

/**
 * Mutable and unsynchronized; every setter returns this so calls can be chained.
 */
public class JsonRecord {

	// TODO Make an immutable class
	private String name;

	/**
	 * The JSON for this record; for objects and arrays it is also the container that children are
	 * written into.
	 */
	private JsonNode jsonNode;
	/**
	 * Stored with any nullable union already unpacked by both avro setters, so predicates compare
	 * against the inner schema.
	 */
	private Schema avroSchema;
	/**
	 * Set only by the constructor; read by addToParent and by the choice-in-array and
	 * choice-in-map checks.
	 */
	private JsonRecord parent;

	/**
	 * Flag kept for callers; no method of this class reads it internally.
	 */
	private boolean hasOpenSubDimension;

	/**
	 * Every branch goes through originalName. Only the alternative-of-choice branch passes a null
	 * context, which makes originalName return the schema's own original name. The choice check is
	 * tested first, so a schema that is both the choice field's schema and one of its alternatives
	 * takes the context-based lookup.
	 */
	public static String effectiveLabel(Schema elementSchema, ParentInfo parentInfo) {
		boolean isChoice = isChoice(elementSchema, parentInfo);
		boolean isAlternative = isAlternativeSchemaOfChoice(elementSchema, parentInfo);
		boolean isDimension = parentInfo instanceof ParentDimensionInfo;

		String elementName = null;
		// Retrieve the original name by context
		if (isChoice) {
			elementName = JsonRecord.originalName(elementSchema, parentInfo);
		} else if (isAlternative) {
			elementName = JsonRecord.originalName(elementSchema, null);
		} else if (isDimension) {
			elementName = JsonRecord.originalName(elementSchema, parentInfo);
		} else {
			elementName = JsonRecord.originalName(elementSchema, parentInfo);
		}
		return elementName;
	}

	// The method actually looks up the original name by in parentInfo
	public static String originalName(Schema elementSchema, ParentInfo parentInfo) {
		if (parentInfo == null) {
			return getOriginalName(elementSchema);
		}

		if (isAlternativeSchemaOfChoice(elementSchema, parentInfo) && !isPrimitiveType(elementSchema)) {
			return getOriginalName(elementSchema);
		}

		return AvroSchemaUtils.resolveElementOriginalName(elementSchema, parentInfo._field, parentInfo._key);
	}

	/**
	 * Returns false for a null field or a non-choice field. Otherwise the schema must be found
	 * among the field's alternatives by getAlternativeBySchema.
	 */
	private static boolean isAlternative(Schema alternativeSchema, Field choiceField) {
		// alternativeSchema is one of the sub schema of a choice field
		boolean isChoiceField = choiceField != null && AvroSchemaUtils.isChoice(choiceField.schema());
		if (isChoiceField && AvroSchemaUtils.getAlternativeBySchema(choiceField.schema(), alternativeSchema) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Tests that the context field is an array whose element type, after unpacking a nullable
	 * union, is a choice, and that one alternative is an array whose element type is this exact
	 * schema instance. Example: for a field array<choice{array<A>, B}>, A gives true and B gives
	 * false.
	 */
	public static boolean isElementOfArrayAlternative(Schema elementSchema, ParentInfo choiceParentInfo) {
		if ((choiceParentInfo == null) || (choiceParentInfo._field == null)
				|| !AvroSchemaUtils.isArray(choiceParentInfo._field)) {
			return false;
		}

		Schema choiceSchema = unpackNullableUnion(choiceParentInfo._field.schema()).getElementType();
		if (!AvroSchemaUtils.isChoice(choiceSchema)) {
			return false;
		}

		for (Schema alternativeSchema : choiceSchema.getTypes()) {
			if (AvroSchemaUtils.isArray(alternativeSchema) && alternativeSchema.getElementType() == elementSchema) {
				return true;
			}
		}
		return false;
	}

	/**
	 * alternativeSchema is not consulted; only the shape of the context field is tested. The
	 * context and its field must be non-null, because both are dereferenced without checks.
	 */
	public static boolean isAlternativeSchemaOfArrayChoice(Schema alternativeSchema, ParentInfo choiceParentInfo) {
		// alternativeSchema is one of the sub element of a array choice
		if (AvroSchemaUtils.isArray(choiceParentInfo._field.schema())
				&& AvroSchemaUtils.isChoice(choiceParentInfo._field.schema().getElementType())) {
			return true;
		}

		return false;
	}

	/**
	 * Null-tolerant wrapper: a null context is passed on as a null field, which yields false.
	 */
	public static boolean isAlternativeSchemaOfChoice(Schema alternativeSchema, ParentInfo choiceParentInfo) {
		return isAlternative(alternativeSchema, (choiceParentInfo == null) ? null : choiceParentInfo._field);
	}

	/**
	 * Tries a lookup by name first. If that fails, it scans the alternatives: an array of
	 * non-primitive elements is named by its element type's original name, and any other
	 * alternative by its own. Example: choice {array<Item>, string} with the name of Item returns
	 * the array alternative. alternativeName must be non-null once the loop runs, because equals
	 * is called on it.
	 */
	private static Schema alternativeSchema(Schema choiceSchema, String alternativeName) {
		Schema alternativeSchema = getAlternativeByName(choiceSchema, alternativeName);
		if (alternativeSchema != null) {
			return alternativeSchema;
		}

		for (Schema altSchema : choiceSchema.getTypes()) {
			String altName = (Type.ARRAY == altSchema.getType())
					&& !isPrimitiveType(altSchema.getElementType())
							? getOriginalName(altSchema.getElementType()) : getOriginalName(altSchema);
			if (alternativeName.equals(altName)) {
				return altSchema;
			}
		}

		return null;
	}

	/**
	 * Uses instance identity with the field's declared schema, so the schema passed in must be
	 * that same object, not a copy or an unpacked form.
	 */
	private static boolean isChoice(Schema schema, ParentInfo parentInfo) {
		boolean isChoiceField = parentInfo != null && parentInfo._field != null
				&& AvroSchemaUtils.isChoice(parentInfo._field.schema());
		if (isChoiceField && parentInfo._field.schema() == schema) {
			return true;
		}

		return false;
	}

	/**
	 * True when every alternative passes the primitive test; a choice with no alternatives also
	 * yields true.
	 */
	public static final boolean isPrimitiveChoice(Field choiceField) {
		for (Schema alternativeSchema : choiceField.schema().getTypes()) {
			if (!AvroSchemaUtils.isPrimitiveType(alternativeSchema, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Alternatives of the context's choice are returned untouched. Otherwise each later check
	 * overrides the earlier ones, so the field schema beats the array schema, which beats the
	 * value schema, which beats elementSchema. Example: a context holding both an array schema and
	 * a field yields the field's schema. The result is always unpacked.
	 */
	public static Schema resolveSchema(Schema elementSchema, ParentInfo parentInfo) {
		if (JsonRecord.isAlternativeSchemaOfChoice(elementSchema, parentInfo)) {
			return elementSchema;
		}

		Schema schema = elementSchema;

		// Retrieve the schema from ParentInfo nested information in a revised
		// schema order
		if ((parentInfo != null) && (parentInfo._valueSchema != null)) {
			schema = parentInfo._valueSchema;
		}
		if ((parentInfo != null) && (parentInfo._arraySchema != null)) {
			schema = parentInfo._arraySchema;
		}
		if ((parentInfo != null) && (parentInfo._field != null) && (parentInfo._field.schema() != null)) {
			schema = parentInfo._field.schema();
		}

		return unpackNullableUnion(schema);
	}

	/**
	 * Returns null unless elementSchema is the element of an array alternative. In that case the
	 * alternative is looked up in the field's element choice by elementSchema's plain Avro name,
	 * not its original name.
	 */
	public static Schema riseArrayAlternativeSchemaOfArrayChoice(Schema elementSchema, ParentInfo parentInfo) {
		if (!isElementOfArrayAlternative(elementSchema, parentInfo)) {
			return null;
		}
		return AvroSchemaUtils.getAlternativeByName(
				parentInfo._field.schema().getElementType(), elementSchema.getName());
	}

	/**
	 * Looks up the alternative by elementSchema's plain name and returns it only when it is an
	 * array; a non-array alternative gives null.
	 */
	public static Schema riseArrayAlternativeSchemaOfChoice(Schema elementSchema, ParentInfo parentInfo) {
		if (!isAlternativeSchemaOfChoice(elementSchema, parentInfo)) {
			return null;
		}
		Schema alternativeSchema = AvroSchemaUtils.getAlternativeByName(parentInfo._field.schema(), elementSchema.getName());
		if (AvroSchemaUtils.isArray(alternativeSchema)) {
			return alternativeSchema;
		}

		return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// ALL ABOUT : JSON RECORD
	// //////////////////////////////////////////////////////////////////////////////////

	// JsonRecord's main characteristic is that it links both Avro Schema AND its
	// corresponding actual JSON.
	// This allow to navigate in both tree (for instance from a primitive Schema
	// you can't know its name, but juste its value.
	// having the Schema etc...)

	public String name() {
		return this.name;
	}

	/**
	 * Call before avro(...) to keep an explicit name, because avro derives a name only while this
	 * is null.
	 */
	public JsonRecord name(String name) {
		this.name = name;
		return this;
	}

	public JsonNode json() {
		return this.jsonNode;
	}

	public JsonRecord json(JsonNode node) {
		this.jsonNode = node;
		return this;
	}

	/**
	 * The name comes from the field's original name, not the schema's, and only when no name has
	 * been set yet.
	 */
	public JsonRecord avro(Field fieldInParentRecord) {
		this.avroSchema = unpackNullableUnion(fieldInParentRecord.schema());
		if (this.name == null) {
			name = getOriginalName(fieldInParentRecord);
		}
		return this;
	}

	/**
	 * For arrays, the name is the talend.original.name property of the array schema if present, or
	 * else the element type's original name. isArray also requires an ArrayNode, so json(...) must
	 * be set first. With no JSON set, an array schema is named by getOriginalName of the array
	 * schema itself.
	 */
	public JsonRecord avro(Schema schema) {
		this.avroSchema = unpackNullableUnion(schema);
		if (this.name == null) {
			if (isArray()) {
				name = this.avroSchema.getProp("talend.original.name") != null
						? this.avroSchema.getProp("talend.original.name")
						: getOriginalName(this.avroSchema.getElementType());
			} else {
				name = getOriginalName(this.avroSchema);
			}
		}
		return this;
	}

	/**
	 * Meaningful only for record schemas; Avro's getFields throws for other schema types.
	 */
	public List<Field> avroFields() {
		return this.avroSchema.getFields();
	}

	/**
	 * The only way to create instances, since the constructor is private.
	 */
	public static final JsonRecord instance(JsonRecord parent) {
		return new JsonRecord(parent);
	}

	// Aka : can I address the same json node with this Schema ?
	public JsonRecord validate() {
		boolean isPrimitive = isPrimitiveType(avroSchema);
		if (isPrimitive) {
			return this;
		}

		if (jsonNode.isObject() && ((avroSchema.getType() != Type.RECORD) && (avroSchema.getType() != Type.MAP)
				&& (avroSchema.getType() != Type.UNION))) {
			throw new IllegalStateException(Messages.getMessage("Json.Inconsistent.Record", this));
		}
		if ((jsonNode.isArray() && ((avroSchema.getType() != Type.ARRAY) && !AvroSchemaUtils.isChoice(avroSchema)))) {
			throw new IllegalStateException(Messages.getMessage("Json.Inconsistent.Array", this));
		}

		return this;
	}

	private JsonRecord(JsonRecord parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Debug line: a choice prints CHO, and any other schema prints the first three letters of its
	 * type. Example: an array named items prints "ARR :: items" followed by a tab, ">> " and the
	 * JSON.
	 */
	public String info() {
		return new StringBuilder(
				(AvroSchemaUtils.isChoice(this.avroSchema) ? "CHO" : this.avroSchema.getType().name().substring(0, 3)))
						.append(" :: ").append(this.name).append("\t>> ").append(this.jsonNode).toString();
	}

	/**
	 * Only object nodes can answer true. A key holding JSON null still counts, because get returns
	 * a NullNode rather than null.
	 */
	public boolean hasJsonChild(String fieldName) {
		if (jsonNode instanceof ObjectNode) {
			if (((ObjectNode) jsonNode).get(fieldName) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Never returns null: path yields a MissingNode when nothing matches. In alternative-record
	 * context the JSON is expected to wrap the record under its name, e.g. {"Address": {"city":
	 * "x"}}, where the field city is read under Address. The fallback search runs over
	 * this.jsonNode itself, not the wrapped node.
	 */
	public JsonNode getJsonChild(Field fieldInParentRecord, boolean alternativeRecordContext) {
		String fieldName = getOriginalName(fieldInParentRecord);

		JsonNode node = jsonNode;
		if (alternativeRecordContext) {
			node = node.path(getOriginalName(avroSchema)); // use the record name as the parent node
		}
		JsonNode fieldNode = node.path(fieldName);
		if (fieldNode instanceof MissingNode) { // look up a field whose normalized name matches
			fieldNode = tryToFindFieldNode(this.jsonNode, fieldNode, fieldName);
		}
		return fieldNode;
	}

	/**
	 * Looks for a child of the parent node whose name, trimmed and with spaces replaced by underscores, equals the
	 * given field name. Returns the given field node when none is found.
	 */
	protected JsonNode tryToFindFieldNode(JsonNode parentNode, JsonNode fieldNode, String fieldName) {
		// The first matching key wins. replaceAll swaps each space on its own, so " first name "
		// becomes first_name, while "a  b" becomes a__b.
		JsonNode node = fieldNode;
		for (Iterator<String> jsonFieldNames = parentNode.getFieldNames(); jsonFieldNames.hasNext();) {
			String jsonFieldName = jsonFieldNames.next();
			if (jsonFieldName.trim().replaceAll(" ", "_").equals(fieldName)) {
				node = parentNode.path(jsonFieldName);
				break;
			}
		}
		return node;
	}

	public JsonNode jsonNodes() {
		return this.jsonNode;
	}

	public String jsonText() {
		// Example: a number node 12 gives 12, and an object node {"a":1} comes back unchanged,
		// because it neither starts nor ends with a quote.
		String text = jsonNode.toString();
		// A text node gives its text as it is, with no JSON escapes. Other nodes are returned as
		// serialized, one leading and one trailing quote stripped.
		return jsonNode.isTextual() ? jsonNode.getTextValue() : text.replaceAll("^\"|\"$", "");
	}

	public Iterator<Entry<String, JsonNode>> jsonFields() {
		return jsonNode.getFields();
	}

	// what about the simple just one array case... we have a JsonNode associated
	// and a Json Schema that must already match (in case of array choice we'll
	// refine soon).
	// but now we don't know how to find the onde json array node matching the
	// one json schema array.... this function solve this case the case of
	// sample is similar but special (no more refinement)
	public JsonNode getJsonArrayChild(String childName) {
		// For a JSON array childName is ignored and the first element is returned, or null when
		// the array is empty; a null first element comes back as a NullNode. For an object the
		// named child is returned. A missing child or any other node kind gives null.
		JsonNode child = null;
		if (jsonNode.isArray()) {
			ArrayNode arrayNode = (ArrayNode) jsonNode;
			child = (arrayNode.size() > 0) ? (arrayNode.get(0)) : (null); // ignorer aussi les NullNodes ? ici ??
		} else if (jsonNode.isObject()) { // TODO : check if matching Type.ARRAY Schema construct
			ObjectNode objectNode = (ObjectNode) jsonNode;
			child = objectNode.path(childName);
		}

		return (child == null || child.isMissingNode()) ? null : child;
	}

	public boolean hasOpenSubDimension() {
		return this.hasOpenSubDimension;
	}

	/**
	 * The setter is an overload of the getter, distinguished only by its boolean argument.
	 */
	public void hasOpenSubDimension(boolean hasOpenSubDimension) {
		this.hasOpenSubDimension = hasOpenSubDimension;
	}

	/**
	 * Compares instance identity after unpacking nullable unions, not structural equality.
	 * Example: union[null, R] matches the same R object, and two nulls match.
	 */
	private boolean match(Schema schemaA, Schema schemaB) {
		// ave already taken care of the union case.. but just in case... :-)
		if (schemaA == null && schemaB == null) {
			return true;
		}
		if (schemaA == null || schemaB == null) {
			return false;
		}

		if (unpackNullableUnion(schemaA) == unpackNullableUnion(schemaB)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires this schema to be an array. It then accepts either the same array, compared after
	 * unpacking, or exactly its element type instance, which is not unpacked.
	 */
	public boolean matchArray(Schema schema) {
		// what about array of union is this possible ?? if yes... then this function
		// has to be reviewed
		if (avroSchema.getType() == Type.ARRAY) {
			if (match(avroSchema, schema) || avroSchema.getElementType() == schema) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the field's plain Avro name with this.name, which avro(Field) set from the original
	 * name; the two can differ. this.name must be non-null.
	 */
	public boolean match(Field fieldInParentRecord) {
		return match(fieldInParentRecord.name(), fieldInParentRecord.schema());
	}

	public boolean match(String name, Schema schema) {
		if (this.name.equals(name)) {
			if (match(avroSchema, schema)) {
				return true;
			}
		}
		return false;
	}

	public boolean match(Schema schema) {
		return match(avroSchema, schema);
	}

	/**
	 * Returned as declared, without unpacking a nullable union, unlike the map value accessor
	 * below.
	 */
	public Schema avroSchemaOfArrayElement() {
		return avroSchema.getElementType();
	}

	public Schema avroSchemaOfMapValue() {
		// Not critical here but let's check and split Null if any
		return unpackNullableUnion(avroSchema.getValueType());
	}

	/**
	 * Dispatches on the JSON node kind. NullNode is itself a ValueNode, so the value branch
	 * excludes it to let it reach the null branch. A null argument or a node of none of these
	 * kinds yields null.
	 */
	public Schema getAlternativeSchema(JsonNode jsonNode, Schema unionSchema) {

		if (unionSchema.getType() != Type.UNION) {
			throw new IllegalArgumentException("Specified schema must be an union");
		}

		if (jsonNode instanceof ObjectNode) {
			return getAlternativeSchemaForJsonObject(jsonNode, unionSchema);
		} else if (jsonNode instanceof ArrayNode) {
			return getAlternativeSchemaForJsonArray(jsonNode, unionSchema);
		} else if ((jsonNode instanceof ValueNode) && !(jsonNode instanceof NullNode)) {
			return getAlternativeSchemaForJsonValue(jsonNode, unionSchema);
		} else if (jsonNode instanceof NullNode) {
			return getAlternativeSchemaForJsonNull(unionSchema);
		}

		return null;
	}

	// Returns the first alternative whose type matches the json node kind
	public Schema guessAlternative(JsonNode jsonNode) {
		for (Schema altSchema : avroSchema.getTypes()) {

			boolean isAlaternativeMatched = false;
			Type altAvroType = unpackNullableUnion(altSchema).getType();

			isAlaternativeMatched = ((jsonNode instanceof NullNode) && (altAvroType == Type.NULL))
					|| ((jsonNode instanceof ArrayNode) && (altAvroType == Type.ARRAY))
					|| ((jsonNode instanceof ObjectNode) && ((altAvroType == Type.RECORD)
							|| (altAvroType == Type.MAP)));

			if (isAlaternativeMatched) {
				return altSchema;
			}
		}

		return null;
	}

	/**
	 * This record must be an array whose element type is a union. Object children use record/map
	 * selection. Value children need a primitive alternative that matchPrimitive accepts, so a
	 * JSON null finds none and gives null. Array children take the first array alternative.
	 * Returned alternatives are unpacked.
	 */
	public Schema alternativeSchemaArrayElement(JsonNode childNode) {
		if (childNode instanceof ObjectNode) {
			return getAlternativeSchemaForJsonObject(childNode, avroSchema.getElementType());
		}
		boolean isChildJsonPrimitive = (childNode instanceof ValueNode);
		boolean isChildJsonArray = (childNode instanceof ArrayNode);
		for (Schema altSchema : avroSchema.getElementType().getTypes()) {
			altSchema = unpackNullableUnion(altSchema);

			if (isChildJsonPrimitive) {
				if (isPrimitiveType(altSchema) && matchPrimitive(childNode, altSchema)) {
					return altSchema;
				} else {
					continue;
				}
			}

			if (isChildJsonArray) {
				if (altSchema.getType() == Type.ARRAY) {
					return altSchema;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the union's null branch; a union without one gives null.
	 */
	protected Schema getAlternativeSchemaForJsonNull(Schema unionSchema) {

		for (Schema altSchema : unionSchema.getTypes()) {
			if (altSchema.getType() == Type.NULL) {
				return altSchema;
			}
		}

		return null;
	}

	/**
	 * The first acceptable alternative in union order wins. Example: if the value text is
	 * classified INT, a long branch listed before int is chosen.
	 */
	protected Schema getAlternativeSchemaForJsonValue(JsonNode jsonValue, Schema unionSchema) {
		for (Schema altSchema : unionSchema.getTypes()) {
			if (isPrimitiveType(altSchema) && matchPrimitive(jsonValue, altSchema)) {
				return altSchema;
			}
		}

		return null;
	}

	/**
	 * Takes the first array alternative without inspecting element types against the JSON.
	 */
	protected Schema getAlternativeSchemaForJsonArray(JsonNode jsonArray, Schema unionSchema) {
		for (Schema altSchema : unionSchema.getTypes()) {
			if (altSchema.getType() == Type.ARRAY) {
				return altSchema;
			}
		}

		return null;
	}

	/**
	 * Record alternatives are tested in order; the first map is only remembered, so it is returned
	 * only when no record matches. A single-record union first tries the field-subset check and
	 * then the name check; with several records only the name check runs. Example: union {map, R1,
	 * R2} with {"R2": {}} returns R2.
	 */
	protected Schema getAlternativeSchemaForJsonObject(JsonNode jsonObject, Schema unionSchema) {
		Schema map = null;
		int numberOfRecord = AvroSchemaUtils.getNumberOfRecord(unionSchema);
		for (Schema altSchema : unionSchema.getTypes()) {

			altSchema = unpackNullableUnion(altSchema);
			if (altSchema.getType() == Type.RECORD) {
				boolean match = false;
				if (numberOfRecord == 1) { // if only one record, optimize the match
					match = match(jsonObject, altSchema, false);
				}
				if (match || match(jsonObject, altSchema, true)) {
					return altSchema;
				}
			} else if ((altSchema.getType() == Type.MAP) && (map == null)) {
				map = altSchema;
			}
		}

		return map;
	}

	/**
	 * Name mode looks only at the first key and returns false for an empty object. Field mode
	 * needs every JSON key to be a field of the record, so an empty object passes and extra schema
	 * fields are allowed. Example: {"a":1} against fields a and b is true, while {"c":1} is false.
	 */
	protected boolean match(JsonNode jsonObject, Schema record, boolean checkWithRecordName) {

		if (checkWithRecordName) {
			Iterator<Entry<String, JsonNode>> firstFields = jsonObject.getFields();
			if (!firstFields.hasNext()) {
				return false;
			}
			Entry<String, JsonNode> entry = firstFields.next();
			String recordName = getOriginalName(record);
			return entry.getKey().equals(recordName);
		} else {
			// check all json fields exist in the record
			Iterator<Entry<String, JsonNode>> fields = jsonObject.getFields();
			while (fields.hasNext()) {
				Entry<String, JsonNode> entry = fields.next();
				String fieldName = entry.getKey();
				if (!AvroSchemaUtils.hasField(record, fieldName)) {
					return false;
				}
			}
			return true;
		}
	}

	// the field name is a kind of original NAME for this given alternative schema
	// name, this is why I use avroSchema
	public Schema alternativeSchema(String alternativeName) {
		return alternativeSchema(avroSchema, alternativeName);
	}

	/**
	 * Does nothing for a root record. name and json should be set first, because add reads both.
	 */
	public void addToParent() {
		if (this.parent != null) {
			this.parent.add(this);
		}
	}

	/**
	 * An object parent stores the child under the child's name, and ObjectNode.put replaces any
	 * existing key of that name. An array parent appends and ignores the name.
	 */
	public JsonRecord add(JsonRecord child) {
		addJsonChild(this.jsonNode, child.name, child.jsonNode);
		return this;
	}

	/**
	 * Containers other than arrays and objects (values, null, missing) are ignored silently.
	 */
	public static void addJsonChild(JsonNode jsonNode, String childName, JsonNode childJson) {
		if (jsonNode instanceof ArrayNode) {
			((ArrayNode) jsonNode).add(childJson);
		} else if (jsonNode instanceof ObjectNode) {
			((ObjectNode) jsonNode).put(childName, childJson);
		}
	}

	/**
	 * If childName is absent, get returns null and nothing is added. A present non-array child
	 * makes the cast throw ClassCastException.
	 */
	public JsonRecord addInChildArray(String childName, JsonNode childJson) {
		ArrayNode arrayNode = (ArrayNode) this.jsonNode.get(childName);
		addJsonChild(arrayNode, childName, childJson);
		return this;
	}

	public JsonRecord addJsonChild(String childName, JsonNode childJson) {
		addJsonChild(this.jsonNode, childName, childJson);
		return this;
	}

	/**
	 * Booleans match only boolean, and text matches only string. A number is classified from its
	 * text: INT accepts long, int, double and float; LONG accepts long and double; FLOAT accepts
	 * float and double; any other class needs an exact type. Other value nodes, including JSON
	 * null, never match.
	 */
	private boolean matchPrimitive(JsonNode jsonNode, Schema avroSchema) {

		boolean isPrimitiveJson = (jsonNode instanceof ValueNode);
		boolean isPrimitiveAvro = isPrimitiveType(avroSchema);

		if (isPrimitiveJson && isPrimitiveAvro) {

			Type avroType = avroSchema.getType();

			if (jsonNode instanceof BooleanNode) {
				return (avroType == Type.BOOLEAN) ? true : false;

			} else if (jsonNode instanceof TextNode) {
				return (avroType == Type.STRING) ? true : false;

			} else if (jsonNode instanceof NumericNode) {
				String value = ((NumericNode) jsonNode).asText();
				Type valueType = getPrimitiveType(value);

				switch (valueType) {

				case INT:
					return ((avroType == Type.LONG) || (avroType == Type.INT) || (avroType == Type.DOUBLE)
							|| (avroType == Type.FLOAT)) ? (true) : (false);

				case LONG:
					return ((avroType == Type.LONG) || (avroType == Type.DOUBLE)) ? (true) : (false);

				case FLOAT:
					return ((avroType == Type.FLOAT) || (avroType == Type.DOUBLE)) ? (true) : (false);

				default:
					return (valueType == avroType) ? true : false;
				}

			} else { // TODO check unsupported types here

				return false;
			}

		} else {
			return false;
		}
	}

	public static JsonNode toJsonNode(Schema schema, String pimitiveValue) {
		JsonNode node = new TextNode(pimitiveValue);
		Schema primitiveSchema = unpackNullableUnion(schema);
		String logicalType = AvroSchemaUtils.resolveLogicalType(primitiveSchema);
		Type avroType = primitiveSchema.getType();
		// Only the decimal logical type is converted. Any other logical type, bytes, and any
		// unlisted Avro type stay a text node.
		if (logicalType == null) {
			// Example: "42" with int gives an IntNode of 42, and "yes" with boolean gives false,
			// since Boolean.valueOf only accepts true in any case. Unparsable numbers throw
			// NumberFormatException.
			switch (avroType) {
			case BYTES:
				return node;

			case INT:
				return new IntNode(Integer.valueOf(pimitiveValue));

			case LONG:
				return new LongNode(Long.valueOf(pimitiveValue));

			case FLOAT:
				return new DoubleNode(Double.valueOf(pimitiveValue));

			case DOUBLE:
				return new DoubleNode(Double.valueOf(pimitiveValue));

			case BOOLEAN:
				return BooleanNode.valueOf(Boolean.valueOf(pimitiveValue));

			default:
				break;
			}
		} else if ("decimal".equals(logicalType)) {
			return DecimalNode.valueOf(new BigDecimal(pimitiveValue));
		}
		return node;
	}

	/**
	 * Builds a child record sharing this JSON, typed by the first alternative that matchPrimitive
	 * accepts. Its name is derived from that alternative, and it is not added to the parent JSON.
	 * Returns null when no alternative fits.
	 */
	public JsonRecord alternativePrimitive() {
		for (Schema altSchema : avroSchema.getTypes()) {
			if (matchPrimitive(jsonNode, altSchema)) {
				return JsonRecord.instance(this).json(jsonNode).avro(altSchema);
			}
		}

		return null;
	}

	/**
	 * Requires both an array schema and an array JSON node, so an array schema paired with JSON
	 * null is not an array here.
	 */
	public boolean isArray() {
		if ((avroSchema.getType() == Type.ARRAY) && (jsonNode instanceof ArrayNode)) {
			return true;
		}
		return false;
	}

	public boolean isArrayOfChoice() {
		if (isArray() && AvroSchemaUtils.isChoice(avroSchema.getElementType())) {
			return true;
		}
		return false;
	}

	public boolean isArrayOfMap() {
		if (isArray() && (avroSchema.getElementType().getType() == Type.MAP)) {
			return true;
		}
		return false;
	}

	/**
	 * Needs an equal name and the exact element schema instance; this.name must be non-null.
	 */
	public boolean isArrayOfMap(String arrayName, Schema mapSchema) {
		if (this.name.equals(arrayName)) {
			if (isArrayOfMap() && (avroSchema.getElementType() == mapSchema)) {
				return true;
			}
		}
		return false;
	}

	public boolean isArrayOfElement(String arrayName, Schema elementSchema) {
		if (this.name.equals(arrayName)) {
			if (isArray() && (avroSchema.getElementType() == elementSchema)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The value type is compared by identity without unpacking, unlike isMapWithValue, which
	 * unpacks both sides.
	 */
	public boolean isArrayOfMapWithValue(Schema valueSchema) {
		if (isArrayOfMap() && (avroSchema.getElementType().getValueType() == valueSchema)) {
			return true;
		}
		return false;
	}

	public boolean isMapWithValue(Schema valueSchema) {
		if ((avroSchema.getType() == Type.MAP) && match(avroSchema.getValueType(), valueSchema)) {
			return true;
		}
		return false;
	}

	/**
	 * Same schema-and-JSON test as isArray, plus an element type that is not primitive.
	 */
	public boolean isArrayOfNonPrimitive() {
		if ((avroSchema.getType() == Type.ARRAY) && (jsonNode instanceof ArrayNode)
				&& !isPrimitiveType(avroSchema.getElementType())) {
			return true;
		}
		return false;
	}

	/**
	 * A missing node counts as complex here, while JSON null is a ValueNode and so counts as
	 * primitive.
	 */
	public boolean isChoiceOfComplex() {
		if (AvroSchemaUtils.isChoice(avroSchema) && !(jsonNode instanceof ValueNode)) {
			return true;
		}
		return false;
	}

	public boolean isChoiceOfObject() {
		if (AvroSchemaUtils.isChoice(avroSchema) && (jsonNode instanceof ObjectNode)) {
			return true;
		}
		return false;
	}

	public boolean isChoiceOfArray() {
		if (AvroSchemaUtils.isChoice(avroSchema) && (jsonNode instanceof ArrayNode)) {
			return true;
		}
		return false;
	}

	public boolean isChoiceOfPrimitive() {
		if (AvroSchemaUtils.isChoice(avroSchema) && (jsonNode instanceof ValueNode)) {
			return true;
		}
		return false;
	}

	/**
	 * The parent must pair an array schema with an array JSON node.
	 */
	public boolean isChoiceElementInArray() {
		if (AvroSchemaUtils.isChoice(avroSchema) && (this.parent != null) && parent.isArray()) {
			return true;
		}
		return false;
	}

	/**
	 * Only the parent's schema is tested; this record's own schema is not checked.
	 */
	public boolean isChoiceValueInMap() {
		if ((this.parent != null) && parent.isMapOfChoice()) {
			return true;
		}
		return false;
	}

	public boolean isMap() {
		if (avroSchema.getType() == Type.MAP) {
			return true;
		}
		return false;
	}

	public boolean isPrimitive() {
		return isPrimitiveType(avroSchema);
	}

	/**
	 * Treats an explicit JSON null the same as an absent node; an unset node gives false.
	 */
	public boolean isJsonMissing() {
		if ((jsonNode instanceof MissingNode) || (jsonNode instanceof NullNode)) {
			return true;
		}
		return false;
	}

	public boolean isJsonPrimitive() {
		return (jsonNode instanceof ValueNode);
	}

	public boolean isMapOfArray() {
		if ((avroSchema.getType() == Type.MAP)
				&& AvroSchemaUtils.isArray(unpackNullableUnion(avroSchema.getValueType()))) {
			return true;
		}
		return false;
	}

	public boolean isMapOfArrayOfPrimitive() {
		if ((avroSchema.getType() == Type.MAP)
				&& isArrayOfPrimitiveType(unpackNullableUnion(avroSchema.getValueType()))) {
			return true;
		}
		return false;
	}

	public boolean isMapOfChoice() {
		if ((avroSchema.getType() == Type.MAP)
				&& AvroSchemaUtils.isChoice(unpackNullableUnion(avroSchema.getValueType()))) {
			return true;
		}
		return false;
	}

	public boolean isMapOfPrimitive() {
		// The value type is tested as declared, without the unpacking its sibling predicates
		// apply.
		if ((avroSchema.getType() == Type.MAP) && isPrimitiveType(avroSchema.getValueType())) {
			return true;
		}
		return false;
	}

	public boolean isMapOfRecord() {
		if ((avroSchema.getType() == Type.MAP)
				&& (unpackNullableUnion(avroSchema.getValueType()).getType() == Type.RECORD)) {
			return true;
		}
		return false;
	}

	/**
	 * Field identity, not name alone, decides the answer: a same-named field from another record
	 * is a different object and gives false.
	 */
	public boolean isParentRecord(Field curField) {
		// ERRATUM a field can have the same name as another field in a same record ? :-(
		// One case is when there are alternative and its also complex type and not well
		// organized...
		// ex : "id" field can have two different instance with different types (first
		// and/or second)
		// even if usually you choose only one solution the Schema API keep storing
		// those information.
		if (avroSchema.getType() == Type.RECORD) {
			if (avroSchema.getField(curField.name()) == curField) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the field's original name with this.name, and its schema by unpacked identity.
	 */
	public boolean isArrayFromField(Field fieldInParent) {
		if (isArray() && this.match(AvroSchemaUtils.getOriginalName(fieldInParent), fieldInParent.schema())) {
			return true;
		}
		return false;
	}

	public boolean isParentArrayDimension(Schema curSchema) {
		if (isArray() && match(avroSchema.getElementType(), curSchema)) {
			return true;
		}
		return false;
	}

	// the thing is a Map is a Map... I really need to use both fieldRecord and the
	// its Schema ????
	public boolean isParentMap(Field curFieldInParent) {
		if (avroSchema.getType() != Type.MAP) {
			return false;
		}
		Schema valueSchema = avroSchema.getValueType();
		if (valueSchema.getType() == Type.RECORD) {
			if (curFieldInParent == valueSchema.getField(curFieldInParent.name())) {
				return true;
			}
		} else if (valueSchema.getType() == Type.ARRAY) {
			if (curFieldInParent == valueSchema.getElementType().getField(curFieldInParent.name())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The field must be the exact instance found by name on the element record.
	 */
	public boolean isArrayOfRecordWithField(Field childField) {
		if (isArray() && (avroSchema.getElementType().getType() == Type.RECORD)
				&& (avroSchema.getElementType().getField(childField.name()) == childField)) {
			return true;
		}
		return false;
	}

	/**
	 * Requires a record schema paired with an object node; JSON null gives false.
	 */
	public boolean isRecord() {
		if (avroSchema.getType() == Type.RECORD && jsonNode instanceof ObjectNode) {
			return true;
		}
		return false;
	}

}
