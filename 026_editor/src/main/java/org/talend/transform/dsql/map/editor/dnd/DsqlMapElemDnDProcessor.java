/*
 * Decides whether an input-side map element may be dropped onto an output-side element, and builds
 * the single undoable operation that carries out such a drop. canDrop checks deleted flags and
 * sides, then accepts only root, array-of-complex, record or free targets. createDropOperation
 * resolves references on both sides, picks one drop handler by the source element's kind,
 * optionally adds auto-mapping, and returns the collected steps as one composite.
 * applyPathOnTarget supplies the base class with the concrete step for writing a path into a
 * target. Both public methods reset the inherited context registry before doing any work.
 */
package org.talend.transform.dsql.map.editor.dnd;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.content.internal.DSQLSymbolElem;
import org.talend.transform.dsql.map.editor.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.editor.operations.DsqlOperation;
import org.talend.transform.dsql.map.editor.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

/**
 * Implements logic for dropping a source element onto a target element.
 * 
 *  This class checks whether a drop is allowed and generates the operation items
 * that perform the drop.
 */
public class DsqlMapElemDnDProcessor extends AbstractMapElemDnDProcessor {

    /**
     * @param dsqlMapApi main editor entry point to update content and analyze content
     * @param undoContext allows undo/redo only within active context
     */
    public DsqlMapElemDnDProcessor(DsqlMapApi dsqlMapApi, IUndoContext undoContext) {
        super(dsqlMapApi, undoContext);
    }

    /**
     * Answers whether the drag can land here; it builds no operations.
     */
    public boolean canDrop(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
        // Called first in each public entry point so every query starts from a freshly reset
        // registry.
        resetContextRegistry();
        // A deleted source is rejected before any side or target test is made.
        if (sourceMapElem.isDeleted()) {
            return false;
        }
        // only allow drop from input to output side
        if (!DsqlMapEditorUtils.isInputElement(getDSQLMap(), sourceMapElem)
                || targetMapElem == null || targetMapElem.isDeleted()
                || !DsqlMapEditorUtils.isOutputElement(getDSQLMap(), targetMapElem)) {
            return false;
        }
        // Output targets pass only in these four shapes; every other output element returns false.
        if (isRoot(targetMapElem) || isArrayOfComplex(targetMapElem) || isRecord(targetMapElem) || isFree(targetMapElem)) {
            return true;
        }
        return false;
    }

    /**
     * Builds all steps of one drop into a composite operation labelled with both element names.
     */
    public DsqlOperation createDropOperation(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
        resetContextRegistry();
        // Reference elements are swapped for the elements they point to, so the handlers and the
        // label work on the resolved elements.
        DSQLMapElem nonRefSourceMapElem = getNonReferenceMapElem(sourceMapElem, DSQLMap.Side.INPUT);
        DSQLMapElem nonRefTargetMapElem = getNonReferenceMapElem(targetMapElem, DSQLMap.Side.OUTPUT);
        // will collect all operation and apply all at once
        CompositeDsqlOperation compositeOperation = createCompositeDsqlOperation(
                nonRefSourceMapElem,
                nonRefTargetMapElem,
                Messages.getMessage(
                        "DsqlMapElemDnDProcessor_dndOperation_lbl",
                        nonRefSourceMapElem.getName(), nonRefTargetMapElem.getName()));
        // The first matching branch wins, so the order matters: an enum is handled before a
        // primitive, and an array of enums or primitives before a generic array. A source matching
        // no branch gets no handler steps.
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
            dropRecordOnto(compositeOperation, (DSQLMapRecord) nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isMap(nonRefSourceMapElem)) {
            dropMapOnto(compositeOperation, (DSQLMapMap) nonRefSourceMapElem, nonRefTargetMapElem);
        } else if (isChoice(nonRefSourceMapElem)) {
            dropChoiceOnto(compositeOperation, (DSQLMapChoice) nonRefSourceMapElem, nonRefTargetMapElem);
        }
        // Auto-mapping runs after the kind-specific handler and adds its steps to the same
        // composite.
        if (canTryAutoMap(nonRefSourceMapElem, nonRefTargetMapElem)) {
            tryAutoMap(compositeOperation, nonRefSourceMapElem, nonRefTargetMapElem);
        }
        // Returns null when no step was collected, so callers must treat null as "nothing to
        // apply".
        return compositeOperation.isEmpty() ? null : compositeOperation;
    }

    /**
     * Impl for {@link AbstractMapElemDnDProcessor#applyPathOnTarget(DSQLMapElem, DSQLMapElem, String, int)}
     */
    @Override
    protected DsqlOperation applyPathOnTarget(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, String path, int targetOffset) {
        // The whole path becomes the target element's fragment, recorded under this processor's
        // API and undo context.
        return new SetFragmentOperation(dsqlMapApi, this.undoContext, targetMapElem, path);
    }
    
}
