/*
 * Handles transform resources dragged from the repository into a job editor. getCreationFactory
 * turns a dropped file into a TDMSparkComponentFactory for a new node, choosing the component from
 * the resource type and the target editor. updateComponent applies a file dropped onto an existing
 * node: it leaves checking and parameter writing to TDMSparkComponentFactory, then refreshes the
 * node.
 */
package org.talend.transform.components.spark.dndextensions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.CreationFactory;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsService;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.core.IExtendedNodeHandler;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainerPart;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TDMSparkComponentNodeHandler implements IExtendedNodeHandler {

    /**
     * Editor ids compared with the editorID argument; the first selects the batch Spark
     * components, the second the streaming tHMapRecord.
     */
    private static final String TALEND_SPARK_EDITOR_ID = "org.talend.designer.mapreduce.editor";

    private static final String TALEND_STREAMING_EDITOR_ID = "org.talend.repository.storm.editor";

    @Override
    public CreationFactory getCreationFactory(Object template, String editorID) {
        if (template instanceof IFile) {
            IFile file = (IFile) template;
            ERepositoryObjectType type = TransformResourceUtil.getType(file);
            IComponent component = null;
            boolean isResourceInCurProject = TDMSparkComponentFactory.isResourceInProject(file);
            // A map becomes tHMapFile in the Spark editor only when the file is in the current
            // project, and tHMapRecord in the streaming editor whatever its project; a structure
            // becomes tHConvertFile only in the Spark editor, for current-project files.
            if (TransformRepositoryNodeType.isOneOfMapType(type)) {
                IComponentsService service = (IComponentsService) GlobalServiceRegister.getDefault()
                        .getService(IComponentsService.class);
                if (TALEND_SPARK_EDITOR_ID.equals(editorID) && isResourceInCurProject) {
                    component = service.getComponentsFactory().get("tHMapFile",
                            ComponentCategory.CATEGORY_4_SPARK.getName());
                } else if (TALEND_STREAMING_EDITOR_ID.equals(editorID)) {
                    component = service.getComponentsFactory().get("tHMapRecord",
                            ComponentCategory.CATEGORY_4_SPARKSTREAMING.getName());
                }
            } else if (TransformRepositoryNodeType.STRUCTURES == type) {
                IComponentsService service = (IComponentsService) GlobalServiceRegister.getDefault()
                        .getService(IComponentsService.class);
                if (TALEND_SPARK_EDITOR_ID.equals(editorID) && isResourceInCurProject) {
                    component = service.getComponentsFactory().get("tHConvertFile",
                            ComponentCategory.CATEGORY_4_SPARK.getName());
                }
            }

            // Any other combination leaves component null, so the method returns null and offers
            // no factory for the drop.
            if (component != null) {
                TDMSparkComponentFactory factory = new TDMSparkComponentFactory(component);
                factory.setResource(file);
                return factory;
            }
        }
        return null;
    }

    @Override
    public boolean updateComponent(Object dragModel, EditPart targetEditPart, final CommandStack cs) {
        // Only a file dropped on a node container is handled here; any other drop returns false.
        if (dragModel instanceof IFile && targetEditPart instanceof NodeContainerPart) {
            NodeContainerPart nodePart = (NodeContainerPart) targetEditPart;
            final Node node = (Node) nodePart.getNodePart().getModel();

            if (!TDMSparkComponentFactory.isCompatibleComponent((IResource) dragModel, node)) {
                return false;
            }
            if (TDMSparkComponentFactory.getTDMParameter(node.getComponent()) == null) {
                return false;
            }

            // The update is wrapped in a command so that it runs through the editor's command
            // stack when one is given; otherwise it is executed directly.
            Command changeParamCmd = new Command() {

                @Override
                public void execute() {
                    if (TDMSparkComponentFactory.updateTDMParameters(node, node.getComponent(), (IResource) dragModel)) {
                    }
                    // The node is refreshed even when updateTDMParameters returned false, such as
                    // for a file outside the current project dropped on tHMapFile.
                    refreshNode(node);
                }

            };

            if (cs != null) {
                cs.execute(changeParamCmd);
            } else {
                changeParamCmd.execute();
            }

            return true;
        }
        return false;
    };

    /**
     * Flags the node for a components update before asking it to check and refresh itself.
     */
    private static void refreshNode(Node node) {
        node.setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(), Boolean.TRUE);
        node.checkAndRefreshNode();
    }

}
