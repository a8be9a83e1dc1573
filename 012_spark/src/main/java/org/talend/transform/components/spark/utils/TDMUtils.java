/*
 * Resolves the map and structure paths given in component settings into project-qualified
 * workspace paths of the form "/project/repository folder/path", with the repository folder taken
 * from runtime type 150 for structures and 190 for maps. One overload family uses the current
 * project and treats a path as complete when it already starts with "/project". The other uses the
 * project owning the node's process and treats any leading "/" as complete. The class also checks
 * repository locks before a map is edited, finds or adds a node's input document reference, and
 * finds the transform node inside joblets.
 */
package org.talend.transform.components.spark.utils;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.doc.DocRefHolder;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.TDMProjectUtils;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TDMUtils {

	/**
	 * The map at a component's MAP value (quoted or not, with or without extension), or null.
	 */
	public static MapNode getMapNode(String mapPath) {
		return TransformResourceUtil.getMapNode(mapPath);
	}

	public static StructNode getStructureNode(String structurePath) {
		return TransformResourceUtil.getStructureNode(structurePath);
	}

	public static String getRelativePath(IFile resource) {
		// Example: "/proj/Maps/x/m.map" loses its first two segments, giving "x/m.map". Dropping
		// the extension then gives "x/m".
		IPath path = resource.getFullPath().removeFirstSegments(2);
		path = path.removeFileExtension();
		return path.toPortableString();
	}


	public static String getStructureProjectPath(String structurePath) {
		// Add Extension if not exists
		structurePath = BaseTypeNode.addExtension(structurePath);
		// Example: with current project "P", "/P/s/a" is returned after only the extension is
		// added, while "a" becomes "/P/<type 150 folder>/a" plus the extension.
		if (structurePath.startsWith('/' + StudioUtils.getCurrentProject().getName())) {
			// structPath is sufficient
			return structurePath;
		} 
		// Complete struct path including project and struct dir (type 150)
		return getProjectPath(structurePath, 150);
	}

	public static String getMapProjectPath(String mapPath) {
		if (mapPath != null && mapPath.contains("\"")) { //$NON-NLS-1$
			// Remove Quotes
			mapPath = TalendQuoteUtils.removeQuotes(mapPath);
		}
		// Add Extension if not exists
		mapPath = BaseTypeNode.addExtension(mapPath);
		if (mapPath.startsWith('/' + StudioUtils.getCurrentProject().getName())) {
			return mapPath;
		} 
		// Complete map path including project and map dir (type 190)
		return getProjectPath(mapPath, 190);
	}

	private static String getProjectPath(String componentPath, int type) {
		EditorApi editorApi = EditorApi.getEditorApi();
		// The folder segment is the repository type name that the runtime registers for the given
		// type number.
		return "/" + StudioUtils.getCurrentProject().getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$
				+ editorApi.getRuntime().getType(type).getRepositoryType() + "/" //$NON-NLS-1$
				+ componentPath;
	}

	public static boolean isDeleted(IFile file) {
		return TDMProjectUtils.isDeleted(file);
	}

	public static DocRefNode getOrCreateDocRefInputNode(BaseNode mainInputNode) {
		if (!(mainInputNode instanceof DocRefHolder)) {
			return null;
		}
		DocRefNode docRef = null;
		DocRefHolder docRefHolder = (DocRefHolder) mainInputNode;
		// Direction 1: input doc ref
		docRef = docRefHolder.getDocRef(1, null);
		if (docRef == null) {
			if (mainInputNode instanceof StructNode) {
				// This will create a reference to the same struct
				StructNode structNode = ((StructNode) mainInputNode);
				docRef = docRefHolder.addDocRef(1, structNode.getRootElem(), null);
			} else if (mainInputNode instanceof MapNode) {
				MapNode mapNode = ((MapNode) mainInputNode);
				docRef = docRefHolder.addDocRef(1, mapNode.getInputMapElem().getRootElem(),
						null);
			}
		}

		// Null when the node cannot hold document references, or when it is neither a structure
		// nor a map.
		return docRef;
	}

	/**
	 * Returns true when the map is not found, has no resource, or is not locked. When it is locked
	 * but not open, a warning is shown and the result is false. When it is open, a dialog offers
	 * OK (index 0) and close (index 1).
	 */
	public static boolean checkMapLockStatus(String mapPath, Editor editor) {
		MapNode map = TransformResourceUtil.getMapNode(mapPath);
		if (map != null) {
			IFile file = map.getResource();
			if (file != null) {
				if (isLocked(file)) {
					if (!editor.isOpen(map)) {
						String dialogMessage = NLS.bind(Messages.TDM_BD_CONFIGURATION_MAP_LOCKED_MSG, mapPath);
						MessageDialog.openWarning(null, Messages.TDM_BD_CONFIGURATION_MAP_LOCKED_DIALOG_TITLE, dialogMessage);
						return false;
					} else {
						String dialogMessage = NLS.bind(Messages.TDM_BD_CONFIGURATION_MAP_LOCKED_IN_EDITOR_MSG, mapPath);
						MessageDialog messageDialog = new MessageDialog(null, Messages.TDM_BD_CONFIGURATION_MAP_LOCKED_DIALOG_TITLE,
								null, dialogMessage, MessageDialog.WARNING,
								new String[] { IDialogConstants.OK_LABEL, Messages.TDM_BD_CONFIGURATION_MAP_LOCKED_CLOSE }, 0);

						int result = messageDialog.open();
						switch (result) {
						// Choosing close shuts the map's editor. The check goes on only if the
						// editor really closed. OK, or any other dialog result, gives false.
						case 1:
							editor.closeMainNode(map, true);
							if (editor.isOpen(map)) {
								return false;
							}
							break;
						default:
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public static boolean isLocked(IFile file) {
		Property property = TransformContentManager.getInstance().getProperty(file);
		if (property != null) {
			boolean isLock = property.getItem().getState().isLocked();
			IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
			ERepositoryStatus status = factory.getStatus(property.getItem());
			// A file counts as locked when its item state says so, or when the repository reports
			// a lock by another user or by this user. No property means not locked.
			if (isLock || status == ERepositoryStatus.LOCK_BY_OTHER || status == ERepositoryStatus.LOCK_BY_USER) {
				return true;
			}
		}
		return false;
	}


	public static String getStructureProjectPath(INode tdmNode, String structurePath, boolean addStructureExtension) {
		if (structurePath == null) {
			return null;
		}
		// Backslashes become slashes before quotes are removed. Example: a quoted "a\b" becomes
		// a/b, then "/Proj/<type 150 folder>/a/b" when Proj owns the node's process.
		String structPathWithProject = structurePath.replace("\\", "/");
		if (structPathWithProject.contains("\"")) {
			structPathWithProject = TalendQuoteUtils.removeQuotes(structPathWithProject);
		}
		// Add Extension if not exists
		if(addStructureExtension) {
			structPathWithProject = BaseTypeNode.addExtension(structPathWithProject);
		}
		if (!structPathWithProject.startsWith("/")) { //$NON-NLS-N$
			// Complete struct path including project and struct dir
			return getProjectPath(tdmNode, structPathWithProject, 150);
		}
		return structPathWithProject;
	}

	public static String getMapProjectPath(INode tdmNode, String mapPath, boolean addMapExtension) {
		if (mapPath == null) {
			return null;
		}

		String mapPathWithProject = mapPath.replace("\\", "/");
		if (mapPathWithProject.contains("\"")) {
			mapPathWithProject = TalendQuoteUtils.removeQuotes(mapPathWithProject);
		}
		// Add Extension if not exists
		if(addMapExtension) {
			mapPathWithProject = BaseTypeNode.addExtension(mapPathWithProject);
		}
		// Any path with a leading slash is taken as already qualified, without checking which
		// project it names.
		if (!mapPathWithProject.startsWith("/")) { //$NON-NLS-N$
			// Complete map path including project and map dir
			return getProjectPath(tdmNode, mapPathWithProject, 190);
		}
		return mapPathWithProject;

	}
	

	private static String getProjectPath(INode tdmNode, String componentPath, int type) {
		// Precondition: the node's process is a designer Process, whose item gives the owning
		// resource project.
		Process process = (Process) tdmNode.getProcess();
		Item item = process.getProperty().getItem();
		IProject resourceProject = ProjectManager.getInstance().getResourceProject(item);
		EditorApi editorApi = EditorApi.getEditorApi();
		return "/" + resourceProject.getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$
				+ editorApi.getRuntime().getType(type).getRepositoryType() + "/" //$NON-NLS-1$
				+ componentPath;
	}
	
	public static INode getTDMNode(INode node) {
		// Outside a joblet context the node itself is the TDM node.
		if (!ComponentUtils.isJobletContext(node)) {
			return node;
		}
		// Scans each joblet component's inner process for a node with a TDM external node and the
		// same unique name. The first match wins.
		if (node instanceof TDMExternalNodeProvider) {
			List<? extends INode> graphicalNodes = node.getProcess().getGraphicalNodes();
			for (INode n : graphicalNodes) {
				if (ComponentUtils.isJobletComponent(n)) {
					IComponent joblet = n.getComponent();
					List<? extends INode> graphicalNodes2 = joblet.getProcess().getGraphicalNodes();
					for (INode n2 : graphicalNodes2) {
						if (n2.getExternalNode() instanceof TDMExternalNodeProvider
								&& node.getUniqueName().equals(n2.getUniqueName())) {
							return n2;
						}
					}
				}
			}
		}
		// Reached when no joblet match is found, or when the node is not a
		// TDMExternalNodeProvider.
		return ComponentUtils.getTransformNode(node);
	}
}
