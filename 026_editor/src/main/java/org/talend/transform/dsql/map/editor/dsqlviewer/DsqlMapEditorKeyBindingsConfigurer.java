/*
 * Sets up key bindings for the DSQL document viewer inside the map editor. Content assist, delete
 * lines and comment lines each check that the editor is writable and the viewer editable, then
 * hand the work to the editor, using the current fragment map element and the given line indexes.
 * Three MOD3 arrow keys move the right tree's selection down or up, or expand the current element.
 * Every binding is active only while the editor has a current fragment map element. The
 * constructor passes null to the superclass and stores the editor in the inherited field.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.dnd.DsqlDocViewerKeyBindingsConfigurer;
import org.talend.transform.dsql.map.editor.treemapper.IDsqlTreeContentProvider;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.treemapper.TreeMapper.Side;

public class DsqlMapEditorKeyBindingsConfigurer extends DsqlDocViewerKeyBindingsConfigurer {
	
	/**
	 * MOD3 with down or up selects the next or previous map element in the right tree; MOD3 with
	 * right expands the current element by one level.
	 */
	public static final int KEY_MOVE_DOWN = SWT.MOD3 | SWT.ARROW_DOWN;
	public static final int KEY_MOVE_UP = SWT.MOD3 | SWT.ARROW_UP;
	
	public static final int KEY_EXPAND = SWT.MOD3 | SWT.ARROW_RIGHT;

	public DsqlMapEditorKeyBindingsConfigurer(DsqlMapEditorApi editor, DocViewer viewer) {
		super(viewer, null);
		this.editor = editor;
	}
	
	@Override
	public boolean isKeyBindingActive(int key) {
		if (editor.getCurrentFragmentMapElem() != null) {
			return true;
		}
		return false;
	}
	
	//#################################################################
	// Content Assist
	//#################################################################
	
	@Override
	protected boolean canDoAutoCompletion() {
		// All three must hold: the editor is not read-only, the viewer is editable, and the
		// proposals report they can run.
		if (!this.editor.isReadOnly() && this.getDocViewer().isEditable() && this.editor.getContentAssistProposals().canDoContentAssist()) {
			return true;
		}
		return false;
	}

	@Override
	protected void doAutoCompletion() {
		this.editor.getContentAssistProposals().doContentAssist();
	}
	
	//#################################################################
	// Delete Lines
	//#################################################################
	
	@Override
	protected boolean canDoDeleteLines() {
		if (!this.editor.isReadOnly() && this.getDocViewer().isEditable()) {
			return true;
		}
		return false;
	}

	@Override
	protected void doDeleteLines(int fromLineIndex, int toLineIndex) {
		// The line indexes are passed through unchanged and apply to the current fragment map
		// element.
		this.editor.getDsqlMapOperations().deleteLines(this.editor.getCurrentFragmentMapElem(), fromLineIndex, toLineIndex);
	}
	
	//#################################################################
	// Comment Lines
	//#################################################################
	
	@Override
	protected boolean canDoCommentLines() {
		if (!this.editor.isReadOnly() && this.getDocViewer().isEditable()) {
			return true;
		}
		return false;
	}

	@Override
	protected void doCommentLines(int fromLineIndex, int toLineIndex) {
		this.editor.getDsqlMapOperations().commentLines(this.editor.getCurrentFragmentMapElem(), fromLineIndex, toLineIndex);
	}
	
	//#################################################################
	// Update Key bindings
	//#################################################################

	@Override
	public void configure() {
		// Runs the base configuration first, then adds the three navigation bindings.
		super.configure();

		setKeyBinding(KEY_MOVE_DOWN, new Action() {

			@Override
			public void run() {
				if (isKeyBindingActive(KEY_MOVE_DOWN)) {
					// false takes the last selected element, so moving down starts below the
					// selection. For example, with enum elements A, B and C selected, down moves
					// on from C, while up (true) moves back from A.
					DSQLMapElem nextMapElement = getNextMapElement(getCurrentSelectedMapElem(false), Side.RIGHT);
					// A null result leaves the tree selection as it is.
					if (nextMapElement != null) {
						editor.getTreeMapper().getTreeViewer(Side.RIGHT).setSelection(new StructuredSelection(nextMapElement));
					}
				}
			}
			
		});
		
		setKeyBinding(KEY_MOVE_UP, new Action() {

			@Override
			public void run() {
				if (isKeyBindingActive(KEY_MOVE_UP)) {
					DSQLMapElem previousMapElement = getPreviousMapElement(getCurrentSelectedMapElem(true), Side.RIGHT);
					if (previousMapElement != null) {
						editor.getTreeMapper().getTreeViewer(Side.RIGHT).setSelection(new StructuredSelection(previousMapElement));
					}
				}
			}
			
		});
		
		setKeyBinding(KEY_EXPAND, new Action() {

			@Override
			public void run() {
				if (isKeyBindingActive(KEY_EXPAND)) {
					// Expands only one level below the current fragment element.
					editor.getTreeMapper().getTreeViewer(Side.RIGHT).expandToLevel(editor.getCurrentFragmentMapElem(), 1);
				}
			}
			
		});
	}

	/**
	 * For an enum element the right tree's actual selection is used, since several elements may be
	 * selected; first picks the head of that list, otherwise the tail. Any other element is
	 * returned directly, and null is returned when there is no current element.
	 */
	private DSQLMapElem getCurrentSelectedMapElem(boolean first) {
		DSQLMapElem mapElem = this.editor.getCurrentFragmentMapElem();
		if (mapElem != null) {
			if (DSQLMapModelUtils.isEnum(mapElem)) {
				ITreeSelection selection = editor.getTreeMapper().getTreeViewer(Side.RIGHT).getStructuredSelection();
				List<DSQLMapElem> selectedElements = DsqlMapEditorUtils.getSelectedMapElements(selection); 
				return first ? selectedElements.get(0) : selectedElements.get(selectedElements.size() - 1);   
			} else {
				return mapElem;
			}
		}
		return null;
	}

	private DSQLMapElem getNextMapElement(DSQLMapElem mapElem, Side side) {
		// The cast relies on the tree viewer's content provider implementing
		// IDsqlTreeContentProvider, whose structure decides which element comes next or before.
		IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider) this.editor.getTreeMapper().getTreeViewer(side).getContentProvider();
		return DsqlMapEditorUtils.getNextMapElement(mapElem, contentProvider);
	}

	private DSQLMapElem getPreviousMapElement(DSQLMapElem mapElem, Side side) {
		IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider) this.editor.getTreeMapper().getTreeViewer(side).getContentProvider();
		return DsqlMapEditorUtils.getPreviousMapElement(mapElem, contentProvider);
	}
}
