/*
 * Static helpers over the tree of map elements on the input and output sides of a DSQL map. They
 * cover type tests, parent and child navigation, ancestor search, path building and path lookup,
 * representation swapping, row-element marking, enum symbol resolution, streaming lookups and
 * handling of unrolled or split copies. Most upward navigation goes through getParent, which lifts
 * an unrolled or split copy to the parent of the array it came from, so copies share their
 * source's ancestors; getRoot, getAncestors, the side checks and the path builders all rest on it.
 * Path builders walk up from an element and prepend steps, while lookups consume a "." or "/"
 * separated path one step per recursive call going down. Representation swaps finish with
 * resetRowElem so the row-element marker follows the representation that is now active.
 */
package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.talend.maplang.el.parser.DslEscapeUtils;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

public class DSQLMapModelUtils {

    /**
     * Whole names, compared ignoring case, that escapeReservedDsqlKeywordsAndLiterals suffixes
     * with "_", for example "True" becomes "True_".
     */
    private static final List<String> RESERVED_KEYWORDS = Arrays.asList("null", "true", "false");
    /**
     * Prefix of a dot-path step that picks an unrolled or split copy of an array by position, as
     * in "#2" for the copy at index 2; parsed by getUnrolledOrSplitIndex(String).
     */
    private static final String HPATH_UNROLLED_SPLIT_MARKER = "#";

    public static boolean isAlternative(DSQLMapElem mapElem) {
        // getParent is used so that an unrolled or split copy is judged by the parent of its
        // source array rather than its own parent.
        DSQLMapElem parent = getParent(mapElem);
        if (parent != null && parent.getElemType() == DSQLMapElemType.CHOICE) {
            return true;
        }
        return false;
    }

    /**
     * Returns the base alternative index of a choice alternative if it exists, otherwise -1 (also for deleted
     * alternatives)
     */
    public static int getBaseAlternativeIndex(DSQLMapChoice choice, DSQLMapElem alternative) {
        // Deleted alternatives give -1 before the choice is asked; otherwise the choice's own
        // lookup decides, with -1 also meaning not found.
        return alternative.isDeleted() ? -1 : choice.getBaseAlternativeIndex(alternative, true);
    }

    public static boolean isMapEntries(DSQLMapArray array) {
        // An array whose effective parent is a map is that map's entries element (the one getChild
        // returns for "entry"), so this separates entry arrays from ordinary arrays.
        DSQLMapElem parent = getParent(array);
        if (parent != null && parent.getElemType() == DSQLMapElemType.MAP) {
            return true;
        }
        return false;
    }

    public static boolean isExpandable(DSQLMapRef mapElemRef) {
        // The raw parent is used here, not getParent, so a reference inside an unrolled or split
        // copy is judged by the copy's own parent.
        DSQLMapElem parent = mapElemRef.getParent();
        if (parent != null
                && (parent.getElemType() == DSQLMapElemType.RECORD || parent.getElemType() == DSQLMapElemType.CHOICE)) {
            return true;
        }
        return false;
    }

    /**
     * Container types are never primitive, references are resolved recursively until a
     * non-reference is reached, and every other element type counts as primitive.
     */
    public static boolean isPrimitive(DSQLMapElem elem, DSQLMapIdResolver mapIdResolver) {
        switch (elem.getElemType()) {
        case RECORD:
        case ARRAY:
        case CHOICE:
        case MAP:
        case MAP_ENTRY:
            return false;
        case REF: {
            String refId = null;
            // An expanded wrapper is judged by its expanded element and needs no resolver; an
            // unexpanded one falls back to the id of its inner reference.
            if (isRefOrExpanded(elem)) {
                DSQLMapRefOrExpanded mapRefOrExpanded = (DSQLMapRefOrExpanded) elem;
                if (mapRefOrExpanded.isExpanded()) {
                    return isPrimitive(mapRefOrExpanded.getExpandedMapElemRef(), mapIdResolver);
                }
                refId = mapRefOrExpanded.getMapElemRef().getRefId();
            } else {
                DSQLMapRef ref = (DSQLMapRef) elem;
                refId = ref.getRefId();
            }
            // A resolved reference to a known element recurses into that element, so chains of
            // references end at the first non-reference; a missing target gives false.
            if (mapIdResolver != null && refId != null) {
                DSQLMapElem refElem = mapIdResolver.get(refId);
                // a reference to no element of the map (the script editor's unknown input and output) is not primitive
                return refElem != null && isPrimitive(refElem, mapIdResolver);
            } else {
                // A null resolver or a reference without an id fails here instead of returning a
                // guess, so callers passing null must be sure no reference is reached.
                throw new IllegalArgumentException(Messages.getMessage("DsqlMapModel.idResolverMissing"));
            }
        }
        default:
            return true;
        }
    }

    // build-in methods for the Model

    public static boolean hasChildren(DSQLMapElem mapElem) {
        // The same five container types appear in getChildren's non-empty cases and in
        // isPrimitive's false case; getChild, getChildIndex and addChild use this as their guard
        // before casting.
        switch (mapElem.getElemType()) {
        case RECORD:
        case ARRAY:
        case CHOICE:
        case MAP:
        case MAP_ENTRY:
            return true;
        default:
            return false;
        }
    }

    /**
     * Each container type maps to a child list: record fields, the single array item, the choice
     * alternatives without unrolled splits, the single entries element of a map, and an entry's
     * key followed by its value. Arrays, maps and entries get a fresh list from wrapAsList, so
     * changing it never changes the model.
     */
    public static List<DSQLMapElem> getChildren(DSQLMapElem mapElem) {
        switch (mapElem.getElemType()) {
        case RECORD: {
            DSQLMapRecord record = (DSQLMapRecord) mapElem;
            return record.getFields();
        }
        case ARRAY: {
            DSQLMapArray array = (DSQLMapArray) mapElem;
            return wrapAsList(array.getItem());
        }
        case CHOICE: {
            DSQLMapChoice choice = (DSQLMapChoice) mapElem;
            // Passing false keeps unrolled or split alternatives out of this list, unlike
            // getChildrenWithUnrolledSplits which passes true.
            return choice.getAlternatives(false);
        }
        case MAP: {
            DSQLMapMap map = (DSQLMapMap) mapElem;
            return wrapAsList(map.getEntries());
        }
        case MAP_ENTRY: {
            DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) mapElem;
            return wrapAsList(mapEntry.getKey(), mapEntry.getValue());
        }
        default:
            return Collections.<DSQLMapElem> emptyList();
        }
    }

    /**
     * Variant of getChildren that also lists unrolled or split copies for records, arrays, choices
     * and maps; map entries and leaves fall back to getChildren. Indexes into this list differ
     * from those of getChildren, so pair it with getChildWithUnrolledSplits and
     * getChildIndexWithUnrolledSplits.
     */
    public static List<DSQLMapElem> getChildrenWithUnrolledSplits(DSQLMapElem mapElem) {
        switch (mapElem.getElemType()) {
        case RECORD: {
            DSQLMapRecord record = (DSQLMapRecord) mapElem;
            return record.getFieldsWithUnrolledSplits();
        }
        case ARRAY: {
            DSQLMapArray array = (DSQLMapArray) mapElem;
            return array.getItemsWithUnrolledSplits();
        }
        case CHOICE: {
            DSQLMapChoice choice = (DSQLMapChoice) mapElem;
            return choice.getAlternatives(true);
        }
        case MAP: {
            DSQLMapMap map = (DSQLMapMap) mapElem;
            return map.getEntriesWithUnrolledSplits();
        }
        default:
            return getChildren(mapElem);
        }
    }

    /**
     * Copies the arguments into a growable ArrayList, unlike Arrays.asList which would return a
     * fixed-size view of the array.
     */
    private static List<DSQLMapElem> wrapAsList(DSQLMapElem... mapElems) {
        List<DSQLMapElem> list = new ArrayList<>();
        for (DSQLMapElem mapElem : mapElems) {
            list.add(mapElem);
        }
        return list;
    }

    public static DSQLMapElem getChild(DSQLMapElem parent, int index) {
        // Leaves give null; for containers an index outside the child list throws
        // IndexOutOfBoundsException from List.get.
        if (hasChildren(parent)) {
            return getChildren(parent).get(index);
        }
        return null;
    }

    public static DSQLMapElem getChildWithUnrolledSplits(DSQLMapElem parent, int index) {
        if (hasChildren(parent)) {
            return getChildrenWithUnrolledSplits(parent).get(index);
        }
        return null;
    }

    public static DSQLMapElem getChild(DSQLMapElem parent, String name) {
        // Arrays have no named children and reach the final null; a map entry with a name other
        // than "key" or "value" falls through the empty default to null as well.
        if (hasChildren(parent)) {
            switch (parent.getElemType()) {
            case RECORD: {
                return ((DSQLMapRecord) parent).getField(name);
            }
            case CHOICE: {
                return ((DSQLMapChoice) parent).getAlternative(name);
            }
            case MAP: {
                // the only available qualifier is "entry", not the map name
                return "entry".equals(name) ? ((DSQLMapMap) parent).getEntries() : null;
            }
            case MAP_ENTRY: {
                if ("key".equals(name)) {
                    return ((DSQLMapMapEntry) parent).getKey();
                } else if ("value".equals(name)) {
                    return ((DSQLMapMapEntry) parent).getValue();
                }
            }
            default:
            }
        }
        return null;
    }

    public static void addChild(DSQLMapElem parent, int index, DSQLMapElem child) {
        // Only records and choices take an insertion at an index; other containers throw
        // UnsupportedOperationException, while leaves are silently ignored because hasChildren
        // fails.
        if (hasChildren(parent)) {
            switch (parent.getElemType()) {
            case RECORD: {
                ((DSQLMapRecord) parent).addField(index, child);
                break;
            }
            case CHOICE: {
                ((DSQLMapChoice) parent).addAlternative(index, child);
                break;
            }
            default:
                throw new UnsupportedOperationException(
                        Messages.getMessage("DSQLMapModelUtils.cannotAddChild", parent.getElemType()));
            }
        }
    }

    /**
     * Get the index related to the list returned by getChildren()
     */
    public static int getChildIndex(DSQLMapElem parent, DSQLMapElem child) {
        if (hasChildren(parent)) {
            // Children are matched by identity, so an equal but distinct element gives -1, as does
            // a leaf parent.
            List<DSQLMapElem> children = getChildren(parent);
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == child) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Get the index related to the list returned by getChildrenWithUnrolledSplits()
     */
    public static int getChildIndexWithUnrolledSplits(DSQLMapElem parent, DSQLMapElem child) {
        if (hasChildren(parent)) {
            // Identity match again, against the list that includes unrolled or split copies, so
            // the index can be larger than the one from getChildIndex.
            List<DSQLMapElem> children = getChildrenWithUnrolledSplits(parent);
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == child) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static DSQLMapElem getParent(DSQLMapElem mapElem) {
        // A copy is placed where its source array sits, so ancestor walks through a copy reach the
        // same nodes as through the original; a copy with no recorded source keeps its own parent.
        if (mapElem.isUnrolledOrSplit() && mapElem.getUnrolledOrSplitFromElem() != null) {
            return mapElem.getUnrolledOrSplitFromElem().getParent();
        }
        return mapElem.getParent();
    }

    public static boolean isElementOfMap(DSQLMap dsqlMap, DSQLMapElem mapElem) {
        // Membership is decided only by the root reached through getParent, so a detached subtree
        // gives false even if its elements look like map elements.
        DSQLMapElem rootElem = getRoot(mapElem);
        if (rootElem != dsqlMap.getInputMapElem() && rootElem != dsqlMap.getOutputMapElem()) {
            return false;
        }
        return true;
    }

    public static boolean isInputElementOfMap(DSQLMap dsqlMap, DSQLMapElem mapElem) {
        DSQLMapElem rootElem = getRoot(mapElem);
        if (rootElem == dsqlMap.getInputMapElem()) {
            return true;
        }
        return false;
    }

    public static Side getDsqlMapSide(DSQLMap dsqlMap, DSQLMapElem mapElem) {
        // Returns null when the element's root is neither side's root; isInputElement and
        // isOutputElement compare against this result.
        DSQLMapElem rootElem = getRoot(mapElem);
        if (dsqlMap.getInputMapElem() == rootElem) {
            return Side.INPUT;
        }
        if (dsqlMap.getOutputMapElem() == rootElem) {
            return Side.OUTPUT;
        }
        return null;
    }

    public static boolean isInputElement(DSQLMap dsqlMap, DSQLMapElem mapElem) {
        if (getDsqlMapSide(dsqlMap, mapElem) == Side.INPUT) {
            return true;
        }
        return false;
    }

    public static boolean isOutputElement(DSQLMap dsqlMap, DSQLMapElem mapElem) {
        if (getDsqlMapSide(dsqlMap, mapElem) == Side.OUTPUT) {
            return true;
        }
        return false;
    }

    public static boolean isRoot(DSQLMapElem mapElem) {
        // Rootness follows getParent, so an unrolled or split copy whose source array has a parent
        // is not a root even when its own parent is null.
        if (getParent(mapElem) == null) {
            return true;
        }
        return false;
    }

    public static DSQLMapElem getRoot(DSQLMapElem mapElem) {
        // Climbs getParent until it returns null; an element without a parent is its own root.
        DSQLMapElem root = mapElem;
        DSQLMapElem parent = getParent(mapElem);
        while (parent != null) {
            root = parent;
            parent = getParent(parent);
        }
        return root;
    }

    public static boolean isAncestor(DSQLMapElem elem1, DSQLMapElem elem2) {
        // returns true if elem1 is ancestor of elem2
        DSQLMapElem parent = getParent(elem2);
        while (parent != null && parent != elem1) {
            parent = getParent(parent);
        }
        if (parent == elem1) {
            return true;
        }
        return false;
    }

    public static boolean isDirectAncestor(DSQLMapElem elem1, DSQLMapElem elem2) {
        // returns true if elem1 is ancestor of elem2 without any Array in between
        DSQLMapElem parent = getParent(elem2);
        while (parent != null && parent != elem1 && parent.getElemType() != DSQLMapElemType.ARRAY) {
            parent = getParent(parent);
        }
        if (parent == elem1) {
            return true;
        }
        return false;
    }

    public static List<DSQLMapElem> getAncestors(DSQLMapElem mapElem) {
        // Each parent is inserted at index 0, so the list runs from the root down to the direct
        // parent and excludes the element; for root > a > b it is [root, a], and it is empty for a
        // root.
        List<DSQLMapElem> ancestors = new ArrayList<DSQLMapElem>();
        DSQLMapElem parent = getParent(mapElem);
        while (parent != null) {
            ancestors.add(0, parent);
            parent = getParent(parent);
        }
        return ancestors;
    }

    /**
     * Same root-first order as getAncestors, but only the ancestors strictly below the given one.
     * For root > a > b > c with ancestor a, c yields [b]; reaching the root without meeting the
     * ancestor throws.
     */
    public static List<DSQLMapElem> getAncestorsTo(DSQLMapElem mapElem, DSQLMapElem ancestor) {
        List<DSQLMapElem> ancestors = new ArrayList<DSQLMapElem>();
        boolean ancestorFound = false;
        DSQLMapElem parent = getParent(mapElem);
        while (parent != null) {
            if (parent == ancestor) {
                ancestorFound = true;
                break;
            }
            ancestors.add(0, parent);
            parent = getParent(parent);
        }
        if (!ancestorFound) {
            throw new IllegalArgumentException(
                    Messages.getMessage("DSQLMapModelUtils.notAncestor", ancestor, mapElem));
        }
        return ancestors;
    }

    public static DSQLMapElem getCommonAncestor(DSQLMapElem elem1, DSQLMapElem elem2) {
        DSQLMapElem commonAncestor = null;
        List<DSQLMapElem> ancestors1 = getAncestors(elem1);
        List<DSQLMapElem> ancestors2 = getAncestors(elem2);
        // Either element being a root, or the two having different roots, leaves the result null.
        // The elements themselves are never candidates, so for a and its child b the answer is a's
        // parent, not a.
        if (!ancestors1.isEmpty() && !ancestors2.isEmpty()) {
            int index = 0;
            // The root-first lists share a prefix exactly up to the deepest common ancestor, so
            // the last matching position is the answer.
            while (index < ancestors1.size() && index < ancestors2.size() && ancestors1.get(index) == ancestors2.get(index)) {
                commonAncestor = ancestors1.get(index);
                index++;
            }
        }
        return commonAncestor;
    }

    /**
     * Unlike the two-element form, an element can be its own answer: a single element returns
     * itself, and an element that is an ancestor of the running result replaces it. A root returns
     * at once, and the loop also stops once the running result becomes a root, since nothing can
     * be higher.
     */
    public static DSQLMapElem getCommonAncestor(List<DSQLMapElem> mapElems) {
        if (mapElems == null || mapElems.isEmpty()) {
            return null;
        } else if (mapElems.size() == 1) {
            return mapElems.get(0);
        } else {
            DSQLMapElem commonAncestor = null;
            for (DSQLMapElem mapElem : mapElems) {
                if (DSQLMapModelUtils.isRoot(mapElem)) {
                    commonAncestor = mapElem;
                    break;
                } else if (commonAncestor == null) {
                    commonAncestor = mapElem;
                } else if (commonAncestor != mapElem) {
                    if (isAncestor(mapElem, commonAncestor)) {
                        commonAncestor = mapElem;
                    } else if (!isAncestor(commonAncestor, mapElem)) {
                        commonAncestor = getCommonAncestor(commonAncestor, mapElem);
                    }
                }
                if (DSQLMapModelUtils.isRoot(commonAncestor)) {
                    break;
                }
            }
            return commonAncestor;
        }
    }

    /**
     * Works on parents rather than on the elements: the result is the deepest element that is, or
     * contains, every element's parent. Each element examined is appended to finalMapElems, which
     * must be mutable; a root in the list replaces its contents with that root alone and is
     * returned. A one-element list returns that element, not its parent, and an empty list returns
     * null without touching finalMapElems.
     */
    public static DSQLMapElem getCommonAncestor(List<DSQLMapElem> initialMapElems, List<DSQLMapElem> finalMapElems) {
        if (initialMapElems.isEmpty()) {
            return null;
        }
        if (initialMapElems.size() == 1) {
            DSQLMapElem mapElem = initialMapElems.get(0);
            finalMapElems.add(mapElem);
            return mapElem;
        }
        DSQLMapElem commonAncestor = null;
        for (DSQLMapElem mapElem : initialMapElems) {
            if (DSQLMapModelUtils.isRoot(mapElem)) {
                finalMapElems.clear();
                finalMapElems.add(mapElem);
                return mapElem;
            }
            finalMapElems.add(mapElem);
            if (commonAncestor == null) {
                commonAncestor = DSQLMapModelUtils.getParent(mapElem);
            } else if (!isRoot(commonAncestor)) {
                DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
                if (parent != commonAncestor) {
                    if (isAncestor(parent, commonAncestor)) {
                        commonAncestor = parent;
                    } else if (!isAncestor(commonAncestor, parent)) {
                        commonAncestor = DSQLMapModelUtils.getCommonAncestor(parent, commonAncestor);
                    }
                }
            }
        }
        return commonAncestor;
    }

    public static boolean isRecordElem(DSQLMapElem mapElem) {
        // Null-safe, unlike isRecord which dereferences its argument.
        return mapElem == null ? false : mapElem.getElemType().equals(DSQLMapElemType.RECORD);
    }

    /**
     * Returns the element when it carries the row-element property; otherwise looks one level into
     * a record with exactly one field (counting unrolled splits), stepping through an array to its
     * item, and returns that child only if it carries the property. Anything else gives null.
     */
    public static DSQLMapElem getRowElem(DSQLMapElem mapElem) {
        if (isRecordElem(mapElem)) {
            if (isRowElem(mapElem)) {
                return mapElem;
            }
            // fallback
            DSQLMapRecord record = (DSQLMapRecord) mapElem;
            if (record.getFieldsWithUnrolledSplits().size() == 1) {
                DSQLMapElem childElem = record.getFieldWithUnrolledSplits(0);
                if (DSQLMapElemType.ARRAY.equals(childElem.getElemType())) {
                    DSQLMapArray arrayMapElem = (DSQLMapArray) childElem;
                    childElem = arrayMapElem.getItem();
                }
                if (isRowElem(childElem)) {
                    return childElem;
                }
            }
        }
        return null;
    }

    public static boolean isRowElem(DSQLMapElem mapElem) {
        // Only the presence of the key matters; the value stored by setAsRowElem is never read.
        if (mapElem.getRepProps() != null && mapElem.getRepProps().containsKey("talend.row.element")) {
            return true;
        }
        return false;
    }

    public static void setAsRowElem(DSQLMapElem mapElem) {
        ((DSQLMapElemBase) mapElem).setRepProp("talend.row.element", Boolean.TRUE.toString());
    }

    public static void clearRowElem(DSQLMapElem mapElem) {
        // The marker is removed from whatever getRowElem finds, which may be the element itself or
        // the item nested one level below it.
        DSQLMapElem rowElem = getRowElem(mapElem);
        if (rowElem != null) {
            rowElem.getRepProps().remove("talend.row.element");
        }
    }

    /**
     * Structural rule used by resetRowElem: a record whose only field (counting unrolled splits)
     * is an array of records has that item record as its row element. Unlike getRowElem, an array
     * is required here, so a single non-array field gives null.
     */
    public static DSQLMapElem calcRowElem(DSQLMapElem mapElem) {
        if (isRecordElem(mapElem)) {
            DSQLMapRecord record = (DSQLMapRecord) mapElem;
            if (record.getFieldsWithUnrolledSplits().size() == 1) {
                DSQLMapElem childElem = record.getFieldWithUnrolledSplits(0);
                if (DSQLMapElemType.ARRAY.equals(childElem.getElemType())) {
                    DSQLMapArray arrayMapElem = (DSQLMapArray) childElem;
                    childElem = arrayMapElem.getItem();
                    if (isRecordElem(childElem)) {
                        return childElem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * An old marker is cleared first so it cannot survive a representation change, and a new one
     * is computed only for AVRO, CSV and MAP representations; any other representation, or none,
     * leaves the element without a marker.
     */
    public static void resetRowElem(DSQLMapElem mapElem) {
        DSQLMapElem rowElem = getRowElem(mapElem);
        if (rowElem != null) {
            clearRowElem(rowElem);
        }
        DSQLMapElemRepresentation rep = mapElem.getRepresentation();
        if (rep == null) {
            return;
        }
        switch (rep.getRep()) {
        case AVRO:
        case CSV:
        case MAP:
            rowElem = calcRowElem(mapElem);
            if (rowElem != null) {
                setAsRowElem(rowElem);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns the path to a given mapElem from its root
     */
    public static String getTdmPathToParent(DSQLMapElem mapElem) {
        return getTdmPathToParent(mapElem, null);
    }

    /**
     * Returns the path to a given mapElem relative to its parent
     *
     * @param parentElem parent of the path
     */
    public static String getTdmPathToParent(DSQLMapElem mapElem, DSQLMapElem parentElem) {
        StringBuilder sb = new StringBuilder();
        DSQLMapElem childElem = mapElem;
        while (childElem != null && childElem.getName() != null) {
            if (!isArray(childElem) || isArrayOfArray(childElem)) { // skip arrays except arrays of arrays
                if (sb.length() > 0) {
                    sb.insert(0, "/");
                }
                String nameForPath = getQualifiedTdmName(childElem);
                sb.insert(0, nameForPath);
                if (childElem == parentElem) {
                    break;
                }
            }
            childElem = getParent(childElem);
        }
        // A leading "/" marks an absolute path: no parentElem, parentElem equal to mapElem, or
        // parentElem being a root.
        return mapElem == parentElem || parentElem == null || getParent(parentElem) == null ? sb.insert(0, "/").toString()
                : sb.toString();
    }

    /**
     * Returns the path to a given DSQLMapElem.
     */
    public static String getTdmPath(DSQLMapElem mapElem) {
        return getTdmPath(mapElem, false);
    }

    /**
     * Returns the path to a given DSQLMapElem.
     */
    public static String getTdmPath(DSQLMapElem mapElem, boolean skipInvisible) {
        StringBuilder sb = new StringBuilder();
        addToTdmPath(sb, mapElem, skipInvisible);
        return sb.toString();
    }

    /**
     * Recursion depth equals the element's depth; for an unrolled or split copy it continues from
     * the source array's parent, as getParent does.
     */
    private static void addToTdmPath(StringBuilder sb, DSQLMapElem mapElem, boolean skipInvisible) {
        if (mapElem == null) {
            return;
        }
        if (includeIntoTdmPath(sb, mapElem, skipInvisible)) {
            sb.insert(0, new StringBuilder("/").append(getQualifiedTdmName(mapElem)).toString());
        }
        DSQLMapElem parent = mapElem.getParent();
        if (mapElem.isUnrolledOrSplit()) {
            parent = mapElem.getUnrolledOrSplitFromElem().getParent();
        }
        addToTdmPath(sb, parent, skipInvisible);
    }

    /**
     * The starting element is always kept unless it is an XML primitive wrapper value, because the
     * array and invisibility checks apply only once the builder holds text. For record r > array a
     * > item i, getTdmPath(i) is "/r/i" and getTdmPath(a) is "/r/a".
     */
    private static boolean includeIntoTdmPath(StringBuilder sb, DSQLMapElem mapElem, boolean skipInvisible) {
        if (isXmlPrimitiveWrapperValue(mapElem)) {
            return false;
        }
        if (sb.length() > 0 && isArray(mapElem)) {
            return false;
        }
        if (sb.length() > 0 && skipInvisible) {
            if (isInvisible(mapElem)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isXmlPrimitiveWrapperValue(DSQLMapElem mapElem) {
        // Uses the raw parent: a primitive directly inside a record flagged as an XML primitive
        // wrapper, which the TDM path leaves out.
        if (mapElem != null && mapElem.getParent() != null && mapElem.getParent() instanceof DSQLMapRecord
                && mapElem instanceof DSQLMapPrimitiveElem) {
            return ((DSQLMapRecord) mapElem.getParent()).isXmlPrimitiveWrapper();
        }
        return false;
    }

    public static String getTdmName(DSQLMapElem mapElem) {
        // The original name, when present, wins over the current name.
        return mapElem.getOriginalName() == null ? mapElem.getName() : mapElem.getOriginalName();
    }

    public static boolean requiresBackticks(String s) {
        // True as soon as one character is supported in DSQL but not in an HPath; an empty string
        // gives false.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (requiresBackticks(c)) {
                return true;
            }
        }
        return false;
    }

    public static boolean requiresBackticks(char c) {
        if (DslEscapeUtils.isSupportedCharacterInDsql(c) && !DslEscapeUtils.isSupportedCharacterInHPath(c)) {
            return true;
        }
        return false;
    }

    public static String escapeFromBackticks(String s) {
        // Keeps the length of the input and replaces every character that passes requiresBackticks
        // with '_'.
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (requiresBackticks(c)) {
                sb.setCharAt(i, '_');
            }
        }
        return sb.toString();
    }

    public static String escapeReservedDsqlKeywordsAndLiterals(String s) {
        // The match is on the whole string, so "NULL" becomes "NULL_" but "nullable" stays
        // unchanged.
        return RESERVED_KEYWORDS.stream().anyMatch(s::equalsIgnoreCase) ? s + "_" : s;
    }

    public static boolean hasRepresentation(DSQLMapElem mapElem) {
        if (mapElem.getRepresentation() != null) {
            return true;
        }
        return false;
    }

    public static String getRepresentationName(DSQLMapElem mapElem) {
        // The ternary just yields getRepresentation(); null means the element has no
        // representation and no name is returned.
        DSQLMapElemRepresentation rep = mapElem.getRepresentation() != null ? mapElem.getRepresentation() : null;
        if (rep == null) {
            return null;
        }
        Representation representation = rep.getRep();
        return representation.toString();
    }

    public static String getFileArgForIOExpression(DSQLMapElem mapElem, boolean input) {
        // The flag picks the read or the write URL value property; the cast throws
        // ClassCastException if the stored value is not a String.
        if (input) {
            return (String) mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_READ_URL_VALUE_CST);
        }
        return (String) mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_VALUE_CST);
    }

    /**
     * swaps representation of the element with the alternative one at the given index
     */
    public static DSQLMapElemRepresentation swapRepresentationWithAlternative(DSQLMapElem mapElem, int index) {
        if (mapElem.getAlternativeRepresentations() == null || index == -1
                || mapElem.getAlternativeRepresentations().size() <= index) {
            throw new IllegalArgumentException(
                    Messages.getMessage("DSQLMapModelUtils.noAlternativeRepresentation", mapElem, index));
        }
        DSQLMapElemRepresentation oldRepModel = mapElem.getRepresentation();
        DSQLMapElemRepresentation newRepModel = null;
        if (oldRepModel == null) {
            newRepModel = mapElem.getAlternativeRepresentations().remove(index);
        } else {
            newRepModel = mapElem.getAlternativeRepresentations().set(index, oldRepModel);
        }
        ((DSQLMapElemBase) mapElem).setRepresentation(newRepModel);
        resetRowElem(mapElem);
        return newRepModel;
    }

    /**
     * swaps representation of the element with the given alternative one (if available)
     */
    public static DSQLMapElemRepresentation swapRepresentationWithAlternative(DSQLMapElem mapElem,
            DSQLMapElemRepresentation newRepModel) {
        // indexOf uses equals; an alternative that is not in the list gives -1, which the index
        // overload rejects with IllegalArgumentException.
        int index = mapElem.getAlternativeRepresentations() == null ? -1
                : mapElem.getAlternativeRepresentations().indexOf(newRepModel);
        return swapRepresentationWithAlternative(mapElem, index);
    }

    /**
     * swaps representation of the element with the given alternative one (if available)
     */
    public static DSQLMapElemRepresentation swapRepresentationWithAlternative(DSQLMapElem mapElem, Representation newRep) {
        // When no alternative has the requested kind, null is passed on and indexOf normally
        // cannot find it, so the index overload throws.
        return swapRepresentationWithAlternative(mapElem, getAlternativeRepresentation(mapElem, newRep));
    }

    /**
     * returns first alternative representation of the element for the given target representation. Returns null if not
     * found.
     */
    public static DSQLMapElemRepresentation getAlternativeRepresentation(DSQLMapElem mapElem, Representation rep) {
        // Returns null both when there is no alternative list and when no alternative has the
        // requested kind.
        return mapElem.getAlternativeRepresentations() == null ? null : mapElem.getAlternativeRepresentations().stream()
                .filter(r -> r.getRep().equals(rep)).findAny().orElse(null);
    }

    public static String getIdentifyingPath(DSQLMapElem mapElem) {
        List<DSQLMapElem> elements = getAncestors(mapElem);
        elements.add(mapElem);
        int size = elements.size();

        StringBuilder buf = new StringBuilder();
        boolean append = true;
        boolean first = true;
        DSQLMapElem previousElem = null;
        DSQLMapElem nextElem = null;
        String name = null;

        for (int i = 0; i < size; i++) {
            DSQLMapElem elem = elements.get(i);
            // A name set by the previous step overrides this element's own name for exactly one
            // step and is then reset.
            String segment = name == null ? elem.getName() : name;
            name = null;

            // Unnamed elements add neither a segment nor a dot, so they do not leave empty steps.
            if (segment != null && append) {
                if (!first) {
                    buf.append(".");
                }
                buf.append(segment);
                first = false;
            }

            // The last element has no child to decide about, so no type switch runs for it.
            if (i < size - 1) {
                nextElem = elements.get(i + 1);
                switch (elem.getElemType()) {
                case ARRAY:
                    // An array under a map is its entries element, whose child entry is left out
                    // of the path so that the key or value follows "entry" directly.
                    if (previousElem != null && previousElem.getElemType() == DSQLMapElemType.MAP) {
                        append = false;
                    } else {
                        append = nextElem.getElemType() == DSQLMapElemType.ARRAY;
                    }
                    break;
                case CHOICE:
                    DSQLMapChoice choice = (DSQLMapChoice) elem;
                    int altIndex = getBaseAlternativeIndex(choice, nextElem);
                    // "@" without an index stands for an alternative the choice cannot place, for
                    // example a deleted one.
                    name = altIndex >= 0 ? "@" + altIndex : "@";
                    append = true;
                    break;
                case MAP:
                    append = true;
                    name = "entry";
                    break;
                default:
                    append = true;
                }
            }

            previousElem = elem;
        }

        return buf.toString();
    }

    public static boolean isArray(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.ARRAY) {
            return true;
        }
        return false;
    }

    public static boolean isInvisible(DSQLMapElem mapElem) {
        return mapElem.isInvisible();
    }

    public static boolean isItemOfArray(DSQLMapElem mapElem) {
        // The raw parent is used, so an unrolled or split copy is judged by its own parent and not
        // by its source array's parent.
        if (mapElem.getParent() != null && isArray(mapElem.getParent())) {
            return true;
        }
        return false;
    }

    public static boolean isArrayOfPrimitive(DSQLMapElem mapElem, DSQLMapIdResolver idResolver) {
        // Goes through isPrimitive, so an item that is a reference needs a resolver or an
        // IllegalArgumentException is thrown.
        if (isArray(mapElem) && isPrimitive(((DSQLMapArray) mapElem).getItem(), idResolver)) {
            return true;
        }
        return false;
    }

    public static boolean isArrayOfComplex(DSQLMapElem mapElem, DSQLMapIdResolver idResolver) {
        // Same resolver rule as isArrayOfPrimitive; a reference to an unknown element counts as
        // complex here because isPrimitive returns false for it.
        if (isArray(mapElem) && !isPrimitive(((DSQLMapArray) mapElem).getItem(), idResolver)) {
            return true;
        }
        return false;
    }

    public static boolean isArrayOfArray(DSQLMapElem mapElem) {
        if (isArray(mapElem) && isArray(((DSQLMapArray) mapElem).getItem())) {
            return true;
        }
        return false;
    }

    public static boolean isArrayOfRecord(DSQLMapElem mapElem) {
        if (isArray(mapElem) && isRecord(((DSQLMapArray) mapElem).getItem())) {
            return true;
        }
        return false;
    }

    public static boolean isArrayOfEnum(DSQLMapElem mapElem) {
        if (isArray(mapElem) && isEnum(((DSQLMapArray) mapElem).getItem())) {
            return true;
        }
        return false;
    }

    public static boolean isArrayOfKeyValue(DSQLMapElem mapElem) {
        // The record test runs before the cast to DSQLMapRecord, so non-record items never reach
        // isKeyValueRecord.
        if (isArray(mapElem) && isRecord(((DSQLMapArray) mapElem).getItem())
                && isKeyValueRecord((DSQLMapRecord) ((DSQLMapArray) mapElem).getItem())) {
            return true;
        }
        return false;
    }

    public static boolean isKeyValueRecord(DSQLMapRecord record) {
        // The key field must be of STRING type, while the value field may have any type.
        if (record.getField("key") != null && record.getField("key").getElemType() == DSQLMapElemType.STRING
                && record.getField("value") != null) {
            return true;
        }
        return false;
    }

    public static boolean isArrayOf(DSQLMapElem mapElem, DSQLMapElem item) {
        // Compares the item with equals rather than identity.
        if (isArray(mapElem) && ((DSQLMapArray) mapElem).getItem().equals(item)) {
            return true;
        }
        return false;
    }

    public static boolean isRecord(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.RECORD) {
            return true;
        }
        return false;
    }

    public static boolean isChoice(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.CHOICE) {
            return true;
        }
        return false;
    }

    public static boolean isChoiceOfPrimitives(DSQLMapElem mapElem, DSQLMapIdResolver idResolver) {
        if (isChoice(mapElem)) {
            DSQLMapChoice choice = (DSQLMapChoice) mapElem;
            // An empty choice also counts, since no alternative is non-primitive; references among
            // the alternatives need the resolver.
            return !choice.getAlternatives().stream().anyMatch(a -> !isPrimitive(a, idResolver));
        }
        return false;
    }

    public static boolean hasAlternativeOfType(DSQLMapChoice choice, DSQLMapElemType type) {
        return choice.getAlternatives().stream().anyMatch(a -> a.getElemType() == type);
    }

    public static boolean hasPrimitiveAlternative(DSQLMapChoice choice, DSQLMapIdResolver idResolver) {
        return choice.getAlternatives().stream().anyMatch(a -> isPrimitive(a, idResolver));
    }

    public static boolean isGroup(DSQLMapElem mapElem) {
        // Depends only on the implementing class, not on the element type, so a group can be any
        // type that has a DSQLMapGroupElem implementation.
        return (mapElem instanceof DSQLMapGroupElem);
    }

    public static boolean isEnum(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.ENUM) {
            return true;
        }
        return false;
    }

    public static boolean isRef(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.REF) {
            return true;
        }
        return false;
    }

    public static boolean isRefOrExpanded(DSQLMapElem mapElem) {
        // Both conditions are needed: a plain DSQLMapRef has the REF type but is not the wrapper
        // class.
        if (isRef(mapElem) && mapElem instanceof DSQLMapRefOrExpanded) {
            return true;
        }
        return false;
    }

    public static DSQLMapElem getRefOrExpanded(DSQLMapElem mapElem) {
        // The cast requires the wrapper, so callers check isRefOrExpanded first, as
        // getRefOrExpandedIfNeeded does.
        DSQLMapRefOrExpanded refOrExpanded = (DSQLMapRefOrExpanded) mapElem;
        return refOrExpanded.isExpanded() ? refOrExpanded.getExpandedMapElemRef() : refOrExpanded.getMapElemRef();
    }

    public static DSQLMapElem getRefOrExpandedIfNeeded(DSQLMapElem mapElem) {
        return isRefOrExpanded(mapElem) ? getRefOrExpanded(mapElem) : mapElem;
    }

    public static List<DSQLMapElem> getRefOrExpandedIfNeeded(List<DSQLMapElem> mapElems) {
        // Returns a new list with each wrapper replaced by its current content and other elements
        // unchanged.
        return mapElems.stream().map(e -> DSQLMapModelUtils.getRefOrExpandedIfNeeded(e)).collect(Collectors.toList());
    }

    public static boolean isExpandedRef(DSQLMapElem mapElem) {
        if (isRefOrExpanded(mapElem) && ((DSQLMapRefOrExpanded) mapElem).isExpanded()) {
            return true;
        }
        return false;
    }

    public static DSQLMapElem getExpandedMapElemRef(DSQLMapElem mapElem) {
        return ((DSQLMapRefOrExpanded) mapElem).getExpandedMapElemRef();
    }

    public static boolean isOneOfType(DSQLMapElem mapElem, DSQLMapElemType... types) {
        // An empty set of types gives false.
        for (DSQLMapElemType type : types) {
            if (mapElem.getElemType() == type) {
                return true;
            }
        }
        return false;
    }

    /************************************************************************************
     * Path specific methods
     ***********************************************************************************/

    public static DSQLMapElem getInputMapElement(DSQLMap dsqlMap, String path) {
        // The path is dot-separated and may start with the input root's name, as in "in.a.b".
        return getMapElement(dsqlMap.getInputMapElem(), path, true);
    }

    public static DSQLMapElem getOutputMapElement(DSQLMap dsqlMap, String path) {
        return getMapElement(dsqlMap.getOutputMapElem(), path, true);
    }

    /**
     * Consumes one dot-separated step per call and lets next recurse on the rest. When root is
     * true and the step equals the start element's name, the start element is taken; otherwise the
     * step is tried as a child name, so "a.b" also works from the root. A "#n" step on an array
     * picks its copy at index n; any step that finds nothing ends the search with null.
     */
    private static DSQLMapElem getMapElement(DSQLMapElem mapElem, String path, boolean root) {
        int nextDotIndex = path.indexOf(".");
        String step = nextDotIndex > 0 ? path.substring(0, nextDotIndex) : path;

        DSQLMapElem elem = null;
        if (root && step.equals(mapElem.getName())) {
            elem = mapElem;
        } else if (isArray(mapElem) && step.startsWith(HPATH_UNROLLED_SPLIT_MARKER)) {
            elem = getUnrolledOrSplit((DSQLMapArray) mapElem, step);
        } else {
            elem = getMapElem(mapElem, step);
        }

        if (elem != null) {
            return next(elem, nextDotIndex, path);
        }
        return null;
    }

    /**
     * Deleted fields are skipped and the first live field with exactly this name is returned.
     */
    public static DSQLMapElem getRecordField(DSQLMapRecord record, String name) {
        return record.getFields().stream().filter(f -> !f.isDeleted() && f.getName().equals(name)).findFirst().orElse(null);
    }

    private static DSQLMapElem next(DSQLMapElem mapElem, int nextDotIndex, String path) {
        // nextDotIndex is the dot position in the current path; -1 or 0 marks the last step and
        // returns the element found.
        if (nextDotIndex > 0) {
            String nextPath = path.substring(nextDotIndex + 1);
            return getMapElement(mapElem, nextPath, false);
        }
        return mapElem;
    }

    /**
     * Arrays are transparent: the name is looked up in the item, so array names never appear as
     * their own steps. A map answers "entry" with its entries element and forwards any other name
     * to its single entry, so "key" and "value" also work directly on the map.
     */
    private static DSQLMapElem getMapElem(DSQLMapElem mapElem, String name) {
        switch (mapElem.getElemType()) {
        case RECORD: {
            DSQLMapRecord record = (DSQLMapRecord) mapElem;
            return getRecordField(record, name);
        }
        case ARRAY: {
            DSQLMapArray array = (DSQLMapArray) mapElem;
            return getMapElem(array.getItem(), name);
        }
        case CHOICE: {
            DSQLMapChoice choice = (DSQLMapChoice) mapElem;
            List<DSQLMapElem> alternatives = choice.getAlternatives();
            // A plain name on a choice searches the fields of each record alternative in order and
            // returns the first live match; non-record alternatives are skipped.
            if (!MqlUtils.isAlternative(name)) {
                for (DSQLMapElem alternative : alternatives) {
                    if (alternative.getElemType() != DSQLMapElemType.RECORD) {
                        continue;
                    }
                    DSQLMapRecord rec = (DSQLMapRecord) alternative;
                    DSQLMapElem recordField = getRecordField(rec, name);
                    if (recordField != null) {
                        return recordField;
                    }
                }
                return null;
            }
            // An alternative-style name selects by index, and an index the choice does not have
            // leaves the switch and returns null.
            int altIndex = MqlUtils.getAlternativeIndex(name);
            if (choice.hasAlternative(altIndex)) {
                return choice.getAlternative(altIndex);
            }
            break;
        }
        case MAP: {
            DSQLMapMap map = (DSQLMapMap) mapElem;
            if ("entry".equals(name)) {
                return map.getEntries();
            }
            return getMapElem(map.getEntry(), name);
        }
        case MAP_ENTRY: {
            DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) mapElem;
            if ("key".equals(name)) {
                return mapEntry.getKey();
            } else if ("value".equals(name)) {
                return mapEntry.getValue();
            }
            break;
        }
        default:
        }
        return null;
    }

    private static DSQLMapElem getUnrolledOrSplit(DSQLMapArray mapElem, String step) {
        // An unparsable step gives -1, and indexes outside the copy list give null rather than an
        // exception.
        int index = getUnrolledOrSplitIndex(step);
        if (index >= 0 && index < mapElem.getUnrolledOrSplits().size()) {
            return mapElem.getUnrolledOrSplits().get(index);
        }
        return null;
    }

    private static int getUnrolledOrSplitIndex(String step) {
        // "#3" gives 3, while "#" alone or "#x" gives -1 because the parse failure is swallowed.
        if (step != null && !step.isEmpty() && step.startsWith(HPATH_UNROLLED_SPLIT_MARKER)) {
            try {
                return Integer.parseInt(step.substring(1));
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return -1;
    }

    /************************************************************************************
     * Methods related to MapExpression
     ***********************************************************************************/

    public static boolean isMap(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.MAP) {
            return true;
        }
        return false;
    }

    public static boolean hasFragment(DSQLMapElem mapElem) {
        return mapElem.hasDsqlFragment();
    }

    public static boolean hasChildrenWithFragment(DSQLMapElem mapElem, boolean withUnrolledSplits) {
        // Depth-first over all descendants, excluding mapElem itself, returning on the first child
        // that has a fragment; with withUnrolledSplits the copies are searched too.
        List<DSQLMapElem> children = withUnrolledSplits ? getChildrenWithUnrolledSplits(mapElem) : getChildren(mapElem);
        for (DSQLMapElem child : children) {
            if (hasFragment(child) || hasChildrenWithFragment(child, withUnrolledSplits)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOneOfAlternativeRepresentations(DSQLMapElem mapElem, Representation representation) {
        List<DSQLMapElemRepresentation> alternativeRepresentations = mapElem.getAlternativeRepresentations();
        if (alternativeRepresentations != null) {
            for (DSQLMapElemRepresentation altRep : alternativeRepresentations) {
                // Representation kinds are compared by identity, which holds for enum constants.
                if (altRep.getRep() == representation) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRecursiveReference(DSQLMapRef mapRef) {
        return isRecursiveReference(mapRef, null);
    }

    /**
     * A reference is recursive when an ancestor, found through getParent, is the referenced
     * element or was expanded from it. The walk stops after checking toAncestor, so null checks
     * all the way to the root.
     */
    public static boolean isRecursiveReference(DSQLMapRef mapRef, DSQLMapElem toAncestor) {
        DSQLMapElem parent = getParent(mapRef);
        while (parent != null) {
            if (isReferenceTo(mapRef, parent)) {
                return true;
            }
            if (parent == toAncestor) {
                break;
            }
            parent = getParent(parent);
        }
        return false;
    }

    public static boolean isReferenceTo(DSQLMapRef mapElemRef, DSQLMapElem mapElem) {
        // Matching the expanded-from id makes expanded copies count as the referenced element; the
        // reference must have a non-null id since equals is called on it.
        String refId = mapElemRef.getRefId();
        if (refId.equals(mapElem.getId())) {
            return true;
        }
        return refId.equals(mapElem.getExpandedFromId());
    }

    public static boolean hasCondition(FragmentNode fragmentNode) {
        // A full expression counts only when its expression node holds conditional assign content;
        // the two conditional fragment types always count.
        switch (fragmentNode.getType()) {
        case CONDITIONAL_PARTIAL_QUERY:
        case PARTIAL_CONDITIONAL_EXPRESSION:
            return true;
        case FULL_EXPRESSION:
            return fragmentNode.getFragmentExpressionNode().hasConditionalAssignContentNodes();
        default:
            return false;
        }
    }

    /************************************************************************************
     * Methods related to StreamingConfig
     ***********************************************************************************/

    public static boolean isStreamingEnabled(DSQLMap dsqlMap) {
        // Enabled as soon as a holder id is set; the from id is not looked at.
        if (dsqlMap.getStreamingConfig() != null && dsqlMap.getStreamingConfig().getHolderId() != null) {
            return true;
        }
        return false;
    }

    public static boolean isStreamingEnabled(DSQLMap dsqlMap, DSQLMapElem mapElem) {
        DSQLStreamingConfig streamingConfig = dsqlMap.getStreamingConfig();
        // The element must be the holder itself, and its id must be non-null because equals is
        // called on it.
        if (streamingConfig != null && mapElem.getId().equals(streamingConfig.getHolderId())) {
            return true;
        }
        return false;
    }

    public static DSQLMapElem getInputStreamingElem(DSQLMap dsqlMap) {
        // The input side is found through the config's from id, the output side through its holder
        // id; both are resolved through the map.
        return getStreamingElem(dsqlMap, DSQLStreamingConfig::getFromId);
    }

    public static DSQLMapElem getOutputStreamingElem(DSQLMap dsqlMap) {
        return getStreamingElem(dsqlMap, DSQLStreamingConfig::getHolderId);
    }

    private static DSQLMapElem getStreamingElem(DSQLMap dsqlMap, Function<DSQLStreamingConfig, String> f) {
        DSQLStreamingConfig streamingConfig = dsqlMap.getStreamingConfig();
        // The accessor is applied twice, once for the null check and once for the lookup.
        if (streamingConfig != null && f.apply(streamingConfig) != null) {
            return dsqlMap.get(f.apply(streamingConfig));
        }
        return null;
    }

    /************************************************************************************
     * Methods related to unrolled or split subtrees
     ***********************************************************************************/

    public static boolean isInsideUnrolledOrSplit(DSQLMapElem mapElem) {
        if (mapElem.isUnrolledOrSplit()) {
            return true;
        }
        // Walks raw parents rather than source-array parents, and counts the element as inside
        // when it or any raw ancestor is an unrolled or split copy.
        DSQLMapElem parent = mapElem.getParent();
        while (parent != null && !parent.isUnrolledOrSplit()) {
            parent = parent.getParent();
        }
        if (parent != null && parent.isUnrolledOrSplit()) {
            return true;
        }
        return false;
    }

    /**
     * True when two levels of unrolling or splitting meet on the way up: the element itself,
     * judged by isUnrolledOrSplit, plus an ancestor, or two ancestors. Copies are climbed through
     * their source array's parent. For example a copy of array B whose source sits inside an array
     * A with two copies gives true.
     */
    public static boolean isNestedUnrolledOrSplit(DSQLMapElem mapElem) {
        boolean isInsideUnrolledOrSplit = isUnrolledOrSplit(mapElem);
        DSQLMapElem originalElem = mapElem;
        if (mapElem.isUnrolledOrSplit()) {
            originalElem = mapElem.getUnrolledOrSplitFromElem();
        }
        DSQLMapElem parent = originalElem.getParent();
        while (parent != null) {
            if (isUnrolledOrSplit(parent)) {
                if (isInsideUnrolledOrSplit) {
                    return true;
                }
                isInsideUnrolledOrSplit = true;
            }
            // get original element parent, in order to be able to run multiple checks when a final element is unrolled/split
            parent = parent.isUnrolledOrSplit() ? parent.getUnrolledOrSplitFromElem().getParent() : parent.getParent();
        }
        return false;
    }

    public static boolean isUnrolledOrSplit(DSQLMapElem mapElem) {
        // A copy counts, and so does an array with more than one copy; an array with a single copy
        // does not count for itself.
        if (mapElem.isUnrolledOrSplit()) {
            return true;
        }
        if (mapElem instanceof DSQLMapArray && ((DSQLMapArray) mapElem).getUnrolledOrSplits().size() > 1) {
            return true;
        }
        return false;
    }

    // Methods related to Enum symbols

    public static List<String> getEnumSymbols(DSQLMapIdResolver idResolver, DSQLMapEnum mapEnum, boolean excludeDuplicates) {
        List<?> actualSymbols = DSQLMapModelUtils.getActualSymbols(idResolver, (DSQLMapEnumBase<?, ?>) mapEnum);
        List<String> symbols = null;
        if (actualSymbols != null) {
            if (excludeDuplicates) {
                LinkedHashSet<String> uniqueSymbols = new LinkedHashSet<>();
                for (Object actualSymbol : actualSymbols) {
                    uniqueSymbols.add(Objects.toString(actualSymbol));
                }
                symbols = new ArrayList<>(uniqueSymbols);
            } else {
                symbols = actualSymbols.stream().map(s -> Objects.toString(s)).collect(Collectors.toList());
            }
        }
        return symbols;
    }

    public static boolean areSameEnums(DSQLMapIdResolver idResolver, DSQLMapEnum enum1, DSQLMapEnum enum2) {
        // Enums with different symbol types differ even when their symbols print the same.
        if (enum1.getSymbolType() != enum2.getSymbolType()) {
            return false;
        }
        // Otherwise compare actual symbols, whether they are inline or referenced
        DSQLMapEnumBase<?, ?> mapEnum1 = (DSQLMapEnumBase<?, ?>) enum1;
        DSQLMapEnumBase<?, ?> mapEnum2 = (DSQLMapEnumBase<?, ?>) enum2;
        List<?> symbols1 = getActualSymbols(idResolver, mapEnum1);
        List<?> symbols2 = getActualSymbols(idResolver, mapEnum2);
        if (symbols1 == null || symbols2 == null) {
            return false;
        }
        // Compared as sets, so order and duplicates are ignored: [A, B] and [B, A, A] are the
        // same, and unresolvable symbols on either side give false.
        return new HashSet<>(symbols1).equals(new HashSet<>(symbols2));
    }

    public static List<?> getActualSymbols(DSQLMapIdResolver idResolver, DSQLMapEnumBase<?, ?> mapEnum) {
        // Inline symbols win; otherwise the refId is followed through the resolver recursively,
        // which needs a non-null resolver and an enum as target because of the cast.
        if (mapEnum.hasSymbols()) {
            return mapEnum.getSymbols();
        }
        if (mapEnum.getRefId() != null) {
            DSQLMapEnumBase<?, ?> refedMapEnum = (DSQLMapEnumBase<?, ?>) idResolver.get(mapEnum.getRefId());
            return getActualSymbols(idResolver, refedMapEnum);
        }
        return null;
    }

    /**
     * Returns the map element that corresponds to a given TDM path from a given input or output side.
     *
     * @param dsqlMap
     * @param side determines whether the TDM path is related to the input or output model
     * @param tdmPath a path similar to the one returned by getTdmPath() - the final path of related to attributes is not
     * checked
     * @return a DSQLMapElem if found, otherwise null
     * @see #getTdmPath
     */
    public static DSQLMapElem getMapElemWithTdmPath(DSQLMap dsqlMap, Side side, String tdmPath) {
        // Any side other than INPUT searches the output tree.
        switch (side) {
        case INPUT:
            return getMapElemWithTdmPath(dsqlMap.getInputMapElem(), tdmPath);
        default:
            return getMapElemWithTdmPath(dsqlMap.getOutputMapElem(), tdmPath);
        }
    }

    /**
     * Returns the map element that corresponds to a given TDM path relative a given parent element.
     *
     * @param parentMapElem that is the base of the search
     * @param tdmPath a path similar to the one returned by getTdmPath() - the final path of related to attributes is not
     * checked
     * @return a DSQLMapElem if found, otherwise null
     * @see #getTdmPath
     */
    public static DSQLMapElem getMapElemWithTdmPath(DSQLMapElem parentMapElem, String tdmPath) {
        if (parentMapElem == null || tdmPath == null || tdmPath.isEmpty()) {
            return null;
        }
        if (tdmPath.startsWith("/")) {
            tdmPath = tdmPath.substring(1);
        }
        DSQLMapElem mapElem = null;
        int pos = tdmPath.indexOf("/");
        String tdmStep = pos > 0 ? tdmPath.substring(0, pos) : tdmPath;
        if (tdmStep.equals(getQualifiedTdmName(parentMapElem))) {
            // Groups try each child on the remaining steps and keep the first hit. An array tries
            // its item with the unchanged path, so the item must match the same first step. A map
            // goes on in its entry, an entry tries key then value, and an enum returns itself
            // ignoring remaining steps; any other element with steps left gives null.
            if (pos > 0) {
                if (parentMapElem instanceof DSQLMapGroupElem) {
                    DSQLMapGroupElem groupElem = (DSQLMapGroupElem) parentMapElem;
                    String childTdmPath = tdmPath.substring(pos + 1);
                    for (DSQLMapElem child : groupElem.getChildren()) {
                        mapElem = getMapElemWithTdmPath(child, childTdmPath);
                        if (mapElem != null) {
                            break;
                        }
                    }
                } else if (parentMapElem instanceof DSQLMapArray) {
                    DSQLMapArray arrayElem = (DSQLMapArray) parentMapElem;
                    mapElem = getMapElemWithTdmPath(arrayElem.getItem(), tdmPath);
                } else if (parentMapElem instanceof DSQLMapMap) {
                    DSQLMapMap mapElem2 = (DSQLMapMap) parentMapElem;
                    String entryTdmPath = tdmPath.substring(pos + 1);
                    mapElem = getMapElemWithTdmPath(mapElem2.getEntry(), entryTdmPath);
                } else if (parentMapElem instanceof DSQLMapMapEntry) {
                    DSQLMapMapEntry mapEntryElem = (DSQLMapMapEntry) parentMapElem;
                    String keyOrValueTdmPath = tdmPath.substring(pos + 1);
                    mapElem = getMapElemWithTdmPath(mapEntryElem.getKey(), keyOrValueTdmPath);
                    if (mapElem == null) {
                        mapElem = getMapElemWithTdmPath(mapEntryElem.getValue(), keyOrValueTdmPath);
                    }
                } else if (parentMapElem instanceof DSQLMapEnum) {
                    mapElem = parentMapElem;
                }
            } else {
                mapElem = parentMapElem;
            }
        }
        return mapElem;
    }

    /**
     * Returns the map element that corresponds to a given path.
     *
     * @param outputMapElem that is the base of the search
     * @param path a string containing the relative path from the parent element: e.g. bookCollection.book.price
     * @return a DSQLMapElem if found, otherwise null
     */
    public static DSQLMapElem getMapElemWithPath(DSQLMapElem outputMapElem, String path) {
        // Same dot-path lookup as getInputMapElement, starting from any element; the first step
        // may be the element's own name or a child name.
        return getMapElement(outputMapElem, path, true);
    }

    /**
     * Return the qualified name of a DSQLMapElem for a TDM path (see {@link #getTdmPath})
     *
     * @param mapElem a DSQLMapElem param
     * @return the qualified name for TDM path
     */
    public static String getQualifiedTdmName(DSQLMapElem mapElem) {
        // Returns the original name when the current name is just it with "-" turned into "_",
        // ignoring case, so "my-field" named "my_field" gives "my-field". Otherwise a numeric "_n"
        // suffix that the TDM name lacks becomes a 1-based index: original "item" with name
        // "item_2" gives "item[3]".
        String name = mapElem.getName();
        String originalName = mapElem.getOriginalName();
        if (originalName == null) {
            return name;
        }
        if (name == null) {
            return originalName;
        }
        if (name.equalsIgnoreCase(originalName.replaceAll("-", "_"))) {
            return originalName;
        }
        String tdmName = getTdmName(mapElem);
        int pos = mapElem.getName().lastIndexOf('_');
        if (pos > 0) {
            String suffix = mapElem.getName().substring(pos + 1);
            if (!tdmName.endsWith("_" + suffix)) {
                // A suffix that is not a number fails the parse and the plain TDM name is
                // returned.
                try {
                    int n = Integer.parseInt(suffix);
                    return tdmName + "[" + (n + 1) + "]";
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return tdmName;
    }

    public static boolean isMultiInput(DSQLMap map) {
        DSQLMapElem root = map.getInputMapElem();
        // A multi-input map has a group root whose first child is an input connection; only that
        // first child is checked.
        if (root != null && isGroup(root)) {
            return isInputConnection(getChild(root, 0));
        }
        return false;
    }

    public static boolean isMultiOutput(DSQLMap map) {
        DSQLMapElem root = map.getOutputMapElem();
        if (root != null && isGroup(root)) {
            return isOutputConnection(getChild(root, 0));
        }
        return false;
    }

    public static boolean isInputConnection(DSQLMapElem mapElem) {
        return isConnection(mapElem, DSQLMapModelUtils::hasReadUrlRep);
    }

    public static boolean isOutputConnection(DSQLMapElem mapElem) {
        return isConnection(mapElem, DSQLMapModelUtils::hasWriteUrlRep);
    }

    /**
     * A connection is either the element itself holding a URL representation (single stream) or a
     * group whose first child holds one (multi stream); later children are not examined.
     */
    private static boolean isConnection(DSQLMapElem mapElem, Function<DSQLMapElem, Boolean> hasUrlRep) {
        if (mapElem == null) {
            return false;
        }
        if (hasUrlRep.apply(mapElem)) { // single stream
            return true;
        }
        if (isGroup(mapElem)) { // multi stream
            DSQLMapElem child = getChild(mapElem, 0);
            if (child == null) {
                return false;
            }
            if (hasUrlRep.apply(child)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasReadUrlRep(DSQLMapElem mapElem) {
        if (getReadUrlRep(mapElem) != null) {
            return true;
        }
        return false;
    }

    public static boolean hasWriteUrlRep(DSQLMapElem mapElem) {
        if (getWriteUrlRep(mapElem) != null) {
            return true;
        }
        return false;
    }

    /**
     * Whether the element is read by a reader of its own: from a URL, or nested in the text of its
     * parent, or as an input of the map.
     */
    public static boolean hasInputIoRepProps(DSQLMapElem mapElem) {
        return hasReadUrlRep(mapElem)
                || mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_READ_URL_VALUE_CST) != null
                || mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_READ_NESTED) != null
                || mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_READ_MAP_INPUT_REP) != null;
    }

    /**
     * Whether the element is written by a writer of its own, to a URL.
     */
    public static boolean hasOutputIoRepProps(DSQLMapElem mapElem) {
        return hasWriteUrlRep(mapElem)
                || mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_VALUE_CST) != null;
    }

    public static String getReadUrlRep(DSQLMapElem mapElem) {
        // The cast throws ClassCastException if the stored property is not a String; a null result
        // means no read URL representation.
        return (String) mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_READ_URL_REP);
    }

    public static String getWriteUrlRep(DSQLMapElem mapElem) {
        return (String) mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_REP);
    }

    /**
     * Same stepping as getIdentifyingPath with two differences: a map's entries array is dropped
     * instead of written as "entry", so map m > entries > entry > key gives "m.key". Also, after
     * an unrolled or split element ".#i" is appended, whether or not its own segment was written,
     * when more than one copy of its array carries fragments.
     */
    public static String getDsqlMapElemPath(DSQLMapElem mapElem) {
        List<DSQLMapElem> elements = getAncestors(mapElem);
        elements.add(mapElem);
        int size = elements.size();

        StringBuilder buf = new StringBuilder();
        boolean append = true;
        boolean first = true;
        DSQLMapElem previousElem = null;
        DSQLMapElem nextElem = null;
        String name = null;

        for (int i = 0; i < size; i++) {
            DSQLMapElem elem = elements.get(i);
            String segment = name == null ? elem.getName() : name;
            name = null;

            if (segment != null && append) {
                if (!first) {
                    buf.append(".");
                }
                buf.append(segment);
                first = false;
            }

            // The index is added only when the fragments are spread over several copies; with one
            // such copy the plain path is unambiguous.
            if (requiresUnrollOrSplitDsqlPathIndex(elem)) {
                int splitOrUnrollIndex = getUnrolledOrSplitIndex(elem);
                buf.append(".#" + splitOrUnrollIndex);
            }

            if (i < size - 1) {
                nextElem = elements.get(i + 1);
                switch (elem.getElemType()) {
                case ARRAY:
                    if (previousElem != null && previousElem.getElemType() == DSQLMapElemType.MAP) {
                        append = false;
                    } else {
                        append = nextElem.getElemType() == DSQLMapElemType.ARRAY;
                    }
                    break;
                case CHOICE:
                    DSQLMapChoice choice = (DSQLMapChoice) elem;
                    int altIndex = getBaseAlternativeIndex(choice, nextElem);
                    name = altIndex >= 0 ? "@" + altIndex : "@";
                    append = true;
                    break;
                case MAP:
                    // The map's entries array is skipped here, and the array case then drops the
                    // entry as well, leaving key or value right after the map name.
                    append = false;
                    break;
                default:
                    append = true;
                }
            }

            previousElem = elem;
        }

        return buf.toString();
    }

    /**
     * Positions count only copies with fragments below them, as hasChildrenWithFragment excludes a
     * copy's own fragment. For copies [c0 with fragments, c1 without, c2 with], c2 gives 1 and c1
     * gives 0; an element not in the list gives -1. Matching uses equals.
     */
    private static int getUnrolledOrSplitIndex(DSQLMapElem mapElem) {
        DSQLMapArray mapArray = null;
        if (mapElem.getUnrolledOrSplitFromElem() != null) {
            mapArray = mapElem.getUnrolledOrSplitFromElem();
        } else if (mapElem instanceof DSQLMapArray && ((DSQLMapArray) mapElem).getUnrolledOrSplits() != null) {
            mapArray = (DSQLMapArray) mapElem;
        }
        if (mapArray == null) {
            return -1;
        }
        List<DSQLMapElem> unrolledOrSplits = mapArray.getUnrolledOrSplits();
        int actualIndex = -1;
        for (DSQLMapElem elem : unrolledOrSplits) {
            if (hasChildrenWithFragment(elem, false)) {
                actualIndex++;
            }
            if (elem.equals(mapElem)) {
                return actualIndex;
            }
        }
        return -1;
    }

    /**
     * Counts copies of the source array that carry a fragment themselves or below them; more than
     * one such copy makes an index necessary. A copy is traced back to its source array, and an
     * array with several copies is used directly, which the cast relies on.
     */
    private static boolean requiresUnrollOrSplitDsqlPathIndex(DSQLMapElem mapElem) {
        if (!isUnrolledOrSplit(mapElem)) {
            return false;
        }
        DSQLMapElem originalElem = mapElem;
        if (mapElem.isUnrolledOrSplit()) {
            originalElem = mapElem.getUnrolledOrSplitFromElem();
        }
        DSQLMapArray mapArray = (DSQLMapArray) originalElem;
        int hasFragmentWithChildren = 0;
        for (DSQLMapElem splitOrUnrolled : mapArray.getUnrolledOrSplits()) {
            if (hasFragment(splitOrUnrolled) || hasChildrenWithFragment(splitOrUnrolled, false)) {
                hasFragmentWithChildren++;
            }
        }
        if (hasFragmentWithChildren > 1) {
            return true;
        }
        return false;
    }

    /**
     * An element that is itself unrolled or split, or that lies below one when climbing through
     * source arrays, needs fragments only if it or a descendant carries one. Elements outside any
     * unrolled or split subtree always give true.
     */
    public static boolean checkIfRequiresFragments(DSQLMapElem mapElem) {
        if (isUnrolledOrSplit(mapElem)) {
            if (hasFragment(mapElem) || hasChildrenWithFragment(mapElem, false)) {
                return true;
            }
            return false;
        }
        DSQLMapElem originalElem = mapElem;
        if (mapElem.isUnrolledOrSplit()) {
            originalElem = mapElem.getUnrolledOrSplitFromElem();
        }
        DSQLMapElem parent = originalElem.getParent();
        while (parent != null) {
            if (isUnrolledOrSplit(parent)) {
                if (hasFragment(mapElem) || hasChildrenWithFragment(mapElem, false)) {
                    return true;
                }
                return false;
            }
            // get original element parent, in order to be able to run multiple checks when a final element is unrolled/split
            parent = parent.isUnrolledOrSplit() ? parent.getUnrolledOrSplitFromElem().getParent() : parent.getParent();
        }
        return true;
    }
}
