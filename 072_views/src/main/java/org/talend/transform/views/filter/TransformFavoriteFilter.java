/*
 * Filters the transform repository tree down to favorites when favorites mode is on. It shows
 * favorite files, and folders with at least one shown descendant. It hides standard references,
 * and .properties files in any folder other than Sample Data. In the mapper perspective, or with
 * favorites off, every element passes. needCollapse reuses select for folders and favorite lookups
 * for files.
 */
package org.talend.transform.views.filter;

import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.search.ISearchable;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.RepositoryContentManager;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.utils.FavoritesManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.node.TransformRepositoryNodeType;

public class TransformFavoriteFilter extends ViewerFilter implements ISearchable {

	private final String FILE_PROPERTIES = ".properties"; //$NON-NLS-1$

	/**
	 * Favorites, not typed text, decide what this filter shows, so the text is ignored.
	 */
	@Override
	public void setFilterText(String filterText) {
		// do nothing
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (RepositoryManagerHelper.isMapperPerspective()) {
			return true;
		}

		FavoritesManager manager = FavoritesManager.getInstance();
		if (!manager.isFavoriteActivated()) {
			return true;
		}

		if (RepositoryNode.class.isInstance(element)) {
			RepositoryNode node = RepositoryNode.class.cast(element);
			// The node's content type is used first, with the CONTENT_TYPE property as a fallback
			// when the node has none. Any node that is not a standard reference is shown.
			ERepositoryObjectType type = node.getContentType();

			if (type == null) {
				type = ERepositoryObjectType.class.cast(node.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE));
			}

			if (type != null && type == TransformRepositoryNodeType.STANDARD_REFERENCE) {
				// Hide standard references from favorites, even if the
				// reference is favorite.
				return false;
			}

			return true;
		} else if (IFolder.class.isInstance(element)) {
			// If one of children is selected then the folder is displayed.
			try {
				// Recurses into the folder's members, keeping the folder if any of them passes.
				// The same parentElement is passed at every depth. If listing the members throws,
				// the error is handled and the folder is hidden.
				return Stream.of(IFolder.class.cast(element).members())
						.anyMatch(resource -> select(viewer, parentElement, resource));
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}

			return false;
		} else if (IFile.class.isInstance(element)) {
			// The properties rule applies only when the parent is a tree path ending in a folder.
			// "a.properties" under "maps" is hidden, while under the Sample Data folder it goes on
			// to the favorite check.
			if (TreePath.class.isInstance(parentElement)) {
				TreePath path = TreePath.class.cast(parentElement);
				Object segment = path.getLastSegment();

				// Hide properties files from all folders but Sample Data
				if (IFolder.class.isInstance(segment)) {

					IFolder folder = IFolder.class.cast(segment);
					if (!folder.getName().equals(TransformRepositoryNodeType.SAMPLE_DATA.getLabel())
							&& IFile.class.cast(element).getName().endsWith(FILE_PROPERTIES)) {
						return false;
					}
				}
			}

			// A file is shown only if its repository property id is marked as favorite.
			return FavoritesManager.getInstance().isFavorite(RepositoryContentManager.getPropertyId(element));
		}

		return true;
	}

	@Override
	public boolean needCollapse(Object element) {
		if (RepositoryManagerHelper.isMapperPerspective()) {
			return false;
		}

		if (RepositoryNode.class.isInstance(element)) {
			return false;
		} else if (IFolder.class.isInstance(element)) {
			return !select(null, null, element);
		} else if (IFile.class.isInstance(element)) {
			return FavoritesManager.getInstance().isFavorite(RepositoryContentManager.getPropertyId(element));
		}

		return false;
	}

}
