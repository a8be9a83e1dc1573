/*
 * Adapts the generic map synchronizer to DSQL maps. Before syncing, it closes the map's open
 * editor, asking first if that editor has unsaved changes. It pairs each main connection with a
 * child structure of the map's input or output struct. After a structure changes, it rebuilds the
 * matching map element and saves the map file. getConnectionStructures and resetMapStructure both
 * rely on the inherited getComponentMap() and getDefaultSchemaRep().
 */
package org.talend.transform.components.maps;

import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.dsqlgen.DSQLMapModelUpdater;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.utils.ComponentDSQLMapUtils;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.dependencies.DependenciesManager;
import org.talend.transform.dsql.config.DSQLConfigUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;

/**
 * Synchronizes a DSQL map file
 */
public class ComponentDSQLMapSynchronizer extends ComponentMapSynchronizer<DSQLMap> {
	
	/**
	 * Class constructor
	 * 
	 * @param pComponentName		component name
	 * @param pConnectionContext	Talend connection context
	 * @param pNode				    node that requested synchronization 
	 * @param pProblemChecker		classes that compares the properties
	 * @param pDefaultRep			Default REP for the DData	
	 * @param pProject				project in which dsql part exists
	 * @param pResyncElementParameter element parameter
	 */
	public ComponentDSQLMapSynchronizer(final String pComponentName, final IConnectionContext pConnectionContext, final INode pNode,
			final IComponentProblemChecker<DSQLMap> pProblemChecker, final RepTypeNode pDefaultRep,
			final IProject pProject, final String pResyncElementParameter) {
		
		super(pComponentName, pConnectionContext, pNode, pProblemChecker, pDefaultRep, pProject, pResyncElementParameter);
	}

	@Override
	protected ConnectionSyncStatus getWrapperSyncAction(DSQLMap map, final ConnectionType connectionType, boolean isExplicitResync) {
		// Only the direction is used to choose the status; the map and the resync flag are
		// ignored, so any type other than IN gives UPDATE_REQUIRED_OUTPUT.
		return ConnectionType.IN.equals(connectionType) ? 
				ConnectionSyncStatus.UPDATE_REQUIRED_INPUT : ConnectionSyncStatus.UPDATE_REQUIRED_OUTPUT;
	}

	@Override
	protected boolean preSync(DSQLMap map) {
		IEditorInput editorInput = new FileEditorInput(getComponentMap().getFile());
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Looks up an editor already open on the map's file; the result is null when none is open.
		IEditorPart editor = activePage.findEditor(editorInput);
		boolean canContinue = true;
    	// The question dialog appears only for an open editor with unsaved changes; otherwise
    	// canContinue stays true.
    	if (editor != null && editor.isDirty()) {
    		canContinue = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
    				Messages.MapperComponent_regeneration_title,
    				Messages.MapperComponent_regeneration_warning);
    	}
    	if (canContinue) {
    		// The editor is closed without saving, so once the user agrees, unsaved edits are
    		// dropped; a declined prompt returns false and leaves the editor open.
    		activePage.closeEditor(editor, false);
    	}
    	return canContinue;
	}

	@Override
	protected void postSync(DSQLMap map) {
		// no-op		
	}

	@Override
	protected Map<IConnection, StructNode> getConnectionStructures(List<? extends IConnection> mainConnections,
			DSQLMap map, ConnectionType connectionType, boolean includePayloadNodes, boolean includeSchemaNodes, boolean includeAllConnectionNodes, Collection<Integer> removedConnectionIndices) {
		StructNode correspondingStructNode = ComponentDSQLMapUtils.getCorrespondingStruct(map,
				connectionType);
		Map<IConnection, StructNode> connectionToStruct = new LinkedHashMap<>();
		DSQLMapElem rootDsqlMapElem = ComponentDSQLMapUtils.getCorrespondingMapElem(map,
				connectionType);
		// mapElems holds the root element's children that carry a representation, in the same
		// order as the struct's visible children.
		List<DSQLMapElem> mapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, ConnectionType.IN.equals(connectionType));
		String schemaRep = getDefaultSchemaRep().getName();
		
		// all nodes processing
		if (includeAllConnectionNodes) {
			// i indexes map elements and struct children, while connectionIndex indexes
			// mainConnections and advances only for kept elements. With removed {1}, three
			// connections and four elements, elements 0, 2 and 3 map to connections 0, 1 and 2,
			// since 3 < 3 + 1.
			for (int i = 0, connectionIndex = 0; i < mapElems.size(); i++) {
				if (!removedConnectionIndices.contains(i)
						&& i < mainConnections.size() + removedConnectionIndices.size()) {
					DSQLMapElem mapElem = mapElems.get(i);
					DSQLMapElemRepresentation mapElemRepresentation = mapElem.getRepresentation();
					// An element counts as schema-based when its rep name matches the default
					// schema rep name, ignoring case.
					boolean isSchemaRep = schemaRep.equalsIgnoreCase(mapElemRepresentation.getRep().name());
					StructNode connectionStruct = getChildInheritedStructureAtIndex(correspondingStructNode, i,
							isSchemaRep);
					// In all-nodes mode every kept element is mapped, even when the helper returns
					// null for its structure.
					connectionToStruct.put(mainConnections.get(connectionIndex), connectionStruct);
					connectionIndex++;
				}
			}
			return connectionToStruct;
		}
		
		for (int i = 0, connectionIndex = 0; i < mapElems.size(); i++) {
			if (!removedConnectionIndices.contains(i)
					&& i < mainConnections.size() + removedConnectionIndices.size()) {
				DSQLMapElem mapElem = mapElems.get(i);
				DSQLMapElemRepresentation mapElemRepresentation = mapElem.getRepresentation();
				boolean isSchemaRep = schemaRep.equalsIgnoreCase(mapElemRepresentation.getRep().name());
				StructNode connectionStruct = getChildInheritedStructureAtIndex(correspondingStructNode, i,
						isSchemaRep);
				
				// Filtering only controls what is put in the map; connectionIndex still advances,
				// so later connections keep their positions.
				if (isSchemaRep && includeSchemaNodes || !isSchemaRep && includePayloadNodes) {
					connectionToStruct.put(mainConnections.get(connectionIndex), connectionStruct);
				}
				connectionIndex++;
			}
		}
		
		return connectionToStruct;
	}

	/**
	 * This method returns the child inherited structure at index
	 * 
	 * @param struct
	 * @param index
	 * @param isSchemaRep
	 * @return child inherited structure
	 */
	private static StructNode getChildInheritedStructureAtIndex(StructNode struct, int index, boolean isSchemaRep) {
		// Returns the inherited structure of the visible root child at index, or null if the index
		// is out of range or the child does not qualify.
		RuntimeElemNode rootElem = struct.getRootElem();
		@SuppressWarnings("rawtypes")
		List childElems = rootElem.getVisibleChildren();
		for (int i = 0; i < childElems.size(); i++) {
			if (i == index) {
				RuntimeElemNode childElem = (RuntimeElemNode) childElems.get(i);
				// The child is expanded before its visible children are read, because the payload
				// test below counts them.
				childElem.uiExpand(null, 0);
				// A schema child always qualifies; a payload child qualifies only when it has
				// exactly one visible child.
				if ((isSchemaRep || (!isSchemaRep
						&& childElem.getVisibleChildren().size() == 1))) {
					return childElem.getInheritsFrom();
				}
			}
		}
		return null;
	}

	@Override
	protected void resetMapStructure(DSQLMap map, final ConnectionType connectionType,
			StructNode structNode, boolean isWrapperStruct) {
		
		boolean isInput = ConnectionType.IN.equals(connectionType);
		// A wrapper structure first gets its IO expressions set, using the default schema rep
		// name, before the map element is rebuilt from it.
		if (isWrapperStruct) {
			MapCreationUtils.setIoExpressions(structNode.getRootElem(), isInput,
					getDefaultSchemaRep().getName());
		}
		
		// update map structure to match new structure
		DSQLMapModelUpdater updater = new DSQLMapModelUpdater(map.getFactory());
		DSQLMapElem prevMapElem = isInput ? map.getInputMapElem() : map.getOutputMapElem();
		// The updater builds the new map element from the new root element, using the previous
		// element of the same direction as its base.
		DSQLMapElem mapElem = updater.update(structNode.getRootElem(), prevMapElem);		
		switch (connectionType) {
		case IN:
			map.setInputMapElem(mapElem);
			break;
		case OUT:
			map.setOutputMapElem(mapElem);
			break;
		// For any other type the map is left unchanged but is still saved below.
		default:
			break;
		}		
		// save map changes
		IFile dsqlMapFile = getComponentMap().getFile();
		// Sample files registered for this map file take precedence; the structure's own sample
		// files are used only when none are registered.
		Map<String, IFile> inputSampleFiles = DependenciesManager.getInstance().getMapInputSampleFiles(dsqlMapFile);
		if (inputSampleFiles == null) {
			inputSampleFiles = structNode.getInputSampleFiles();
		}
		DsqlMapEditorUtils.saveMap(map, dsqlMapFile, inputSampleFiles);
	}

	@Override
	protected boolean isLoopingOnPayloadNode() {
		// Always true for DSQL maps.
		return true;
	}

}
