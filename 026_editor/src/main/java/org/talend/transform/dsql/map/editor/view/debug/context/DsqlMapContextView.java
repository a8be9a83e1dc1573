/*
 * Shows the input contexts of the linked map editor as a tree on the left of a sash, with a
 * details viewer on the right for the context selected in the tree. The base tree view provides
 * the tree and the sash. This class plugs in a content provider that walks InputDsqlMapContext
 * children from the editor's root context, a label provider, and the right-hand DsqlMapCtxtViewer.
 * A selection listener added in configureTreeViewer links the two sides.
 */
package org.talend.transform.dsql.map.editor.view.debug.context;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.SashForm;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.debug.DsqlMapDebugTreeView;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;

public class DsqlMapContextView extends DsqlMapDebugTreeView {

	
	private static final String TITLE = "Input contexts";

	private DsqlMapCtxtViewer contextViewer;
	
	/**
	 * A single shared instance, unlike the content provider, so that setEditor can hand it the
	 * editor it needs to resolve holder paths.
	 */
	private DsqlContextTreeLabelProvider labelProvider = new DsqlContextTreeLabelProvider();
	
	public DsqlMapContextView() {
		// nothing to do
	}

	
	@Override
	public String getTitle() {
		return TITLE;
	}

	
	@Override
	protected ITreeContentProvider getTreeContentProvider() {
		return new DsqlContextTreeContentProvider();
	}


	@Override
	protected LabelProvider getTreeLabelProvider() {
		return labelProvider;
	}

	
	@Override
	protected void createRightPart(SashForm sashForm) {
		
		contextViewer  = new DsqlMapCtxtViewer();
		contextViewer.createControl(sashForm);
		
	}

	
	
	@Override
	public void setEditor(DsqlMapEditorApi editor) {
		
		// contextViewer is created only in createRightPart, so calling this before that has run
		// fails on null.
		labelProvider.setEditor(editor);
		contextViewer.setEditor(editor);
		
		super.setEditor(editor);
	}


	@Override
	protected void configureTreeViewer(TreeViewer treeViewer) {
		
		super.configureTreeViewer(treeViewer);
		
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				IStructuredSelection structuredSelection = event.getStructuredSelection();
				// Only a single selected item fills the details; an empty or multiple selection
				// clears them with null. The cast holds because the content provider yields only
				// InputDsqlMapContext items.
				if (structuredSelection.size() == 1) {
					
					InputDsqlMapContext inputContext = (InputDsqlMapContext) structuredSelection.getFirstElement();
					contextViewer.setInput(inputContext);
					
				} else {
					
					contextViewer.setInput(null);
				}
				
			}
		});
		
	}


	@Override
	protected int[] getSashFormWeights() {
		
		// The tree gets one third of the sash and the details get two thirds.
		return new int[] {1, 2};
	}


	private static class DsqlContextTreeContentProvider implements ITreeContentProvider {


		private static final Object[] NO_CONTEXTS = new Object[0];

		public DsqlContextTreeContentProvider() {
			// nothing to do
		}

		
		@Override
		public Object[] getElements(Object inputElement) {
			// The editor is the tree input. Its root context is not shown; its children become the
			// top-level items, and an empty root yields no items.
			if (inputElement instanceof DsqlMapEditorApi) {
				DsqlMapEditorApi editor = (DsqlMapEditorApi) inputElement;
				InputDsqlMapContext rootInputContext = editor.getDsqlMapContext().getRootInputContext();
				return rootInputContext.hasChildren() ? rootInputContext.getChildren().toArray() : NO_CONTEXTS;
			}
			// Any other input is treated as a context node.
			return getChildren(inputElement);
		}

		
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof InputDsqlMapContext) {
				return ((InputDsqlMapContext) parentElement).getChildren().toArray();
			}
			return NO_CONTEXTS;
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof InputDsqlMapContext) {
				return ((InputDsqlMapContext) element).getParent();
			}
			return null;
		}

		
		@Override
		public boolean hasChildren(Object element) {
			if (element instanceof InputDsqlMapContext) {
				return ((InputDsqlMapContext) element).hasChildren();
			}
			return false;
		}
		
		
	}
	
	private static class DsqlContextTreeLabelProvider extends LabelProvider {

		private DsqlMapEditorApi editor;
		
		public DsqlContextTreeLabelProvider() {
			
		}

		public void setEditor(DsqlMapEditorApi editor) {
			this.editor = editor;
		}
		
        /**
         * For a context whose root element is named orders, which comes from FROM and has no
         * holder, this yields "orders [FROM] {root}". The cast assumes only contexts reach this
         * provider.
         */
        public String getText(Object element) {
        	InputDsqlMapContext inputContext = (InputDsqlMapContext)element;

        	StringBuilder buf = new StringBuilder();
        	
        	buf.append(getLabel(inputContext));
        	buf.append(" [");
        	buf.append(getType(inputContext));
        	buf.append("] {");
        	buf.append(getHolder(inputContext));
        	buf.append("}");
        	
			return buf.toString();
        }

		private String getLabel(InputDsqlMapContext inputContext) {
			DSQLMapElem contextRootElem = inputContext.getContextRootElem();
			return contextRootElem.getName();
		}

		private String getType(InputDsqlMapContext inputContext) {

			// A context matching none of the four checks shows "?".
			if (inputContext.isFrom()) {
				return "FROM";
			} else if (inputContext.isUnnest()) {
				return "UNNEST";
			} else if (inputContext.isJoin()) {
				return "JOIN";
			} else if (inputContext.isGroupBy()) {
				return "GROUP BY";
			} else return "?";
        }
		
		private String getHolder(InputDsqlMapContext inputContext) {
			DSQLMapElem holder = inputContext.getContextHolder();
			// Contexts without a holder are labelled root. Labels for contexts with a holder need
			// setEditor to have been called, because the path is resolved through the editor.
			return holder != null ? editor.getDsqlMapElemPaths().getAbsolutePath(holder) : "root";
        }
     }
	
	
}
