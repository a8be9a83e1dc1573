/*
 * Replaces the input or output structure of a DSQL map with a root element generated from a
 * structure node, as an undoable operation. Execute records the side's current root and structure
 * path, then generates and installs the new root. Undo and redo only swap those saved roots and
 * paths, so execute must run first. When the other side already has a root and the output root is
 * a complex type, a default "FROM <input root name>" fragment is written on the output root.
 * Listeners are asked to update the map structure of the chosen side.
 */
package org.talend.transform.dsql.map.editor.operations;

import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.dsqlgen.DSQLMapModelGenerator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapElemUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemType;

public class SetStructureOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.SetStructure");

    private final StructNode newStructNode;
    private DSQLMapElem newRootMapElem;
    private DSQLMapElem oldRootMapElem;
    private String oldStructurePath;
    private DSQLMapElem defaultQueryOutputElem;
    private final DSQLMap.Side side;
    private final DSQLMap dsqlMap;
    private boolean outputRootElemUpdated;

    public SetStructureOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMap dsqlMap, StructNode newStructNode,
            DSQLMap.Side side) {
        // No single element is passed to the parent because the operation acts on a whole side of
        // the map.
        super(dsqlMapApi, undoContext, LABEL, null);
        this.addContext(undoContext);
        this.dsqlMap = dsqlMap;
        this.newStructNode = newStructNode;
        this.side = side;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Both values are read before generation, because createDsqlMapWithStruct overwrites them
        // on the map.
        oldRootMapElem = side.equals(DSQLMap.Side.INPUT) ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
        oldStructurePath = side.equals(DSQLMap.Side.INPUT) ? dsqlMap.getInputStructurePath() : dsqlMap.getOutputStructurePath();
        newRootMapElem = createDsqlMapWithStruct(newStructNode);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // A failed generation left the map unchanged, so redo leaves it unchanged too.
        if (newRootMapElem != null) {
            updateDsqlMapWithRootElem(newRootMapElem, getStructurePath(newStructNode));
            if (defaultQueryOutputElem != null) {
                // Only the INPUT case sets defaultQueryOutputElem. In the OUTPUT case the fragment
                // sits on newRootMapElem itself, so reinstalling that root brings it back.
                addDefaultQueryOnOutputRoot(newRootMapElem, defaultQueryOutputElem);
            }
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Undo restores the root element and structure path that the operation's side had before
        // execute.
        if (defaultQueryOutputElem != null) {
            ((DSQLMapElemBase) defaultQueryOutputElem).setDsqlFragment(null);
        }
        // Clearing the default fragment first matters in the INPUT case. There the output root
        // stays in place after undo and would otherwise keep a FROM clause naming the removed
        // input root.
        updateDsqlMapWithRootElem(oldRootMapElem, oldStructurePath);
        return Status.OK_STATUS;
    }

    private DSQLMapElem createDsqlMapWithStruct(StructNode structNode) {
        // If generation returns null, the map is left unchanged and null is stored.
        DSQLMapElem dsqlElem = DSQLMapModelGenerator.generate(structNode.getRootElem(), dsqlMap.getFactory());

        if (dsqlElem != null) {
            switch (side) {
            case INPUT:
				DSQLMapElem outputMapElem = dsqlMap.getOutputMapElem();
                // The default query is added only when the output root has no fragment yet, so
                // existing fragment text is not overwritten. For example, a new input root named
                // orders gives the output root "FROM orders".
                if (outputMapElem != null && outputMapElem.getDsqlFragment() == null && supportDefaultQuery(outputMapElem)) {
                    addDefaultQueryOnOutputRoot(dsqlElem, outputMapElem);
                    // The flag is set only here and is not reset by undo or redo, so it reports
                    // what execute did.
                    outputRootElemUpdated = true;
                    defaultQueryOutputElem = outputMapElem;
                }
                dsqlMap.setInputMapElem(dsqlElem);
                dsqlMap.setInputStructurePath(getStructurePath(structNode));
                break;
            case OUTPUT:
                DSQLMapElem inputMapElem = dsqlMap.getInputMapElem();
                // No fragment check is made here. The default query is written onto the generated
                // output root and names the existing input root.
                if (inputMapElem != null && supportDefaultQuery(dsqlElem)) {
                    addDefaultQueryOnOutputRoot(inputMapElem, dsqlElem);
                    outputRootElemUpdated = true;
                }
                dsqlMap.setOutputMapElem(dsqlElem);
                dsqlMap.setOutputStructurePath(getStructurePath(structNode));
				break;
            default:
            }
        }
        return dsqlElem;
    }

    private boolean supportDefaultQuery(DSQLMapElem mapElem) {
        // Only roots whose type is in DSQLMapElemType.COMPLEX_TYPES get a default query.
        return DsqlMapElemUtils.isOneOfTypes(mapElem, DSQLMapElemType.COMPLEX_TYPES);
    }

    private void updateDsqlMapWithRootElem(DSQLMapElem newRootElem, String structurePath) {
        if (side.equals(DSQLMap.Side.INPUT)) {
            dsqlMap.setInputMapElem(newRootElem);
            dsqlMap.setInputStructurePath(structurePath);
        } else {
            dsqlMap.setOutputMapElem(newRootElem);
            dsqlMap.setOutputStructurePath(structurePath);
        }
    }

    public boolean isOuputRootElemUpdated() {
        return outputRootElemUpdated;
    }

    public StructNode getNewStructureNode() {
        return this.newStructNode;
    }

    /**
     * The first argument only supplies the name and the second receives the fragment. The cast
     * requires the output element to be a DSQLMapElemBase.
     */
    private void addDefaultQueryOnOutputRoot(DSQLMapElem inputMapElem, DSQLMapElem outputMapElem) {
        StringBuilder fragment = new StringBuilder("FROM ").append(inputMapElem.getName());
        ((DSQLMapElemBase) outputMapElem).setDsqlFragment(fragment.toString());
    }

    private String getStructurePath(StructNode structNode) {
        // The workspace full path of the structure's resource as an Eclipse portable string with
        // '/' separators. Both execute and redo store this value as the side's structure path.
        return structNode.getResource().getFullPath().toPortableString();
    }

    @Override
    public boolean needFocus(OperationEventType eventType) {
        return false;
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_MAP_STRUCT;
    }

    /**
     * Names the side of the map given at construction, so listeners update only that side's
     * structure.
     */
    @Override
    public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
        return side;
    }

}
