/*
 * Wraps one DsqlOperation together with the event (done, undone, redone) being reported, so that
 * content updaters can ask what changed. Most queries pass the stored event type on to the
 * operation; the others check the operation's concrete type first and return null or false for
 * types that don't apply. It also fixes mapping paths: callers check needValidateMapping, call
 * startValidateMapping before a map element's fragment is re-processed, then call
 * finishValidateMapping. In between, a per-element MappingValidation snapshot is kept in
 * mappingValidations; when the parent input context key changes, the element's model fragment is
 * rewritten and the rewrite is added to the composite operation as a SetFragmentOperation.
 */
package org.talend.transform.dsql.map.services.updates;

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
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.DsqlMapContextException;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;
import org.talend.transform.dsql.map.services.dnd.DnDContext;
import org.talend.transform.dsql.map.services.dnd.DnDInputContextInfo;
import org.talend.transform.dsql.map.services.dnd.DsqlDndUtils;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingElement;
import org.talend.transform.dsql.map.services.operations.AbstractDsqlOperation;
import org.talend.transform.dsql.map.services.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.ModifyTextFragmentOperation;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.operations.RemoveStructureOperation;
import org.talend.transform.dsql.map.services.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.services.operations.SetStructureOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.CompositeParamExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.ParameterizedExprOperation;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class ContentUpdateContext {

   private DsqlMapServices dsqlMapServices;
   private DsqlMapping dsqlMapping;
   private DsqlOperation operation;
   private OperationEventType eventType;
   /**
    * One pending validation per map element. An entry is added only by startValidateMapping and is
    * always removed by finishValidateMapping.
    */
   private Map<DSQLMapElem, MappingValidation> mappingValidations;
   /**
    * Registered variable names read once, when the context is built. isVariable uses them to leave
    * paths rooted at a defined variable out of mapping validation.
    */
   private Set<String> variableNames;

   public ContentUpdateContext(DsqlMapServices dsqlMapServices, DsqlOperation operation, OperationEventType eventType) {
      super();
      this.dsqlMapServices = dsqlMapServices;
      this.dsqlMapping = dsqlMapServices.getDsqlMapping();
      this.operation = operation;
      this.eventType = eventType;
      this.mappingValidations = new HashMap<>();
      variableNames = dsqlMapServices.getDsqlVariables().getRegisteredVariableNames();
   }

   /**
    * Only DONE counts; REDONE and UNDONE both give false.
    */
   public boolean isDoneEvent() {
      if (eventType == OperationEventType.DONE) {
         return true;
      }
      return false;
   }

   /**
    * A null name set means no variable is treated as defined.
    */
   private boolean isDefinedVariable(String variable) {
      if (variableNames != null && variableNames.contains(variable)) {
         return true;
      }
      return false;
   }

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
    * Only a SetStructureOperation yields a node, and only for DONE or REDONE. UNDONE and any other
    * event give null.
    */
   public StructNode getStructureNode() {
      if (operation instanceof SetStructureOperation) {
         SetStructureOperation setStructureOperation = (SetStructureOperation)operation;
         switch (eventType) {
         case DONE:
         case REDONE:
            return setStructureOperation.getNewStructureNode();
         case UNDONE:
            return null;
         default:
            break;
         }
      }
      return null;
   }

   /**
    * A structure removal always asks for an update. A structure set lets the operation decide. Any
    * other operation type gives false.
    */
   public boolean needUpdatAfterStructureChanged() {
      if (operation instanceof SetStructureOperation) {
         return ((SetStructureOperation)operation).needUpdateAfterStructureChanged();
      } else if (operation instanceof RemoveStructureOperation) {
         return true;
      }
      return false;
   }

   public boolean needUpdatAfterRootMapElementChanged() {
      if (operation instanceof AbstractDsqlOperation) {
         return ((AbstractDsqlOperation) operation).needUpdateAfterRootMapElementChanged();
      }
      return false;
   }

   public DSQLMap getDsqlMap() {
      return operation.getDsqlMap();
   }

   public boolean hasDSQLMapElem() {
      return operation.hasDSQLMapElem(eventType);
   }

   public DSQLMapElem getDSQLMapElem() {
      return operation.getDSQLMapElem(eventType);
   }

   /**
    * For composite operations, the common ancestor of all the touched elements replaces the single
    * element.
    */
   public DSQLMapElem getBaseMapElem() {
      DSQLMapElem baseElem = operation.getDSQLMapElem(eventType);
      if (operation instanceof CompositeDsqlOperation) {
         baseElem = ((CompositeDsqlOperation)operation).getCommonAncestor(eventType);
      }
      return baseElem;
   }

   public boolean isMultiDsqlMapElem() {
      return operation.isMultiDsqlMapElem(eventType);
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

   // parameterized expressions

   public String getUpdatedParamExprName() {
      if (operation instanceof ParameterizedExprOperation) {
         return ((ParameterizedExprOperation)operation).getParamExprName(eventType);
      }
      return null;
   }

   public boolean isMultiParamExprs() {
      if (operation instanceof ParameterizedExprOperation) {
         return ((ParameterizedExprOperation)operation).isMultiParamExprs(eventType);
      }
      return false;
   }

   public String[] getUpdatedParamExprNames() {
      if (operation instanceof ParameterizedExprOperation) {
         return ((ParameterizedExprOperation)operation).getParamExprNames(eventType);
      }
      return null;
   }

   /**
    * True only when the operation yields a non-null, non-empty array of names for this update
    * kind.
    */
   public boolean hasUpdatedParamExprNames(DsqlOperationUpdatePolicy.UpdateKind updateKind) {
      String[] updatedParamExprNames = getUpdatedParamExprNames(updateKind);
      if ((updatedParamExprNames != null) && (updatedParamExprNames.length > 0)) {
         return true;
      }
      return false;
   }

   public String[] getUpdatedParamExprNames(DsqlOperationUpdatePolicy.UpdateKind updateKind) {
      if (operation instanceof ParameterizedExprOperation) {
         return ((ParameterizedExprOperation)operation).getParamExprNames(eventType, updateKind);
      }
      return null;
   }

   public boolean isFieldUpdated(ParameterizedExprOperation.ParamExprField field) {
      if (operation instanceof ParameterizedExprOperation) {
         ParameterizedExprOperation paramExprOp = (ParameterizedExprOperation)operation;
         return paramExprOp.isFieldUpdated(field, eventType);
      }
      return false;
   }

   public String getOldFieldValue(ParameterizedExprOperation.ParamExprField field) {
      if (operation instanceof ParameterizedExprOperation) {
         return ((ParameterizedExprOperation)operation).getOldValue(field, eventType);
      }
      return null;
   }

   public String getNewFieldValue(ParameterizedExprOperation.ParamExprField field) {
      if (operation instanceof ParameterizedExprOperation) {
         return ((ParameterizedExprOperation)operation).getNewValue(field, eventType);
      }
      return null;
   }

   /**
    * True when either the CONTENT or the PARAMETERS field changed for this event. Other field
    * changes don't require the parameterized-expression model to be rebuilt.
    */
   public boolean needUpdateParamExprModelAfterParamExprChange() {
      if (operation instanceof ParameterizedExprOperation) {
         ParameterizedExprOperation paramExprOp = (ParameterizedExprOperation)operation;
         if (paramExprOp.isFieldUpdated(ParameterizedExprOperation.ParamExprField.CONTENT, eventType)
            || paramExprOp.isFieldUpdated(ParameterizedExprOperation.ParamExprField.PARAMETERS, eventType)) {
            return true;
         }
      }
      return false;
   }

   /**
    * True only for composite parameterized-expression operations that touch one or more map
    * elements.
    */
   public boolean needUpdateAfterParamExprChange() {
      if ((operation instanceof CompositeParamExprOperation) && (((CompositeParamExprOperation)operation)
         .isMultiDsqlMapElem(eventType) || ((CompositeParamExprOperation)operation).hasDSQLMapElem(eventType))) {
         return true;
      }
      return false;
   }

   // mapping

   public boolean needValidateMapping(DSQLMapElem mapElem) {
      // Validation runs only on DONE, and only for composite or text-fragment operations. The
      // checked element must differ from the operation's own element, and that element's fragment
      // must parse without errors. The checked element must also already have a model mapping
      // fragment. getCompositeOperation relies on the type restriction.
      if (eventType == OperationEventType.DONE && (operation instanceof CompositeDsqlOperation
         || operation instanceof ModifyTextFragmentOperation)
         && operation.getDSQLMapElem(eventType) != mapElem && !hasErrors(operation.getDSQLMapElem(eventType))
         && dsqlMapping.isMapped(mapElem)
         && dsqlMapping.hasMappingFragment(mapElem, DsqlFragments.FragmentType.MODEL)) {
         return true;
      }
      return false;
   }

   private boolean hasErrors(DSQLMapElem mapElem) {
      return dsqlMapServices.getDsqlFragments().hasFragmentErrors(mapElem);
   }

   /**
    * A snapshot is taken only when the stored mapping was built from the current model fragment.
    * Otherwise nothing is recorded, and finishValidateMapping does nothing for this element.
    */
   public void startValidateMapping(DSQLMapElem mapElem) {
      String mappingFragment = dsqlMapping.getMappingFragment(mapElem, DsqlFragments.FragmentType.MODEL);
      String mappingContextKey = dsqlMapping.getMappingContextKey(mapElem);
      String fragment = dsqlMapServices.getDsqlFragments().getFragment(mapElem, DsqlFragments.FragmentType.MODEL);
      if (mappingFragment.equals(fragment)) {
         MappingValidation mappingValidation = new MappingValidation(mapElem, mappingContextKey,
            dsqlMapping.getMappingElements(mapElem));
         mappingValidations.put(mapElem, mappingValidation);
      }
   }

   public boolean isValidateMappingInProgress(DSQLMapElem mapElem) {
      if (mappingValidations.get(mapElem) != null) {
         return true;
      }
      return false;
   }

   /**
    * The fragment is revalidated only when the element's parent input context key differs from the
    * key captured at start. The entry is removed in every case.
    */
   public void finishValidateMapping(DSQLMapElem mapElem) {
      MappingValidation mappingValidation = mappingValidations.get(mapElem);
      if (mappingValidation != null) {
         String oldMappingContextKey = mappingValidation.getOldMappingContextKey();
         String newMappingContextKey = dsqlMapServices.getDsqlMapContext().getParentInputContext(mapElem).getKey();
         if (!oldMappingContextKey.equals(newMappingContextKey)) {
            List<DsqlMappingElement> mappingElements = null;
            // An element that is no longer mapped passes null. validate then sees no new ids, so
            // every recorded range is treated as changed.
            if (dsqlMapping.isMapped(mapElem)) {
               mappingElements = dsqlMapping.getMappingElements(mapElem);
            }
            mappingValidation.validate(mappingElements);
         }
      }
      mappingValidations.remove(mapElem);
   }

   /**
    * Snapshot of one element's mappings: it records which left-side element each fragment range
    * referred to, and later rewrites the ranges whose target changed.
    */
   private class MappingValidation {

      private DSQLMapElem mapElem;
      private String oldMappingContextKey;
      /**
       * Range in the model fragment mapped to the id of its left mapped element, as captured at
       * start.
       */
      private Map<Range, String> oldLeftMappedElemIds;
      /**
       * The same map, rebuilt from the mappings after the update; it is filled by validate.
       */
      private Map<Range, String> newLeftMappedElemIds;

      public MappingValidation(DSQLMapElem mapElem, String mappingContextKey,
         List<DsqlMappingElement> mappingElements) {
         super();
         this.mapElem = mapElem;
         this.oldMappingContextKey = mappingContextKey;
         init(mappingElements);
      }

      public String getOldMappingContextKey() {
         return oldMappingContextKey;
      }

      private void init(List<DsqlMappingElement> mappingElements) {
         this.oldLeftMappedElemIds = new HashMap<>();
         populateLeftMappedElemIds(oldLeftMappedElemIds, mappingElements);
      }

      /**
       * Only updatable mapping elements are kept. If two share a range, the later one overwrites
       * the earlier.
       */
      private void populateLeftMappedElemIds(Map<Range, String> leftMappedElemIds,
         List<DsqlMappingElement> mappingElements) {
         for (DsqlMappingElement mappingElement : mappingElements) {
            if (isUpdatableMappingElement(mappingElement)) {
               String leftMappedElemId = mappingElement.getLeftMappedElement().getId();
               leftMappedElemIds.put(mappingElement.getRange(), leftMappedElemId);
            }
         }
      }

      /**
       * A mapping can be rewritten only if both ends have ids and it has a valid range and a path.
       * Paths rooted at a defined variable are excluded.
       */
      private boolean isUpdatableMappingElement(DsqlMappingElement mappingElement) {
         if (mappingElement.getLeftMappedElement().getId() != null
            && mappingElement.getRightMappedElement().getId() != null && mappingElement.hasRange()
            && mappingElement.getRange().isValid() && mappingElement.hasPath()
            && !isVariable(mappingElement.getPath())) {
            return true;
         }
         return false;
      }

      /**
       * The root is cut at the first dot, then at the first bracket. For example, "$v[1].x"
       * becomes "$v[1]" and then "$v", which is then looked up among the defined variables.
       */
      private boolean isVariable(String path) {
         if (path.startsWith("$")) {
            String variable = path;
            int nextDotIndex = path.indexOf(".");
            if (nextDotIndex > 0) {
               variable = path.substring(0, nextDotIndex);
            }
            int nextOpeningSqBracketIndex = variable.indexOf("[");
            if (nextOpeningSqBracketIndex > 0) {
               variable = variable.substring(0, nextOpeningSqBracketIndex);
            }
            return isDefinedVariable(variable);
         }
         return false;
      }

      /**
       * Adapter that gives DsqlDndUtils.getDndContext the context lookups it needs, answered from
       * the live map context and fragments.
       */
      private DnDInputContextInfo getDnDInputContextInfo() {
         return new DnDInputContextInfo() {

            @Override
            public InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem) {
               // Walks up from the element's parent. The first ancestor that has a direct input
               // context supplies its last direct context. If no ancestor has one, the root input
               // context is used.
               DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
               InputDsqlMapContext parentInputContext = null;
               while (parent != null) {
                  if (parentInputContext == null
                     && dsqlMapServices.getDsqlMapContext().hasDirectInputContext(parent)) {
                     parentInputContext = dsqlMapServices.getDsqlMapContext().getLastDirectContext(parent);
                  }
                  if (parentInputContext != null) {
                     break;
                  }
                  parent = DSQLMapModelUtils.getParent(parent);
               }
               return parentInputContext == null ? dsqlMapServices.getDsqlMapContext().getRootInputContext()
                  : parentInputContext;
            }

            @Override
            public boolean isTargetGroupBy(InputDsqlMapContext inputContext) {
               if (inputContext.isGroupBy()) {
                  return true;
               }
               // mapElem here is the MappingValidation's element, not a parameter. Group-by also
               // counts when that element's last direct context is a group-by.
               InputDsqlMapContext lastDirectContext = dsqlMapServices.getDsqlMapContext()
                  .getLastDirectContext(mapElem);
               if (lastDirectContext != null && lastDirectContext.isGroupBy()) {
                  return true;
               }
               return false;
            }

            @Override
            public InputGroupByContext getTargetGroupByContext(InputDsqlMapContext inputContext) {
               // When the given context is not itself a group-by, its holder's last direct context
               // is expected to be one.
               return inputContext.isGroupBy() ? (InputGroupByContext)inputContext
                  : (InputGroupByContext)dsqlMapServices.getDsqlMapContext()
                     .getLastDirectContext(inputContext.getContextHolder());
            }

            @Override
            public boolean isFree(DSQLMapElem mapElem) {
               return dsqlMapServices.getDsqlFragments().isFree(mapElem);
            }

         };
      }

      /**
       * The input ancestors are copied into a new list before being passed on. When the context is
       * incompatible and needs indexes, an index array of indexCount zeros is used; otherwise the
       * plain path is built.
       */
      private String generatePath(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem,
         InputDsqlMapContext targetInputContext, DnDContext dndContext) {
         String path = null;
         List<DSQLMapElem> ancestors = dndContext.hasInputAncestors() ? new ArrayList<>(dndContext.getInputAncestors())
            : new ArrayList<>();
         if (!dndContext.isCompatible() && dndContext.getIndexCount() > 0) {
            int[] indexes = new int[dndContext.getIndexCount()];
            path = DsqlDndUtils.getPathWithIndexes(dndContext.getCommonAncestor(), ancestors, sourceMapElem,
               targetInputContext, indexes, dsqlMapServices.getDsqlMapElemPaths());
         } else {
            path = DsqlDndUtils.getPath(dndContext.getCommonAncestor(), ancestors, sourceMapElem,
               targetInputContext, dsqlMapServices.getDsqlMapElemPaths());
         }
         return path;
      }

      /**
       * The new ids are rebuilt, then each old range whose left element id changed or vanished is
       * checked. A replacement path is kept only when it resolves back to the same element. The
       * kept paths are then spliced into the fragment text.
       */
      public void validate(List<DsqlMappingElement> mappingElements) {
         this.newLeftMappedElemIds = new HashMap<>();
         if (mappingElements != null) {
            populateLeftMappedElemIds(newLeftMappedElemIds, mappingElements);
         }

         // for each left mapped elem id that changed,
         // update the mapping path with the new expression path

         String fragment = dsqlMapServices.getDsqlFragments().getFragment(mapElem, DsqlFragments.FragmentType.MODEL);
         DsqlScript dsqlScript = new DsqlScript();
         dsqlScript.setScript(fragment);

         List<PathInfo> pathInfos = new ArrayList<>();

         for (Map.Entry<Range, String> entry : oldLeftMappedElemIds.entrySet()) {
            Range range = entry.getKey();
            String oldLeftMappedElemId = entry.getValue();
            String newLeftMappedElemId = newLeftMappedElemIds.get(range);
            // The same id at the same range means this mapping still points where it did, so the
            // text stays as is.
            if (newLeftMappedElemId != null && oldLeftMappedElemId.equals(newLeftMappedElemId)) {
               continue;
            }

            DSQLMapElem oldLeftMappedElem = dsqlMapServices.getDsqlMapIdResolver().get(oldLeftMappedElemId);

            Location loc = range.getBeginLocation();
            // Line and column are each reduced by one before asking the script for an offset. That
            // offset selects the input context in force at the start of the range.
            int offset = dsqlScript.getOffset(loc.getLine() - 1, loc.getColumn() - 1);

            InputDsqlMapContext inputContext = DsqlMapServicesUtils.getInputContext(dsqlMapServices, mapElem, offset);

            DnDContext dndContext = DsqlDndUtils.getDndContext(oldLeftMappedElem, mapElem, inputContext,
               getDnDInputContextInfo());

            String newLeftMappedElemPath = generatePath(oldLeftMappedElem, mapElem, inputContext, dndContext);

            // A path the context rejects is treated like no match, so that range keeps its old
            // text.
            InputDsqlMapElements inputMapElements = null;
            try {
               inputMapElements = inputContext.getInputMapElements(newLeftMappedElemPath, InputDsqlMapContext.CHECK_INDEXES);
            } catch (DsqlMapContextException e) {
               // path is not valid
               inputMapElements = null;
            }
            if (inputMapElements != null && inputMapElements.isSingleElement()) {
               DSQLMapElem inputMapElem = inputMapElements.getMapElem();
               // This guard keeps only paths that lead back to the originally mapped element; any
               // other result leaves the text untouched.
               if (inputMapElem == oldLeftMappedElem) {
                  int[] oldRangeOffsets = getRangeOffsets(dsqlScript, range);
                  pathInfos.add(new PathInfo(newLeftMappedElemPath, oldRangeOffsets));
               }
            }
         }
         if (!pathInfos.isEmpty()) {
            // Sorting by begin offset lets the splice copy the fragment left to right. For
            // example, with "abcdefghij", [2,4)→"X" and [6,7)→"Y" give "ab"+"X"+"ef"+"Y"+"hij".
            Collections.sort(pathInfos);
            StringBuilder buf = new StringBuilder();
            int index = 0;
            for (Iterator<PathInfo> iter = pathInfos.iterator(); iter.hasNext();) {
               PathInfo pathInfo = iter.next();
               int oldBeginOffset = pathInfo.getOldBeginOffset();
               if (oldBeginOffset > index) {
                  buf.append(fragment.substring(index, oldBeginOffset));
               }
               buf.append(pathInfo.getNewPath());
               index = pathInfo.getOldEndOffset();
            }
            // True when text remains after the last replaced range, which is then copied as is.
            if (index <= fragment.length() - 1) {

               buf.append(fragment.substring(index));
            }
            String updatedFragment = buf.toString();
            ((DSQLMapElemBase)mapElem).setDsqlFragment(updatedFragment);
            dsqlMapServices.getDsqlFragments().updateSingleFragmentModel(mapElem);
            dsqlMapping.updateSingleMapping(mapElem);

            // Old and new fragment text are recorded as a SetFragmentOperation inside the current
            // composite, so the rewrite can be undone together with the operation that caused it.
            SetFragmentOperation op = new SetFragmentOperation(dsqlMapServices,
               dsqlMapServices.getDsqlMapOperations().getUndoContext(), mapElem, fragment, updatedFragment);
            getCompositeOperation().add(op);
         }
      }

      /**
       * needValidateMapping admits only these two operation types. A text-fragment operation
       * contributes the composite that owns it.
       */
      private CompositeDsqlOperation getCompositeOperation() {
         return operation instanceof CompositeDsqlOperation ? (CompositeDsqlOperation)operation
            : ((ModifyTextFragmentOperation)operation).getParentCompoOp();
      }

      /**
       * The begin offset takes one off both line and column. The end offset takes one off only the
       * line, so it points just past the range's end column.
       */
      private int[] getRangeOffsets(DsqlScript dsqlScript, Range range) {
         Location loc1 = range.getBeginLocation();
         Location loc2 = range.getEndLocation();
         return new int[] { dsqlScript.getOffset(loc1.getLine() - 1, loc1.getColumn() - 1),
            dsqlScript.getOffset(loc2.getLine() - 1, loc2.getColumn()) };
      }

   }

   /**
    * A replacement path with the begin and end offsets of the text it replaces. Instances sort by
    * begin offset.
    */
   private class PathInfo implements Comparable<PathInfo> {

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
         // Orders by begin offset through subtraction, giving ascending positions in the fragment.
         return getOldBeginOffset() - info.getOldBeginOffset();
      }

   }

}
