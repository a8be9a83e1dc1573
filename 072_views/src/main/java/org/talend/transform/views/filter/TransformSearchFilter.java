/*
 * Filters the transform repository tree by a search text that setFilterText stores. When the text
 * is blank, every element passes. A file matches when its name without the last extension contains
 * the text, ignoring case. Folders stay while any descendant matches, and standard references are
 * always hidden. needCollapse mirrors these rules without a blank-text shortcut.
 */
package org.talend.transform.views.filter;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.search.ISearchable;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.node.TransformRepositoryNodeType;

public class TransformSearchFilter extends ViewerFilter implements ISearchable {

	private final String FILE_PROPERTIES = ".properties"; //$NON-NLS-1$

	/**
	 * Stays null until setFilterText is called, and null counts as blank.
	 */
	private String filterText;

	@Override
	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (StringUtils.isBlank(filterText)) {
			return true;
		}

		if (RepositoryNode.class.isInstance(element)) {
			RepositoryNode node = RepositoryNode.class.cast(element);
			ERepositoryObjectType type = node.getContentType();

			// Falls back to the CONTENT_TYPE property when the node has no content type. Any other
			// repository node passes regardless of the text.
			if (type == null) {
				type = ERepositoryObjectType.class.cast(node.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE));
			}

			if (type != null && type == TransformRepositoryNodeType.STANDARD_REFERENCE) {
				// Hide standard references from search result, even if the
				// references match with the filter text.
				return false;
			}

			return true;
		} else if (IFolder.class.isInstance(element)) {
			// If one of children is selected then the folder is displayed.
			try {
				// Recurses through the folder's members with the original parentElement. A failure
				// to list the members is handled and hides the folder.
				return Stream.of(IFolder.class.cast(element).members())
						.anyMatch(resource -> select(viewer, parentElement, resource));
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}

			return false;
		} else if (IFile.class.isInstance(element)) {
			if (TreePath.class.isInstance(parentElement)) {
				TreePath path = TreePath.class.cast(parentElement);
				Object segment = path.getLastSegment();

				// Hide properties files from all folders but Sample Data
				if (IFolder.class.isInstance(segment)) {

					IFolder folder = IFolder.class.cast(segment);
					// Hides "x.properties" in any folder whose name differs from the Sample Data
					// label, before any text matching is done.
					if (!folder.getName().equals(TransformRepositoryNodeType.SAMPLE_DATA.getLabel())
							&& IFile.class.cast(element).getName().endsWith(FILE_PROPERTIES)) {
						return false;
					}
				}
			}

			// Only the last extension is dropped before matching. "Customer.xml" with "cust"
			// becomes "Customer" and matches, and "a.tar.gz" is compared as "a.tar".
			return StringUtils.containsIgnoreCase(
					StringUtils.substringBeforeLast(IFile.class.cast(element).getName(), "."),
					filterText);
		}

		return true;
	}

	@Override
	public boolean needCollapse(Object element) {
		if (RepositoryNode.class.isInstance(element)) {
			return false;
		} else if (IFolder.class.isInstance(element)) {
			// Calls select with null parents, so the properties rule is skipped here. The folder
			// collapses when no descendant matches.
			return !select(null, null, element);
		} else if (IFile.class.isInstance(element)) {
			return StringUtils.containsIgnoreCase(
					StringUtils.substringBeforeLast(IFile.class.cast(element).getName(), "."),
					filterText);
		}

		return false;
	}

}
