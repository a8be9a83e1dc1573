/*
 * Builds two DSQL viewers side by side in a horizontal sash. The left viewer shows the selected
 * map element's model fragment through the script held by the mapper services. The right viewer
 * shows the element's virtual fragment through its own script, tokenized by a fragment-mode lexer.
 * createControl must run before update, updateVirtualFragment, setEnabled or dispose, since those
 * use the viewers and scripts it creates. On each selection, update loads both fragments and their
 * annotations, decides whether the model viewer is editable and styled as disabled, and hides the
 * virtual pane when the element has no virtual fragment.
 */
package org.talend.transform.dsql.mapper.fragments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl.Mode;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.viewer.ruler.DsqlExprVerticalRulerConfigurer;

public class FragmentEditor {
	private DsqlMapperServices mapperServices;

	private Composite composite;
	private SashForm sashForm;
	private DocViewer modelFragViewer;
	private DocViewer virtualFragViewer;
	private DsqlScript virtualFragScript;

	private FragmentEditorStyleProvider modelFragmentStyleProvider;

	/**
	 * Created on first use by getNotEditableCursor and then reused; an SWT cursor holds a native
	 * resource, so dispose releases it.
	 */
	private Cursor notEditableCursor;

	public FragmentEditor(DsqlMapperServices mapperServices) {
		this.mapperServices = mapperServices;
	}

	public DocViewer getDsqlViewer() {
		return modelFragViewer;
	}

	public Control createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		sashForm = new SashForm(composite, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// =============================================================
		// Model Fragment
		// =============================================================
		this.modelFragViewer = createModelFragmentViewer(sashForm);
		this.modelFragViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		// The model viewer's input is the services' script, so update changes the shown text by
		// calling setScript on that same object rather than setting a new input.
		this.modelFragViewer.setInput(this.mapperServices.getDsqlScript());

		this.mapperServices.getDsqlMapElemAnnotations(FragmentType.MODEL)
				.setupSourceViewerDecorationSupport(this.modelFragViewer.getViewer());

		// The cast holds because createDocViewer installs a FragmentEditorStyleProvider on every
		// viewer; update keeps this reference to toggle disabled styling.
		this.modelFragmentStyleProvider = (FragmentEditorStyleProvider) this.modelFragViewer.getStyleProvider();

		// =============================================================
		// Virtual Fragment
		// =============================================================
		this.virtualFragScript = new DsqlScript();
		// The virtual fragment has a separate script with a FRAGMENT_PARSER lexer, so its text is
		// tokenized apart from the model script.
		this.virtualFragScript.setLexer(new FragmentLexerImpl(this.mapperServices, Mode.FRAGMENT_PARSER));
		this.virtualFragViewer = createVirtualFragmentViewer(sashForm);
		this.virtualFragViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		this.virtualFragViewer.setInput(this.virtualFragScript);

		this.mapperServices.getDsqlMapElemAnnotations(FragmentType.VIRTUAL)
				.setupSourceViewerDecorationSupport(this.virtualFragViewer.getViewer());

		// Equal weights split the width in half when both panes are shown. The virtual pane then
		// starts hidden until a selected element has a virtual fragment.
		sashForm.setWeights(new int[] { 1, 1 });
		setVirtualViewerVisible(false);

		return this.composite;
	}

	protected void setVirtualViewerVisible(boolean visible) {
		if (visible) {
			// A null maximized control restores the normal two-pane layout; maximizing the model
			// control hides the virtual pane.
			this.sashForm.setMaximizedControl(null);
		} else {
			// Maximized Model
			this.sashForm.setMaximizedControl(this.modelFragViewer.getControl());
		}
	}

	protected DocViewer createModelFragmentViewer(Composite parent) {
		DocViewer modelFragViewer = createDocViewer(parent, FragmentType.MODEL);
		// The model viewer starts read-only; update later sets its editability for each element.
		modelFragViewer.setEditable(false);

		// pop-up menu
		setupFragmentViewerPopupMenu(modelFragViewer, FragmentType.MODEL);
		return modelFragViewer;
	}

	/**
	 * Only MODEL gets a popup menu; any other type falls to default and gets none.
	 */
	protected void setupFragmentViewerPopupMenu(DocViewer modelFragViewer, FragmentType fragmentType) {
		switch (fragmentType) {
		case MODEL:
			DsqlFragmentEditorPopupMenu dsqlViewerPopupMenu = new DsqlFragmentEditorPopupMenu(this.mapperServices);
			dsqlViewerPopupMenu.init(modelFragViewer);
			break;
		default:
			break;
		}

	}

	protected DocViewer createVirtualFragmentViewer(Composite parent) {
		DocViewer modelFragViewer = createDocViewer(parent, FragmentType.VIRTUAL);
		modelFragViewer.setEditable(false);
		setupFragmentViewerPopupMenu(modelFragViewer, FragmentType.VIRTUAL);
		// Neither this method nor update makes the virtual viewer editable, so its no-entry cursor
		// is set once, at creation.
		updateCursor(modelFragViewer, false);
		return modelFragViewer;
	}

	protected Cursor getNotEditableCursor(Device device) {
		if (this.notEditableCursor == null) {
			this.notEditableCursor = new Cursor(device, SWT.CURSOR_NO);
		}
		return this.notEditableCursor;
	}

	protected void updateCursor(DocViewer docViewer, boolean editable) {
		// A null cursor gives the text widget back its default cursor.
		Cursor cursor = editable ? null : getNotEditableCursor(docViewer.getControl().getDisplay());
		docViewer.getViewer().getTextWidget().setCursor(cursor);
	}

	protected DocViewer createDocViewer(Composite parent, FragmentType fragmentType) {
		DocViewer docViewer = new DocViewer();

		FragmentEditorStyleProvider styleProvider = new FragmentEditorStyleProvider(fragmentType);

		// The same style provider instance goes to the configuration and to the viewer, so both
		// read the same disabled flag.
		DocSourceViewerConfiguration sourceViewerConfiguration = new DsqlMapperFragmentViewerConfiguration(
				this.mapperServices, fragmentType, styleProvider);
		docViewer.setConfiguration(sourceViewerConfiguration);

		VerticalRulerConfigurer verticalRulerConfigurer = new DsqlExprVerticalRulerConfigurer(
				this.mapperServices.getDsqlMapElemAnnotations(fragmentType), true);
		docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);

		// StyleProvider
		docViewer.setStyleProvider(styleProvider);
		// The configuration, ruler configurer and style provider are all set before the control is
		// created.
		docViewer.createControl(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		return docViewer;
	}

	/**
	 * Repeats the virtual-pane branch of update. A null element, or one without a virtual
	 * fragment, clears the text and annotations and hides the pane.
	 */
	public void updateVirtualFragment(DSQLMapElem mapElem) {
		if (mapElem != null && this.mapperServices.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL)) {
			// Virtual Fragment
			this.virtualFragScript.setScript(
					this.mapperServices.getDsqlFragments().getFragment(mapElem, FragmentType.VIRTUAL));
			// Annotations (Errors, warnings on virtual fragment)
			this.mapperServices.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).updateAnnotations(mapElem);
			setVirtualViewerVisible(true);
		} else {
			this.virtualFragScript.setScript("");
			this.mapperServices.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).clearAllAnnotations();
			setVirtualViewerVisible(false);
		}
	}

	protected boolean isModelFragViewerEditable(DSQLMapElem mapElem) {
		// When the mapper services are read-only, the result is false whatever the fragment.
		if (!this.mapperServices.isReadOnly()) {
			return isFragmentEditable(mapElem);
		}
		return false;
	}

	/**
	 * Returns true if fragment is editable
	 * 
	 * <ul>
	 * <li>|mapElem| has virtual fragment and not virtual nested fragment</li>
	 * <li>|mapElem| without virtual parameterized expressions and with all
	 * ancestor not complex</li>
	 * </ul>
	 */
	protected boolean isFragmentEditable(DSQLMapElem mapElem) {
		// Example: an element with both VIRTUAL and VIRTUAL_NESTED fragments gives false, and one
		// with only VIRTUAL gives true. Without a virtual fragment, the ancestor check applies
		// only when parameterized expressions are in use; otherwise the result is true.
		if (this.mapperServices.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL)) {
			return !this.mapperServices.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL_NESTED);
		}
		if (this.mapperServices.getDsqlParameterizedExpressions().hasUsedParameterizedExpressions()) {
			return !VirtualFragmentUtils.hasAncestorWithVirtualRootComplexFragment(this.mapperServices, mapElem);
		}
		return true;
	}

	protected boolean isFragViewerStyleDisabled(DSQLMapElem mapElem) {
		// Disabled styling follows fragment editability alone, not the read-only flag. In
		// read-only mode, an editable fragment keeps its token colors while the viewer stays
		// uneditable.
		return !isFragmentEditable(mapElem);
	}

	public void update(DSQLMapElem mapElem, DocSelection docSelection, boolean refresh, boolean focus) {
		// With no element, both scripts and both annotation sets are cleared, the model viewer is
		// left uneditable with normal colors, and the virtual pane is hidden.
		if (mapElem == null) {
			this.mapperServices.getDsqlMapElemAnnotations(FragmentType.MODEL).clearAllAnnotations();
			this.mapperServices.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).clearAllAnnotations();
			this.mapperServices.getDsqlScript().setScript("");
			this.virtualFragScript.setScript("");
			// Model Fragment
			this.modelFragViewer.setEditable(false);
			this.modelFragmentStyleProvider.setDisabled(false);
			// Virtual Fragment
			setVirtualViewerVisible(false);
		} else {
			// 1) Model Fragment
			String fragment = mapElem.getDsqlFragment();
			// A null model fragment is shown as empty text with no annotations.
			if (fragment != null) {
				this.mapperServices.getDsqlScript().setScript(fragment);
				// Annotations (Errors, warnings on model fragment)
				this.mapperServices.getDsqlMapElemAnnotations(FragmentType.MODEL).updateAnnotations(mapElem);
			} else {
				this.mapperServices.getDsqlScript().setScript("");
				this.mapperServices.getDsqlMapElemAnnotations(FragmentType.MODEL).clearAllAnnotations();
			}
			boolean modelFragEditable = isModelFragViewerEditable(mapElem);
			// Styling is set before editability and the cursor, so all three reflect the same
			// element.
			this.modelFragmentStyleProvider.setDisabled(isFragViewerStyleDisabled(mapElem));
			this.modelFragViewer.setEditable(modelFragEditable);
			updateCursor(modelFragViewer, modelFragEditable);

			// 2) Virtual Fragment
			if (this.mapperServices.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL)) {
				// Virtual Fragment
				this.virtualFragScript.setScript(
						this.mapperServices.getDsqlFragments().getFragment(mapElem, FragmentType.VIRTUAL));
				// Annotations (Errors, warnings on virtual fragment)
				this.mapperServices.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).updateAnnotations(mapElem);
				setVirtualViewerVisible(true);
			} else {
				this.virtualFragScript.setScript("");
				this.mapperServices.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).clearAllAnnotations();
				setVirtualViewerVisible(false);
			}
		}
		// The selection is applied after the script text is set. A non-null selection triggers a
		// refresh even when refresh is false.
		if (refresh || docSelection != null) {
			this.modelFragViewer.refreshAndSelect(docSelection);
		}
		// Focus is given only when the model viewer ended up editable for this element.
		if (focus && this.modelFragViewer.isEditable()) {
			this.modelFragViewer.setFocus();
		}
	}

	public boolean isEnabled() {
		// Reports the model viewer's text widget only; the virtual viewer is assumed to match
		// because setEnabled always changes both.
		return modelFragViewer.getViewer().getTextWidget().isEnabled();
	}

	public void setEnabled(boolean enabled) {
		setEnabled(modelFragViewer, enabled);
		setEnabled(virtualFragViewer, enabled);
	}

	protected void setEnabled(DocViewer viewer, boolean enabled) {
		boolean editable = viewer.isEditable();
		// Editability is forced on around the enable call and then restored, so the caller's
		// editable state is unchanged afterwards.
		viewer.setEditable(true);
		viewer.getViewer().getTextWidget().setEnabled(enabled);
		viewer.setEditable(editable);
	}

	public void dispose() {
		// The cursor is null if no viewer ever needed it.
		if (this.notEditableCursor != null) {
			this.notEditableCursor.dispose();
		}
		this.modelFragViewer.dispose();
		this.virtualFragViewer.dispose();
	}

}
