/*
 * Supplies the standard-map hooks that ComponentMapSynchronizer calls when it realigns a MapNode
 * with its job connections. It decides whether a side's wrapper structure may be regenerated,
 * reporting ERRORS or an update-required status for that side. Before syncing, it asks about
 * unsaved editor changes and closes the node. It then swaps in the discovered input or output
 * structure, saves, and rewrites the IO expressions of wrapper structures using the default schema
 * rep. Afterwards, it makes the editor runtime forget the node.
 */
package org.talend.transform.components.maps;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.utils.ComponentCompatibilityUtils;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.components.utils.StandardMapUtils;

public class ComponentStandardMapSynchronizer extends ComponentMapSynchronizer<MapNode> {

    public ComponentStandardMapSynchronizer(String pComponentName, IConnectionContext pConnectionContext, INode pNode,
            IComponentProblemChecker<MapNode> pProblemChecker, RepTypeNode pDefaultRep, IProject pProject,
            String pResyncElementParameter) {
        super(pComponentName, pConnectionContext, pNode, pProblemChecker, pDefaultRep, pProject, pResyncElementParameter);
    }

    @Override
    protected ConnectionSyncStatus getWrapperSyncAction(MapNode pMapNode, ConnectionType pConnectionType,
            boolean pExplicitResync) {
        // The map for the side is resolved first, because the output side can live on a different
        // node; a missing root element counts as ERRORS.
        MapNode correspondingMap = StandardMapUtils.getCorrespondingMapNode(pConnectionType, pMapNode);

        MapElemNode rootMapElemNode = StandardMapUtils.getCorrespondingMapElem(pConnectionType, correspondingMap);
        if (rootMapElemNode == null) {
            return ConnectionSyncStatus.ERRORS;
        }

        // Don't show information message on implicit regeneration
        if (!canRegenerateWrapperStruct(rootMapElemNode, pConnectionType)) {
            // Whether or not the message is shown, a structure that may not be regenerated always
            // yields ERRORS.
            if (pExplicitResync) {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                        NLS.bind(Messages.ComponentMapSynchronizer_regen_info_title, getComponentName()),
                        NLS.bind(Messages.ComponentSynchronizer_no_regeneration_msg, pConnectionType, getComponentName()));
            }
            return ConnectionSyncStatus.ERRORS;
        }
        // Any type other than IN is reported as needing an output update.
        return ConnectionType.IN.equals(pConnectionType) ? ConnectionSyncStatus.UPDATE_REQUIRED_INPUT
                : ConnectionSyncStatus.UPDATE_REQUIRED_OUTPUT;
    }

    private boolean canRegenerateWrapperStruct(MapElemNode pRootMapElemNode, ConnectionType pConnectionType) {
        // Reads the node's resync element parameter, defaulting to false. When it is true,
        // regeneration is always allowed. When it is false, regeneration is allowed only if the
        // root is a generated wrapper for the default schema rep or an old-style wrapped
        // single-schema connection.
        boolean explicitResync = ComponentUtils.getElementParameterBooleanValue(getNode(), getResyncElementParameter(), false);

        if (!explicitResync) {
            if (explicitResync
                    || (!StandardMapUtils.isGeneratedWrapperStructure(pRootMapElemNode, pConnectionType,
                            getDefaultSchemaRep().getName())
                            && !ComponentCompatibilityUtils.isOldWrappedSingleSchemaConnection(pConnectionType,
                                    pRootMapElemNode.getMapNode()))) {

                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean preSync(MapNode pMapNode) {
        Editor editor = Editor.getOrCreateEditor();
        // If the resource is open with unsaved edits and the user declines the question, false is
        // returned before anything is closed.
        if (editor.isEditorOpenedAndDirty(pMapNode.getResource())) {
            if (!editor.showQuestion(Messages.MapperComponent_regeneration_title,
                    Messages.MapperComponent_regeneration_warning)) {
                return false;
            }
        }

        if (editor.isOpen(pMapNode)) {
            // The node is closed with the save flag set to false, so the unsaved edits the user
            // agreed to give up are not written back.
            editor.closeMainNode(pMapNode, false);
        }
        return true;
    }

    @Override
    protected void postSync(MapNode pMapNode) {
        // Drops the node from the editor runtime once synchronization has finished.
        Editor.getOrCreateEditor().getRuntime().forgetMainNode(pMapNode);
    }

    @Override
    protected Map<IConnection, StructNode> getConnectionStructures(List<? extends IConnection> pTransformConnections,
            MapNode pMapNode, ConnectionType pConnectionType, boolean pIncludePayloadNodes, boolean pIncludeSchemaNodes,
            boolean pIncludeAllConnectionNodes, Collection<Integer> pRemovedConnectionIndexes) {
        // Structures are computed from the root element of the chosen side, and every inclusion
        // flag and removed index is passed through unchanged.
        MapElemNode rootMapElemNode = StandardMapUtils.getCorrespondingMapElem(pConnectionType, pMapNode);
        return MultiConnectionStructCreator.getConnectionStructures(rootMapElemNode, pTransformConnections,
                pIncludePayloadNodes, pIncludeSchemaNodes, pIncludeAllConnectionNodes, pRemovedConnectionIndexes);
    }

    @Override
    protected void resetMapStructure(MapNode pMapNode, ConnectionType pConnectionType, StructNode pDiscoveredStructure,
            boolean pWrapperStruct) {

        // Types other than IN and OUT leave both structures untouched, but the node is still
        // marked modified and saved below.
        switch (pConnectionType) {
        case IN:
            pMapNode.setInputStruct(pDiscoveredStructure);
            break;
        case OUT:
            pMapNode.setOutputStruct(pDiscoveredStructure);
            break;
        default:
            break;
        }

        // The node is saved once here after the structure swap, and again at the end after the IO
        // expressions are rewritten.
        pMapNode.modified(0);
        pMapNode.uiSave();

        // The rep name starts as the side's current rep type name. If the EditorApi, its runtime
        // and a type for the default schema rep's type number can all be resolved, that type's
        // name replaces it, so the default schema rep takes precedence whenever it can be found.
        int defaultRepType = getDefaultSchemaRep().getTypeNumber();

        RepRuntime repRuntime = StandardMapUtils.getCorrespondingRepRuntime(pConnectionType, pMapNode);
        String repForIoExpr = null;
        if (repRuntime != null) {
            repForIoExpr = repRuntime.getRepType().getName();
        }

        EditorApi editorApi = EditorApi.getEditorApi();
        if (editorApi != null) {
            RuntimeEngineInternal runtime = editorApi.getRuntime();
            BaseTypeNode defaultRep = runtime == null ? null : runtime.getNodeTypeManager().getType(defaultRepType);
            repForIoExpr = defaultRep != null ? defaultRep.getName() : repForIoExpr;
        }

        // IO expressions are rewritten only for wrapper structures, and the boolean passed is true
        // for the input side.
        if (pWrapperStruct) {
            MapCreationUtils.setIoExpressions(
                    StandardMapUtils.getCorrespondingMapElem(pConnectionType, pMapNode),
                    ConnectionType.IN.equals(pConnectionType), repForIoExpr);
        }

        pMapNode.modified(0);
        pMapNode.uiSave();
    }

    @Override
    protected boolean isLoopingOnPayloadNode() {
        return false;
    }
}
