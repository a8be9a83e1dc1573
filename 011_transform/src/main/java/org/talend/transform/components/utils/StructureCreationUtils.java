package org.talend.transform.components.utils;

import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class StructureCreationUtils {

	public static final String RECORD_STRUCT_NAME_SUFFIX = "Record"; //$NON-NLS-1$

	public static final int RECORD_SEARCH_MAXDEPTH = 2;

	public static boolean isMultiRowElement(RuntimeElemNode elemNode) {
		if (elemNode == null) {
			return false;
		}
		List visibleChildren = elemNode.getVisibleChildren();
		if (visibleChildren.size() != 1) {
			return false;
		}
		RuntimeElemNode singleChild = (RuntimeElemNode) visibleChildren.get(0);
		// A repeating child is unbounded (-1) or allows more than one occurrence. When it
		// inherits, the fields are read from the inherited structure's root.
		if (singleChild.getOccurMaxTimes() == -1 || singleChild.getOccurMaxTimes() > 1) {
			if (singleChild.hasInheritsFrom()) {
				singleChild = singleChild.getInheritsFrom().getRootElem();
			}
			List loopChildren = singleChild.getVisibleChildren();
			// A row needs at least one field, and every field must be a leaf, with no nested
			// children.
			if (loopChildren.size() == 0) {
				return false;
			}
			// Make sure there are no complex loop children
			for (Object loopChild : loopChildren) {
				if (((RuntimeElemNode) loopChild).getVisibleChildren().size() > 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static String getStructFolderRelativePath(StructNode structNode, boolean containerPathOnly,
			boolean includeExtension) {
		if (structNode == null || structNode.getResource() == null) {
			return null;
		}
		// Paths are made relative to the Structures folder. Example: Structures/a/b.x gives "a"
		// for the container, "a/b.x" with the extension and "a/b" without it.
		IPath structFolderRelativePath = structNode.getResource().getProjectRelativePath()
				.makeRelativeTo(new Path("Structures")); //$NON-NLS-1$
		String path = null;
		if (containerPathOnly) {
			path = structFolderRelativePath.removeLastSegments(1).toString();
		} else {
			path = includeExtension ? structFolderRelativePath.toString()
					: structFolderRelativePath.removeFileExtension().toOSString();
		}
		if (path == null) {
			return null;
		}
		// toOSString may use backslashes, so separators are normalised to '/'.
		return path.replace('\\', '/');
	}

	public static String getRecordStructName(String connectionName) {
		if (connectionName == null) {
			return null;
		}
		// Example: "row1" gives "row1Record"; a null name stays null.
		return connectionName + RECORD_STRUCT_NAME_SUFFIX;
	}

	/**
	 * Checks whether the specified connectionNode contains one child named '&lt;connection name&gt;Record' that can
	 * iterate (Unbounded) and returns true if so
	 *
	 * @param connectionNode the connection node to check
	 * @return true if the connection node contain one Record child with a conventional 'Record' suffix else returns
	 *         false
	 */
	public static boolean hasRecordChild(RuntimeElemNode connectionNode) {
		// connectionNode must not be null. Exactly one child is required, and it must be unbounded
		// (-1) and named after the connection plus the Record suffix.
		if (connectionNode.getChildCount() != 1) {
			return false;
		}
		RuntimeElemNode childElem = (RuntimeElemNode) connectionNode.getChildAt(0);
		if (childElem.getOccurMaxTimes() != -1
				|| !childElem.getName().equals(getRecordStructName(connectionNode.getName()))) {
			return false;
		}
		return true;
	}
}
