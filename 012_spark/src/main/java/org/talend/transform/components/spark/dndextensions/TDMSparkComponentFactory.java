/*
 * Builds Spark TDM nodes and writes a transform resource into a node's parameters. When a resource
 * has been set, getNewObject fills in the new node through updateTDMParameters. The drag handler
 * also calls the static helpers to check a dropped resource and apply it to an existing node. Each
 * supported component name maps to one parameter, which holds the resource's project-relative
 * path.
 */
package org.talend.transform.components.spark.dndextensions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.INode;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.PaletteComponentFactory;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.ProjectManager;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.thconvertfile.THConvertFileComponent;
import org.talend.transform.components.spark.thmapfile.THMapFileComponent;
import org.talend.transform.components.spark.thmaprecord.THMapRecordComponent;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.TDMProjectUtils;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TDMSparkComponentFactory extends PaletteComponentFactory {

    /**
     * Resource the node is created from; while it is null, getNewObject returns a node with its
     * default parameters.
     */
    private IFile resource;

    public TDMSparkComponentFactory(IComponent c) {
        super(c);
    }

    @Override
    public Object getNewObject() {
        Node node = new Node(component);
        if (resource != null) {
            updateTDMParameters(node, component, resource);
        }
        return node;
    }

    /**
     * Returns the name of the parameter that stores the resource path, or null for any component
     * other than tHMapFile, tHConvertFile and tHMapRecord.
     */
    public static String getTDMParameter(IComponent component) {
        if ("tHMapFile".equals(component.getName())) {
            return THMapFileComponent.MAP_PARAM;
        } else if ("tHConvertFile".equals(component.getName())) {
            return THConvertFileComponent.STRUCTURE_PARAM;
        } else if ("tHMapRecord".equals(component.getName())) {
            return THMapRecordComponent.MAP_PARAM;
        }

        return null;
    }

    public static boolean updateTDMParameters(INode node, IComponent component, IResource resource) {
        String tdmParameter = getTDMParameter(component);

        if (tdmParameter == null) {
            return false;
        }
        // tHMapFile and tHConvertFile accept only resources of the current project, while
        // tHMapRecord skips this check.
        if (("tHMapFile".equals(component.getName())
                || "tHConvertFile".equals(component.getName()))
                && !isResourceInProject(resource)) {
            return false;
        }

        String tdmParameterPath = TDMProjectUtils.getCurrentProjectRelativePath(resource);

        node.setPropertyValue(EParameterName.LABEL.getName(), resource.getFullPath().removeFileExtension().lastSegment());

        ComponentUtils.setElementParameter(node, tdmParameter, tdmParameterPath);

        // Runs after the parameter is set, and assumes the node's external node is a TDM provider
        // whose current node is a THMapRecordComponent.
        if ("tHMapRecord".equals(component.getName())) {
            TDMExternalNodeProvider tdmNodeProvider = (TDMExternalNodeProvider) node.getExternalNode();
            ((THMapRecordComponent) tdmNodeProvider.getCurrentTDMNode()).handleMapSelection();
        }

        return true;
    }

    public IFile getResource() {
        return resource;
    }

    public void setResource(IFile resource) {
        this.resource = resource;
    }

    /**
     * True when the first segment of the extension-less full path equals the current project's
     * technical label; /PROJ/maps/Orders.xml matches a project labelled PROJ.
     */
    public static boolean isResourceInProject(IResource template) {
        IPath resourcePath = template.getFullPath().removeFileExtension();
        String currentProject = ProjectManager.getInstance().getCurrentProject().getTechnicalLabel();
        return currentProject.equals(resourcePath.segment(0));
    }

    /**
     * Map resources fit tHMapFile or tHMapRecord, structure resources fit only tHConvertFile, and
     * any other resource type fits no component.
     */
    public static boolean isCompatibleComponent(IResource resource, INode node) {
        ERepositoryObjectType type = TransformResourceUtil.getType(resource);
        IComponent component = node.getComponent();

        if (TransformRepositoryNodeType.isOneOfMapType(type)) {
            if (!("tHMapFile".equals(component.getName())
                    || "tHMapRecord".equals(component.getName()))) {
                return false;
            }
            return true;
        } else if (TransformRepositoryNodeType.STRUCTURES == type) {
            return "tHConvertFile".equals(component.getName());
        }

        return false;
    }
}
