/*
 * Feeds the tree viewer from an unflattening model. A model input yields a single top element, its
 * root node, and every level below is read directly from each node's children and parent links.
 * Any other input or element type gives an empty array, a null parent or no children rather than
 * an error. Nothing is cached, so each call reflects the model's current state.
 */
package org.talend.transform.unflattener.editor.internal;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;

public class UnflatContentProvider implements ITreeContentProvider {

	/**
	 * Shared empty result returned for inputs and elements that are not model objects.
	 */
	private static Object[] EMPTY_ARRAY = new Object[0];

	public UnflatContentProvider() {
		// nothing
	}

	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		// nothing
	}

	public Object[] getElements(final Object inputElement) {
		if (inputElement instanceof UnflatteningModel) {
			UnflatteningModel model = (UnflatteningModel) inputElement;
			return new Object[] { model.getRoot() };
		}
		return EMPTY_ARRAY;
	}

	public Object[] getChildren(final Object parentElement) {
		if (parentElement instanceof UnflatNode) {
			UnflatNode node = (UnflatNode) parentElement;
			return node.getChildren().toArray();
		}
		return EMPTY_ARRAY;

	}

	public Object getParent(final Object element) {
		if (element instanceof UnflatNode) {
			return ((UnflatNode) element).getParent();
		}
		return null;
	}

	public boolean hasChildren(final Object element) {
		if (element instanceof UnflatNode) {
			return ((UnflatNode) element).hasChildren();
		}
		return false;
	}

	public void dispose() {
		// do nothing.
	}

}
