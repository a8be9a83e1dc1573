/*
 * Works out how a drag from an input map element onto an output element relates the two trees, and
 * what path the drop should write. getDndContext climbs the target's chain of input contexts until
 * it finds one whose root contains the source. It then lists the source's ancestors below that
 * point, with alias and group-as wrappers put in front, and the free arrays or roots above the
 * target. The resulting DnDContext says whether the drop is direct, how many array levels it
 * crosses and which target ancestors are candidates. getPath and getPathWithIndexes turn a parent
 * element, those ancestors and the source into a relative path when the input context resolves it
 * back to the source, and into an absolute path otherwise.
 */
package org.talend.transform.dsql.map.services.dnd;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.context.DsqlMapContextException;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;
import org.talend.transform.dsql.map.services.model.DSQLAliasElem;
import org.talend.transform.dsql.map.services.model.DSQLGroupAsElem;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPaths;

/**
 * Drag and Drop utility methods
 */
public class DsqlDndUtils {

    /**
     * When inputContext is null, the target's input context is looked up through dndContextInfo.
     * That object is also consulted further down for group-by checks and free checks, so it is
     * needed even when inputContext is given.
     */
    public static DnDContext getDndContext(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem,
                                           InputDsqlMapContext inputContext, DnDInputContextInfo dndContextInfo) {

        // Stays true only if no ancestor of the source below the common ancestor is a real root or
        // an array.
        boolean compatible = true;

        // Find common ancestor

        InputDsqlMapContext originalTargetParentInputContext = inputContext == null ? dndContextInfo
                .getParentInputContext(targetMapElem) : inputContext;
        // The original context is kept because targetParentInputContext is moved up the chain
        // below, and the later group-as test must still see the context the target started in.
        InputDsqlMapContext targetParentInputContext = originalTargetParentInputContext;
        DSQLMapElem targetContextRootElem = targetParentInputContext.getContextRootElem();

        DSQLMapElem commonAncestor = null;
        DSQLMapElem commonAncestorHolder = null;

        // Dropping the root of the target's own context returns at once, carrying only that root
        // as common ancestor plus, for a group-by context with a group-as name, the group-as
        // wrapper. A bare model root with no children skips this and goes through the general
        // search.
        if ((targetContextRootElem == sourceMapElem)
                && ((!DsqlDndUtils.isRoot(sourceMapElem)) || DSQLMapModelUtils.hasChildren(sourceMapElem))) {
            DnDContext dndCtx = new DnDContext();
            dndCtx.setCommonAncestor(targetContextRootElem);
            if (originalTargetParentInputContext.isGroupBy()) {
                InputGroupByContext groupByCtx = (InputGroupByContext)originalTargetParentInputContext;
                if (groupByCtx.hasGroupAs()) {
                    String groupAs = groupByCtx.getGroupAs();
                    DSQLMapElem sourceGroupElem = groupByCtx.getContextRootElem();
                    DSQLGroupAsElem groupAsElem = new DSQLGroupAsElem(sourceGroupElem, groupAs);
                    dndCtx.addAncestor(groupAsElem);
                }

            }
            return dndCtx;
        }

        // The starting context is tested before the loop, so the loop runs only when that
        // context's root does not contain the source.
        if (DSQLMapModelUtils.isAncestor(targetContextRootElem, sourceMapElem)) {
            commonAncestor = targetContextRootElem;
            commonAncestorHolder = targetParentInputContext.getContextHolder();
        }

        while (commonAncestor == null) {

            // Reaching the top of the chain without a match falls back to the outermost context
            // root, so commonAncestor is never null once the loop ends.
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

        // Compute dnd context info

        int indexCount = 0;

        List<DSQLMapElem> ancestorsIn = null;

        // A null holder keeps every ancestor of the source; otherwise the list is cut at the
        // common ancestor.
        if (commonAncestorHolder == null) {
            ancestorsIn = DSQLMapModelUtils.getAncestors(sourceMapElem);
        } else {

            // can be empty if sourceMapElem is direct child of common ancestor
            ancestorsIn = DSQLMapModelUtils.getAncestorsTo(sourceMapElem, commonAncestor);

            // For a group-by target, the alias comes from the current context when it is not the
            // group-by context itself, and otherwise from the group-by context's parent. The key
            // and non-key branches choose it alike and differ only in that non-key elements may
            // also get the group-as wrapper.
            if (dndContextInfo.isTargetGroupBy(targetParentInputContext)) {
                InputGroupByContext targetGroupByContext = dndContextInfo.getTargetGroupByContext(targetParentInputContext);

                boolean addGroupAsElem = false;
                InputDsqlMapContext aliasedInputContext = null;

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
                    if (targetGroupByContext != targetParentInputContext) {
                        if (targetParentInputContext.hasAlias()) {
                            aliasedInputContext = targetParentInputContext;
                        }
                    } else {
                        if (targetGroupByContext.getParent().hasAlias()) {
                            aliasedInputContext = targetGroupByContext.getParent();
                        }
                    }

                    if (targetGroupByContext.hasGroupAs()) {
                        // A context that iterates the group, with its source path equal to the
                        // group-as name, gets no group-as wrapper.
                        if (!isGroupIteratingContext(originalTargetParentInputContext, targetGroupByContext)) {
                            addGroupAsElem = true;
                        }
                    }
                }

                if (aliasedInputContext != null) {
                    addAliasItem(aliasedInputContext, ancestorsIn);
                }

                // The alias goes in first and the group-as after, both at index 0, so the list
                // reads group-as, alias, rest. For example, [A, B] with A as the aliased item
                // becomes [groupAs, alias(A), B].
                if (addGroupAsElem) {
                    String groupAs = targetGroupByContext.getGroupAs();
                    DSQLMapElem sourceGroupElem = targetGroupByContext.getContextRootElem();
                    DSQLGroupAsElem groupAsElem = new DSQLGroupAsElem(sourceGroupElem, groupAs);
                    ancestorsIn.add(0, groupAsElem);
                }
            } else if (targetParentInputContext.hasAlias()) {
                addAliasItem(targetParentInputContext, ancestorsIn);
            }

        }

        // Every root or array ancestor clears compatible, and arrays are also counted: ancestors
        // [record, array, array] give indexCount 2. Alias and group-as wrappers are not roots by
        // isRoot, so they do not clear it for being roots.
        for (DSQLMapElem ancestor : ancestorsIn) {
            // no arrays, cannot drop on collections but it can be improved!
            if (isRoot(ancestor)) {
                compatible = false;
            } else if (ancestor.getElemType() == DSQLMapElemType.ARRAY) {
                compatible = false;
                if (indexCount >= 0) {
                    indexCount++;
                }
            }
        }

        List<DSQLMapElem> candidates = new ArrayList<DSQLMapElem>();

        List<DSQLMapElem> ancestorsOut = null;

        // ancestorsOut stays null when the target is itself the holder, and then no candidates are
        // collected.
        if (commonAncestorHolder == null) {
            ancestorsOut = DSQLMapModelUtils.getAncestors(targetMapElem);
        } else {
            if (targetMapElem != commonAncestorHolder) {
                ancestorsOut = DSQLMapModelUtils.getAncestorsTo(targetMapElem, commonAncestorHolder);
            }
        }

        if (ancestorsOut != null) {
            for (DSQLMapElem ancestor : ancestorsOut) {
                // Candidates are target ancestors that are arrays or real roots and that
                // dndContextInfo reports as free.
                if (((ancestor.getElemType() == DSQLMapElemType.ARRAY) || isRoot(ancestor))
                        && (dndContextInfo.isFree(ancestor))) {
                    candidates.add(ancestor);
                }
            }
        }

        return new DnDContext(compatible, commonAncestor, ancestorsIn, indexCount, candidates);
    }

    /**
     * A model root counts only if it is not an alias or group-as wrapper, so the wrappers placed
     * at the head of ancestor lists are not taken as roots.
     */
    public static boolean isRoot(DSQLMapElem mapElem) {
        if (DSQLMapModelUtils.isRoot(mapElem) && !isGroupAsElem(mapElem) && !isAliasElem(mapElem))
            return true;
        return false;
    }

    public static boolean isGroupAsElem(DSQLMapElem mapElem) {
        return mapElem instanceof DSQLGroupAsElem;
    }

    public static boolean isAliasElem(DSQLMapElem mapElem) {
        return mapElem instanceof DSQLAliasElem;
    }

    /**
     * Puts an alias wrapper at the head of ancestorsIn and drops the first entry when it equals
     * the aliased item, so that element is not listed twice. An empty list simply receives the
     * wrapper.
     */
    private static void addAliasItem(InputDsqlMapContext aliasedInputContext, List<DSQLMapElem> ancestorsIn) {
        String alias = aliasedInputContext.getAlias();
        DSQLMapElem aliasedItem = getAliasedItem(aliasedInputContext);
        DSQLAliasElem aliasItem = new DSQLAliasElem(aliasedItem, alias);
        if (ancestorsIn.size() > 0) {
            if (ancestorsIn.get(0).equals(aliasedItem)) {
                ancestorsIn.remove(0);
            }

        }
        ancestorsIn.add(0, aliasItem);
    }

    /**
     * For an array context root the alias stands for the array's item; any other root is aliased
     * as it is.
     */
    private static DSQLMapElem getAliasedItem(InputDsqlMapContext inputContext) {
        DSQLMapElem contextRootElem = inputContext.getContextRootElem();
        if (contextRootElem.getElemType() == DSQLMapElemType.ARRAY) {
            return ((DSQLMapArray)contextRootElem).getItem();
        }
        return contextRootElem;

    }

    /**
     * True only when the context iterates a group, has a source path, and that path equals the
     * group-by context's group-as name.
     */
    private static boolean isGroupIteratingContext(InputDsqlMapContext inputContext, InputGroupByContext groupByContext) {
        if (inputContext.isGroupIter() && inputContext.hasSourceHPath() && groupByContext.hasGroupAs()
                && groupByContext.getGroupAs().equals(inputContext.getSourceHPath())) {
            return true;
        }
        return false;
    }

    /**
     * A group-by key with an alias is referred to by the alias alone. Otherwise the chain
     * [parentInputMapElem, ancestorsIn..., sourceMapElem] becomes a relative path, which is
     * resolved back through parentInputContext. It is kept only if it resolves to a single element
     * that is the source, the source's group element, its aliased item or its array item; any
     * other result yields the absolute path.
     */
    public static String getPath(DSQLMapElem parentInputMapElem, List<DSQLMapElem> ancestorsIn, DSQLMapElem sourceMapElem,
                                 InputDsqlMapContext parentInputContext, DsqlMapElemPaths dsqlMapElemPaths) {

        // best relative path to use?

        // Check if in a group by key
        if (parentInputContext.isGroupBy()) {
            InputGroupByContext groupByContext = (InputGroupByContext)parentInputContext;
            InputGroupByContext.ContextGroupByKey groupByKey = groupByContext.getGroupByKeyByMapElem(sourceMapElem);
            if (groupByKey != null) {
                if (groupByKey.hasAlias()) {
                    return groupByKey.getAlias();
                }
            }
        }

        // A null ancestorsIn is treated as empty, and copying leaves the caller's list untouched
        // by the inserts below.
        List<DSQLMapElem> mapElems = ancestorsIn != null ? new ArrayList<DSQLMapElem>(ancestorsIn) : new ArrayList<DSQLMapElem>();
        mapElems.add(0, parentInputMapElem);

        // With no ancestors the source is added without the duplicate check, so it is appended
        // even when it matches the parent.
        if (mapElems.size() == 1) {
            mapElems.add(sourceMapElem);
        } else {
            appendMapElem(mapElems, sourceMapElem);
        }

        String relativePath = dsqlMapElemPaths.getRelativePath(mapElems);

        InputDsqlMapElements inputMapElements = null;
        try {
            inputMapElements = parentInputContext.getInputMapElements(relativePath);
        } catch (DsqlMapContextException e) {
            inputMapElements = null;
        }
        if ((inputMapElements != null) && !inputMapElements.isMultipleElements()) {
            DSQLMapElem mapElem = inputMapElements.getMapElem();
            if ((mapElem == sourceMapElem) // same element
                    || ((sourceMapElem instanceof DSQLGroupAsElem)
                            && (((DSQLGroupAsElem)sourceMapElem).getSourceGroupElem() == mapElem)) // Grouped element
                    || ((sourceMapElem instanceof DSQLAliasElem) && (((DSQLAliasElem)sourceMapElem).getAliasedItem() == mapElem)) // Aliased
                                                                                                                                  // element
                    || ((sourceMapElem.getElemType() == DSQLMapElemType.ARRAY) && (getArrayItem(sourceMapElem) == mapElem))) { // Target
                                                                                                                              // is
                                                                                                                              // array
                                                                                                                              // item
                return relativePath;
            }
        }

        return dsqlMapElemPaths.getAbsolutePath(sourceMapElem);
    }

    /**
     * Makes the same choice as getPath, but writes indexes into the path and asks the context to
     * check them; only the identical element accepts the relative form. ancestorsIn must not be
     * null here, since addAll on null throws.
     */
    public static String getPathWithIndexes(DSQLMapElem parentInputMapElem, List<DSQLMapElem> ancestorsIn,
                                            DSQLMapElem sourceMapElem, InputDsqlMapContext parentInputContext, int[] indexes,
                                            DsqlMapElemPaths dsqlMapElemPaths) {

        // best relative path to use?

        // Check if in a group by key
        if (parentInputContext.isGroupBy()) {
            InputGroupByContext groupByContext = (InputGroupByContext)parentInputContext;
            InputGroupByContext.ContextGroupByKey groupByKey = groupByContext.getGroupByKeyByMapElem(sourceMapElem);
            if (groupByKey != null) {
                if (groupByKey.hasAlias()) {
                    return groupByKey.getAlias();
                }
            }
        }

        // The linked set drops repeated elements while keeping the order parent, ancestors,
        // source. The same deduplicated list also feeds the absolute path.
        Set<DSQLMapElem> mapElems = new LinkedHashSet<DSQLMapElem>();
        mapElems.add(parentInputMapElem);
        mapElems.addAll(ancestorsIn);
        mapElems.add(sourceMapElem);

        List<DSQLMapElem> mapElemsList = new LinkedList<DSQLMapElem>(mapElems);

        String relativePath = dsqlMapElemPaths.getRelativePathWithIndexes(mapElemsList, indexes);

        InputDsqlMapElements inputMapElements = null;
        // A failed lookup leaves inputMapElements null, which leads to the absolute path.
        try {
            inputMapElements = parentInputContext.getInputMapElements(relativePath, InputDsqlMapContext.CHECK_INDEXES);
        } catch (DsqlMapContextException e) {
        }
        if ((inputMapElements != null) && !inputMapElements.isMultipleElements()) {
            DSQLMapElem mapElem = inputMapElements.getMapElem();
            if (mapElem == sourceMapElem) {
                return relativePath;
            }
        }

        return dsqlMapElemPaths.getAbsolutePathWithIndexes(mapElemsList, indexes);
    }

    /**
     * Unwraps group-as and alias wrappers to the array they stand for and returns its item. A
     * wrapper around a non-array, or any other non-array element, gives null.
     */
    private static DSQLMapElem getArrayItem(DSQLMapElem mapElem) {
        DSQLMapArray array = null;

        if (mapElem instanceof DSQLGroupAsElem) {
            DSQLMapElem sourceGroupElem = ((DSQLGroupAsElem)mapElem).getSourceGroupElem();
            if (sourceGroupElem.getElemType() == DSQLMapElemType.ARRAY) {
                array = (DSQLMapArray)sourceGroupElem;
            }
        } else if (mapElem instanceof DSQLMapArray) {
            array = (DSQLMapArray)mapElem;
        } else if (mapElem instanceof DSQLAliasElem) {
            DSQLMapElem aliasedItem = ((DSQLAliasElem)mapElem).getAliasedItem();
            if (aliasedItem.getElemType() == DSQLMapElemType.ARRAY) {
                array = (DSQLMapArray)aliasedItem;
            }

        }
        return array != null ? array.getItem() : null;
    }

    /**
     * Returns whether elem was added. It is skipped only when the last element is elem itself or
     * an alias or group-as wrapper of it.
     */
    public static boolean appendMapElem(List<DSQLMapElem> elements, DSQLMapElem elem) {
        // Filter elements that is a combination of one of its group as elements
        // If we have a Group As from 'dsqltest.array.array' as Foo, then append only 'dsqltest.array.array.Foo'
        // instead of both elements 'dsqltest.array.array' and 'dsqltest.array.array.Foo'
        if (elements.isEmpty()) {
            elements.add(elem);
            return true;
        } else {
            DSQLMapElem lastElem = elements.get(elements.size() - 1);
            if (!areSameElements(elem, lastElem)) {
                elements.add(elem);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the target side is unwrapped: a wrapper of sourceElem matches, but sourceElem being a
     * wrapper of targetElem does not.
     */
    private static boolean areSameElements(DSQLMapElem sourceElem, DSQLMapElem targetElem) {
        if (sourceElem == targetElem) {
            return true;
        } else if (targetElem instanceof DSQLAliasElem) {
            if (((DSQLAliasElem)targetElem).getAliasedItem() == sourceElem) {
                return true;
            }
        } else if (targetElem instanceof DSQLGroupAsElem) {
            if (((DSQLGroupAsElem)targetElem).getSourceGroupElem() == sourceElem) {
                return true;
            }
        }
        return false;
    }

}
