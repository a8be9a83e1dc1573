/*
 * Tracks the input context of a script whose input structure is not known. The public constructor
 * makes a root context keyed on the root element. Each enter method builds a child context bound
 * to the holder element, keys it with genKey and sets flags for the clause that created it (from,
 * unnest, join or group by). Except for group by, each enter method also hands the source node,
 * path and ranges to finalizeContext. Every path or expression lookup returns an unknown reference
 * from the map factory, so nothing is resolved against a schema.
 */
package org.talend.transform.dsql.script.editor.context;

import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.RecursionNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.AbstractInputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;

public class InputDsqlScriptContext extends AbstractInputDsqlMapContext {

  /**
   * These flags describe the clause that created the context. Each is written once, by the public
   * constructor or an enter method, and otherwise stays false.
   */
  private boolean isRoot;
  private boolean isIter;
  private boolean isFrom;
  private boolean isUnnest;
  private boolean isMultiIter;
  private boolean isJoin;
  private boolean isGroupBy;
  private boolean isGroupIter;
  
  /**
   * Builds the root context with no holder element and no alias.
   */
  public InputDsqlScriptContext(DsqlMapServices dsqlMapServices, DSQLMapElem contextRootElem) {
    super(dsqlMapServices, null, contextRootElem, null);
    // No creation of input map elem, context is unknown, just create an unknown ref (it is prefered not to use unknown map elem)
    setKey(0, null, contextRootElem, null);
    // Only this constructor sets the root flag, so the children made by the enter methods report
    // false.
    setRoot(true);
  }

  /**
   * Used only by the enter methods. The context root is always null here and the root flag is left
   * false.
   */
  private InputDsqlScriptContext(DsqlMapServices dsqlMapServices, DSQLMapElem outputHolderElem, DSQLMapElem contextRootElem, String alias) {
    super(dsqlMapServices, outputHolderElem, contextRootElem, alias);
  }

  public boolean isRoot() {
    return isRoot;
  }

  private void setRoot(boolean isRoot) {
    this.isRoot = isRoot;
  }

  public boolean isIter() {
    return isIter;
  }

  private void setIter(boolean isIter) {
    this.isIter = isIter;
  }

  public boolean isFrom() {
    return isFrom;
  }

  private void setFrom(boolean isFrom) {
    this.isFrom = isFrom;
  }

  public boolean isUnnest() {
    return isUnnest;
  }

  private void setUnnest(boolean isUnnest) {
    this.isUnnest = isUnnest;
  }

  public boolean isMultiIter() {
    return isMultiIter;
  }

  private void setMultiIter(boolean isMultiIter) {
    this.isMultiIter = isMultiIter;
  }

  public boolean isJoin() {
    return isJoin;
  }

  private void setJoin(boolean isJoin) {
    this.isJoin = isJoin;
  }

  public boolean isGroupBy() {
    return isGroupBy;
  }

  private void setGroupBy(boolean isGroupBy) {
    this.isGroupBy = isGroupBy;
  }

  public boolean isGroupIter() {
    return isGroupIter;
  }

  /**
   * The key is nature, holder id and source joined by "-", with extra appended only when it is
   * non-null. The holder id comes from holderElem. A null part is written as the text
   * "null". For example, nature 1, holder id "h" and source "a.b" give "1-h-a.b". Group by with
   * alias "g" gives "5-h-null-g".
   */
  protected String genKey(int nature, DSQLMapElem holderElem, String source, String extra) {
    StringBuilder buf = new StringBuilder();
    buf.append(nature);
    String holderKey = (holderElem != null) ? holderElem.getId() : null;
    buf.append("-");
    buf.append(holderKey);
    buf.append("-");
    buf.append(source);
    if (extra != null) {
      buf.append("-");
      buf.append(extra);
    }
    return buf.toString();
  }
  
  /**
   * The key uses nature 1 for from and 2 for unnest, plus the holder id and source path. Two
   * iterations over the same path under the same holder therefore get equal keys.
   */
  public InputDsqlMapContext enterIterationContext(boolean from, DSQLMapElem holderElem,
          IterParam iterParam, Range range) {
    ELNode sourceNode = iterParam.getSourceNode();
    String sourcePath = iterParam.getSourceHPath();
    Range sourcePathRange = iterParam.getSourceHPathRange();
    InputDsqlScriptContext newContext = new InputDsqlScriptContext(dsqlMapServices, holderElem, null, null);
    // For example, from false, holder id "h" and path "a.b" give nature 2 and the key "2-h-a.b".
    int nature = from ? 1 : 2;
    newContext.setKey(genKey(nature, holderElem, sourcePath, null));
    newContext.setFrom(from);
    newContext.setUnnest(!from);
    newContext.setIter(true);
    // The multi-iteration flag is true when this iteration parameter has a previous one.
    newContext.setMultiIter(iterParam.hasPrevious());    
    finalizeContext(newContext, range, sourceNode, sourcePath, sourcePathRange);
    return newContext;
  }

  /**
   * Uses the same key scheme and flags as enterIterationContext. No source node goes to
   * finalizeContext, and multi-iteration is always false.
   */
  public InputDsqlMapContext enterRecursiveIterationContext(boolean from,
      DSQLMapElem holderElem, RecursionNode recursionNode, Range range) {
    String sourcePath = recursionNode.getSourceHPath();
    Range sourcePathRange = recursionNode.getSourceHPathRange();
    InputDsqlScriptContext newContext = new InputDsqlScriptContext(dsqlMapServices, holderElem, null, null);
    int nature = from ? 1 : 2;
    newContext.setKey(genKey(nature, holderElem, sourcePath, null));
    newContext.setFrom(from);
    newContext.setUnnest(!from);
    newContext.setIter(true);
    newContext.setMultiIter(false);    
    finalizeContext(newContext, range, null, sourcePath, sourcePathRange);
    return newContext;
  }
  
  public InputDsqlMapContext enterGroupByContext(DSQLMapElem holderElem, List<GroupByKeyNode> keys, String groupAs, Range groupAsAliasRange, Range range) {
    InputDsqlScriptContext newContext = new InputDsqlScriptContext(dsqlMapServices, holderElem, null, null);
    // A group alias selects nature 5; without one, nature is 4. The source is null, so with no
    // alias the key reads "4-h-null".
    int nature = (groupAs != null) ? 5 : 4;
    newContext.setKey(genKey(nature, holderElem, null, groupAs));
    newContext.setGroupBy(true);
    // Only the range is set here; finalizeContext is not called for group by.
    newContext.setRange(range);
    return newContext;
  }

  public InputDsqlMapContext enterJoinContext(DSQLMapElem holderElem, ELNode sourceNode, String sourcePath, String alias, Range sourcePathRange, Range range) {
    InputDsqlScriptContext newContext = new InputDsqlScriptContext(dsqlMapServices, holderElem, null, null);
    // A join always uses nature 3 and the source path. For example, holder "h" and path "x.y" give
    // "3-h-x.y".
    newContext.setKey(genKey(3, holderElem, sourcePath, null));
    newContext.setJoin(true);
    finalizeContext(newContext, range, sourceNode, sourcePath, sourcePathRange);
    return newContext;
  }
  
  /**
   * This and the next two overloads ignore their argument and return the unknown reference wrapped
   * as map elements.
   */
  public InputDsqlMapElements getInputMapElements(ELNode exprNode) {
    return wrapAsMapElements(DsqlMapElemUtils.getUnknownRef(dsqlMapServices.getDsqlMap().getFactory()));
  }
  
  public InputDsqlMapElements getInputMapElements(String path) {
    return wrapAsMapElements(DsqlMapElemUtils.getUnknownRef(dsqlMapServices.getDsqlMap().getFactory()));
  }
  
  public InputDsqlMapElements getInputMapElements(String path, int options) {
    return wrapAsMapElements(DsqlMapElemUtils.getUnknownRef(dsqlMapServices.getDsqlMap().getFactory()));
  }

  /**
   * Returns null for any element, so no path is ever produced.
   */
  public String getMapElementPath(DSQLMapElem mapElem) {
    return null;
  }
  
}
