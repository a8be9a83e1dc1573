/*
 * Wraps a reference element together with an optional element it has been expanded into. Read
 * queries are answered by the expanded element once one is set, and by the reference otherwise.
 * The element type is always REF. setParent, getId, toJson, deepCopy, getExpandedFromId and the
 * unrolled/split setters throw UnsupportedOperationException, so the wrapper serves only as a
 * read-only view. DSQL fragment queries consult only the expanded element, and unrolled/split
 * queries always return null.
 */
package org.talend.transform.dsql.map.model;

import java.util.List;
import java.util.Map;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapRefOrExpanded implements DSQLMapElem {

  /**
   * Given at construction and consulted whenever no expansion is set. A null here makes those
   * fallback getters throw NullPointerException.
   */
  private DSQLMapRef mapElemRef;

  /**
   * Null until setExpandedMapElemRef is called. Once set, it takes precedence over the reference
   * in every delegated getter.
   */
  private DSQLMapElem expandedMapElemRef;

  public DSQLMapRefOrExpanded(DSQLMapRef mapElemRef) {
    this.mapElemRef = mapElemRef;
  }

  /**
   * True exactly when an expanded element has been set.
   */
  public boolean isExpanded() {
    if (expandedMapElemRef != null) {
      return true;
    }

    return false;
  }

  public DSQLMapRef getMapElemRef() {
    return mapElemRef;
  }

  public DSQLMapElem getExpandedMapElemRef() {
    return expandedMapElemRef;
  }

  /**
   * Passing null reverts all delegated getters to the reference.
   */
  public void setExpandedMapElemRef(DSQLMapElem expandedMapElemRef) {
    this.expandedMapElemRef = expandedMapElemRef;
  }

  @Override
  public DSQLMapElem getParent() {
    // The parent comes from the expanded element when present, so it may differ from the
    // reference's own parent.
    return expandedMapElemRef != null ? expandedMapElemRef.getParent() : mapElemRef.getParent();
  }

  @Override
  public void setParent(DSQLMapElem parent) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getId() {
    throw new UnsupportedOperationException();
  }

  @Override
  public DSQLMapElemType getElemType() {
    // Reports REF even when the expanded element is of another type, such as a record.
    return DSQLMapElemType.REF;
  }
  
  @Override
  public String getName() {
    return expandedMapElemRef != null ? expandedMapElemRef.getName() : mapElemRef.getName();
  } 

  @Override
  public String getOriginalName() {
    return expandedMapElemRef != null ? expandedMapElemRef.getOriginalName() : mapElemRef.getOriginalName();
  }

  @Override
  public String getExternalName() {
    return expandedMapElemRef != null ? expandedMapElemRef.getExternalName() : mapElemRef.getExternalName();
  }

  @Override
  public String getDescription() {
    return expandedMapElemRef != null ? expandedMapElemRef.getDescription() : mapElemRef.getDescription();
  }

  @Override
  public DSQLMapElemRepresentation getRepresentation() {
    return expandedMapElemRef != null ? expandedMapElemRef.getRepresentation() : mapElemRef.getRepresentation();
  }

  @Override
  public DSQLMapElemRepresentation getEffectiveRepresentation() {
    return expandedMapElemRef != null ? expandedMapElemRef.getEffectiveRepresentation()
                                      : mapElemRef.getEffectiveRepresentation();
  }

  @Override
  public List<DSQLMapElemRepresentation> getAlternativeRepresentations() {
    return expandedMapElemRef != null ? expandedMapElemRef.getAlternativeRepresentations()
                                      : mapElemRef.getAlternativeRepresentations();
  }

  @Override
  public boolean isMandatory() {
    return expandedMapElemRef != null ? expandedMapElemRef.isMandatory() : mapElemRef.isMandatory();
  }

  @Override
  public boolean isNullable() {
    return expandedMapElemRef != null ? expandedMapElemRef.isNullable() : mapElemRef.isNullable();
  }

  @Override
  public boolean isInvisible() {
    return expandedMapElemRef != null ? expandedMapElemRef.isInvisible() : mapElemRef.isInvisible();
  }

  @Override
  public String getSequenceId() {
    return expandedMapElemRef != null ? expandedMapElemRef.getSequenceId() : mapElemRef.getSequenceId();
  }

  @Override
  public boolean isDeleted() {
    return expandedMapElemRef != null ? expandedMapElemRef.isDeleted() : mapElemRef.isDeleted();
  }

  @Override
  public Object getDefaultVal() {
    return expandedMapElemRef != null ? expandedMapElemRef.getDefaultVal() : mapElemRef.getDefaultVal();
  }

  @Override
  public JSONObject toJson() {
    throw new UnsupportedOperationException();
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getRepProp(String key) {
    return expandedMapElemRef != null ? expandedMapElemRef.getRepProp(key) : mapElemRef.getRepProp(key);
  }

  @Override
  public Map<String, Object> getRepProps() {
    return expandedMapElemRef != null ? expandedMapElemRef.getRepProps() : mapElemRef.getRepProps();
  }

  @Override
  public DSQLMapArray getUnrolledOrSplitFromElem() {
    // Always null, whether or not the wrapper is expanded.
    return null;
  }

  @Override
  public void setUnrolledOrSplitFromElem(DSQLMapArray baseElem) {
      throw new UnsupportedOperationException();
  }

  @Override
  public void setUnrolledOrSplit(UnrolledOrSplit unrolledOrSplit) {
      throw new UnsupportedOperationException();
  }

  @Override
  public UnrolledOrSplit getUnrolledOrSplit() {
      // Always null, like getUnrolledOrSplitFromElem, regardless of expansion.
      return null;
  }

  @Override
  public boolean hasDsqlFragment() {
    // Without an expansion this is false, and the reference itself is not asked.
    return expandedMapElemRef != null ? expandedMapElemRef.hasDsqlFragment() : false;
  }

  @Override
  public String getDsqlFragment() {
      // Null without an expansion, matching hasDsqlFragment.
      return expandedMapElemRef != null ? expandedMapElemRef.getDsqlFragment() : null;
  }

  @Override
  public String getExpandedFromId() {
    throw new UnsupportedOperationException();
  }
  
}
