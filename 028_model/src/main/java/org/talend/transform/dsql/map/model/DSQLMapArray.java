package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

/**
 * Represents mapping of an array containing its item mapping.
 */
public class DSQLMapArray extends DSQLMapElemBase<DSQLMapArray> {

  public static final String KEY_ITEM = "item";

  public static final String KEY_UNROLLED_OR_SPLIT = "unrolledOrSplits";

  public static final String KEY_BASE_POS_IN_UNROLLED_OR_SPLIT = "basePosInUnrolledOrSplits";

  private DSQLMapElem _item;

  /**
   * Holds this array itself plus its unrolled/split elements, so it always has at least one entry.
   * The array's own position is kept in the list.
   */
  private List<DSQLMapElem> _unrolledOrSplits = new ArrayList<>();

  DSQLMapArray(String id) {
    super(id);
    _unrolledOrSplits.add(this);
  }

  DSQLMapArray(JSONObject json, DSQLMapElemFactory factory) {
    super(json);
    // The item key is required; getJSONObject throws when it is missing.
    _item = factory.from(json.getJSONObject(KEY_ITEM));
    _item.setParent(this);
    if (json.has(KEY_UNROLLED_OR_SPLIT)) {
      JSONArray array = json.getJSONArray(KEY_UNROLLED_OR_SPLIT);
      // Loaded elements are appended first, then this array is inserted at its saved position.
      // Example: [a, this, b] is saved as [a, b] with base position 1; reload adds a and b, then
      // inserts this at 1, giving [a, this, b]. A position beyond the loaded count throws
      // IndexOutOfBoundsException.
      array.forEach(o -> addUnrolledSplitElem(factory.from((JSONObject) o)));
      int pos = JSONReadUtils.loadInt(json, KEY_BASE_POS_IN_UNROLLED_OR_SPLIT, 0);
      // Stores reference to this DSQLMapArray within the unrolled/split list
      _unrolledOrSplits.add(pos, this);
    } else {
      _unrolledOrSplits.add(this);
    }
  }

  /**
   * Returns DSQLMapElem item of this array.
   * @return DSQLMapElem item
   */
  public DSQLMapElem getItem() {
    return _item;
  }

  /**
   * Sets an item for this array.
   * @param item DSQLMapElem item
   * @return this DSQLMapArray
   */
  public DSQLMapArray setItem(DSQLMapElem item) {
    _item = item;
    if (_item != null) {
      _item.setParent(this);
    }
    return this;
  }

  /**
   * More than one entry is needed because the list always contains this array.
   */
  public boolean hasUnrolledSplits() {
    if(_unrolledOrSplits.size()>1) {
      return true;
    } 
    return false;
  }

  /**
   * Retrieves index of an unrolled/split element
   * @param mapElem unrolled/split element to retrieve
   * @return index of the unrolled/split element, -1 if the element is not found
   */
  public int getUnrolledOrSplitElemIndex(DSQLMapElem mapElem) {
    return _unrolledOrSplits.indexOf(mapElem);
  }

  /**
   * Adds an unrolled/split element
   * @param mapElem unrolled/split element
   */
  public void addUnrolledSplitElem(DSQLMapElem mapElem) {
    // The back-link to this array is set before the element is added.
    mapElem.setUnrolledOrSplitFromElem(this);
    _unrolledOrSplits.add(mapElem);
  }

  /**
   * Adds an unrolled/split element at a given position
   * @param index position of the unrolled/split element to add
   * @param mapElem unrolled/split element
   */
  public void addUnrolledSplitElem(int index, DSQLMapElem mapElem) {
    mapElem.setUnrolledOrSplitFromElem(this);
    _unrolledOrSplits.add(index, mapElem);
  }

  /**
   * Removes an unrolled/split element
   * @param mapElem unrolled/split element to remove
   */
  public void removeUnrolledSplitElem(DSQLMapElem mapElem) {
    // Detaches removed element from this DSQLMapArray
    mapElem.setUnrolledOrSplitFromElem(null);
    _unrolledOrSplits.remove(mapElem);
  }

  /**
   * Removes an unrolled/split element given its position
   * @param index position of the unrolled/split element to remove
   */
  public void removeUnrolledSplitElem(int index) {
    // The index counts positions in the combined list, which includes this array itself.
    DSQLMapElem removed = _unrolledOrSplits.remove(index);
    // Detaches removed element from this DSQLMapArray
    removed.setUnrolledOrSplitFromElem(null);
  }

  /**
   * Returns the list of its unrolled/split elements
   * @return the list of its unrolled/split elements
   */
  public List<DSQLMapElem> getUnrolledOrSplits() {
    // Returns the internal list, not a copy.
    return _unrolledOrSplits;
  }

  /**
   * Requires a non-null item.
   */
  public boolean hasUnrolledOrSplitItems() {
    if (_item.getElemType() == DSQLMapElemType.ARRAY) {
      return ((DSQLMapArray) _item).hasUnrolledSplits();
    }
    return false;
  }

  /**
   * Returns the item, or the item's unrolled/split elements when the item is an array
   * @return the list of items with their unrolled/split elements
   */
  public List<DSQLMapElem> getItemsWithUnrolledSplits() {
    // For an array item the result is that item's combined list, which includes the item itself.
    // Requires a non-null item.
    List<DSQLMapElem> items = new ArrayList<>();
    if (_item.getElemType() == DSQLMapElemType.ARRAY) {
      items.addAll(((DSQLMapArray) _item).getUnrolledOrSplits());
    } else {
      items.add(_item);
    }
    return items;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = super.toJson();
    JSONWriteUtils.putOpt(json, KEY_ITEM, (_item == null) ? null : _item.toJson());
    // Only written when split elements exist; otherwise neither key is written, and reloading puts
    // this array alone in the list.
    if (hasUnrolledSplits()) {
      JSONArray array = new JSONArray();
      for (int i = 0; i < _unrolledOrSplits.size(); i++) {
        DSQLMapElem elem = _unrolledOrSplits.get(i);
        // The array is recorded by position rather than serialized, so reloading does not recurse
        // into itself.
        if (elem.equals(this)) {
          // Does not add "this" value as a JSONObject
          JSONWriteUtils.putOpt(json, KEY_BASE_POS_IN_UNROLLED_OR_SPLIT, i);
        } else {
          array.put(elem.toJson());
        }
      }
      JSONWriteUtils.putOpt(json, KEY_UNROLLED_OR_SPLIT, array);
      return json;
    }
    return json;
  }

  @Override
  protected DSQLMapArray self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.ARRAY;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    // A copy of an element expanded from a shared subtree becomes an unexpanded reference, so the
    // item is not copied.
    if (getExpandedFromId() != null) {
      // Deep copy of a reference to a shared schema subtree
      // ===> Just a new un-expanded reference is needed
      return factory.mapRef().setRefId(getExpandedFromId()).copyCoreProperties(this);
    } else {
      DSQLMapArray copy = factory.mapArray().copyFrom(this);
      if (_item != null) {
        copy.setItem(_item.deepCopy(factory));
      }
      return copy;
    }
  }

}
