/*
 * Fills a scrollable two-column grid with read-only text boxes that show, for one mapping element,
 * the text and the errors of its model, root virtual and nested virtual fragments. Two check boxes
 * also show whether the root virtual fragment is complex and whether the nested one is dummy.
 * createControl builds the widgets and records each text box by fragment type; setInput then
 * either clears them all or fetches each value from the editor's fragment service. The editor must
 * be set and createControl called before setInput, since setInput reads both the service and the
 * maps.
 */
package org.talend.transform.dsql.map.editor.view.debug.fragment;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;

/**
 * This view displays fragments, virtual fragments and errors of fragments of a mapping element
 * 
 */

public class DsqlMapFragmentViewer {

    /**
     * Written in place of a missing fragment or error list, since an SWT Text rejects null; this
     * also wipes text left by a previous element.
     */
    private static final String EMPTY_STR = "";

    // editor
    private DsqlMapEditorApi editor;

    // ui
    private ScrolledComposite scrolledComposite;
    /**
     * Filled by createFragmentViewer with one box per fragment type and looked up by type in
     * update.
     */
    private Map<FragmentType, Text> fragmentTexts;
    private Map<FragmentType, Text> errorTexts;

    private Button complexVirtualButton;
    private Button dummyVirtualButton;

    public void setEditor(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    public void createControl(Composite parent) {
        scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        Composite composite = new Composite(scrolledComposite, SWT.NONE);
        // Two columns pair each label with its widget, so the rows run: MODEL fragment, MODEL
        // errors, VIRTUAL_ROOT fragment, VIRTUAL_ROOT errors, Is complex, VIRTUAL_NESTED fragment,
        // VIRTUAL_NESTED errors, Is dummy.
        composite.setLayout(new GridLayout(2, false));

        fragmentTexts = new HashMap<>();
        errorTexts = new HashMap<>();

        // fragment viewer
        createFragmentViewer(composite, FragmentType.MODEL);

        // virtual fragment viewer
        createFragmentViewer(composite, FragmentType.VIRTUAL_ROOT);

        Label complexLabel = new Label(composite, SWT.NONE);
        complexLabel.setText("Is complex:");
        complexVirtualButton = new Button(composite, SWT.CHECK);

        // Nested virtual fragment viewer
        createFragmentViewer(composite, FragmentType.VIRTUAL_NESTED);

        Label dummyLabel = new Label(composite, SWT.NONE);
        dummyLabel.setText("Is dummy:");
        dummyVirtualButton = new Button(composite, SWT.CHECK);

        scrolledComposite.setContent(composite);
        // The content size is computed once here from the 500 by 50 size hints, and long values
        // scroll inside their own box.
        composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Adds two label-and-text rows for the given type, one for its fragment and one for its
     * errors, and registers both boxes under that type; a second call for the same type replaces
     * the earlier map entries.
     */
    protected void createFragmentViewer(Composite parent, FragmentType type) {

        // fragment viewer
        Label fragmentLabel = new Label(parent, SWT.NONE);
        fragmentLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        fragmentLabel.setText(type + " fragment:");
        Text fragmentText = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.heightHint = 50;
        layoutData.widthHint = 500;
        fragmentText.setLayoutData(layoutData);
        fragmentTexts.put(type, fragmentText);

        // error viewer
        Label errorsLabel = new Label(parent, SWT.NONE);
        errorsLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        errorsLabel.setText(type + " errors:");
        Text errorsText = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.heightHint = 50;
        layoutData.widthHint = 500;
        errorsText.setLayoutData(layoutData);
        errorTexts.put(type, errorsText);
    }

    public void setInput(DSQLMapElem mapElem) {
        if (mapElem == null) {
            reset();
        } else {
            update(mapElem, FragmentType.MODEL);
            update(mapElem, FragmentType.VIRTUAL_ROOT);
            update(mapElem, FragmentType.VIRTUAL_NESTED);

            // The fragment model is read only when a root virtual fragment exists; otherwise the
            // box is unchecked so that a previous element's state does not linger.
            if (editor.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL_ROOT)) {
                complexVirtualButton.setSelection(editor.getDsqlFragments().getFragmentModel(mapElem)
                    .getRootVirtualFragment().isComplex());
            } else {
                complexVirtualButton.setSelection(false);
            }
            if (editor.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL_NESTED)) {
                dummyVirtualButton.setSelection(editor.getDsqlFragments().getFragmentModel(mapElem)
                    .getNestedVirtualFragment().isDummy());
            } else {
                dummyVirtualButton.setSelection(false);
            }
        }
    }

    /**
     * Writes one type's fragment and its errors, asking the service whether each exists before
     * fetching it. The errors are formatted into one string by getAllErrors with the
     * WITH_ERROR_TYPE option.
     */
    protected void update(DSQLMapElem mapElem, FragmentType type) {
        String fragment = null;
        if (editor.getDsqlFragments().hasFragment(mapElem, type)) {
            fragment = editor.getDsqlFragments().getFragment(mapElem, type);
        } else {
            fragment = EMPTY_STR;
        }
        fragmentTexts.get(type).setText(fragment);

        String errors = null;
        if (editor.getDsqlFragments().hasFragmentErrors(mapElem, type)) {
            errors = editor.getDsqlFragments().getFragmentErrors(mapElem, type).getAllErrors(FragmentErrors.WITH_ERROR_TYPE);
        } else {
            errors = EMPTY_STR;
        }
        errorTexts.get(type).setText(errors);
    }

    /**
     * Clears every registered text box and unchecks both boxes; setInput calls this when given
     * null.
     */
    protected void reset() {
        for (Text text : fragmentTexts.values()) {
            text.setText(EMPTY_STR);
        }
        for (Text text : errorTexts.values()) {
            text.setText(EMPTY_STR);
        }
        complexVirtualButton.setSelection(false);
        dummyVirtualButton.setSelection(false);
    }
}
