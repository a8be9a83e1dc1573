/*
 * Lets map resources from the repository be dropped onto job, joblet and Camel editors.
 * getCreationFactory picks tHMap for the job and joblet editors and cMap for the Camel editor, and
 * returns an HMapComponentFactory bound to the dropped resource. updateComponent instead rebinds
 * an existing map node to the dropped resource. Both act only when TransformResourceUtil reports
 * one of the map types; other inputs return null or false.
 */
package org.talend.transform.components;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.CreationFactory;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsService;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.designer.core.IExtendedNodeHandler;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainerPart;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.component.thmap.MapperComponent;
import org.talend.transform.components.utils.TDMProjectUtils;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class HMapNodeHandler implements IExtendedNodeHandler {

    private static final String CAMEL_EDITOR = "org.talend.camel.designer.core.ui.CamelMultiPageTalendEditor"; //$NON-NLS-1$

    private static final String JOBLET_ID = "org.talend.designer.joblet.multieditor"; //$NON-NLS-1$

    private static final String TALEND_ID = "org.talend.designer.core.ui.MultiPageTalendEditor"; //$NON-NLS-1$

    @Override
    public CreationFactory getCreationFactory(Object template, String editorID) {
        // A template that is not a map resource gives null.
        if (template instanceof IResource) {
            ERepositoryObjectType type = TransformResourceUtil.getType((IResource) template);
            if (TransformRepositoryNodeType.isOneOfMapType(type)) {
                IComponent component = null;
                IComponentsService service =
                        (IComponentsService) GlobalServiceRegister.getDefault().getService(IComponentsService.class);
                // Editor IDs are matched exactly; for any other editor no component is chosen and
                // null is returned.
                if (JOBLET_ID.equals(editorID) || TALEND_ID.equals(editorID)) {
                    component = service.getComponentsFactory().get("tHMap", //$NON-NLS-1$
                            ComponentCategory.CATEGORY_4_DI.getName());
                } else if (CAMEL_EDITOR.equals(editorID)) {
                    component = service.getComponentsFactory().get("cMap", //$NON-NLS-1$
                            ComponentCategory.CATEGORY_4_CAMEL.getName());
                }
                // The component may also be missing from the components factory, in which case
                // null is returned as well.
                if (component != null) {
                    HMapComponentFactory factory = new HMapComponentFactory(component);
                    factory.setResource((IResource) template);
                    return factory;
                }
            }
        }
        return null;
    }

    @Override
    public boolean updateComponent(final Object dragModel, EditPart targetEditPart, CommandStack cs) {
        // Only a map resource dropped on a NodeContainerPart is handled; anything else returns
        // false.
        if (dragModel instanceof IResource && targetEditPart instanceof NodeContainerPart) {
            ERepositoryObjectType type = TransformResourceUtil.getType((IResource) dragModel);
            if (TransformRepositoryNodeType.isOneOfMapType(type)) {
                NodeContainerPart nodePart = (NodeContainerPart) targetEditPart;
                final Node node = (Node) nodePart.getNodePart().getModel();
                // A target node without an HMAP_PATH parameter is left unchanged, and false is
                // returned.
                final IElementParameter elementParameter = node.getElementParameter("HMAP_PATH"); //$NON-NLS-1$
                if (elementParameter != null) {
                    // The label, the path and the refresh are bundled into one Command, so they
                    // run together through the editor's command stack when one is supplied.
                    final Command changeParamCmd = new Command() {

                        @Override
                        public void execute() {
                            IPath path = ((IResource) dragModel).getFullPath();
                            // The label is the dropped file's name without extension, the same
                            // rule that HMapComponentFactory applies to new nodes.
                            node.setPropertyValue(EParameterName.LABEL.getName(), path.removeFileExtension().lastSegment());
                            String pathStr = TDMProjectUtils.getCurrentProjectRelativePath((IResource) dragModel);
                            elementParameter.setValue(TalendTextUtils.addQuotes(pathStr));
                            // in drag&drop scenario the structure doesn't need to be rebuilt
                            IExternalNode externalNode = node.getExternalNode();
                            if (externalNode != null && externalNode instanceof MapperComponent) {
                                ((MapperComponent) externalNode).setIsInitialSetup(false);
                            }
                            refreshNode(node);
                        }
                    };

                    // Without a command stack, the command is executed directly.
                    if (cs != null) {
                        cs.execute(changeParamCmd);
                    } else {
                        changeParamCmd.execute();
                    }

                    // True tells the caller that the drop has been applied to the existing node.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the UPDATE_COMPONENTS flag on the node before calling checkAndRefreshNode.
     */
    private static void refreshNode(Node node) {
        node.setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(), Boolean.TRUE);
        node.checkAndRefreshNode();
    }
}
