/*
 * Studio-side helpers for Spark components: finding a node's connections and filtering them to
 * payload connections, reaching the process's Avro record generator, reading repository item
 * state, resolving Eclipse projects, and locating workspace or bundle files. A payload connection
 * is one whose schema has exactly one column, recognized by StudioPayloadColumns from its label
 * and Talend type. The incoming and outgoing payload lookups share one filter that keeps the input
 * order.
 */
package org.talend.transform.components.spark.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.Property;
import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;
import org.talend.designer.bigdata.common.IGeneratingProcessHolder;
import org.talend.repository.ProjectManager;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.dataflow.common.StudioPayloadColumns;
import org.talend.transform.views.content.TransformContentManager;

public class StudioUtils {

	public static List<? extends IConnection> getIncomingConnections(INode node) {
		return ComponentUtils.getIncomingConnections(node);
	}

	public static List<? extends IConnection> getOutgoingConnections(INode node) {
		return ComponentUtils.getOutgoingConnections(node);
	}

	/**
	 * Returns a new list with only the payload connections, which is empty when the node has none.
	 */
	public static List<IConnection> getIncomingWrapConnections(INode node) {
		List<? extends IConnection> inConnections = ComponentUtils.getIncomingConnections(node);
		return getWrapConnections(inConnections);
	}
	
	public static List<IConnection> getOutgoingWrapConnections(INode node) {
		List<? extends IConnection> outConnections = ComponentUtils.getOutgoingConnections(node);
		return getWrapConnections(outConnections);
	}

	private static List<IConnection> getWrapConnections(List<? extends IConnection> connections) {
		List<IConnection> wrapConnections = new ArrayList<>();
		for (IConnection connection : connections) {
			if (isPayloadConnection(connection)) {
				wrapConnections.add(connection);
			}
		}
		return wrapConnections;
	}

	public static boolean isPayloadConnection(IConnection connection) {
		List<IMetadataColumn> metadata = connection.getMetadataTable().getListColumns();
		// Example: a schema with two columns, or with none, is never a payload connection,
		// whatever the column types are.
		if (metadata.size() != 1) {
			return false;
		}
		IMetadataColumn iMetadataColumn = metadata.get(0);
		return StudioPayloadColumns.isPayloadConnectionByTalendType(iMetadataColumn.getLabel(),iMetadataColumn.getTalendType());
	}

	public static AvroRecordStructGenerator getRecordStructGenerator(INode originalNode) {
		// Precondition: the node's process implements IGeneratingProcessHolder, otherwise the cast
		// throws ClassCastException.
		return ((IGeneratingProcessHolder)originalNode.getProcess()).getOrCreateDataProcess().getRecordStructGenerator();
	}

	public static ItemState getState(Path filePath) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
		Property property = TransformContentManager.getInstance().getProperty(file);
		// Returns null when the content manager has no property for the file, so callers must
		// handle a missing state.
		return property != null ? property.getItem().getState() : null;
	}
	
	public static IProject getProject(TDMExternalNodeProvider nodeProvider) {
		IProcess2 iProcess2 = (IProcess2)nodeProvider.getProcess();
		// Precondition: the provider's process is an IProcess2. The project is the one owning the
		// process's item.
		return ProjectManager.getInstance().getResourceProject(iProcess2.getProperty().getItem());
	}

	public static IProject getCurrentProject() {
		String currentProjectLabel = ProjectManager.getInstance().getCurrentProject().getTechnicalLabel();
		// The project is looked up by its technical label. Eclipse returns a handle for it even
		// when no such project exists.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(currentProjectLabel);
	}

	public static File getWorkspaceFile(String fileName) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // findMember returns null for a missing member. Folders and other non-file resources also
        // end in null here.
        IResource resource = root.findMember(fileName);
        if (resource != null && resource instanceof IFile) {
            IFile iFile = (IFile) resource;
            if (iFile.getLocation() != null) {
                return new File(iFile.getLocation().toOSString());
            }
            // With no local location, the result is the workspace full path turned into a File,
            // not a file-system path.
            return iFile.getFullPath().toFile();
        }
        return null;
    }

	public static IFile getBundleFile(String fileName) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IFile iFile = (IFile) root.findMember(fileName);
        // Only a file without a local location is returned. A file that has one yields null.
        if (iFile != null && iFile.getLocation() == null) { // it is inside a plugin so, no Location associate
            return iFile;
        }
        return null;
    }

	public static long calculateBundleFileLength(IFile iFile) {
		long length = 0;
		try {
			IFileStore store = EFS.getStore(iFile.getRawLocationURI());
			IFileInfo fetchInfo = store.fetchInfo();
			length = fetchInfo.getLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}
}
