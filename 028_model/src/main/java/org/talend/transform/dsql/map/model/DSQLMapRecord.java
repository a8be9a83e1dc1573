/*
 * Models a record element as an ordered list of child fields. Every add path sets the field's
 * parent to this record, and every remove path clears it. The generic child methods inherited from
 * the group base forward to the matching field methods. Loading from JSON builds each entry of the
 * "fields" array through the factory, and toJson writes the fields back in list order. A deep copy
 * either collapses to a reference to the element this record was expanded from, or rebuilds all
 * fields recursively. A record can also be flagged as an XML primitive wrapper, whose first two
 * fields hold the attributes and the value.
 */
package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

/**
 * A record is a composite element which is composed of fields.
 *
 * <br>
 * <b>Example</b>:
 *
 * <pre>
 *     {
 *       "id": "employees",
 *       "elemType": "record",
 *       "fields": [
 *         {...},
 *         {...}
 *       ]
 *     }
 * </pre>
 *
 * @see DSQLMapGroupElem
 */
public class DSQLMapRecord extends DSQLMapGroupElemBase<DSQLMapRecord> {

  public static final String KEY_FIELDS = "fields";

  /**
   * Owned child fields in insertion order. getFields returns this live list, so edits made through
   * it do not update any parent links.
   */
  private final List<DSQLMapElem> _fields = new ArrayList<>();

  /**
   * Position of the attributes field in an XML primitive wrapper, matching the first call in
   * setXmlPrimitiveWrapperFields.
   */
  private static final int XML_ATTRIBUTES_POS = 0;
  
  /**
   * Position of the value field in an XML primitive wrapper, matching the second call in
   * setXmlPrimitiveWrapperFields.
   */
  private static final int XML_PRIMITIVE_WRAPPER_VALUE_POS = 1;

  public static final String XML_PRIMITIVE_WRAPPER = "talend.xml.primitive.wrapper";

  private static final String XML_PRIMITIVE_WRAPPER_TRUE = "true";

  DSQLMapRecord(String id) {
    super(id);
  }

  /**
   * Each entry of the fields array is cast to JSONObject, turned into an element by the factory,
   * and attached through addField so its parent is set to this record.
   */
  DSQLMapRecord(JSONObject json, DSQLMapElemFactory factory) {
    super(json);
    JSONArray array = json.getJSONArray(KEY_FIELDS);
    array.forEach(o -> addField(factory.from((JSONObject) o)));
  }

  public int getSize() {
    return _fields.size();
  }

  public DSQLMapRecord addField(DSQLMapElem field) {
    // The parent link is set before the field is stored. The list does not reject duplicates, so
    // adding the same field twice stores it twice.
    field.setParent(this);
    _fields.add(field);
    return self();
  }

  /**
   * Inserts at position i, shifting later fields right. List.add throws IndexOutOfBoundsException
   * when i is negative or greater than the size.
   */
  public DSQLMapRecord addField(int i, DSQLMapElem field) {
    field.setParent(this);
    _fields.add(i, field);
    return self();
  }

  @Override
  public void addChild(DSQLMapElem child) {
    addField(child);
  }

  @Override
  public void addChild(int index, DSQLMapElem child) {
    addField(index, child);
  }

  public DSQLMapRecord removeField(DSQLMapElem field) {
    // The parent is cleared even when the field is not in the list. List.remove matches by equals
    // and drops only the first occurrence.
    field.setParent(null);
    _fields.remove(field);
    return self();
  }

  @Override
  public void removeChild(DSQLMapElem child) {
    removeField(child);
  }

  public DSQLMapRecord removeField(final int index) {
    // An out-of-range index throws before any parent link is changed.
    DSQLMapElem removed = _fields.remove(index);
    removed.setParent(null);
    return self();
  }

  public void clearAllFields() {
    // Parents are detached first, while the list still holds every field to visit.
    _fields.stream().forEach(f -> f.setParent(null));
    _fields.clear();
  }

  @Override
  public void clearAllChildren() {
    clearAllFields();
  }

  public List<DSQLMapElem> getFields() {
    return _fields;
  }

  /**
   * Gets all fields, with all unrolled and splits added after their predecessor<br>
   * The returned list is a new list that must not be used to set/delete fields!
   * @return all fields with unrolled/splits added.
   */
  public List<DSQLMapElem> getFieldsWithUnrolledSplits() {
      return appendUnrolledOrSplitElements(_fields);
  }

  @Override
  public List<DSQLMapElem> getChildren() {
    return getFields();
  }

  @Override
  public List<DSQLMapElem> getChildrenWithUnrolledSplits() {
    return getFieldsWithUnrolledSplits();
  }

  public DSQLMapElem getField(final int index) {
    return _fields.get(index);
  }

  /**
   * The expanded list is rebuilt on every call, so the index counts unrolled and split entries
   * too. For example, if field a has one unrolled entry a2 placed right after it, fields [a, b]
   * become [a, a2, b] and index 2 is b.
   */
  public DSQLMapElem getFieldWithUnrolledSplits(final int index) {
      return getFieldsWithUnrolledSplits().get(index);
  }
  
  public int getFieldIndex(final DSQLMapElem field) {
      return _fields.indexOf(field);
  }

  public int getFieldIndexWithUnrolledSplits(final DSQLMapElem field) {
      // The result is an index into the expanded list, so it can differ from getFieldIndex for the
      // same field.
      return getFieldsWithUnrolledSplits().indexOf(field);
  }

  public DSQLMapElem getField(final String name) {
    // A linear scan that returns the first field whose name equals the given one, or null when
    // none matches.
    return _fields.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
  }

  @Override
  public DSQLMapElem getChild(final String name) {
    return getField(name);
  }

  public boolean hasField(DSQLMapElem mapElem) {
    // Matches by equals, not by name as getField(String) does.
    return _fields.stream().anyMatch(f -> f.equals(mapElem));
  }

  @Override
  protected DSQLMapRecord self() {
    return this;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = super.toJson();
    JSONArray array = new JSONArray();
    // Each field serializes itself, and the array keeps the list order, so reloading restores the
    // same order.
    _fields.forEach(f -> array.put(f.toJson()));
    JSONWriteUtils.putOpt(json, KEY_FIELDS, array);
    return json;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.RECORD;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    // A record expanded from another element is copied as a reference to that source id with its
    // core properties, and its fields are not copied.
    if (getExpandedFromId() != null) {
        return factory.mapRef().setRefId(getExpandedFromId()).copyCoreProperties(this);
      }
    // Otherwise each field is deep-copied and added through addField, so the copies point to the
    // new record as their parent.
    DSQLMapRecord copy = factory.mapRecord().copyCoreProperties(this);
    for (DSQLMapElem field : getFields()) {
      DSQLMapElem newField = field.deepCopy(factory);
      copy.addField(newField);
    }
    return copy;
  }

  public boolean isXmlPrimitiveWrapper() {
    // The flag is the string "true" stored as a representation property. Calling equals on the
    // constant gives false when the property is absent.
    return XML_PRIMITIVE_WRAPPER_TRUE.equals(getRepProp(XML_PRIMITIVE_WRAPPER));
  }

  public DSQLMapRecord setXmlPrimitiveWrapper() {
    return setRepProp(XML_PRIMITIVE_WRAPPER, XML_PRIMITIVE_WRAPPER_TRUE);
  }

  public DSQLMapElem getXmlAttributes() {
    return getChild(XML_ATTRIBUTES_POS);
  }

  public DSQLMapElem getXmlPrimitiveValue() {
    return getChild(XML_PRIMITIVE_WRAPPER_VALUE_POS);
  }

  /**
   * Both elements are appended, so they land at positions 0 and 1 only when the record had no
   * fields before.
   */
  public DSQLMapRecord setXmlPrimitiveWrapperFields(DSQLMapElem attributes, DSQLMapElem value) {
    addChild(attributes);
    addChild(value);
    return self();
  }

}
