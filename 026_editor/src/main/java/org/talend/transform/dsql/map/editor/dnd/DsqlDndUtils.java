/*
 * Works out, for dragging an input element onto an output element, how the two relate through
 * nested input contexts, and turns an input element into a path expression. getDndContext walks
 * from the target's input context up through its parents to the context whose root contains the
 * source. It collects the source's ancestors below that point, adding alias or group-as wrappers
 * when the context calls for them, counts array levels, and lists free arrays or roots on the
 * target side as candidates. getPath and getPathWithIndexes build a path from a parent element,
 * those ancestors and the source, and keep the relative form only when the context resolves it
 * back to the source. appendMapElem and areSameElements treat a wrapper and the element it wraps
 * as the same element, so it is not appended twice.
 */
package org.talend.transform.dsql.map.editor.dnd;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.talend.transform.dsql.map.editor.content.DsqlMapElemPaths;
import org.talend.transform.dsql.map.editor.content.internal.DSQLAliasElem;
import org.talend.transform.dsql.map.editor.content.internal.DSQLGroupAsElem;
import org.talend.transform.dsql.map.editor.context.DsqlMapContextException;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.editor.context.InputGroupByContext;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

/**
 * Drag n Drop utils 
 */
public class DsqlDndUtils {
    
    /**
     * The returned DnDContext has compatible false when any collected input ancestor is a root or
     * an array, an indexCount that counts the array ancestors, and as candidates the free arrays
     * or roots above the target. inputContext may be null, in which case dndContextInfo supplies
     * the target's parent context; that context must not be null, because its root element is read
     * at once.
     */
    public static DnDContext getDndContext(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, InputDsqlMapContext inputContext, DnDInputContextInfo dndContextInfo) {
        boolean compatible = true;
        
        InputDsqlMapContext originalTargetParentInputContext = inputContext == null ? dndContextInfo.getParentInputContext(targetMapElem) : inputContext;
        
        InputDsqlMapContext targetParentInputContext = originalTargetParentInputContext;
        DSQLMapElem targetContextRootElem = targetParentInputContext.getContextRootElem();
        
        DSQLMapElem commonAncestor = null;
        DSQLMapElem commonAncestorHolder = null; 
        
        // Case when --> sourceMapElem == targetParentInputContext.rootelem
        if (targetContextRootElem == sourceMapElem && (!isRoot(sourceMapElem) || DSQLMapModelUtils.hasChildren(sourceMapElem))) {
            // When the source is the root of the target's own context, no walk is needed. A
            // default context is returned (compatible, indexCount -1, no candidates) with that
            // root as common ancestor. A bare model root without children skips this shortcut.
            DnDContext dndCtx = new DnDContext();
            dndCtx.setCommonAncestor(targetContextRootElem);
            // The group-by check uses the original context, since no climbing has happened yet.
            // When a group-as name exists, the group-as wrapper becomes the only input ancestor.
            if (originalTargetParentInputContext.isGroupBy()) {
                InputGroupByContext groupByCtx = (InputGroupByContext) originalTargetParentInputContext;
                if (groupByCtx.hasGroupAs()) {
                    String groupAs = groupByCtx.getGroupAs();
                    DSQLMapElem sourceGroupElem = groupByCtx.getContextRootElem();
                    DSQLGroupAsElem groupAsElem = new DSQLGroupAsElem(sourceGroupElem, groupAs);
                    dndCtx.addAncestor(groupAsElem);
                }
            }
            return dndCtx;
        }

        
        // The target's own context is checked first: if its root contains the source, it is the
        // common ancestor and the loop below does not run.
        if (DSQLMapModelUtils.isAncestor(targetContextRootElem, sourceMapElem)) {
            commonAncestor = targetContextRootElem;
            commonAncestorHolder = targetParentInputContext.getContextHolder();
        }
        // Climbs parent contexts until one's root contains the source; at the top context its root
        // is taken anyway, so commonAncestor is never null after the loop. Example: for a target
        // context C2 under C1 under C0, with the source under C1's root, C2 fails, C1 matches, and
        // the holder is C1's holder.
        while (commonAncestor == null) {
            if (targetParentInputContext.getParent() == null) {
                commonAncestor = targetContextRootElem;    
                commonAncestorHolder = targetParentInputContext.getContextHolder();
                break;
            } 
            targetParentInputContext = targetParentInputContext.getParent();
            targetContextRootElem = targetParentInputContext.getContextRootElem();
            if (DSQLMapModelUtils.isAncestor(targetContextRootElem, sourceMapElem)) {
                commonAncestor = targetContextRootElem;
                commonAncestorHolder = targetParentInputContext.getContextHolder();
                break;
            }
        }

        int indexCount = 0;
        List<DSQLMapElem> ancestorsIn = null;
        // A null holder means the source's ancestors are taken all the way up to its document
        // root, and no alias or group-as prefix is added.
        if (commonAncestorHolder == null) {
            // We go back to the root of the input doc
            ancestorsIn = DSQLMapModelUtils.getAncestors(sourceMapElem);
        } else {
            // ancestorsIn is modified in place below by addAliasItem and add(0, ...), so the
            // wrappers land at the front, next to the common ancestor.
            ancestorsIn = DSQLMapModelUtils.getAncestorsTo(sourceMapElem, commonAncestor);
            if (dndContextInfo.isTargetGroupBy(targetParentInputContext)) {
                InputGroupByContext targetGroupByContext = dndContextInfo.getTargetGroupByContext(targetParentInputContext);
                boolean addGroupAsElem = false;
                InputDsqlMapContext aliasedInputContext = null;
                // For a group key, the alias comes from the matched context when it differs from
                // the group-by context, and otherwise from the group-by context's parent. Group
                // keys never get the group-as wrapper.
                if (targetGroupByContext.isGroupKeyMapElem(sourceMapElem)) {
                    if (targetGroupByContext != targetParentInputContext) {
                        if (targetParentInputContext.hasAlias()) {
                            aliasedInputContext = targetParentInputContext;
                        }
                    } else {
                        if (targetGroupByContext.getParent().hasAlias()) {
                            aliasedInputContext = targetGroupByContext.getParent();
                        }
                    }
                } else {
                    if (targetGroupByContext != targetParentInputContext && targetParentInputContext.hasAlias()) {
                        aliasedInputContext = targetParentInputContext;
                    } else if (targetGroupByContext == targetParentInputContext && targetGroupByContext.getParent().hasAlias()) {
                        aliasedInputContext = targetGroupByContext.getParent();
                    }
                    // Elements that are not group keys are reached through the group-as name. The
                    // exception is when the original context already iterates that same group,
                    // where the prefix would repeat it.
                    if (targetGroupByContext.hasGroupAs() 
                            && !isGroupIteratingContext(originalTargetParentInputContext, targetGroupByContext)) {
                        addGroupAsElem = true;
                    }
                }
                // The alias is inserted before the group-as wrapper, so when both apply the final
                // order is group-as, alias, then the ancestors.
                if (aliasedInputContext != null) {
                    DsqlDndUtils.addAliasItem(aliasedInputContext, ancestorsIn);
                }
                if (addGroupAsElem) {
                    String groupAs = targetGroupByContext.getGroupAs();
                    DSQLMapElem sourceGroupElem = targetGroupByContext.getContextRootElem();
                    DSQLGroupAsElem groupAsElem = new DSQLGroupAsElem(sourceGroupElem, groupAs);
                    ancestorsIn.add(0, groupAsElem);
                }
            } else if (targetParentInputContext.hasAlias()) {
                DsqlDndUtils.addAliasItem(targetParentInputContext, ancestorsIn);
            }
            
        }
        // Example: ancestorsIn [root, arrayA, arrayB] gives compatible false and indexCount 2.
        // Elements of other types, such as items, leave both values unchanged.
        for (DSQLMapElem ancestor : ancestorsIn) {
            if (DsqlDndUtils.isRoot(ancestor)) {
                compatible = false;
            } else if (ancestor.getElemType() == DSQLMapElemType.ARRAY) {
                compatible = false;
                if (indexCount >= 0) {
                    indexCount++;
                }
            }
            // Items or Aliased Items don't add up to the indexcount 
        }
        
        // Candidates come from the output side: the target's ancestors up to the common holder, or
        // up to its document root when there is no holder. When the target is itself the holder,
        // the list stays empty.
        List<DSQLMapElem> candidates = new ArrayList<DSQLMapElem>();
        
        List<DSQLMapElem> ancestorsOut = null;
        if (commonAncestorHolder == null) {
            // We go back to the root of the output doc
            ancestorsOut = DSQLMapModelUtils.getAncestors(targetMapElem);
        } else if (targetMapElem != commonAncestorHolder) {
            ancestorsOut = DSQLMapModelUtils.getAncestorsTo(targetMapElem, commonAncestorHolder);
        }
        if (ancestorsOut != null) {
            for (DSQLMapElem ancestor : ancestorsOut) {
                // Only arrays or roots that dndContextInfo reports as free are kept, in the order
                // the ancestor lookup returns them.
                if ((ancestor.getElemType() == DSQLMapElemType.ARRAY || isRoot(ancestor)) && dndContextInfo.isFree(ancestor)) {
                    candidates.add(ancestor);
                }
            }
        }
        
        // indexCount here is at least 0, unlike the -1 of the shortcut return above.
        return new DnDContext(compatible, commonAncestor, ancestorsIn, indexCount, candidates);
    }

    /**
     * Returns true if the mapElem can be considered as a root (i.e. not GroupAsElem nor AliasElem and is the root of its mapmodel)
     * @param mapElem
     * @return
     */
    public static boolean isRoot(DSQLMapElem mapElem) {
        // A DSQLGroupAsElem or DSQLAliasElem is never treated as a root, even when the model
        // utility reports one.
        if (DSQLMapModelUtils.isRoot(mapElem) && !isGroupAsElem(mapElem) && !isAliasElem(mapElem)) {
            return true;
        }
        return false;
    }
    
    /**
     * @param mapElem
     * @return
     */
    public static boolean isGroupAsElem(DSQLMapElem mapElem) {
        return (mapElem instanceof DSQLGroupAsElem);
    }
    
    /**
     * @param mapElem
     * @return
     */
    public static boolean isAliasElem(DSQLMapElem mapElem) {
        return (mapElem instanceof DSQLAliasElem);
    }
    
    /**
     * @param aliasedInputContext
     * @param ancestorsIn
     */
    private static void addAliasItem(InputDsqlMapContext aliasedInputContext, List<DSQLMapElem> ancestorsIn) {
        // Builds the alias wrapper for the context's aliased item and puts it first. If
        // ancestorsIn already starts with that item, the wrapper replaces it rather than sitting
        // next to it. Example: [item, field] becomes [alias(item), field], and [field] becomes
        // [alias(item), field].
        String alias = aliasedInputContext.getAlias();
        DSQLMapElem aliasedItem = getAliasedItem(aliasedInputContext);
        DSQLAliasElem aliasItem = new DSQLAliasElem(aliasedItem, alias);
        if (ancestorsIn.size() > 0 && ancestorsIn.get(0).equals(aliasedItem)) {
            ancestorsIn.remove(0);
        }
        ancestorsIn.add(0, aliasItem);
    }
    
    /**
     * Returns the aliased item :
     * <ul>
     *  <li>elem if not an array</li>
     *  <li>array item otherwise</li>
     * </ul>
     * @param inputContext
     * @return
     */
    private static DSQLMapElem getAliasedItem(InputDsqlMapContext inputContext) {
        // For an array root, the alias applies to the array's item element, not to the array
        // itself.
        DSQLMapElem contextRootElem = inputContext.getContextRootElem();
        if (contextRootElem.getElemType() == DSQLMapElemType.ARRAY) {
            return ((DSQLMapArray)contextRootElem).getItem();
        }
        return contextRootElem;
    }
    
    /**
     * @param inputContext
     * @param groupByContext
     * @return
     */
    private static boolean isGroupIteratingContext(InputDsqlMapContext inputContext, InputGroupByContext groupByContext) {
        // True only when the context iterates a group and its source hpath equals the group-as
        // name. A context without a source hpath, or a group-by without a group-as, gives false.
        if (inputContext.isGroupIter() && inputContext.hasSourceHPath() && groupByContext.hasGroupAs() 
                && groupByContext.getGroupAs().equals(inputContext.getSourceHPath())) {
            return true;
        }
        return false;
    }
    
    /**
     * @param parentInputMapElem
     * @param ancestorsIn
     * @param sourceMapElem
     * @param parentInputContext
     * @param dsqlMapElemPaths
     * @return
     */
    public static String getPath(DSQLMapElem parentInputMapElem, List<DSQLMapElem> ancestorsIn,
            DSQLMapElem sourceMapElem, InputDsqlMapContext parentInputContext, DsqlMapElemPaths dsqlMapElemPaths) {
        
        // Case of indirect expression
        if (parentInputContext.isGroupBy()) {
            // When the parent context is a group-by and the source is one of its keys with an
            // alias, the alias alone is the expression and no path is built.
            InputGroupByContext groupByContext = (InputGroupByContext) parentInputContext;
            InputGroupByContext.ContextGroupByKey groupByKey = groupByContext.getGroupByKeyByMapElem(sourceMapElem);
            if (groupByKey != null && groupByKey.hasAlias()) {
                return groupByKey.getAlias();
            }
        }
        
        // The parent element goes first, followed by a copy of ancestorsIn, so the caller's list
        // is left unchanged. With only the parent present, the source is always added, even if it
        // equals the parent. Otherwise appendMapElem skips it when the last element already is it
        // or wraps it; for example, [parent, alias(item)] with source item stays at two elements.
        List<DSQLMapElem> mapElems = ancestorsIn != null ? new ArrayList<DSQLMapElem>(ancestorsIn) : new ArrayList<DSQLMapElem>();
        mapElems.add(0, parentInputMapElem);
        if (mapElems.size() == 1) {
            mapElems.add(sourceMapElem);
        } else {
            // Only appended if not the same as the last element
            DsqlDndUtils.appendMapElem(mapElems, sourceMapElem);
        }
        
        String relativePath = dsqlMapElemPaths.getRelativePath(mapElems);
        InputDsqlMapElements inputMapElements = null;
        
        // A relative path that the context cannot resolve is treated like one that resolves to
        // nothing, so the code falls back to the absolute path.
        try {
            inputMapElements = parentInputContext.getInputMapElements(relativePath);
        } catch (DsqlMapContextException e) {
            inputMapElements = null;
        }
        // The relative path is kept only if it resolves to a single element. That element must be
        // the source itself, the group behind a group-as source, the item behind an alias source,
        // or the item of an array source. Any other result, including several matches, yields the
        // source's absolute path.
        if (inputMapElements != null && !inputMapElements.isMultipleElements()) {
            DSQLMapElem mapElem = inputMapElements.getMapElem();
            // the mapElems are the same, a DsqlExpression with @this = all ancestors' names will work properly
            if (mapElem == sourceMapElem 
                    || sourceMapElem instanceof DSQLGroupAsElem  && ((DSQLGroupAsElem)sourceMapElem).getSourceGroupElem() == mapElem   
                    || sourceMapElem instanceof DSQLAliasElem && ((DSQLAliasElem)sourceMapElem).getAliasedItem() == mapElem
                    || (sourceMapElem.getElemType() == DSQLMapElemType.ARRAY && getArrayItem(sourceMapElem) == mapElem)) {
                return relativePath;
            }
        }

        return dsqlMapElemPaths.getAbsolutePath(sourceMapElem);
    }
    
    /**
     * @param parentInputMapElem
     * @param ancestorsIn
     * @param sourceMapElem
     * @param parentInputContext
     * @param indexes
     * @param dsqlMapElemPaths
     * @return
     */
    public static String getPathWithIndexes(DSQLMapElem parentInputMapElem, List<DSQLMapElem> ancestorsIn,
            DSQLMapElem sourceMapElem, InputDsqlMapContext parentInputContext, int[] indexes, DsqlMapElemPaths dsqlMapElemPaths) {
        
        // Case of indirect expression
        if (parentInputContext.isGroupBy()) {
            InputGroupByContext groupByContext = (InputGroupByContext) parentInputContext;
            InputGroupByContext.ContextGroupByKey groupByKey = groupByContext.getGroupByKeyByMapElem(sourceMapElem);
            if (groupByKey != null && groupByKey.hasAlias()) {
                return groupByKey.getAlias();
            }
        }
        
        // The LinkedHashSet keeps insertion order and drops repeats by equals, so a parent that
        // also appears in ancestorsIn is listed once. The same holds for a source equal to an
        // ancestor. ancestorsIn must not be null here. Example: parent P, ancestors [P, A] and
        // source S give [P, A, S].
        Set<DSQLMapElem> mapElems = new LinkedHashSet<DSQLMapElem>();
        mapElems.add(parentInputMapElem);
        mapElems.addAll(ancestorsIn);
        mapElems.add(sourceMapElem);
        
        List<DSQLMapElem> mapElemsList = new LinkedList<DSQLMapElem>(mapElems);
        // indexes are passed to the path builder along with the list, both here and again for the
        // absolute fallback.
        String relativePath = dsqlMapElemPaths.getRelativePathWithIndexes(mapElemsList, indexes);
        
        InputDsqlMapElements inputMapElements = null;
        
        try {
            // Resolution runs with CHECK_INDEXES; an exception leaves inputMapElements null, so
            // the indexed absolute path is used. Unlike getPath, only an exact identity match with
            // the source keeps the relative path.
            inputMapElements = parentInputContext.getInputMapElements(relativePath, InputDsqlMapContext.CHECK_INDEXES);
        } catch (DsqlMapContextException e) {}
        if (inputMapElements != null && !inputMapElements.isMultipleElements()) {
            DSQLMapElem mapElem = inputMapElements.getMapElem();
            // the mapElems are the same, a DsqlExpression with @this = all ancestors' names will work properly
            if (mapElem == sourceMapElem 
                    ) {
                return relativePath;
            }
        }

        // The fallback still uses the full element list with indexes, not just the source element.
        return dsqlMapElemPaths.getAbsolutePathWithIndexes(mapElemsList, indexes);
    }
    
    
    /**
     * @param mapElem
     * @return
     */
    private static DSQLMapElem getArrayItem(DSQLMapElem mapElem) {
        // Unwraps a group-as or alias wrapper to an array, or takes an array directly, and returns
        // that array's item. Any other element, or a wrapper around a non-array, gives null.
        DSQLMapArray array = null;
        if (mapElem instanceof DSQLGroupAsElem) {
            DSQLMapElem sourceGroupElem = ((DSQLGroupAsElem) mapElem).getSourceGroupElem();
            if (sourceGroupElem.getElemType() == DSQLMapElemType.ARRAY) {
                array = (DSQLMapArray) sourceGroupElem;
            }
        } else if (mapElem instanceof DSQLMapArray) {
            array = (DSQLMapArray) mapElem;
        } else if (mapElem instanceof DSQLAliasElem) {
            DSQLMapElem aliasedItem = ((DSQLAliasElem)mapElem).getAliasedItem();
            if (aliasedItem.getElemType() == DSQLMapElemType.ARRAY) {
                array = (DSQLMapArray) aliasedItem;
            }
        }
        return array != null ? array.getItem() : null;
    }
    
    /**
     * Conditionnal append : the mapElem will be added to the list only if the mapElem hasn't already been added at the end of elements list.   
     * @param elements
     * @param elem
     * @return true if the elem has been added
     */
    public static boolean appendMapElem(List<DSQLMapElem> elements, DSQLMapElem elem) {
       // An empty list always takes the element. Otherwise only the last element is compared, so
       // an element equal to an earlier one can still be added. elem is passed first because
       // areSameElements only unwraps its second argument.
       if (elements.isEmpty()) {
           elements.add(elem);
           return true;
       } 
       DSQLMapElem lastElem = elements.get(elements.size() - 1);
       if (!DsqlDndUtils.areSameElements(elem, lastElem)) {
           elements.add(elem);
           return true;
       }
       return false;
    }
    
    /**
     * Returns true if sourceElem and targetElem are the same, that 
     * <ul>
     * <li>are the same</li> 
     * <li>are the same aliased mapElems</li>
     * <li>are the same group as mapElems</li> 
     * </ul>
     * 
     * @param sourceElem
     * @param targetElem
     * @return
     */
    private static boolean areSameElements(DSQLMapElem sourceElem, DSQLMapElem targetElem) {
        // Elements are compared by identity. Only targetElem is unwrapped: an alias or group-as
        // targetElem matches the element it wraps, while an alias sourceElem compared against its
        // plain item gives false.
        if (sourceElem == targetElem) {
            return true;
        }
        if (targetElem instanceof DSQLAliasElem) {
            if (((DSQLAliasElem)targetElem).getAliasedItem() == sourceElem) {
                return true;
            }
            return false;
        }
        if (targetElem instanceof DSQLGroupAsElem) {
            if (((DSQLGroupAsElem)targetElem).getSourceGroupElem() == sourceElem) {
                return true;
            }
            return false;
        }
        
        return false;
    }
    
}
