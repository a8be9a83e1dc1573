/*
 * Places each side's tree viewer in a bordered composite with a stack layout and stacks a wrapping
 * white label over it that shows the constructor's message. The label starts on top, so a tree
 * stays hidden until setLabelVisible(false, side) brings it forward. The per-side composite,
 * layout and label fields are set only while createTreeViewer runs, so their getters return null
 * before the viewers exist.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlTreeMapper extends TreeMapper {

	public static final String EMPTY_MESSAGE = "";

	private Composite leftCompo;

	private StackLayout leftStackLayout;

	private Label leftLabel;

	private Composite rightCompo;

	private StackLayout rightStackLayout;

	private Label rightLabel;

	private String message;

	public DsqlTreeMapper() {
		this(EMPTY_MESSAGE);
	}

	public DsqlTreeMapper(String message) {
		this.message = message;
	}

	protected Composite createCompo(Composite parent, Side side) {
		Composite compo = new Composite(parent, SWT.BORDER);
		compo.setLayoutData(new GridData(GridData.FILL_BOTH));
		StackLayout layout = new StackLayout();
		compo.setLayout(layout);
		if (side.isLeft()) {
			leftCompo = compo;
			leftStackLayout = layout;
		} else {
			rightCompo = compo;
			rightStackLayout = layout;
		}
		return compo;
	}

	protected Label createLabel(Composite parent, Side side) {
		Label label = new Label(parent, SWT.WRAP);
		label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		label.setText(message);
		if (side.isLeft()) {
			leftLabel = label;
		} else {
			rightLabel = label;
		}
		return label;
	}

	@Override
	protected TreeViewer createTreeViewer(Composite parent, Side side) {
		Composite compo = createCompo(parent, side);
		TreeViewer viewer = super.createTreeViewer(compo, side);
		Label label = createLabel(compo, side);
		// At first the label is shown, not the tree.
		getStackLayout(side).topControl = label;
		// Enables cell tooltips for the viewer.
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
		return viewer;
	}

	public void setLabelVisible(boolean visible, Side side) {
		if (visible) {
			getStackLayout(side).topControl = getLabel(side);
		} else {
			getStackLayout(side).topControl = (getTreeViewer(side).getControl());
		}
		// The composite must be laid out again for the stack layout to show the new top control.
		getCompo(side).layout();
	}

	protected Composite getCompo(Side side) {
		return side.isLeft() ? leftCompo : rightCompo;
	}

	protected StackLayout getStackLayout(Side side) {
		return side.isLeft() ? leftStackLayout : rightStackLayout;
	}

	public Label getLabel(Side side) {
		return side.isLeft() ? leftLabel : rightLabel;
	}

	protected Object[] getChildren(Object element, ITreeContentProvider contentProvider) {
		// Traverses with getDsqlChildren, which never auto-expands references. The configured
		// content provider must implement IDsqlTreeContentProvider, or the cast fails.
		return ((IDsqlTreeContentProvider) contentProvider).getDsqlChildren(element);
	}

	@Override
	protected void configureSashForm(SashForm sashForm) {
		// Gives each outer pane of the three sash children 5 of 12 parts and the middle pane 2.
		sashForm.setWeights(new int[] { 5, 2, 5 });
	}
}
