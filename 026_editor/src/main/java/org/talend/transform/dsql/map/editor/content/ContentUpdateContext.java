/*
 * Gives the content updater a view of one editor operation at one undo-stack event, answering
 * refresh, focus, structure and update queries by forwarding them to the operation with that event
 * type. It also keeps the paths in a mapped element's fragment in step with edits made elsewhere.
 * needValidateMapping decides whether the check applies, and startValidateMapping records the
 * mapped left elements keyed by their text ranges. finishValidateMapping re-reads the mapping,
 * rebuilds a path for each range whose left element changed or vanished, splices the new paths
 * into the fragment and appends a SetFragmentOperation to the enclosing composite operation.
 * Pending checks are held per element between the start and finish calls.
 */
package org.talend.transform.dsql.map.editor.content;

import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.context.DsqlMapContextException;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.editor.context.InputGroupByContext;
import org.talend.transform.dsql.map.editor.dnd.DnDContext;
import org.talend.transform.dsql.map.editor.dnd.DnDInputContextInfo;
import org.talend.transform.dsql.map.editor.dnd.DsqlDndUtils;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.editor.mapping.DsqlMapping;
import org.talend.transform.dsql.map.editor.mapping.DsqlMappingElement;
import org.talend.transform.dsql.map.editor.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.editor.operations.DsqlOperation;
import org.talend.transform.dsql.map.editor.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.editor.operations.ModifyTextFragmentOperation;
import org.talend.transform.dsql.map.editor.operations.OperationEventType;
import org.talend.transform.dsql.map.editor.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.editor.operations.SetStructureOperation;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class ContentUpdateContext {

    private DsqlMapApi dsqlMapApi;

    private DsqlMapping dsqlMapping;

    private DsqlOperation operation;

    private OperationEventType eventType;

    /**
     * Validations started but not yet finished, keyed by the mapped element; finishValidateMapping
     * removes the entry in every case.
     */
    private Map<DSQLMapElem, MappingValidation> mappingValidations;

    /**
     * Registered variable names, fetched once in the constructor; a null set is treated by
     * isDefinedVariable as having no variables.
     */
    private Set<String> variableNames;

    public ContentUpdateContext(DsqlMapApi dsqlMapApi, DsqlOperation operation, OperationEventType eventType) {
        this.dsqlMapApi = dsqlMapApi;
        this.dsqlMapping = dsqlMapApi.getDsqlMapping();
        this.operation = operation;
        this.eventType = eventType;
        mappingValidations = new HashMap<>();
        variableNames = dsqlMapApi.getDsqlVariables().getRegisteredVariableNames();
    }

    public boolean isDoneEvent() {
        if (eventType == OperationEventType.DONE) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDefinedVariable(String variable) {
        if (variableNames != null && variableNames.contains(variable)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This and the following queries forward to the operation with the stored event type, so one
     * operation can answer differently for DONE, UNDONE and REDONE.
     */
    public boolean needRefresh() {
        return operation.needRefresh(eventType);
    }

    public DSQLMapElem getRefreshElement() {
        return operation.getRefreshElement(eventType);
    }

    public boolean needFocus() {
        return operation.needFocus(eventType);
    }

    public DSQLMapElem getFocusElement() {
        return operation.getFocusElement(eventType);
    }

    public DocSelection getFocusSelection() {
        return operation.getFocusSelection(eventType);
    }

    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind() {
        return operation.getUpdateKind(eventType);
    }

    public DSQLMap.Side getUpdateSide() {
        return operation.getUpdateSide(eventType);
    }

    /**
     * Only a structure operation yields a node, and only for DONE and REDONE; any other event or
     * operation type also returns null, which callers cannot tell apart from the undo case.
     */
    public StructNode getStructureNode() {
        if(operation instanceof SetStructureOperation) {
            SetStructureOperation setStructureOperation =
                    (SetStructureOperation) operation;
            switch(eventType) {
            case DONE:
            case REDONE:
                return setStructureOperation.getNewStructureNode();
            case UNDONE:
                // A null StructNode indicates to remove the structure
                return null;
            default : break;
            }
        }
        return null;
    }

    public boolean isOuputRootElemUpdated() {
        if(operation instanceof SetStructureOperation) {
            return ((SetStructureOperation)operation).isOuputRootElemUpdated();
        }
        return false;
    }

    public DSQLMap getDsqlMap() {
        return operation.getDsqlMap();
    }

    public boolean isMultiDsqlMapElem() {
        return operation.isMultiDsqlMapElem(eventType);
    }

    public DSQLMapElem getDSQLMapElem() {
        return operation.getDSQLMapElem(eventType);
    }

    public List<DSQLMapElem> getMapElements() {
        return operation.getMapElements(eventType);
    }

    public boolean forceUpdate() {
        return operation.forceUpdate(eventType);
    }

    public boolean withoutDelay() {
        return operation.withoutDelay(eventType);
    }

    /**
     * If true, we'll call startValidateMapping() such that later in the process,
     * finishValidateMapping() will check whether the mapping in the mapped fragment
     * can be updated in the new map script.
     * If the mapped fragment has errors, we don't do this update and we let the regular process work by
     * doing a full mapping update in the parent context (if any).
     * If left mapping elements have been modified (intersects or deletions), we don't do this
     * update and we let the regular process work by doing a full mapping update in the parent context.
     * @param mapElem the mapped element
     * @return true, if the mapping in the mapped fragment can be updated
     */
    public boolean needValidateMapping(DSQLMapElem mapElem) {
        // All must hold: a DONE event, a composite or text-modify operation (getCompositeOperation
        // relies on this), an edited element other than mapElem and free of fragment errors, and
        // mapElem mapped with a mapping fragment. Undo and redo events never take this path.
        if(eventType == OperationEventType.DONE &&
                (operation instanceof CompositeDsqlOperation ||
                operation instanceof ModifyTextFragmentOperation)
                && operation.getDSQLMapElem(eventType) != mapElem
                && !hasErrors(operation.getDSQLMapElem(eventType))
                && dsqlMapping.isMapped(mapElem)
                && dsqlMapping.hasMappingFragment(mapElem)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasErrors(DSQLMapElem mapElem) {
        return dsqlMapApi.getDsqlFragments().hasFragmentErrors(mapElem);
    }

    public void startValidateMapping(DSQLMapElem mapElem) {
        // Captures the mapping as it stands now; finishValidateMapping later compares it with the
        // mapping read again after the edit.
        String mappingFragment = dsqlMapping.getMappingFragment(mapElem);
        String fragment = mapElem.getDsqlFragment();
        // The mapping fragment and the mapped fragment must be identical else
        // we let the regular process work by doing
        // a full mapping update in the parent context
        if(mappingFragment.equals(fragment)) {
            // When the two fragments differ nothing is registered, so isValidateMappingInProgress
            // returns false and finishValidateMapping only removes the key.
            MappingValidation mappingValidation =
                    new MappingValidation(mapElem,
                            dsqlMapping.getMappingElements(mapElem));
            mappingValidations.put(mapElem, mappingValidation);
        }
    }

    public boolean isValidateMappingInProgress(DSQLMapElem mapElem) {
        if(mappingValidations.get(mapElem) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For each left mapping element, we build the new path with the new model of the mapped fragment.
     * If a new path, obtained with a left mapped element modification, corresponds either to
     * a dropped part of the left path or a completed left path, we are OK, we can apply the mapping
     * in the mapped fragment.
     * @param mapElem the mapped element
     */
    public void finishValidateMapping(DSQLMapElem mapElem) {
        MappingValidation mappingValidation = mappingValidations.get(mapElem);
        if(mappingValidation != null) {
            // If mapElem is no longer mapped, null reaches validate, which leaves the new id map
            // empty so every recorded range counts as changed.
            List<DsqlMappingElement> mappingElements = null;
            if(dsqlMapping.isMapped(mapElem)) {
                mappingElements = dsqlMapping.getMappingElements(mapElem);
            }
            mappingValidation.validate(mappingElements);
        }
        // Removed whether or not a validation existed, so a second finish for the same element
        // does nothing.
        mappingValidations.remove(mapElem);
    }

    /**
     * Holds, for one mapped element, the left element id recorded per fragment range before the
     * edit and, once validate runs, the ids found per range after it.
     */
    private class MappingValidation {

        private DSQLMapElem mapElem;

        // Used to check if a left mapped element has been modified
        private Map<Range, String> oldLeftMappedElemIds;

        private Map<Range, String> newLeftMappedElemIds;

        public MappingValidation(DSQLMapElem mapElem, List<DsqlMappingElement> mappingElements) {
            this.mapElem = mapElem;
            init(mappingElements);
        }

        private void init(List<DsqlMappingElement> mappingElements) {
            oldLeftMappedElemIds = new HashMap<>();
            populateLeftMappedElemIds(oldLeftMappedElemIds, mappingElements);
        }

        /**
         * Only updatable mapping elements are recorded; a later element with an equal range
         * overwrites the earlier one.
         */
        private void populateLeftMappedElemIds(
                Map<Range, String> leftMappedElemIds,
                List<DsqlMappingElement> mappingElements) {
            for(DsqlMappingElement mappingElement : mappingElements) {
                if(isUpdatableMappingElement(mappingElement)) {
                    String leftMappedElemId = mappingElement.getLeftMappedElement().getId();
                    leftMappedElemIds.put(mappingElement.getRange(), leftMappedElemId);
                }
            }
        }

        /**
         * Both mapped ends need ids, and the range must exist and be valid, because it serves as
         * the map key and locates the text that would be replaced.
         */
        private boolean isUpdatableMappingElement(DsqlMappingElement mappingElement) {
            if(mappingElement.getLeftMappedElement().getId() != null
                    && mappingElement.getRightMappedElement().getId() != null
                    && mappingElement.hasRange()
                    && mappingElement.getRange().isValid()
                    // Copy of whole nodes are not updated
                    && mappingElement.hasPath()
                    // Variables shall not be updated
                    && !isVariable(mappingElement.getPath())) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Reduces the path to its leading segment before any dot, then before any bracket, and
         * checks that against the registered names: "$v.a.b" and "$v[2].a" both become "$v". A
         * path starting with "$" that names no registered variable is treated as an ordinary path.
         */
        private boolean isVariable(String path) {
            if(path.startsWith("$")) {
                String variable = path;
                int nextDotIndex = path.indexOf(".");
                if(nextDotIndex > 0) {
                    variable = path.substring(0, nextDotIndex);
                }
                int nextOpeningSqBracketIndex = variable.indexOf("[");
                if(nextOpeningSqBracketIndex > 0) {
                    variable = variable.substring(0, nextOpeningSqBracketIndex);
                }
                return isDefinedVariable(variable);
            } else {
                return false;
            }
        }

        /**
         * Supplies the drag-and-drop helpers with context lookups for path generation, answering
         * from the editor's current context and fragments.
         */
        private DnDInputContextInfo getDnDInputContextInfo() {
            return new DnDInputContextInfo() {

                @Override
                public InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem) {
                    // Walks up from the element's parent to the nearest ancestor that has a direct
                    // input context and uses its last direct context; with no such ancestor it
                    // falls back to the root input context.
                    DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
                    InputDsqlMapContext parentInputContext = null;
                    while(parent != null) {
                        if(parentInputContext == null) {
                            if(dsqlMapApi.getDsqlMapContext().hasDirectInputContext(parent)) {
                                parentInputContext = dsqlMapApi.getDsqlMapContext().getLastDirectContext(parent);
                            }
                        }
                        if(parentInputContext != null) {
                            break;
                        } else {
                            parent = DSQLMapModelUtils.getParent(parent);
                        }
                    }
                    // No input context known below, let's take the root input context
                    parentInputContext = (parentInputContext == null) ?
                            dsqlMapApi.getDsqlMapContext().getRootInputContext()
                            : parentInputContext;
                    return parentInputContext;
                }

                @Override
                public boolean isTargetGroupBy(InputDsqlMapContext inputContext) {
                    if(inputContext.isGroupBy()) {
                        return true;
                    } else {
                        InputDsqlMapContext lastDirectContext =
                                dsqlMapApi.getDsqlMapContext().getLastDirectContext(MappingValidation.this.mapElem);
                        if(lastDirectContext != null && lastDirectContext.isGroupBy()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }

                @Override
                public InputGroupByContext getTargetGroupByContext(InputDsqlMapContext inputContext) {
                    // Casts without a check: the context itself when it is group-by, otherwise the
                    // last direct context of its holder, which must then be a group-by context.
                    return inputContext.isGroupBy() ? (InputGroupByContext) inputContext :
                        (InputGroupByContext) dsqlMapApi.getDsqlMapContext().getLastDirectContext(inputContext.getContextHolder());
                }

                @Override
                public boolean isFree(DSQLMapElem mapElem) {
                    return dsqlMapApi.getDsqlFragments().isFree(mapElem);
                }

            };
        }

        /**
         * Builds the path that a drop of sourceMapElem at the target position would produce. An
         * incompatible context with indexes gets an index array sized by its index count, with all
         * entries zero; any other context gets a plain path. The ancestors are passed as a new
         * list, empty when the context has none.
         */
        private String generatePath(DSQLMapElem sourceMapElem,
                DSQLMapElem targetMapElem,
                InputDsqlMapContext targetInputContext,
                DnDContext dndContext) {
            String path = null;
            List<DSQLMapElem> ancestors = dndContext.hasInputAncestors() ?
                    new ArrayList<>(dndContext.getInputAncestors())
                    : new ArrayList<>();
            if (!dndContext.isCompatible() && (dndContext.getIndexCount() > 0)) {
                // Generate a path with array indexes
                int[] indexes = new int[dndContext.getIndexCount()];
                path = DsqlDndUtils.getPathWithIndexes(dndContext.getCommonAncestor(),
                        ancestors,
                        sourceMapElem,
                        targetInputContext,
                        indexes,
                        dsqlMapApi.getDsqlMapElemPaths());
            } else {
                path = DsqlDndUtils.getPath(dndContext.getCommonAncestor(),
                        ancestors,
                        sourceMapElem,
                        targetInputContext,
                        dsqlMapApi.getDsqlMapElemPaths());
            }
            return path;
        }

        /**
         * Only ranges recorded at start are examined, so a mapping added by the edit is never
         * rewritten, and a range whose id is unchanged keeps its text.
         */
        public void validate(List<DsqlMappingElement> mappingElements) {
            newLeftMappedElemIds = new HashMap<>();
            if(mappingElements != null) {
                populateLeftMappedElemIds(newLeftMappedElemIds, mappingElements);
            }

            String fragment = mapElem.getDsqlFragment();
            DsqlScript dsqlScript = new DsqlScript();
            dsqlScript.setScript(fragment);
            List<PathInfo> pathInfos = new ArrayList<>();
            for(Map.Entry<Range, String> entry : oldLeftMappedElemIds.entrySet()) {
                Range range = entry.getKey();
                String oldLeftMappedElemId = entry.getValue();
                String newLeftMappedElemId = newLeftMappedElemIds.get(range);
                if(newLeftMappedElemId == null
                        || !oldLeftMappedElemId.equals(newLeftMappedElemId)) {
                    DSQLMapElem oldLeftMappedElem =
                            dsqlMapApi.getDsqlMapIdResolver().get(oldLeftMappedElemId);
                    Location loc = range.getBeginLocation();
                    // Line and column are each lowered by one before the lookup, reading the range
                    // location as 1-based against the script's 0-based offsets.
                    int offset = dsqlScript.getOffset(loc.getLine() - 1, loc.getColumn() - 1);
                    // The input context is taken at the range start within the current fragment
                    // text, so the path is rebuilt relative to where the reference sits now.
                    InputDsqlMapContext inputContext =
                            DsqlMapEditorUtils.getInputContext(dsqlMapApi, mapElem, offset);
                    DnDContext dndContext =
                            DsqlDndUtils.getDndContext(oldLeftMappedElem, mapElem, inputContext,
                                    getDnDInputContextInfo());
                    String newLeftMappedElemPath =
                            generatePath(oldLeftMappedElem, mapElem, inputContext, dndContext);
                    // Now, we have a new path, let's check that we resolve its inputMapElem
                    InputDsqlMapElements inputMapElements = null;
                    try {
                        // The new path is accepted only if it resolves, with index checking, back
                        // to exactly the old left element; unresolvable, ambiguous or different
                        // results leave that range untouched.
                        inputMapElements =
                                inputContext.getInputMapElements(newLeftMappedElemPath, InputDsqlMapContext.CHECK_INDEXES);
                    } catch (DsqlMapContextException e) {
                        // No resolution, so inputMapElements is null, we'll do nothing
                        inputMapElements = null;
                    }
                    if(inputMapElements != null) {
                        // Let's check that we have a single inputMapElem corresponding to
                        // our old left mapped element. If so, we are OK, else we'll do nothing
                        if(inputMapElements.isSingleElement()) {
                            DSQLMapElem inputMapElem = inputMapElements.getMapElem();
                            if(inputMapElem == oldLeftMappedElem) {
                                // The replacement covers the range's old text span, from the begin
                                // offset up to the end offset where copying resumes.
                                int[] oldRangeOffsets = getRangeOffsets(dsqlScript, range);
                                pathInfos.add(new PathInfo(newLeftMappedElemPath, oldRangeOffsets));
                            }
                        }
                    }
                }
            }
            // Now we can do the model updates
            if(!pathInfos.isEmpty()) {
                // Sort by begin offset in the fragment
                Collections.sort(pathInfos);
                // Splices the fragment: text before each range is copied, then the new path, and
                // copying resumes at the range's end offset. For example, with a fragment of
                // length 10 and one entry for offsets 2 to 5 with path "X", the result is
                // characters 0-1, then "X", then characters 5-9.
                StringBuilder buf = new StringBuilder();
                int index = 0;
                for(Iterator<PathInfo> iter = pathInfos.iterator(); iter.hasNext();) {
                    PathInfo pathInfo = iter.next();
                    int oldBeginOffset = pathInfo.getOldBeginOffset();
                    // A range that starts exactly where the previous one ended needs no gap copy.
                    if(oldBeginOffset > index) {
                        buf.append(fragment.substring(index, oldBeginOffset));
                    }
                    buf.append(pathInfo.getNewPath());
                    index = pathInfo.getOldEndOffset();
                }
                // When the last range ends at the fragment's end, index equals its length and
                // nothing is left to append.
                if(index <= fragment.length() - 1) {
                    buf.append(fragment.substring(index));
                }
                String updatedFragment = buf.toString();
                // Now, we have the new fragment, let's do the required update!
                ((DSQLMapElemBase) mapElem).setDsqlFragment(updatedFragment);
                dsqlMapApi.getDsqlFragments().updateSingleFragmentModel(mapElem);
                dsqlMapping.updateSingleMapping(mapElem);
                SetFragmentOperation op = new SetFragmentOperation(dsqlMapApi,
                        dsqlMapApi.getDsqlOperations().getUndoContext(),
                        mapElem,
                        fragment,
                        updatedFragment);
                getCompositeOperation().add(op);
            }
        }

        private CompositeDsqlOperation getCompositeOperation() {
            // needValidateMapping admits only these two operation types, so the cast holds for
            // validations it allowed; a text-modify operation contributes its parent composite.
            return (operation instanceof CompositeDsqlOperation) ? (CompositeDsqlOperation) operation :
                ((ModifyTextFragmentOperation) operation).getParentCompoOp();
        }

        private int[] getRangeOffsets(DsqlScript dsqlScript, Range range) {
            Location loc1 = range.getBeginLocation();
            Location loc2 = range.getEndLocation();
            // Unlike the begin, the end column is not lowered by one, so the end offset lies one
            // character further than a begin at the same column would; the splice uses it as an
            // exclusive end.
            return new int[] {dsqlScript.getOffset(loc1.getLine() - 1, loc1.getColumn() - 1),
                    dsqlScript.getOffset(loc2.getLine() - 1, loc2.getColumn())};
        }
    }

    private class PathInfo implements Comparable<PathInfo> {
        /**
         * Two offsets in the old fragment: the begin, then the end where copying resumes.
         */
        private int[] oldRangeOffsets;

        private String newPath;

        public PathInfo(String newPath, int[] oldRangeOffsets) {
            this.newPath = newPath;
            this.oldRangeOffsets = oldRangeOffsets;
        }

        public int getOldBeginOffset() {
            return oldRangeOffsets[0];
        }

        public int getOldEndOffset() {
            return oldRangeOffsets[1];
        }

        public String getNewPath() {
            return newPath;
        }

        @Override
        public int compareTo(PathInfo info) {
            // Orders by begin offset only, so the splice walks the fragment from left to right.
            return getOldBeginOffset() - info.getOldBeginOffset();
        }
    }

}
