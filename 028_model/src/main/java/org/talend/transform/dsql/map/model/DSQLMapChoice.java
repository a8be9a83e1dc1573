/*
 * Maps a group of alternatives: an ordered list of child elements, each set to point back at this
 * choice as its parent when it is added. The generic child methods of the group base forward to
 * the alternative methods, so both paths update parent links together with the list. Most lookups
 * come in two forms, one over the stored alternatives and one over the list returned by
 * appendUnrolledOrSplitElements, which is rebuilt on each call. The JSON constructor and the
 * non-reference deepCopy both add through addAlternative, and toJson writes only the stored
 * alternatives.
 */
package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

/**
 * Represents mapping of a group of alternatives.
 */
public class DSQLMapChoice extends DSQLMapGroupElemBase<DSQLMapChoice> {

  private static final String KEY_ALTERNATIVES = "alternatives";

  /**
   * The views that include unrolled or split elements are built from this list on demand.
   */
  private final List<DSQLMapElem> _alternatives = new ArrayList<>();

  DSQLMapChoice(String id) {
    super(id);
  }

  /**
   * Each JSON entry is built by the factory and added through addAlternative, so parents are set
   * and the order follows the array.
   */
  DSQLMapChoice(JSONObject json, DSQLMapElemFactory factory) {
    super(json);
    JSONArray array = json.getJSONArray(KEY_ALTERNATIVES);
    array.forEach(o -> addAlternative(factory.from((JSONObject) o)));
  }

  /**
   * Adds an alternative.
   * @param alt DSQLMapElem element to add as alternative
   * @return this DSQLMapChoice
   */
  public DSQLMapChoice addAlternative(DSQLMapElem alt) {
    // The parent is set before the element joins the list.
    alt.setParent(this);
    _alternatives.add(alt);
    return self();
  }

  /**
   * Adds an alternative at a given position.
   * @param index position of the alternative to add
   * @param alt DSQLMapElem element to add as alternative
   * @return this DSQLMapChoice
   */
  public DSQLMapChoice addAlternative(int index, DSQLMapElem alt) {
    alt.setParent(this);
    _alternatives.add(index, alt);
    return self();
  }
  
  @Override
  public void addChild(DSQLMapElem child) {
    addAlternative(child);
  }

  @Override
  public void addChild(int index, DSQLMapElem child) {
    addAlternative(index, child);
  }

  /**
   * Removes an alternative given its position.
   * @param index position of the alternative to remove
   * @return this DSQLMapChoice
   */
  public DSQLMapChoice removeAlternative(int index) {
    // ArrayList.remove(int) throws IndexOutOfBoundsException for an index outside 0 to size-1,
    // before any parent is cleared.
    DSQLMapElem removed = _alternatives.remove(index);
    // Detaches removed element from its parent
    removed.setParent(null);
    return self();
  }

  /**
   * Removes an alternative.
   * @param alt DSQLMapElem element to remove
   * @return this DSQLMapChoice
   */
  public DSQLMapChoice removeAlternative(DSQLMapElem alt) {
    // Detaches removed element from its parent
    alt.setParent(null);
    // Removes only the first alternative equal to alt.
    _alternatives.remove(alt);
    return self();
  }
  
  @Override
  public void removeChild(DSQLMapElem child) {
    removeAlternative(child);
  }

  public void clearAllAlternatives() {
    // Detaches all elements from this parent before clearing
    _alternatives.stream().forEach(a -> a.setParent(null));
    _alternatives.clear();
  }
  
  @Override
  public void clearAllChildren() {
    clearAllAlternatives();
  }

  public List<DSQLMapElem> getAlternatives() {
    return getAlternatives(false);
  }

  public List<DSQLMapElem> getAlternativesWithUnrolledSplits() {
    return getAlternatives(true);
  }

  @Override
  public List<DSQLMapElem> getChildren() {
    return getAlternatives();
  }
  
  @Override
  public List<DSQLMapElem> getChildrenWithUnrolledSplits() {
    return getAlternativesWithUnrolledSplits();
  }

  /**
   * Without unrolled splits, the stored list itself is returned, not a copy, so changes made
   * through it skip the parent bookkeeping done by addAlternative and removeAlternative. With
   * unrolled splits, a list is built by appendUnrolledOrSplitElements on each call.
   */
  protected List<DSQLMapElem> getAlternatives(boolean withUnrolledSplits) {
    return withUnrolledSplits 
        ? appendUnrolledOrSplitElements(_alternatives) 
        : _alternatives;
  }

  public boolean hasAlternative(int index) {
    return hasAlternative(index, false);
  }

  public DSQLMapElem getAlternative(int index) {
    return getAlternative(index, false);
  }

  public DSQLMapElem getAlternativeWithUnrolledSplits(int index) {
    return getAlternative(index, true);
  }

  /**
   * Checks bounds against the chosen list. With unrolled splits, the combined list is rebuilt just
   * to read its size.
   */
  protected boolean hasAlternative(int index, boolean withUnrolledSplits) {
    if (withUnrolledSplits) {
      List<DSQLMapElem> appendedAlternatives = appendUnrolledOrSplitElements(_alternatives); 
      if (index >= 0 && index < appendedAlternatives.size()) {
        return true;
      }
      return false;
    } else {
      if (index >= 0 && index < _alternatives.size()) {
        return true;
      }
      return false;
    }
  }

  /**
   * Throws IndexOutOfBoundsException for an index outside the chosen list instead of returning
   * null.
   */
  protected DSQLMapElem getAlternative(int index, boolean withUnrolledSplits) {
    return withUnrolledSplits 
        ? appendUnrolledOrSplitElements(_alternatives).get(index)
        : _alternatives.get(index);
  }

  /**
   * Matches names exactly, with case counting. The first alternative with that name wins, and null
   * means none matched.
   */
  public DSQLMapElem getAlternative(String name) {
    return _alternatives.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
  }
  
  @Override
  public DSQLMapElem getChild(String name) {
    return getAlternative(name);
  }

  public int getAlternativeIndex(DSQLMapElem alternative) {
    return getAlternativeIndex(alternative, false);
  }

  public int getAlternativeIndexWithUnrolledSplits(DSQLMapElem alternative) {
    return getAlternativeIndex(alternative, true);
  }

  /**
   * Positions come from indexOf, so they match by equals, and they differ between the two lists
   * once unrolled or split elements are appended.
   */
  protected int getAlternativeIndex(DSQLMapElem alternative, boolean withUnrolledSplits) {
    return withUnrolledSplits ? appendUnrolledOrSplitElements(_alternatives).indexOf(alternative)
        : _alternatives.indexOf(alternative);
  }

  public int getBaseAlternativeIndex(DSQLMapElem alternative) {
    return getBaseAlternativeIndex(alternative, false);
  }

  public int getBaseAlternativeIndexWithUnrolledSplits(DSQLMapElem alternative) {
    return getBaseAlternativeIndex(alternative, true);
  }

  /**
   * Always walks the list with unrolled or split elements appended, and compares the searched
   * element by identity. It returns that element's position among distinct base alternatives.
   * Deleted entries add nothing, and an unrolled or split entry counts as its base, so it shares
   * the base's position. For example, for [A, B deleted, C, C2 split from C], searching C2
   * collects {A, C} and returns 1. Searching C also returns 1, and an element not in the list
   * returns -1.
   */
  protected int getBaseAlternativeIndex(DSQLMapElem alternative, boolean withUnrolledSplits) {
    List<DSQLMapElem> alternatives = getAlternatives(true);
    // Counts distinct non-deleted base alternatives up to the searched one
    Set<DSQLMapElem> visitedElems = new HashSet<>();
    boolean found = false;
    for (DSQLMapElem alt : alternatives) {
      if (!alt.isDeleted()) {
        if (alt.isUnrolledOrSplit()) {
          DSQLMapElem baseElem = alt.getUnrolledOrSplitFromElem();
          if (baseElem != null) {
            visitedElems.add(baseElem);
          }
        } else {
          visitedElems.add(alt);
        }
      }
      if (alt == alternative) {
        found = true;
        break;
      }
    }
    return found ? visitedElems.size() - 1 : -1;
  }

  /**
   * Matches by equals over the stored alternatives only, not over unrolled or split ones.
   */
  public boolean hasAlternative(DSQLMapElem mapElem) {
    return _alternatives.stream().anyMatch(a -> a.equals(mapElem));
  }

  @Override
  protected DSQLMapChoice self() {
    return this;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = super.toJson();
    JSONArray array = new JSONArray();
    // Only stored alternatives are written, in order. An empty choice still passes an empty array.
    _alternatives.forEach(a -> array.put(a.toJson()));
    JSONWriteUtils.putOpt(json, KEY_ALTERNATIVES, array);
    return json;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.CHOICE;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    if (getExpandedFromId() != null) {
      // Deep copy of a reference to a shared schema subtree
      // ===> Just a new un-expanded reference is needed
      return factory.mapRef().setRefId(getExpandedFromId()).copyCoreProperties(this);
    } else {
      DSQLMapChoice copy = factory.mapChoice().copyFrom(this);
      // Copies only the stored alternatives. Each is deep-copied and attached through
      // addAlternative, so each copy has the new choice as its parent.
      for (DSQLMapElem alternative : getAlternatives(false)) {
        DSQLMapElem newAlternative = alternative.deepCopy(factory);
        copy.addAlternative(newAlternative);
      }
      return copy;
    }
  }

}
