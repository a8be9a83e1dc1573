/*
 * Turns a drag of an input element onto an output element into one composite operation under the
 * given undo context. canDrop filters what may be dropped where. createDropOperation replaces
 * reference elements, picks a drop handler by the source's kind, adds automatic mapping when
 * allowed, and discards the result if it holds nothing. Both entry points reset the context
 * registry first, so each starts from a fresh registry. applyPathOnTarget supplies the operation
 * that writes a path, setting it as the target's fragment.
 */
package org.talend.transform.dsql.map.services.dnd;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.SetFragmentOperation;

public class DsqlMapElemDnDProcessor extends AbstractMapElemDnDProcessor {
    public DsqlMapElemDnDProcessor(DsqlMapServices dsqlMapServices, IUndoContext undoContext) {
        super(dsqlMapServices, undoContext);
    }

    /**
     * sourceMapElem must be non-null, since it is read before any null test. The target must be
     * non-null, not deleted, on the output side, and a root, an array of complex elements, a
     * record or free.
     */
    public boolean canDrop(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
        resetContextRegistry();

        boolean canDrop = !sourceMapElem.isDeleted() && DSQLMapModelUtils.isInputElement(getDSQLMap(), sourceMapElem)
                && (targetMapElem != null) && !targetMapElem.isDeleted()
                && DSQLMapModelUtils.isOutputElement(getDSQLMap(), targetMapElem)
                && (isRoot(targetMapElem)
                        || (isArrayOfComplex(targetMapElem) || (isRecord(targetMapElem)) || isFree(targetMapElem)));

        // Only when parameterized expressions are in use is the target also rejected for being
        // non-editable due to virtual fragments.
        if (canDrop && dsqlMapServices.getDsqlParameterizedExpressions().hasUsedParameterizedExpressions()) {
            canDrop = !VirtualFragmentUtils.isNotEditableDueToVirtualFragments(dsqlMapServices, targetMapElem);
        }

        return canDrop;
    }

    public DsqlOperation createDropOperation(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem,
                                             ProgressMonitor progressMonitor) {
        resetContextRegistry();

        // Reference elements are replaced by the elements they point to on the matching side, and
        // every later step, including the label, works on those.
        DSQLMapElem nonRefSourceMapElem = getNonReferenceMapElem(sourceMapElem, DSQLMap.Side.INPUT);
        DSQLMapElem nonRefTargetMapElem = getNonReferenceMapElem(targetMapElem, DSQLMap.Side.OUTPUT);

        CompositeDsqlOperation compositeOperation = createCompositeDsqlOperation(nonRefSourceMapElem,
                nonRefTargetMapElem,
                Messages.getMessage("DsqlMapElemDnDProcessor_dndOperation_lbl", nonRefSourceMapElem.getName(),
                        nonRefTargetMapElem.getName()));

        // Only the first matching test runs, so this order decides which handler gets an element
        // that fits several tests. An element matching none adds no drop step, though auto-mapping
        // below may still add one.
        if (isRoot(nonRefSourceMapElem)) {
            dropRootOnto(compositeOperation, nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isEnum(nonRefSourceMapElem)) {
            dropEnumOnto(compositeOperation, (DSQLMapEnum)nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isArrayOfEnum(nonRefSourceMapElem)) {
            dropArrayOfEnumOnto(compositeOperation, (DSQLMapArray)nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isSymbolOfArray(nonRefSourceMapElem)) {
            dropSymbolOfArrayOnto(compositeOperation, (DSQLSymbolElem)nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isSymbolOfEnum(nonRefSourceMapElem)) {
            dropSymbolOfEnumOnto(compositeOperation, (DSQLSymbolElem)nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isPrimitive(nonRefSourceMapElem)) {
            dropPrimitiveOnto(compositeOperation, nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isArrayOfPrimitive(nonRefSourceMapElem)) {
            dropArrayOfPrimitiveOnto(compositeOperation, (DSQLMapArray)nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isArray(nonRefSourceMapElem)) {
            dropArrayOnto(compositeOperation, (DSQLMapArray)nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isRecord(nonRefSourceMapElem)) {
            dropRecordOnto(compositeOperation, (DSQLMapRecord)nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isMap(nonRefSourceMapElem)) {
            dropMapOnto(compositeOperation, (DSQLMapMap)nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isChoice(nonRefSourceMapElem)) {
            dropChoiceOnto(compositeOperation, (DSQLMapChoice)nonRefSourceMapElem, nonRefTargetMapElem);
        }

        // Auto-mapping goes into the same composite, so it is undone together with the drop.
        if (canTryAutoMap(nonRefSourceMapElem, nonRefTargetMapElem)) {
            tryAutoMap(compositeOperation, nonRefSourceMapElem, nonRefTargetMapElem, progressMonitor);
        }

        // A composite with no operations is returned as null rather than as an empty operation.
        return compositeOperation.isEmpty() ? null : compositeOperation;
    }

    /**
     * Sets the path as the target's fragment; the source element and target offset are not used
     * here.
     */
    @Override
    protected DsqlOperation applyPathOnTarget(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, String path,
                                              int targetOffset) {
        return new SetFragmentOperation(dsqlMapServices, undoContext, targetMapElem, path);
    }

}
