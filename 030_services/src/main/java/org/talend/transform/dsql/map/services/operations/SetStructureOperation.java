/*
 * Loads a new input or output structure into a DSQL map. It generates a root map element from the
 * struct node and records the node's resource path. execute saves the side's previous root and
 * path, then createDsqlMapWithStruct generates and installs the new root and may seed the output
 * root with a default FROM fragment; outputRootElemUpdated records that seeding. redo reinstalls
 * the generated root and path and reseeds the output when the input side had seeded it. undo
 * clears that seeded fragment and restores the previous root and path.
 */
package org.talend.transform.dsql.map.services.operations;

import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.dsqlgen.DSQLMapModelGenerator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;

/**
 * AbstractDsqlOperation to set new structure (input or output).
 *
 */
public class SetStructureOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.SetStructure"); //$NON-NLS-1$

    private final StructNode newStructNode;
    private DSQLMapElem newRootMapElem;
    private DSQLMapElem previousRootMapElem;
    private String previousStructurePath;
    private final DSQLMap.Side side;
    private final DSQLMap dsqlMap;
    /**
     * Set to true when a default FROM fragment is written to an output root. It is never reset, so
     * redo and undo use it to decide whether to reseed or clear.
     */
    private boolean outputRootElemUpdated;

    public SetStructureOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMap dsqlMap, StructNode newStructNode, DSQLMap.Side side) {
        // No map element is passed to the superclass; the affected roots are held in the fields
        // below instead.
        super(dsqlMapServices, undoContext, LABEL, null);
        this.dsqlMap = dsqlMap;
        this.newStructNode = newStructNode;
        this.side = side;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        if (side.equals(DSQLMap.Side.INPUT)) {
            previousRootMapElem = dsqlMap.getInputMapElem();
            previousStructurePath = dsqlMap.getInputStructurePath();
        } else {
            previousRootMapElem = dsqlMap.getOutputMapElem();
            previousStructurePath = dsqlMap.getOutputStructurePath();
        }
        // Generation also installs the new root and path on the map. If it returns null, the map
        // is left unchanged and redo later does nothing.
        newRootMapElem = createDsqlMapWithStruct(newStructNode);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        if (newRootMapElem != null) {
            // Undo cleared the output fragment that the input side had seeded, so redo writes it
            // again using the regenerated input root's name.
            if (outputRootElemUpdated && side.equals(DSQLMap.Side.INPUT)) {
                addDefaultQueryOnOutputRoot(newRootMapElem, dsqlMap.getOutputMapElem());
            }
            updateDsqlMapWithRootElem(newRootMapElem);
            // The path is recomputed from the struct node's resource on each redo rather than
            // stored.
            updateStructurePath(getStructurePath(newStructNode));
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Undo restores the earlier root element and structure path of this side.
        if (outputRootElemUpdated && side.equals(DSQLMap.Side.INPUT)) {
            ((DSQLMapElemBase) dsqlMap.getOutputMapElem()).setDsqlFragment(null);
        }
        // For the output side, the seeded fragment lives on the generated root itself, so putting
        // the previous root back removes it without any clearing.
        updateDsqlMapWithRootElem(previousRootMapElem);
        updateStructurePath(previousStructurePath);
        return Status.OK_STATUS;
    }

    private void updateStructurePath(String structurePath) {
        // This writes the path for whichever side this operation targets; null is passed through
        // unchanged, for example when there was no previous structure.
        if (side.equals(DSQLMap.Side.INPUT)) {
            dsqlMap.setInputStructurePath(structurePath);
        } else {
            dsqlMap.setOutputStructurePath(structurePath);
        }
    }

    private DSQLMapElem createDsqlMapWithStruct(StructNode structNode) {
        DSQLMapElem dsqlElem = DSQLMapModelGenerator.generate(structNode.getRootElem(), dsqlMap.getFactory());
        if (dsqlElem != null) {
            switch (side) {
            case INPUT:
                // Add default query to output if needed
                DSQLMapElem outputMapElem = dsqlMap.getOutputMapElem();
                // This seeds only an existing output root that has no fragment yet and is of a
                // complex type, so an output fragment already present is left as it is.
                if (outputMapElem != null && !outputMapElem.hasDsqlFragment() && supportDefaultQuery(outputMapElem)) {
                    addDefaultQueryOnOutputRoot(dsqlElem, outputMapElem);
                    outputRootElemUpdated = true;
                }
                // Update input map and structure path
                dsqlMap.setInputMapElem(dsqlElem);
                dsqlMap.setInputStructurePath(getStructurePath(structNode));
                break;
            case OUTPUT:
                // Add default query to output if needed
                DSQLMapElem inputMapElem = dsqlMap.getInputMapElem();
                // On the output side, the freshly generated root is seeded with no check for an
                // existing fragment; the input root only supplies the name.
                if (inputMapElem != null && supportDefaultQuery(dsqlElem)) {
                    addDefaultQueryOnOutputRoot(inputMapElem, dsqlElem);
                    outputRootElemUpdated = true;
                }
                // Update output map and structure path
                dsqlMap.setOutputMapElem(dsqlElem);
                dsqlMap.setOutputStructurePath(getStructurePath(structNode));
                break;
            }
        }
        return dsqlElem;
    }
    
    private boolean supportDefaultQuery(DSQLMapElem mapElem) {
        // Default queries are written only on elements whose type is one of
        // DSQLMapElemType.COMPLEX_TYPES.
        return DsqlMapElemUtils.isOneOfTypes(mapElem, DSQLMapElemType.COMPLEX_TYPES);
    }

    private void updateDsqlMapWithRootElem(DSQLMapElem newRootElem) {
        if (side.equals(DSQLMap.Side.INPUT)) {
            dsqlMap.setInputMapElem(newRootElem);
        } else {
            dsqlMap.setOutputMapElem(newRootElem);
        }
    }

    public boolean needUpdateAfterStructureChanged() {
        // This is true when this operation seeded the output, or when an input change leaves an
        // output root that already carries a fragment.
        return outputRootElemUpdated || (side.equals(DSQLMap.Side.INPUT) && dsqlMap.getOutputMapElem() != null && dsqlMap.getOutputMapElem().hasDsqlFragment());
    }

    public StructNode getNewStructureNode() {
        return newStructNode;
    }
    
    private void addDefaultQueryOnOutputRoot(DSQLMapElem inputMapElem, DSQLMapElem outputMapElem) {
        // The first argument only supplies the name; for an input root named customers, the output
        // fragment becomes FROM customers.
        String fragment = new StringBuilder("FROM ").append(inputMapElem.getName()).toString(); //$NON-NLS-1$
        ((DSQLMapElemBase) outputMapElem).setDsqlFragment(fragment);
    }

    private String getStructurePath(StructNode structNode) {
        // The path is the resource's workspace full path in portable form, which uses forward
        // slashes.
        return structNode.getResource().getFullPath().toPortableString();
    }
    
    @Override
    public boolean needFocus(OperationEventType eventType) {
        // Focus is requested under the same condition that signals an update after the structure
        // change.
        return needUpdateAfterStructureChanged();
    }
    
    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
    	return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_MAP_STRUCT;
    }
    
    @Override
    public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
    	return side;
    }
}
